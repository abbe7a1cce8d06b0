/*
 * Persists HardwareWrapper's identifier table as one JSON string in preferences and restores it
 * into HardwareWrapper. buildFromCache takes each identifier from the saved JSON, reads the device
 * only for identifiers missing there, and writes newly read non-empty values back into the saved
 * JSON. cacheDeviceInfo overwrites the whole saved entry, and putDeviceDict patches a single key
 * in it. JSON keys are the HardwareWrapper tags as strings, such as "1" for ANDROID_ID.
 */
package com.evdelix.union.dl_common.device;

import android.content.Context;
import android.text.TextUtils;

import com.evdelix.union.dl_common.common.HardwareWrapper;
import com.evdelix.union.dl_common.utils.DeviceUtil;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.evdelix.union.dl_common.utils.PreferenceUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCache {

    /**
     * Preference key whose value is the JSON form of the identifier map.
     */
    public static final String CACHE_DEVICE_INFO = "cache_device_info";

    /**
     * 从缓存构建FromCache
     *
     * @param context
     * @param deviceJson
     */
    public static void buildFromCache(final Context context, JSONObject deviceJson) {
        // Fills HardwareWrapper before its getters run, so those getters return the cached values
        // without touching the device. optString yields "" for absent keys, which triggers the
        // live-read fallbacks.
        LogUtil.d("DL_UNION buildFromCache=" + deviceJson.toString());
        String androidId = deviceJson.optString(String.valueOf(HardwareWrapper.ANDROID_ID));
        if (!TextUtils.isEmpty(androidId)) {
            HardwareWrapper.getInstance().put(HardwareWrapper.ANDROID_ID, androidId);
        } else {
            // The Android ID and user agent read live here are stored in memory only and are not
            // written back to the saved JSON.
            HardwareWrapper.getInstance().put(HardwareWrapper.ANDROID_ID, DeviceUtil.getAndroidId(context));
        }

        // 获取IMEI
        buildSingleFromCache(context, deviceJson, HardwareWrapper.IMEI_1, new Block() {
            @Override
            public String onAction() {
                return DeviceUtil.getImei(context);
            }
        });
        // 获取IMEI2
        buildSingleFromCache(context, deviceJson, HardwareWrapper.IMEI_2, new Block() {
            @Override
            public String onAction() {
                return DeviceUtil.getImei2(context);
            }
        });
        // 获取Imsi
        buildSingleFromCache(context, deviceJson, HardwareWrapper.IMSI, new Block() {
            @Override
            public String onAction() {
                return DeviceUtil.getImsi(context);
            }
        });
        // 获取SimSerialNumber
        buildSingleFromCache(context, deviceJson, HardwareWrapper.SIM_SERIAL_NUMBER, new Block() {
            @Override
            public String onAction() {
                return DeviceUtil.getSimSerialNumber(context);
            }
        });
        String userAgent = deviceJson.optString(String.valueOf(HardwareWrapper.USER_AGENT));
        if (!TextUtils.isEmpty(userAgent)) {
            HardwareWrapper.getInstance().put(HardwareWrapper.USER_AGENT, userAgent);
        } else {
            HardwareWrapper.getInstance().put(HardwareWrapper.USER_AGENT, DeviceUtil.getUserAgent(context));
        }
    }

    //单个数据的构建与缓存
    private static void buildSingleFromCache(Context context, JSONObject deviceJson, int key, Block block) {
        // Example: "4" is absent, so DeviceUtil.getImei runs. A result "X" goes into the table and
        // into the saved JSON; an empty result goes only into the table, where
        // HardwareWrapper.getImei will treat it as unread.
        String cachedValue = deviceJson.optString(String.valueOf(key));
        if (!TextUtils.isEmpty(cachedValue)) {
            HardwareWrapper.getInstance().put(key, cachedValue);
        } else {
            String realValue = block.onAction();
            HardwareWrapper.getInstance().put(key, realValue);
            if (!TextUtils.isEmpty(realValue)) {
                // Writes back only when the preference entry already exists, because putDeviceDict
                // does nothing when no cache is saved.
                putDeviceDict(context, String.valueOf(key), realValue);
            }
        }
    }

    private interface Block {
        String onAction();
    }

    public static void cacheDeviceInfo(Context context, Map hardwareMap) {
        // Map keys become JSON keys as they are, so the string keys produced by
        // HardwareWrapper.getMap line up with the keys buildFromCache reads.
        JSONObject deviceJson = new JSONObject(hardwareMap);
        LogUtil.d("cacheDeviceInfo=" + deviceJson.toString());
        PreferenceUtil.putString(context, CACHE_DEVICE_INFO, deviceJson.toString());
    }


    /**
     * Returns null when nothing is saved or the saved text is not valid JSON. Callers must handle
     * both cases the same way.
     */
    public static JSONObject getCacheDeviceInfo(Context context) {
        String json = PreferenceUtil.getString(context, CACHE_DEVICE_INFO);
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void putDeviceDict(Context context, String key, String value) {
        // Read, modify and rewrite of the whole entry. Nothing is created if the entry is missing
        // or unparseable.
        JSONObject deviceJson = getCacheDeviceInfo(context);
        if (deviceJson != null) {
            try {
                deviceJson.put(key, value);
                PreferenceUtil.putString(context, CACHE_DEVICE_INFO, deviceJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
