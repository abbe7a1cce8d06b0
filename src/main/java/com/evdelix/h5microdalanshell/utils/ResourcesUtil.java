/*
 * Resolves style and layout ids by name in the app's own package through getIdentifier; a name
 * with no such resource resolves to 0.
 */
package com.evdelix.h5microdalanshell.utils;

import android.content.Context;

/**
 * 按名称查找资源 id
 */
public class ResourcesUtil {

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    private static int getId(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
}
