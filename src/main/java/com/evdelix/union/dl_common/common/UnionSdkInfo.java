/*
 * Singleton holding the game id, channel id, game channel id and version name, filled by init from
 * manifest meta-data and PackageInfo. Every field starts as "", so the getters never return null,
 * even before init or after a failed lookup. ChannelInterface.prepare calls init on every
 * onCreate, init and onStart, so the values are reloaded each time; RequestManager and SingleSDK
 * read them through the getters.
 */
package com.evdelix.union.dl_common.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.evdelix.union.dl_common.utils.LogUtil;

/**
 * 综合 SDK 的游戏配置：游戏 id、渠道 id、游戏渠道 id 取自 AndroidManifest.xml 中 application 的
 * meta-data（DL_APPID、DL_CHANNEL_ID、DL_GAME_CHANNEL_ID），版本名取自应用的 versionName。
 * 需先 init，未配置的值为 ""。
 */
public class UnionSdkInfo {
    public static final String META_GAME_ID = "DL_APPID";
    public static final String META_CHANNEL_ID = "DL_CHANNEL_ID";
    public static final String META_GAME_CHANNEL_ID = "DL_GAME_CHANNEL_ID";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile UnionSdkInfo sInstance;
    private String gameId = "";
    private String channelId = "";
    private String gameChannelId = "";
    private String versionName = "";

    private UnionSdkInfo() {
    }

    public static UnionSdkInfo getInstance() {
        if (sInstance == null) {
            synchronized (UnionSdkInfo.class) {
                if (sInstance == null) {
                    sInstance = new UnionSdkInfo();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        // If getApplicationInfo throws, all four fields keep their earlier values; if
        // getPackageInfo throws, the three ids are already updated and only versionName keeps its
        // old value.
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            gameId = metaString(metaData, META_GAME_ID);
            channelId = metaString(metaData, META_CHANNEL_ID);
            gameChannelId = metaString(metaData, META_GAME_CHANNEL_ID);
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName == null ? "" : packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("UnionSdkInfo init fail: " + e.getMessage());
        }
        LogUtil.d("UnionSdkInfo gameId=" + gameId + " channelId=" + channelId + " gameChannelId=" + gameChannelId);
    }

    private static String metaString(Bundle metaData, String key) {
        // 数字形式的 meta-data 会被解析成 Integer，统一转成字符串
        if (metaData == null || metaData.get(key) == null) {
            return "";
        }
        // e.g. 1001 becomes "1001"; a Boolean or Float value likewise becomes its text form.
        return String.valueOf(metaData.get(key));
    }

    public String getGameId() {
        return gameId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getGameChannelId() {
        return gameChannelId;
    }

    public String getVersionName() {
        return versionName;
    }
}
