/*
 * Converts dp to pixels by scaling with screen density and rounding to the nearest pixel; e.g.
 * 10dp at density 2.75 gives 27.5 + 0.5 = 28.
 */
package com.ixtalor.sdk.core.util;

import android.content.Context;

/**
 * description: 尺寸换算
 */
public final class DisplayHelper {

    private DisplayHelper() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
