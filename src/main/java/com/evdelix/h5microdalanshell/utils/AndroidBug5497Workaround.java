/*
 * assistActivity attaches a global-layout listener to the first child of the activity's content
 * frame. On each layout pass, the listener compares the bottom of the visible window with the root
 * view height. It shrinks the child to the visible height when the keyboard covers more than a
 * quarter of the root, and restores MATCH_PARENT otherwise.
 */
package com.evdelix.h5microdalanshell.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏模式下 adjustResize 不生效（Android issue 5497）：软键盘弹出时按可见区域调整内容高度
 */
public class AndroidBug5497Workaround {

    private final View mChildOfContent;
    private final FrameLayout.LayoutParams mLayoutParams;
    private int mUsableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Must be called after setContentView; before that the content frame has no child, and the
        // next line fails.
        mChildOfContent = content.getChildAt(0);
        // The cast holds because the child sits directly inside android.R.id.content, which is a
        // FrameLayout.
        mLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        // Skipping unchanged heights matters because requestLayout triggers another global layout,
        // and without this check each pass would schedule the next.
        if (usableHeightNow == mUsableHeightPrevious) {
            return;
        }
        int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
        int heightDifference = usableHeightSansKeyboard - usableHeightNow;
        // Example: root 2000 px and visible bottom 1200 give a difference of 800, which exceeds
        // 500, so the height becomes 1200; a 100 px gap stays below the threshold and counts as
        // closed.
        if (heightDifference > usableHeightSansKeyboard / 4) {
            // 软键盘弹出
            mLayoutParams.height = usableHeightSansKeyboard - heightDifference;
        } else {
            // 软键盘收起
            mLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        mChildOfContent.requestLayout();
        mUsableHeightPrevious = usableHeightNow;
    }
}
