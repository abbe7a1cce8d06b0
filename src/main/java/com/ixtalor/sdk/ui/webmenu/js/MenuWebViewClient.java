/*
 * Handles load events and navigation for the menu WebView. Load and HTTP errors are only logged,
 * and any SSL error cancels that load. Requests whose URL contains "/undefined" or "/expired" open
 * the token-expired dialog. Links with app schemes are opened through an ACTION_VIEW intent, and
 * every other link is reloaded here with a fixed Referer header. After each page finishes,
 * WebViewUtils.setSetting is applied to the view again.
 */
package com.ixtalor.sdk.ui.webmenu.js;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.ui.auth.TokenExceedAlertDialog;
import com.ixtalor.sdk.ui.webmenu.utils.WebViewUtils;

import java.util.HashMap;
import java.util.Map;

/**
 *客户端和网页的交互
 */
public class MenuWebViewClient extends WebViewClient {

    private Activity activity;
    private String baseUrl;

    public MenuWebViewClient(Activity activity, String baseUrl) {
        this.activity = activity;
        this.baseUrl = baseUrl;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs after every finished page, including pages reached by later navigation, so the
        // settings are applied again each time.
        WebViewUtils.setSetting(activity, view);
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        //加载网页错误
        LogHelper.d("onReceivedError");
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        //HTTP错误
        LogHelper.d("onReceivedHttpError");
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // cancel() stops the load instead of proceeding, so a page with a certificate error is not
        // shown.
        sslErrorHandler.cancel();
        LogHelper.d("onReceivedSslError");
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        LogHelper.d("WebResourceRequest：" + request.getUrl());
        String requestUrl = String.valueOf(request.getUrl());
        if (requestUrl.contains("/undefined") || requestUrl.contains("/expired")) {
            TokenExceedAlertDialog.show(activity);
            return null;
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        Log.e("Main URL:", url);
        Map<String, String> extraHeaders = new HashMap<>();
        // The Referer value is fixed and does not depend on the page that started the navigation.
        extraHeaders.put("Referer", "https://api.webmenu.example");
        try {
            // These schemes are handed to another app. If no app can handle them, startActivity
            // throws, and the catch returns false so the WebView handles the URL itself.
            if (url.startsWith("weixin://")
                    || url.startsWith("alipays://")
                    || url.startsWith("mailto:")
                    || url.startsWith("tel:")
                    || url.startsWith("mqqwpa://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
                return true;
            }
        } catch (Exception e) { //启动外部应用失败
            return false;
        }
        // Every other URL is loaded here with the Referer header added, and true keeps the WebView
        // from loading it a second time without it. A new header map is built on each call.
        view.loadUrl(url, extraHeaders);
        return true;
    }

}
