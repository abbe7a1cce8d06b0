/*
 * Reads application meta-data from the manifest, with defaults for missing keys; every call
 * queries PackageManager again instead of keeping the Bundle.
 */
package com.evdelix.union.dl_base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取 AndroidManifest.xml 中 application 的 meta-data 配置
 */
public class XmlUtils {

  private static Bundle getMetaData(Context context) {
    try {
      ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      return info.metaData;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return null;
  }

  public static boolean getBooleanValue(Context context, String key) {
    return getBooleanValue(context, key, false);
  }

  public static boolean getBooleanValue(Context context, String key, boolean defaultValue) {
    Bundle metaData = getMetaData(context);
    if (metaData == null || !metaData.containsKey(key)) {
      return defaultValue;
    }
    // A manifest value such as true already arrives as a Boolean; any other type is compared as
    // text, so "TRUE" gives true and everything else, including 1, gives false.
    Object value = metaData.get(key);
    if (value instanceof Boolean) {
      return (Boolean) value;
    }
    return Boolean.parseBoolean(String.valueOf(value));
  }

  /**
   * @return 配置值，未配置时返回 ""
   */
  public static String getStringValue(Context context, String key) {
    Bundle metaData = getMetaData(context);
    // A key present with a null value counts as unset; numbers come back as text, e.g. 123 becomes
    // "123".
    if (metaData == null || metaData.get(key) == null) {
      return "";
    }
    return String.valueOf(metaData.get(key));
  }
}
