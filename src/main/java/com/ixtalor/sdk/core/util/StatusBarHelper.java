/*
 * Sets the status bar color and switches its icons to dark on light colors by toggling
 * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
 */
package com.ixtalor.sdk.core.util;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * description: 状态栏
 */
public final class StatusBarHelper {

    private StatusBarHelper() {
    }

    /**
     * 设置状态栏颜色，浅色背景时使用深色图标
     */
    public static void translucent(Window window, int color) {
        // Clearing translucency and enabling system bar background drawing are both needed for
        // setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        // Other visibility flags are kept; only the light-status-bar bit is set or cleared.
        decorView.setSystemUiVisibility(isLight(color) ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Weighted brightness of the RGB channels (weights sum to 1000, alpha ignored) compared with
     * 128 × 1000: white gives 255000 and is light; pure red gives 255 × 299 = 76245 and is dark.
     */
    private static boolean isLight(int color) {
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        return r * 299 + g * 587 + b * 114 >= 128000;
    }
}
