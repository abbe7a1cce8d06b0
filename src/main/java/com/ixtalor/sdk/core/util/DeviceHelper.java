/*
 * Collects the device brand, model, Android release string and API level from Build into one JSON
 * object and returns it as a string.
 */
package com.ixtalor.sdk.core.util;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 设备信息
 */
public final class DeviceHelper {

    private DeviceHelper() {
    }

    /**
     * 设备信息（JSON）：品牌、型号、系统版本
     */
    public static String getDeviceInfo() {
        JSONObject object = new JSONObject();
        try {
            object.put("brand", Build.BRAND);
            object.put("model", Build.MODEL);
            object.put("release", Build.VERSION.RELEASE);
            // sdk is stored as an int, so it serializes as a JSON number, unlike the three string
            // fields.
            object.put("sdk", Build.VERSION.SDK_INT);
        } catch (JSONException ignored) {
            // 键值固定，不会出错
        }
        return object.toString();
    }
}
