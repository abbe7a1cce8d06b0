/*
 * Lets callers load urls, forward pause, resume and destroy, and get the underlying View without
 * knowing which engine backs it.
 */
package com.evdelix.h5microdalanshell.webview;

import android.content.Context;
import android.view.View;

/**
 * 游戏视图（系统 WebView 或 X5 WebView）
 */
public interface IWebView {

    String getRequestUrl();

    void onDestroy();

    void onPause();

    void onResume();

    View getWebView();

    void requestUrl(String url);

    Context getContext();
}
