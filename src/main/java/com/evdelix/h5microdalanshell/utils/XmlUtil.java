/*
 * Reads values from the app's manifest meta-data and keeps the Bundle in a static field after the
 * first lookup that finds one. Each typed getter goes through getValue. They return false, the
 * given default or null when the Bundle or the key is missing.
 */
package com.evdelix.h5microdalanshell.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * xml工具类
 */

public class XmlUtil {

    private static Bundle metaData;

    public static boolean getBooleanValue(Context context, String name){
        Object value = getValue(context,name);
        if (value != null){
            // A stored value that is not a boolean throws ClassCastException here.
            return (boolean)value;
        }
        return false;
    }

    /**
     * Returns defaultValue when the key is absent. A non-integer value throws ClassCastException.
     */
    public static int getIntValue(Context context, String name, int defaultValue){
        Object value = getValue(context,name);
        if (value != null){
            return (int) value;
        }
        return defaultValue;
    }

    private static Bundle getMetaData(Context context){
        // Only a non-null Bundle is cached, so an app with no meta-data repeats the package lookup
        // on every call.
        if (metaData != null){
            return metaData;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            metaData = appInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaData;
    }

    public static String getStringValue(Context context, String name){
        Object value = getValue(context,name);
        if (value != null){
            // Non-string values become text, so an integer 5 comes back as "5".
            return String.valueOf(value);
        }
        return null;
    }

    private static Object getValue(Context context, String name) {
        Bundle metaData = getMetaData(context);
        if (metaData != null) {
            return metaData.get(name);
        }
        return null;
    }
}
