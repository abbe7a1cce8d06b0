/*
 * Wraps the app's private SharedPreferences file named by DEFAULT_NAME for boolean and string
 * values. getDefault builds a new wrapper on each call, but every wrapper reads and writes the
 * same file through the application context. Each write opens its own editor and uses apply, so
 * reads see the value at once while the disk write happens in the background.
 */
package com.ixtalor.sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;

/**
 * description: SharedPreferences 存储
 */
public final class PreferencesHelper {

    private static final String DEFAULT_NAME = "xt_sdk_preferences";

    private final SharedPreferences preferences;

    private PreferencesHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static PreferencesHelper getDefault() {
        return new PreferencesHelper(ApplicationWrapper.context().getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE));
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Returns defValue when the key is absent; a key stored with another type throws
     * ClassCastException.
     */
    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
