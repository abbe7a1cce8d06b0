/*
 * Posts a runnable to one shared main-looper Handler; it always queues, even when called from the
 * main thread.
 */
package com.evdelix.h5microdalanshell.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 线程工具类
 */
public class ThreadUtil {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * 投递到主线程执行
     */
    public static void runOnUiThread(Runnable runnable) {
        sMainHandler.post(runnable);
    }
}
