package com.evdelix.union.dl_common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 处理SharedPreferences的工具类
 */
public class SPUtil {
    /**
     * Preferences file name. It is separate from PreferenceUtil's "dlhm" file, so the same key in
     * each class refers to a different store.
     */
    public static final String USER = "user";
    /**
     * Filled from the first Context passed in and reused afterwards, whatever context later calls
     * pass. The null check is not locked.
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
        // A missing key returns 0. getBoolean returns false and getString returns "".
        return sharedPreferences.getInt(key, 0);
    }

    /**
     * 获取SharedPreferences接口
     *
     * @param context 上下文
     * @return SharedPreferences接口
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        if (SPUtil.sharedPreferences == null) {
            SPUtil.sharedPreferences = context.getSharedPreferences(
                    USER, Context.MODE_PRIVATE);
        }
        return SPUtil.sharedPreferences;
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
        // Unlike PreferenceUtil, this class has no getString overload that takes a default.
        return sharedPreferences.getString(key, "");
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
        // commit() blocks until the write finishes, and its success flag is dropped. The same
        // applies in putInt and putString.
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
