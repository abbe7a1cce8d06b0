/*
 * Reads and writes strings in the private preferences file named dlhm_update.
 */
package com.evdelix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 更新模块的 SharedPreferences 工具类（忽略的版本 TMP_LOCAL_VERSION、下载任务）。
 * 与 dl_common 的 PreferenceUtil 不是同一个文件
 */
public class PreferenceUtil {
    public static final String FILE_NAME = "dlhm_update";

    private static SharedPreferences getSharedPreferences(Context context) {
        // Uses the application context, so passing an Activity does not keep that Activity in the
        // lookup.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 获取String型值，没有时返回 ""
     */
    public static String getString(Context context, String key) {
        return getSharedPreferences(context).getString(key, "");
    }

    /**
     * 存储String类型的值
     */
    public static void putString(Context context, String key, String value) {
        // commit writes to disk before returning, so it blocks the calling thread.
        getSharedPreferences(context).edit().putString(key, value).commit();
    }
}
