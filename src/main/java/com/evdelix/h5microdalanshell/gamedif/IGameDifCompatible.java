/*
 * Every resource method takes both the page url and the intercepted path, so one implementation
 * can answer differently per page; one variant returns a GameWebViewClient.ResourceResponse and
 * the other a String.
 */
package com.evdelix.h5microdalanshell.gamedif;

import android.app.Activity;

import com.evdelix.h5microdalanshell.webview.impl.GameWebViewClient;

/**
 * 各游戏的差异处理：本地资源替换、游戏地址转换
 * url 为当前游戏页面地址，path 为被拦截的请求地址
 */
public interface IGameDifCompatible {

    boolean canLoadLocal();

    GameWebViewClient.ResourceResponse getLocalResResponse(String url, String path);

    String getLocalResourceResponse(String url, String path);

    String transferGameUrl(Activity activity, String originUrl);
}
