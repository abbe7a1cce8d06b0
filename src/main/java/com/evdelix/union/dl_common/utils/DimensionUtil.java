/*
 * Converts dp to pixels using the screen density.
 */
package com.evdelix.union.dl_common.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DimensionUtil {
    /**
     * Rounds half up. Example: 10dp at density 2.75 is 27.5, plus 0.5 is 28.0, cast to 28 px.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
