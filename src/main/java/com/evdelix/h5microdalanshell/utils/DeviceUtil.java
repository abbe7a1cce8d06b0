/*
 * Decides whether the web view should use the X5 kernel, based on the SDK level and a server JSON
 * rule, and builds the device info JSON handed to H5 as text.
 */
package com.evdelix.h5microdalanshell.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.evdelix.union.dl_common.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备相关：是否强制使用 X5 内核、提供给 H5 的设备信息
 */
public class DeviceUtil {

    /**
     * 是否强制使用 X5 内核
     * 本地规则：Android 5.0 以下系统 WebView 不能单独升级，一律使用 X5；
     * 服务端规则（content 不为空时）：force_all == 1 时所有机型使用 X5，否则 mobile 列表中包含本机型时使用 X5
     */
    public static boolean isForceUseX5(JSONObject content) {
        // The SDK check comes first, so below LOLLIPOP the server content is never consulted, even
        // when it is null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        if (content == null) {
            return false;
        }
        // A missing force_all reads as 0, so only an explicit value of 1 forces every model.
        if (content.optInt("force_all") == 1) {
            return true;
        }
        JSONArray mobiles = content.optJSONArray("mobile");
        if (mobiles == null) {
            return false;
        }
        for (int i = 0; i < mobiles.length(); i++) {
            String mobile = mobiles.optString(i);
            // Each entry matches either the bare model or the manufacturer, a space and the model,
            // ignoring case; e.g. with manufacturer "maker" and model "X1", both "x1" and "MAKER
            // X1" match.
            if (mobile.equalsIgnoreCase(Build.MODEL) || mobile.equalsIgnoreCase(Build.MANUFACTURER + " " + Build.MODEL)) {
                return true;
            }
        }
        // A missing list, an empty list or a list with no matching entry returns false.
        return false;
    }

    /**
     * 设备信息（JSON 文本）
     */
    public static String getDeviceInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            info.put("brand", Build.BRAND);
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("model", Build.MODEL);
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("sdk_int", Build.VERSION.SDK_INT);
            info.put("screen_width", dm.widthPixels);
            info.put("screen_height", dm.heightPixels);
            info.put("density", dm.density);
            // android_id comes from the common module's DeviceUtil of the same name, not from this
            // class.
            info.put("android_id", com.evdelix.union.dl_common.utils.DeviceUtil.getAndroidId(context));
            info.put("package_name", context.getPackageName());
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("version_name", packageInfo.versionName);
            info.put("version_code", packageInfo.versionCode);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogUtil.d("getDeviceInfo==>" + info);
        return info.toString();
    }
}
