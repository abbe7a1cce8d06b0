/*
 * Keeps one in-memory, process-wide table of device identifiers so that each one is read from the
 * device once and then served from memory. Each getter first checks the table, falls back to
 * DeviceUtil, stores what it got, and stores a sentinel when nothing came back. A first failure is
 * tried again once the phone-state permission has been granted. Sentinels are turned into an empty
 * string before they are returned. The table is keyed by the string form of the int tags, which
 * are the same keys DeviceCache uses when it fills the table from saved JSON.
 */
package com.evdelix.union.dl_common.common;

import static android.Manifest.permission.READ_PHONE_STATE;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evdelix.union.dl_common.utils.DeviceUtil;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 硬件信息封装类
 *
 */

public class HardwareWrapper {

    /**
     * Tags are stored in the map as String.valueOf(tag), so IMEI_1 lives under "4". There is no
     * tag 6.
     */
    public static final int ADDRESS_MAC = 0;
    public static final int ANDROID_ID = 1;
    public static final int DEVICE_UUID = 2;
    public static final int IMSI = 3;
    public static final int IMEI_1 = 4;
    public static final int IMEI_2 = 5;
    public static final int SIM_SERIAL_NUMBER = 7;

    public static final int USER_AGENT = 8;

    /**
     * FIRST is stored after a failed first read and can be retried later. SECOND is stored after
     * the retry also fails and is never retried.
     */
    private static final String DEFAULT_VALUE_FIRST = "dlhm_0"; // 没有权限，或硬件上报获取不到
    private static final String DEFAULT_VALUE_SECOND = "dlhm_-1"; // 获取动态权限后，再次获取不到的
    private static final String DEFAULT_VALUE_FOR_WIFI_NAME = "<unknown ssid>";

    /**
     * 需要传输值转换
     *
     * @param value
     * @return
     */
    private String transformValue(String value) {
        // Any sentinel comes back as "", and any other value, null included, passes through
        // unchanged.
        return transformValue(value, "");
    }

    /**
     * 需要传输值转换
     *
     * @param value
     * @param defaultValue 自定义 value
     * @return
     */
    private String transformValue(String value, String defaultValue) {
        if (DEFAULT_VALUE_FIRST.equals(value) || DEFAULT_VALUE_SECOND.equals(value)) {
            // 上报转换
            return defaultValue;
        } else {
            return value;
        }
    }

    /**
     * True for null, "" and both sentinels. The getters' fast path therefore returns only values
     * that were actually read from the device.
     */
    private boolean checkEmpty(String value) {
        return DEFAULT_VALUE_FIRST.equals(value) || DEFAULT_VALUE_SECOND.equals(value) || TextUtils.isEmpty(value);
    }

    /**
     * Only FIRST qualifies, and only once READ_PHONE_STATE is granted. Since a retry stores either
     * a real value or SECOND, each key is retried at most once.
     */
    private boolean tryAgainAfterGetReadPhoneStatePermission(Context context, String value) {
        if (DEFAULT_VALUE_FIRST.equals(value) &&
                (CompatibleAndroidxAndV4Utils.checkSelfPermission(
                        context, READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Guarded by this object's lock in get and put, and shared with DeviceCache through the
     * singleton.
     */
    private Map<String, String> mMap;

    public HardwareWrapper() {
        mMap = new HashMap<>();
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and the JVM's
     * class initialisation runs that only once.
     */
    private static class HardwareWrapperHolder {
        private static final HardwareWrapper INSTANCE = new HardwareWrapper();
    }

    public static HardwareWrapper getInstance() {
        return HardwareWrapperHolder.INSTANCE;
    }

    /**
     * @param key 硬件信息标签，可取 {@link HardwareWrapper#ANDROID_ID}、{@link HardwareWrapper#ADDRESS_MAC}、{@link HardwareWrapper#DEVICE_UUID}
     *            、{@link HardwareWrapper#IMSI}、{@link HardwareWrapper#IMEI_1}、{@link HardwareWrapper#IMEI_2}、
     *            {@link HardwareWrapper#SIM_SERIAL_NUMBER}、{@link HardwareWrapper#USER_AGENT}
     * @return 当前信息，未保存过返回 null
     */
    public String get(int key) {
        synchronized (this) {
            return mMap.get(String.valueOf(key));
        }
    }

    /**
     * @param key   硬件信息标签，可取 {@link HardwareWrapper#ANDROID_ID}、{@link HardwareWrapper#ADDRESS_MAC}、{@link HardwareWrapper#DEVICE_UUID}
     *              、{@link HardwareWrapper#IMSI}、{@link HardwareWrapper#IMEI_1}、{@link HardwareWrapper#IMEI_2}、
     *              {@link HardwareWrapper#SIM_SERIAL_NUMBER}、{@link HardwareWrapper#USER_AGENT}
     * @param value 需要保存的值
     */
    public void put(int key, String value) {
        synchronized (this) {
            mMap.put(String.valueOf(key), value);
        }
    }

    /**
     * Example: the first call finds null, DeviceUtil returns "", so "dlhm_0" is stored and "" is
     * returned. After the permission is granted, the next call reads again and stores either the
     * address or "dlhm_-1".
     */
    public String getAddressMac(Context context) {
        String value = get(ADDRESS_MAC);
        if (!checkEmpty(value)) return value;
        // Empty means this tag was never stored; otherwise the value must be a sentinel, because
        // real values returned at the fast path above.
        if (TextUtils.isEmpty(value)) {
            value = DeviceUtil.getAddressMac(context);
            if (TextUtils.isEmpty(value)) {
                value = DEFAULT_VALUE_FIRST; // 没有权限，或硬件上报获取不到的
            }
            put(ADDRESS_MAC, value);
        } else {
            if (tryAgainAfterGetReadPhoneStatePermission(context, value)) {
                value = DeviceUtil.getAddressMac(context);
                if (TextUtils.isEmpty(value)) {
                    value = DEFAULT_VALUE_SECOND; // 获取动态权限后，再次获取不到的
                }
                put(ADDRESS_MAC, value);
            }
        }
        // Returns "" in place of either sentinel, so callers never see the marker strings.
        return transformValue(value);
    }

    /**
     * No sentinel is used here: an empty result is stored as is and read again on the next call.
     */
    public String getAndroidId(Context context) {
        String value = get(ANDROID_ID);
        if (TextUtils.isEmpty(value)) {
            value = DeviceUtil.getAndroidId(context);
            put(ANDROID_ID, value);
        }
        return value;
    }

    /**
     * Rebuilt on every call while the phone-state permission is granted, and otherwise only when
     * nothing is stored yet, so the value can change once IMEI or SIM serial becomes readable.
     */
    public String getDeviceUuid(Context context) {
        String value = get(DEVICE_UUID);
        if (TextUtils.isEmpty(value) || (CompatibleAndroidxAndV4Utils.checkSelfPermission(context, READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED)) {
            String imei = getImei(context);
            String simSerialNumber = getSimSerialNumber(context);
            // Most significant bits come from the Android ID hash. Least significant bits are the
            // IMEI hash shifted into the top 32 bits and OR'd with the SIM serial hash: hashes 1
            // and 2 give 0x0000000100000002.
            UUID deviceUuid =
                    new UUID(getAndroidId(context).hashCode(), ((long) imei.hashCode() << 32) | simSerialNumber.hashCode());
            value = deviceUuid.toString();
            LogUtil.d("zu" + imei + " snm" + simSerialNumber + " du" + value);
            put(DEVICE_UUID, value);
        }
        return value;
    }

    public String getImsi(Context context) {
        String value = get(IMSI);
        if (!checkEmpty(value)) return value;
        if (TextUtils.isEmpty(value)) {
            value = DeviceUtil.getImsi(context);
            if (TextUtils.isEmpty(value)) {
                value = DEFAULT_VALUE_FIRST; // 没有权限，或硬件上报获取不到的
            }
            put(IMSI, value);
        } else {
            if (tryAgainAfterGetReadPhoneStatePermission(context, value)) {
                value = DeviceUtil.getImsi(context);
                if (TextUtils.isEmpty(value)) {
                    value = DEFAULT_VALUE_SECOND; // 获取动态权限后，再次获取不到的
                }
                put(IMSI, value);
            }
        }
        return transformValue(value);
    }

    public String getImei(Context context) {
        String value = get(IMEI_1);
        if (!checkEmpty(value)) return value;
        if (TextUtils.isEmpty(value)) {
            // If the primary IMEI read is empty, getOldIMEI is tried before falling back to a
            // sentinel. The retry branch below repeats the same order.
            value = DeviceUtil.getImei(context);
            if (TextUtils.isEmpty(value)) {
                value = DeviceUtil.getOldIMEI(context);
            }
            if (TextUtils.isEmpty(value)) {
                value = DEFAULT_VALUE_FIRST;
            }
            put(IMEI_1, value);
        } else {
            if (tryAgainAfterGetReadPhoneStatePermission(context, value)) {
                value = DeviceUtil.getImei(context);
                if (TextUtils.isEmpty(value)) {
                    value = DeviceUtil.getOldIMEI(context);
                }
                if (TextUtils.isEmpty(value)) {
                    value = DEFAULT_VALUE_SECOND;
                }
                put(IMEI_1, value);
            }
        }
        return transformValue(value);
    }

    public String getImei2(Context context) {
        String value = get(IMEI_2);
        if (!checkEmpty(value)) return value;
        if (TextUtils.isEmpty(value)) {
            // The fallback to getOldIMEI is shared with getImei, so both IMEI slots can end up
            // holding the same value.
            value = DeviceUtil.getImei2(context);
            if (TextUtils.isEmpty(value)) {
                value = DeviceUtil.getOldIMEI(context);
            }
            if (TextUtils.isEmpty(value)) {
                value = DEFAULT_VALUE_FIRST;
            }
            put(IMEI_2, value);
        } else {
            if (tryAgainAfterGetReadPhoneStatePermission(context, value)) {
                value = DeviceUtil.getImei2(context);
                if (TextUtils.isEmpty(value)) {
                    value = DeviceUtil.getOldIMEI(context);
                }
                if (TextUtils.isEmpty(value)) {
                    value = DEFAULT_VALUE_SECOND;
                }
                put(IMEI_2, value);
            }
        }
        return transformValue(value);
    }

    public String getSimSerialNumber(Context context) {
        String value = get(SIM_SERIAL_NUMBER);
        if (!checkEmpty(value)) return value;
        if (TextUtils.isEmpty(value)) {
            value = DeviceUtil.getSimSerialNumber(context);
            if (TextUtils.isEmpty(value)) {
                value = DEFAULT_VALUE_FIRST; // 没有权限，或硬件上报获取不到的
            }
            put(SIM_SERIAL_NUMBER, value);
        } else {
            if (tryAgainAfterGetReadPhoneStatePermission(context, value)) {
                value = DeviceUtil.getSimSerialNumber(context);
                if (TextUtils.isEmpty(value)) {
                    value = DEFAULT_VALUE_SECOND; // 获取动态权限后，再次获取不到的
                }
                put(SIM_SERIAL_NUMBER, value);
            }
        }
        return transformValue(value);
    }

    /**
     * Unlike the phone identifiers, there is no sentinel or permission retry here. Whatever
     * DeviceUtil returns is stored, and an empty result is fetched again next time.
     */
    public String getUserAgent(Context context) {
        String value = get(USER_AGENT);
        if (!checkEmpty(value)) return value;
        value = DeviceUtil.getUserAgent(context);
        put(USER_AGENT, value);
        return value;
    }

    /**
     * Returns the live map rather than a copy, and reading through it does not take the lock that
     * get and put use.
     */
    public Map getMap() {
        return mMap;
    }

}
