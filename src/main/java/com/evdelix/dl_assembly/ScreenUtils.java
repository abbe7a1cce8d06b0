/*
 * Puts a window into immersive full screen. On Android P and later, adapterCutFullScreen first
 * lets the layout extend into the display cutout on the short edges.
 */
package com.evdelix.dl_assembly;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 全屏与刘海屏适配
 */
public class ScreenUtils {

    /**
     * 刘海屏：内容延伸到刘海区域，再全屏
     */
    public static void adapterCutFullScreen(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The attributes object must be set back on the window for the changed cutout mode to
            // take effect.
            window.setAttributes(lp);
        }
        fullScreen(window);
    }

    /**
     * 隐藏状态栏和导航栏（沉浸式）
     */
    public static void fullScreen(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The LAYOUT_* flags lay out content as if the bars were hidden, so it does not jump when
        // they appear; IMMERSIVE_STICKY hides the bars again after the user swipes them in.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
