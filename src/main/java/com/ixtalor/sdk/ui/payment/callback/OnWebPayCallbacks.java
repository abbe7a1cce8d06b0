/*
 * Callbacks a pay web page uses to report when loading starts and finishes, and to hand
 * third-party pay addresses on.
 */
package com.ixtalor.sdk.ui.payment.callback;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * 支付网页的加载状态及第三方支付应用的跳转
 */
public interface OnWebPayCallbacks {

    void onStart(WebView view, String url, Bitmap bitmap);

    void onFinished(WebView view, String url);

    /**
     * 启动第三方支付应用（支付宝、微信等），返回 true 表示已处理该地址
     */
    boolean onStartThirdPayApplication(String url, String errMsg);
}
