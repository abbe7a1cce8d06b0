/*
 * Singleton that collects device identifiers and serves them as request parameters. init either
 * replays the cached JSON through DeviceCache or queries HardwareWrapper for each identifier and
 * caches its map; onDestroy writes the map again. getDeviceParams and getAppName need init to have
 * set mContext and return empty results before that. RequestManager.withCommonParams builds every
 * request's parameters starting from getDeviceParams.
 */
package com.evdelix.union.dl_common.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.evdelix.union.dl_common.device.DeviceCache;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设备信息：init 时从缓存（DeviceCache）恢复，或向系统读取后写入缓存；
 * 取值经 HardwareWrapper，设备没有的值为 ""。
 */
public class DeviceInfo {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DeviceInfo sInstance;
    private Context mContext;

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        if (sInstance == null) {
            synchronized (DeviceInfo.class) {
                if (sInstance == null) {
                    sInstance = new DeviceInfo();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        // Keeps the application context, so the singleton does not hold on to an Activity passed
        // in.
        mContext = context.getApplicationContext();
        JSONObject cache = DeviceCache.getCacheDeviceInfo(mContext);
        if (cache != null) {
            DeviceCache.buildFromCache(mContext, cache);
        } else {
            HardwareWrapper hardware = HardwareWrapper.getInstance();
            // The return values are ignored here; only getMap() is passed on to the cache
            // afterwards.
            hardware.getAndroidId(mContext);
            hardware.getImei(mContext);
            hardware.getImei2(mContext);
            hardware.getImsi(mContext);
            hardware.getSimSerialNumber(mContext);
            hardware.getUserAgent(mContext);
            DeviceCache.cacheDeviceInfo(mContext, hardware.getMap());
        }
        LogUtil.d("DeviceInfo init " + HardwareWrapper.getInstance().getMap());
    }

    /**
     * 请求公共参数里的设备字段
     */
    public Map<String, Object> getDeviceParams() {
        Map<String, Object> params = new HashMap<>();
        // Before init there is no context, so an empty map is returned and requests carry no
        // device fields.
        if (mContext == null) {
            return params;
        }
        HardwareWrapper hardware = HardwareWrapper.getInstance();
        String androidId = hardware.getAndroidId(mContext);
        params.put("android_id", nonNull(androidId));
        params.put("imei", nonNull(hardware.getImei(mContext)));
        params.put("imei2", nonNull(hardware.getImei2(mContext)));
        params.put("imsi", nonNull(hardware.getImsi(mContext)));
        params.put("mac", nonNull(hardware.getAddressMac(mContext)));
        // device_uuid 由 android_id 算出，设备没有 android_id 时为 ""
        params.put("device_uuid", TextUtils.isEmpty(androidId) ? "" : hardware.getDeviceUuid(mContext));
        return params;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    public String getAppName() {
        if (mContext == null) {
            return "";
        }
        ApplicationInfo info = mContext.getApplicationInfo();
        CharSequence label = mContext.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }

    /**
     * 退出前把当前设备信息写回缓存
     */
    public void onDestroy(Context context) {
        // Uses the context passed in rather than mContext, so it works even if init never ran.
        DeviceCache.cacheDeviceInfo(context, HardwareWrapper.getInstance().getMap());
    }
}
