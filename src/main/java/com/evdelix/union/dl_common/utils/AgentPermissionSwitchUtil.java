/*
 * Reads on/off switches for device identifiers from a JSON file in assets, rereading and reparsing
 * it on every call. imeiPermissionSwitch, macSwitch and sdcardPermissionSwitch each look up one
 * key through keySwitch and log the result.
 */
package com.evdelix.union.dl_common.utils;

import android.content.Context;

import com.evdelix.union.dl_common.common.AssetsUtil;

import org.json.JSONObject;

public class AgentPermissionSwitchUtil {
    private static final String SDK_PERMISSION_SWITCH_FILE = "sdk_permission_switch.json";

    public static boolean imeiPermissionSwitch(Context context) {
        boolean enabled = keySwitch(context, "imei");
        LogUtil.d("imei:" + enabled);
        return enabled;
    }

    /**
     * An absent key gives false through optBoolean, but any read or parse failure gives true; for
     * example, {"mac":true} makes the imei switch false, while an unreadable file makes every
     * switch true.
     */
    private static boolean keySwitch(Context context, String key) {
        try {
            String content = AssetsUtil.readAssetsFile(context, SDK_PERMISSION_SWITCH_FILE);
            JSONObject json = new JSONObject(content);
            return json.optBoolean(key);
        } catch (Exception e) {
            LogUtil.e("sdk permission switch exception and can ");
        }
        return true;
    }

    public static boolean macSwitch(Context context) {
        boolean enabled = keySwitch(context, "mac");
        LogUtil.d("mac:" + enabled);
        return enabled;
    }

    public static boolean sdcardPermissionSwitch(Context context) {
        boolean enabled = keySwitch(context, "write_sdcard");
        LogUtil.d("write_sdcard:" + enabled);
        return enabled;
    }
}
