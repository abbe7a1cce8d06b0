/*
 * Thin wrappers over android.util.Log with a fixed tag. String.valueOf makes a null message log as
 * the text "null".
 */
package com.evdelix.union.dl_common.utils;

import android.util.Log;

/**
 * 日志工具类，统一使用 DL_UNION 标签
 */
public class LogUtil {
    private static final String TAG = "DL_UNION";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * Overload for a tag chosen by the caller.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
