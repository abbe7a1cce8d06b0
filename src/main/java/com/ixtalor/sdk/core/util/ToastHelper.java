/*
 * Shows a short Toast with the application context from any thread: on the main thread it shows at
 * once, elsewhere the same task is posted to a Handler bound to the main looper.
 */
package com.ixtalor.sdk.core.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;

/**
 * description: Toast 提示，任意线程可调用，统一在主线程显示
 */
public final class ToastHelper {

    /**
     * Created when the class loads; Looper.getMainLooper works from any thread, so the class may
     * first be used off the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastHelper() {
    }

    public static void show(final CharSequence text) {
        // Null or empty text shows nothing.
        if (TextHelper.isEmpty(text)) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ApplicationWrapper.context(), text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }
}
