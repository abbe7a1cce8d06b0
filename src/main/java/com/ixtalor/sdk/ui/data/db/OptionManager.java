/*
 * Stores the SDK init Option as one JSON string under a single key in a private SharedPreferences
 * file, and rebuilds it on read. A single lazily created instance is shared, and save and
 * getOption are synchronized on it, so a read never interleaves with a write from another thread.
 * The preferences file is looked up on every call through ApplicationWrapper's context, so that
 * context must be available before either method runs.
 */
package com.ixtalor.sdk.ui.data.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.open.data.Option;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 初始化参数的本地保存（SharedPreferences 中的 JSON）
 */
public class OptionManager {

    private static final String NAME = "xt_sdk_option";
    private static final String KEY_OPTION = "option";

    /**
     * volatile so the double-checked creation in with() hands other threads a fully constructed
     * instance.
     */
    private static volatile OptionManager manager;

    private OptionManager() {
    }

    public static OptionManager with() {
        if (manager == null) {
            synchronized (OptionManager.class) {
                if (manager == null) {
                    manager = new OptionManager();
                }
            }
        }
        return manager;
    }

    private SharedPreferences preferences() {
        return ApplicationWrapper.context().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public synchronized void save(Option option) {
        try {
            JSONObject object = new JSONObject()
                    .put("gameId", option.getGameId())
                    .put("gameName", option.getGameName())
                    .put("promoteId", option.getPromoteId())
                    .put("promoteAccount", option.getPromoteAccount())
                    .put("accessKey", option.getAccessKey())
                    .put("isDebug", option.isDebug());
            // commit writes synchronously, so a getOption right after save sees the new value;
            // each save replaces the whole stored JSON string.
            preferences().edit().putString(KEY_OPTION, object.toString()).commit();
        } catch (JSONException e) {
            LogHelper.e("保存初始化参数失败：" + e.getMessage());
        }
    }

    /**
     * 已保存的初始化参数，未初始化时为 null
     */
    public synchronized Option getOption() {
        String value = preferences().getString(KEY_OPTION, null);
        if (value == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(value);
            // Keys missing from the stored JSON come back as "" (optString) or false (optBoolean),
            // and text that fails to parse returns null, the same as an option that was never
            // saved.
            return new Option(object.optString("gameId"), object.optString("gameName"), object.optString("promoteId"),
                    object.optString("promoteAccount"), object.optString("accessKey"), object.optBoolean("isDebug"));
        } catch (JSONException e) {
            return null;
        }
    }
}
