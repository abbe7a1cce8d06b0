/*
 * One pager page that loads a single image URL into a PhotoView through ImageManagerImpl. A tap on
 * the image runs the close callback. When the page pauses, it clears the image and records that in
 * cleared. onResume then calls initData again to reload the image, so initData doubles as the
 * rebind step.
 */
package com.ixtalor.sdk.ui.preview;

import android.os.Bundle;
import android.view.View;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.photo.PhotoView;

public class ImagePreviewFragment extends BaseFragment {

    private static final String EXTRA_IMAGE_URL = "image_url";

    private PhotoView photoView;
    /**
     * Set by the with() factory. When it is null, tapping the image does nothing.
     */
    private Runnable onCloseCallback;
    /**
     * True only between a pause that cleared the image and the next resume, which reloads it.
     */
    private boolean cleared;

    /**
     * The URL travels in the arguments, while the callback is stored directly on the instance.
     */
    public static ImagePreviewFragment with(String imageUrl, Runnable onCloseCallback) {
        Bundle data = new Bundle();
        data.putString(EXTRA_IMAGE_URL, imageUrl);
        ImagePreviewFragment previewFragment = new ImagePreviewFragment();
        previewFragment.setOnCloseCallback(onCloseCallback);
        previewFragment.setArguments(data);
        return previewFragment;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected String getLayoutResName() {
        return "xt_fragment_image_preview";
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void initData() {
        Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        // A missing URL falls back to the empty default.
        String imageUrl = args.getString(EXTRA_IMAGE_URL, "");
        // photoView must already be assigned by initView, because this binds the image into it.
        ImageManagerImpl.with().bind(photoView, imageUrl);
    }

    @Override
    protected void initView(View view) {
        photoView = findViewById(view, "image_preview");
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCloseCallback != null) {
                    onCloseCallback.run();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The image is released both here and in onPause; a page cleared on pause binds it again
        // in onResume. The attachment check skips views already off-window.
        if (photoView != null && photoView.isAttachedToWindow()) {
            photoView.clear();
        }
        // The image is cleared before the view is torn down.
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // A view that is not attached is not cleared, so cleared stays false and onResume does not
        // reload it.
        if (photoView != null && photoView.isAttachedToWindow()) {
            photoView.clear();
            cleared = true;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // super runs first, and only then is the image reloaded.
        super.onResume();
        if (cleared) {
            // The flag is reset before reloading, so each clearing pause triggers exactly one
            // reload.
            cleared = false;
            initData();
        }
    }

    public void setOnCloseCallback(Runnable onCloseCallback) {
        this.onCloseCallback = onCloseCallback;
    }
}
