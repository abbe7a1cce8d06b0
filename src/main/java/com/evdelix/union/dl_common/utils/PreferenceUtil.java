package com.evdelix.union.dl_common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 处理SharedPreferences的工具类
 */
public class PreferenceUtil {
    /**
     * Preferences file name. It is separate from SPUtil's "user" file, so the same key in the two
     * classes refers to different stores.
     */
    public static final String USER = "dlhm";
    /**
     * Filled from whichever Context arrives first and reused for the rest of the process. Later
     * calls ignore the context they pass in. The null check is not locked, but concurrent first
     * calls fetch the same named file.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * 获取Boolean值
     *
     * @param context 上下文
     * @param key     SharedPreferences的键值
     * @return 指定SharedPreferences的键值的值
     */
    public static boolean getBoolean(Context context, String key) {
        sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * 获取Boolean值
     *
     * @param defaultValue 默认值
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * 获取Editor接口
     *
     * @param context 上下文
     * @return SharedPreferences.Editor接口
     */
    private static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    /**
     * 获取int型值
     *
     * @param context 上下文
     * @param key     SharedPreferences的键值
     * @return 指定SharedPreferences的键值的值
     */
    public static int getInt(Context context, String key) {
        sharedPreferences = getSharedPreferences(context);
        // A missing key returns 0. getBoolean returns false and getString returns "" unless a
        // default is given.
        return sharedPreferences.getInt(key, 0);
    }

    /**
     * 获取SharedPreferences接口
     *
     * @param context 上下文
     * @return SharedPreferences接口
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        if (PreferenceUtil.sharedPreferences == null) {
            PreferenceUtil.sharedPreferences = context.getSharedPreferences(
                    USER, Context.MODE_PRIVATE);
        }
        return PreferenceUtil.sharedPreferences;
    }

    /**
     * 获取String型值
     *
     * @param context 上下文
     * @param key     SharedPreferences的键值
     * @return 指定SharedPreferences的键值的值
     */
    public static String getString(Context context, String key) {
        sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getString(key, "");
    }


    /**
     * 获取String型值
     *
     * @param defaultValue 默认值
     */
    public static String getString(Context context, String key, String defaultValue) {
        sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * 存储Boolean类型的值
     *
     * @param context 上下文
     * @param key     SharedPreferences的键值
     * @param value   对应SharedPreferences的键值的值
     */
    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, value);
        // commit() writes synchronously on the calling thread and returns whether it succeeded.
        // That result is discarded here, and the same applies in putInt and putString.
        editor.commit();
    }

    /**
     * 存储int类型的值
     *
     * @param context 上下文
     * @param key     SharedPreferences的键值
     * @param value   对应SharedPreferences的键值的值
     */
    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 存储String类型的值
     *
     * @param context 上下文
     * @param key     SharedPreferences的键值
     * @param value   对应SharedPreferences的键值的值
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        editor.commit();
    }
}
