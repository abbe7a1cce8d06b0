/*
 * Classifies the active connection into the codes below from ConnectivityManager's active
 * NetworkInfo. The checks run in order: no connection first, then Wi-Fi, then any other non-mobile
 * type, and last the mobile subtype grouped by generation.
 */
package com.ixtalor.sdk.ui.webmenu.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;

/**
 * 网络类型工具
 */
public class NetworkUtils {

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    public static final int NETWORK_5G = 5;
    public static final int NETWORK_OTHER = 6;

    /**
     * 当前网络类型：0 无网络，1 WiFi，2/3/4/5 为 2G/3G/4G/5G，6 其他
     */
    public static int getCurrentNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) ApplicationWrapper.context()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and an active network that is not connected both give NETWORK_NONE
        // (0).
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // A connection that is neither Wi-Fi nor mobile, such as Ethernet, reports NETWORK_OTHER
        // (6).
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_OTHER;
        }
        // Mobile subtypes are grouped by generation: a mobile link on LTE gives 4, and one on HSPA
        // gives 3.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_5G;
            // Subtypes not listed, including NETWORK_TYPE_UNKNOWN, fall to NETWORK_OTHER rather
            // than to a generation.
            default:
                return NETWORK_OTHER;
        }
    }
}
