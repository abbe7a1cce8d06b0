/*
 * Looks up resources by name instead of by R constant, resolving each name against the host app's
 * package through getIdentifier, then fetches views, layout, drawable and style ids, colors and
 * strings with the resulting id.
 */
package com.ixtalor.sdk.core.util;

import android.content.Context;
import android.view.View;

/**
 * description: 按名称查找资源
 */
public final class ResHelper {

    private ResHelper() {
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists; getColor and
     * getString then pass 0 on and get Resources.NotFoundException.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View parent, String idName) {
        // The cast is unchecked, so a wrong T fails with ClassCastException where the caller
        // assigns the result.
        return (T) parent.findViewById(getIdentifier(parent.getContext(), idName, "id"));
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    /**
     * 颜色值（非资源ID）
     */
    @SuppressWarnings("deprecation")
    public static int getColor(Context context, String name) {
        return context.getResources().getColor(getIdentifier(context, name, "color"));
    }

    public static String getString(Context context, String name) {
        return context.getString(getIdentifier(context, name, "string"));
    }
}
