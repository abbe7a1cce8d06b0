/*
 * Supplies defaults that each game subclass can override: no local loading, both lookups return
 * null, and the game URL passes through unchanged. Subclasses keep the context in mContext and can
 * call canLoadLocalFromUrl for the URL switch.
 */
package com.evdelix.h5microdalanshell.gamedif;

import android.app.Activity;
import android.content.Context;

import com.evdelix.h5microdalanshell.webview.impl.GameWebViewClient;

public class AbsBaseGame implements IGameDifCompatible {

    protected Context mContext;
    public AbsBaseGame(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean canLoadLocal() {
        return false;
    }

    /**
     * 根据游戏url参数，判断是否加载本地资源文件
     * 目前的做法， 打开本地资源则不传参数， 关闭本地资源则传参数 canLoadLocal=0
     * */
    protected boolean canLoadLocalFromUrl(String url) {
        // A plain substring test, so the switch matches anywhere in the URL.
        return !url.contains("canLoadLocal=0");
    }

    @Override
    public GameWebViewClient.ResourceResponse getLocalResResponse(String url, String path) {
        return null;
    }

    @Override
    public String getLocalResourceResponse(String url, String path) {
        return null;
    }

    @Override
    public String transferGameUrl(Activity activity, String originUrl) {
        return originUrl;
    }
}
