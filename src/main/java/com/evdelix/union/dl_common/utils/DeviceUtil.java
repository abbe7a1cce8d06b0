/*
 * Collects device identifiers: Wi-Fi MAC, Android ID, IMEIs, IMSI, SIM serial and the WebView user
 * agent. The telephony readers first check READ_PHONE_STATE, and getImsi, getOldIMEI and
 * getSimSerialNumber also skip their call when needAdapterAndroidQ is true. Lookup failures are
 * swallowed and give "", except in getAndroidId and getUserAgent, which have no catch.
 */
package com.evdelix.union.dl_common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.evdelix.union.dl_common.common.CompatibleAndroidxAndV4Utils;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DeviceUtil {

    public static String getAddressMac(Context context) {
        String ret = "";
        try {
            LogUtil.e("getAddressMac!");

            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Connection info only serves as a gate; the address itself comes from the wlan0
            // interface. A null WifiManager throws inside the try and yields "".
            if (wifi.getConnectionInfo() != null) {
                ret = getAddressMacByInterface();
            }
        } catch (Exception e) {
        }
        return ret;
    }

    // 读取 wlan0 网卡的硬件地址
    private static String getAddressMacByInterface() {
        StringBuilder sb = new StringBuilder();

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            Iterator<NetworkInterface> iterator = interfaces.iterator();
            NetworkInterface ni ;
            String devName = "wlan0";
            // Only the first interface named wlan0, compared case-insensitively, is examined; if
            // none exists the loop ends and "" is returned.
            while (iterator.hasNext()) {
                ni = iterator.next();
                if (!ni.getName().equalsIgnoreCase(devName)) {
                    continue;
                }
                byte[] macAddress = ni.getHardwareAddress();
                if (macAddress == null) {
                    return "";
                }
                for (byte b : macAddress) {
                    // %02X writes each byte as two uppercase hex digits, negative bytes included
                    // (-1 gives FF); bytes 0A 1B 2C 3D 4E 5F build "0A:1B:2C:3D:4E:5F:" before the
                    // trailing colon is removed.
                    sb.append(String.format("%02X:", b));
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                return sb.toString();
            }
        } catch (Exception e) {
            LogUtil.e("MobileAcces", "Erreur lecture propriete Adresse MAC ");
        }
        return "";
    }

    public static String getAndroidId(Context context) {
        LogUtil.e("DL_UNION getAndroidId");
        // There is no permission check and no catch, so a null context throws to the caller.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * getImei(int) is looked up by reflection for SIM slot 0. If the method is absent, the
     * exception is swallowed and "" is returned.
     */
    public static String getImei(Context context) {
        String imei = "";
        String permission = Manifest.permission.READ_PHONE_STATE;
        try {
            if (CompatibleAndroidxAndV4Utils.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                Method method = telephonyManager.getClass().getMethod("getImei", int.class);
                // invoke returns whatever the platform gives, so this path can return null even
                // though the default is "".
                imei = (String) method.invoke(telephonyManager, 0);
                return imei;
            } else {
                LogUtil.d("没有权限，不要获取imei");
            }
        } catch (Exception e) {
        }
        return imei;
    }

    public static String getImei2(Context context) {
        String imei = "";
        String permission = Manifest.permission.READ_PHONE_STATE;
        try {
            if (CompatibleAndroidxAndV4Utils.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                Method method = telephonyManager.getClass().getMethod("getImei", int.class);
                // Same reflective lookup as getImei but for SIM slot 1; a denied permission, a
                // missing method or any exception leaves "".
                imei = (String) method.invoke(telephonyManager, 1);
                return imei;
            } else {
                LogUtil.d("没有权限，不要获取imei2");
            }
        } catch (Exception e) {
        }
        return imei;
    }

    public static String getImsi(Context context) {
        String permission = Manifest.permission.READ_PHONE_STATE;
        if (CompatibleAndroidxAndV4Utils.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.d("getIMSI READ_PHONE_STATE Denied");
        } else {
            LogUtil.d("getIMSI READ_PHONE_STATE Granted");
            try {
                // getSubscriberId is tried only when needAdapterAndroidQ is false; otherwise
                // control falls through to "".
                if (!needAdapterAndroidQ(context)) {
                    return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
                }
            } catch (Exception e) {
            }
        }
        return "";
    }

    public static String getOldIMEI(final Context context) {
        String imei = "";
        String permission = Manifest.permission.READ_PHONE_STATE;
        if (CompatibleAndroidxAndV4Utils.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.d("getIMEI READ_PHONE_STATE Denied");
        } else {
            LogUtil.d("getIMEI READ_PHONE_STATE Granted");
            try {
                // As in getImsi, getDeviceId is called only when needAdapterAndroidQ is false, and
                // a null result is returned unchanged.
                if (!needAdapterAndroidQ(context)) {
                    imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                }
            } catch (Exception e) {
            }
        }
        return imei;
    }

    public static String getSimSerialNumber(Context context) {
        String serialNumber = "";
        String permission = Manifest.permission.READ_PHONE_STATE;
        if (CompatibleAndroidxAndV4Utils.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.d("getDeviceUUID READ_PHONE_STATE Denied");
        } else {
            LogUtil.d("getDeviceUUID READ_PHONE_STATE Granted");
            try {
                if (!needAdapterAndroidQ(context)) {
                    // Concatenation turns a null serial into the text "null", so this method never
                    // returns null.
                    serialNumber += ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
                }
            } catch (Exception e) {
            }
        }
        return serialNumber;
    }

    public static String getUserAgent(Context context) {
        // A throwaway WebView supplies the default agent string and is destroyed right after; an
        // empty result is replaced by "default".
        WebView webView = new WebView(context);
        String ua = webView.getSettings().getUserAgentString();
        webView.destroy();
        return TextUtils.isEmpty(ua) ? "default" : ua;
    }

    public static String getWifiName(Context context) {
        return "";
    }

    public static boolean needAdapterAndroidQ(Context context) {
        // True only when both the app's target SDK and the running device are above P (API 28);
        // for example, target 28 on an API 30 device gives false, so the identifier calls still
        // run.
        return context.getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.P && Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
    }
}
