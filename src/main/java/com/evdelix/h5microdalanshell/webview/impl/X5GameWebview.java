/*
 * Same game view as the platform version but built on the X5 WebView classes. It registers the
 * same script bridge and GameWebViewClient, applies matching settings, and converts the shared
 * client's responses into X5 WebResourceResponse objects. The constructor only logs whether the X5
 * core extension is present; setup is identical either way. requestUrl tracks the last http(s) URL
 * as the root URL handed to request interception.
 */
package com.evdelix.h5microdalanshell.webview.impl;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.evdelix.h5microdalanshell.webview.IWebView;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.HttpURLConnection;

//带X5的游戏视图
public class X5GameWebview extends WebView implements IWebView {

    private GameWebViewClient mGameWebViewClient;

    /**
     * Last URL loaded through requestUrl that starts with "http". It is null until the first such
     * load, and javascript: callback URLs leave it unchanged.
     */
    private String mRequestUrl;

    @Override
    public String getRequestUrl() {
        return mRequestUrl;
    }

    public X5GameWebview(Activity activity) {
        super(activity);
        LogUtil.e("使用x5浏览器");
        // A non-null X5 extension means the X5 core is active; a null one means the view runs on
        // the system engine, which is only logged here.
        if (this.getX5WebViewExtension() != null) {
            LogUtil.e("使用x5浏览器");
        } else {
            LogUtil.e("使用系统浏览器1");
        }
        initSetting(activity);
    }
    @Override
    public void onDestroy() {
        destroy();
    }
    private void initSetting(Activity activity) {
        // The bridge is registered before any page loads, so the game's first scripts can reach it
        // under the same global name as the platform view.
        addJavascriptInterface(new H5GameJsInterface(this, activity), H5GameJsInterface.INTERFACE_NAME);
        mGameWebViewClient = new GameWebViewClient(activity);

        // The app cache limit set below is 1024 * 1024 * 100 = 104,857,600 bytes, stored under
        // files/cache/ next to the files/db/ database path.
        WebSettings settings = getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        //设置 布局算法
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //开启 缓存
        settings.setAppCacheEnabled(true);
        //允许cookies
        CookieManager.getInstance().setAcceptCookie(true);
        //默认缓存模式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //支持javascript
        settings.setJavaScriptEnabled(true);
        //允许JS自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //Local Storage
        settings.setDomStorageEnabled(true);
        //设置缓存 路径
        settings.setAppCachePath(getContext().getFilesDir().getAbsolutePath() + "/cache/");
        //设置缓存大小 为100 M
        settings.setAppCacheMaxSize(1024 * 1024 * 100);
        //开启缓存
        settings.setAppCacheEnabled(true);
        settings.setDatabasePath(getContext().getFilesDir().getAbsolutePath() + "/db/");
        settings.setDatabaseEnabled(true);
        // This empty chrome client is replaced by the later setWebChromeClient call, which is the
        // one that takes effect.
        setWebChromeClient(new WebChromeClient() {

        });

        setVerticalScrollBarEnabled(false);//取消垂直滚动条显示
        setHorizontalScrollBarEnabled(false);//取消水平滚动条显示
        setScrollContainer(false);
        setOverScrollMode(WebView.OVER_SCROLL_NEVER);//取消越界滚动效果
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (0 != (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                // Debugging is switched on through the platform WebView class, and only when the
                // app is debuggable.
                android.webkit.WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // On API 21 and above, the platform's never-allow constant is passed to the X5 settings as
        // the mixed-content mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 不允许混合内容
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        setWebChromeClient(new WebChromeClient() {


            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (consoleMessage != null) {
                    Log.d("onConsoleMessage", consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                } else {
                    Log.d("onConsoleMessage", "onConsoleMessage null");
                }
                // Returning true marks each console message as handled once it has been logged.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LogUtil.d("game url load progress " + newProgress);
            }
        });

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                mGameWebViewClient.onPageFinished(webView, url);
            }
            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
                //拦截 网络访问，优先使用本地资源
                GameWebViewClient.ResourceResponse resourceResponse = mGameWebViewClient.shouldInterceptRequest(getRequestUrl(), url);
                // A null from the shared client means there is no local copy, and returning null
                // lets the X5 view fetch from the network.
                if (resourceResponse == null) {
                    return null;
                } else {
                    if (resourceResponse.responseHeaders == null) {
                        return new WebResourceResponse(resourceResponse.contentType, resourceResponse.charset, resourceResponse.inputStream);
                    } else {
                        // The constructor that takes headers needs API 21. Below that, a response
                        // carrying headers falls through to null, and the request goes to the
                        // network.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            return new WebResourceResponse(resourceResponse.contentType, resourceResponse.charset, HttpURLConnection.HTTP_OK, "OK",
                                    resourceResponse.responseHeaders, resourceResponse.inputStream);
                        }
                    }
                }
                return null;
            }
        });
    }

    @Override
    public View getWebView() {
        return this;
    }

    @Override
    public void requestUrl(String url) {
        // Any URL starting with "http", including https, updates the root URL; javascript:
        // callback URLs from the bridge load without changing it.
        if (url.startsWith("http")) {
            mRequestUrl = url;
        }
        loadUrl(url);
    }
}
