/*
 * Classifies the active connection as one of: none or disconnected, Wi-Fi (Ethernet included),
 * some other non-mobile type, or a mobile generation chosen from the telephony subtype.
 */
package com.evdelix.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {

    /**
     * The type of the active network; NETWORK_NO when there is none or it is not connected.
     */
    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager is treated like having no network instead of throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_NO;
        }
        // Ethernet is reported as NETWORK_WIFI, so callers treat a wired link like Wi-Fi.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NetworkType.NETWORK_WIFI;
        }
        // Any other non-mobile type, such as Bluetooth or VPN, gives NETWORK_UNKNOWN.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.NETWORK_UNKNOWN;
        }
        // The mobile generation comes from the subtype alone; e.g. LTE gives 4G, HSPAP gives 3G
        // and EDGE gives 2G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.NETWORK_5G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN, mobile data carried over Wi-Fi, is counted as 4G here.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NetworkType.NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetworkType.NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkType.NETWORK_2G;
            // Any subtype not listed above, including NETWORK_TYPE_UNKNOWN, gives NETWORK_UNKNOWN.
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }
}
