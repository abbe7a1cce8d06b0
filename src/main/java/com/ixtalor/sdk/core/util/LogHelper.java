/*
 * Writes debug and error messages to Logcat under one fixed tag.
 */
package com.ixtalor.sdk.core.util;

import android.util.Log;

/**
 * description: SDK 日志
 */
public final class LogHelper {

    private static final String TAG = "XTSDK";

    private LogHelper() {
    }

    public static void d(String msg) {
        // String.valueOf turns a null message into the text null, so Log never receives null.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
