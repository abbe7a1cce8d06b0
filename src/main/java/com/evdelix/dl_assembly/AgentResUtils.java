/*
 * Looks up resource ids by name in the app's own package, with each public method fixing the
 * resource type passed to getIdentifier.
 */
package com.evdelix.dl_assembly;

import android.content.Context;

/**
 * 按名称查找应用包内的资源 id
 */
public class AgentResUtils {

    public static int getViewId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getStyleId(Context context, String name) {
        return getResId(context, name, "style");
    }

    private static int getResId(Context context, String name, String defType) {
        // getIdentifier returns 0 when no resource of that name and type exists, so callers get 0
        // rather than an exception.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
}
