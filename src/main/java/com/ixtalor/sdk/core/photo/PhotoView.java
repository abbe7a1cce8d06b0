/*
 * Zoom sets the view's own scaleX and scaleY, and panning changes translationX and translationY;
 * the bitmap itself is never transformed. Every event goes to the scale detector first.
 * onTouchEvent then decides whether the parent may intercept and applies one-finger drags.
 */
package com.ixtalor.sdk.core.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view for a full-screen photo: the picture is fitted to the view, two fingers zoom it
 * (1x to 3x), and while zoomed one finger pans it and the pager behind may not take the drag.
 * A plain tap still reaches the click listener.
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 3f;

    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped to the range 1 to 3. Example: at scale 2.5, a pinch factor of 1.5 gives
                // 3.75, which is stored as 3.
                float scale = Math.max(1f, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                // Back at 1x, the offset is reset so the picture returns to centre.
                if (scale == 1f) {
                    setTranslationX(0);
                    setTranslationY(0);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        boolean zoomed = getScaleX() > 1f;
        // Sent again on every event: true while zoomed or while two fingers are down.
        getParent().requestDisallowInterceptTouchEvent(zoomed || event.getPointerCount() > 1);
        if (zoomed && event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            // Uses raw screen coordinates because the view moves under the finger; view-local
            // coordinates would shift with each translation.
            setTranslationX(getTranslationX() + event.getRawX() - lastX);
            setTranslationY(getTranslationY() + event.getRawY() - lastY);
        }
        // Updated on every event, including the first down, so each move's delta is measured from
        // the previous event.
        lastX = event.getRawX();
        lastY = event.getRawY();
        // Keeps claiming the stream while zoomed even when the superclass would not, so later
        // moves still arrive.
        return super.onTouchEvent(event) || zoomed;
    }

    /** Drops the picture and the zoom, so a page that leaves the screen holds no bitmap. */
    public void clear() {
        setImageDrawable(null);
        setScaleX(1f);
        setScaleY(1f);
        setTranslationX(0);
        setTranslationY(0);
    }
}
