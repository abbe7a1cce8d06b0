/*
 * Builds a title bar in code as a FrameLayout holding two TextViews: a back arrow 48dp wide at the
 * start and a single-line title. The title's placement lives in its FrameLayout.LayoutParams,
 * which setTitleCentered rewrites; the other title setters change the title view directly, and the
 * back arrow only gets behaviour through setNavigationOnClickListener.
 */
package com.ixtalor.sdk.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 标题栏：左侧返回按钮 + 标题（标题可居中或靠左）。标题可在布局中用 android:title 指定
 */
public class MaterialToolBar extends FrameLayout {

    private final TextView navigationView;
    private final TextView titleView;

    public MaterialToolBar(Context context) {
        this(context, null);
    }

    public MaterialToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // 48dp converted by density and truncated: at density 2.75 that is 132 px.
        setMinimumHeight((int) (48 * density));

        navigationView = new TextView(context);
        navigationView.setText("‹");
        navigationView.setContentDescription("返回");
        navigationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        navigationView.setTextColor(0xff333333);
        navigationView.setGravity(Gravity.CENTER);
        // Full height, 48dp wide at the start and vertically centered; the title's start margin
        // below matches this width.
        addView(navigationView, new LayoutParams((int) (48 * density), LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));

        titleView = new TextView(context);
        titleView.setTextColor(0xff333333);
        titleView.setSingleLine(true);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Must come after addView, because it reads and rewrites the title's LayoutParams set
        // there.
        setTitleCentered(true);

        if (attrs != null) {
            // Reads only android:title; index 0 of the result matches the single attribute in the
            // array, and the text is taken before the array is recycled.
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.title});
            CharSequence title = array.getText(0);
            array.recycle();
            if (title != null) {
                setTitle(title);
            }
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * 标题字号，单位 sp
     */
    public void setTitleSize(float size) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTitleCentered(boolean centered) {
        LayoutParams params = (LayoutParams) titleView.getLayoutParams();
        if (centered) {
            // Centered over the whole bar, with no margin.
            params.gravity = Gravity.CENTER;
            params.setMarginStart(0);
        } else {
            params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            // Start-aligned: a 48dp start margin keeps the title clear of the back arrow.
            params.setMarginStart((int) (48 * getResources().getDisplayMetrics().density));
        }
        titleView.setLayoutParams(params);
    }

    /**
     * 标题字体样式，如 Typeface.BOLD
     */
    public void setTitleStyle(int typefaceStyle) {
        titleView.setTypeface(Typeface.defaultFromStyle(typefaceStyle));
    }

    public void setNavigationOnClickListener(OnClickListener listener) {
        navigationView.setOnClickListener(listener);
    }
}
