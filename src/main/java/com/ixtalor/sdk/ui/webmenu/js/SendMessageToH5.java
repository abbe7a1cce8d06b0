/*
 * Builds a javascript: URL that calls the page's sendMessageToH5 and loads it on the main thread,
 * so sendMessage may be called from any thread.
 */
package com.ixtalor.sdk.ui.webmenu.js;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.ixtalor.sdk.core.util.LogHelper;

import org.json.JSONObject;

/**
 * 向菜单网页推送消息：调用网页的 sendMessageToH5(type, data)
 */
public class SendMessageToH5 {

    public static void sendMessage(final WebView webView, String type, String data) {
        if (webView == null) {
            return;
        }
        // JSONObject.quote escapes and wraps both values, so quotes or newlines cannot break the
        // call; type login with null data gives sendMessageToH5("login","").
        final String js = "javascript:sendMessageToH5(" + JSONObject.quote(type) + ","
                + JSONObject.quote(data == null ? "" : data) + ")";
        LogHelper.d("发送消息到H5：" + js);
        // WebView 只能在主线程调用
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(js);
            }
        });
    }
}
