/*
 * Holds an application Context for code that has none at hand, and builds the default image
 * placeholders from it.
 */
package com.ixtalor.sdk.core.provider;

import android.content.Context;

import com.ixtalor.sdk.core.image.ImageOptions;
import com.ixtalor.sdk.core.util.ResHelper;

/**
 * description: 全局 Application 上下文
 */
public final class ApplicationWrapper {

    private static volatile Context context;

    private ApplicationWrapper() {
    }

    /**
     * SDK 初始化时保存 Application 上下文
     */
    public static void init(Context ctx) {
        // A null argument leaves the previously saved context unchanged.
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    /**
     * 获取 Application 上下文：优先取当前进程的 Application，取不到时用初始化时保存的上下文
     */
    public static Context context() {
        try {
            // Reflective call to the platform's ActivityThread.currentApplication. Any failure, or
            // a result that is not a Context, falls back to the saved context, which is null if
            // init never received one.
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app instanceof Context) {
                return (Context) app;
            }
        } catch (Exception ignored) {
            // 取不到时使用保存的上下文
        }
        return context;
    }

    /**
     * 图片加载默认配置：加载中与加载失败时显示的占位图
     */
    public static ImageOptions getImageDefaultOption() {
        // Looks up both placeholders by name on every call and builds a new ImageOptions each
        // time.
        return new ImageOptions(ResHelper.getDrawable(context(), "xt_image_loading"),
                ResHelper.getDrawable(context(), "xt_image_failure"));
    }
}
