/*
 * Shows a web page as a full-height, fixed-width menu dialog anchored to the top-start corner. The
 * URL travels in the arguments bundle and is read back when the WebView is built. initView styles
 * the window, makes the back key step through web history, and sets up window sizing on attach,
 * resume, configuration change and keyboard show/hide. It then configures the WebView with its
 * clients and a script bridge, and tries an optional component found by reflection. Width is 320dp
 * in portrait and 350dp in landscape. Height fills the parent, except while the keyboard is shown,
 * when it shrinks to leave room for the keyboard. onDestroy clears and destroys the WebView.
 */
package com.ixtalor.sdk.ui.webmenu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.ui.webmenu.js.MenuJavascript;
import com.ixtalor.sdk.ui.webmenu.js.MenuWebChromeClient;
import com.ixtalor.sdk.ui.webmenu.js.MenuWebViewClient;
import com.ixtalor.sdk.ui.webmenu.utils.KeyboardUtils;
import com.ixtalor.sdk.ui.webmenu.utils.WebMediaCompatTools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WebViewMenuFragment extends BaseDialogFragment {

    /**
     * Used when the system recreates the fragment; the URL is then recovered from the saved
     * arguments.
     */
    public WebViewMenuFragment() {

    }

    public WebViewMenuFragment(String loadUrl) {
        LogHelper.d("请求url:" + loadUrl);
        // 放入参数，系统重建时无参构造的实例也能取到
        Bundle args = new Bundle();
        args.putString("load_url", loadUrl);
        setArguments(args);
    }

    private WebMediaCompatTools mediaCompat;
    @Override
    protected String getLayoutResName() {
        return "xt_fragment_webview_menu";
    }

    /**
     * The class is looked up by name at runtime. When it or its methods are absent, the exception
     * is logged and the menu works without it. getInstance is static, so it is invoked with a null
     * receiver before init(Activity, View) is called on the result.
     */
    private void initJiaSuQi(View view) {
        try {
            Class<?> aClass = Class.forName("com.chna.speed.jiasuqi.JiaSuUtils");
            Method getInstance = aClass.getMethod("getInstance");
            //得到该类的实例
            Object instance = getInstance.invoke(null);
            Method init = aClass.getMethod("init", Activity.class, View.class);
            init.invoke(instance, getActivity(), view);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException |
                 IllegalAccessException e) {
            LogHelper.e("加速器相关未找到");
        }

    }

    private WebView webView;
    private WebSettings webSettings;

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.Menu";
    }

    @Override
    protected void initView(final View view) {
        Window window = getDialog().getWindow();
        if (window != null) {
            //沉浸式
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setNavigationBarColor(Color.WHITE);
        }

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // The back key is always consumed, so it never closes the dialog; it only moves
                // the page back in its history.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webView != null) {
                        webView.goBack();
                    }
                    return true;
                }


                return false;
            }
        });

        // Sizing is deferred until the view is attached, so the dialog window exists when its size
        // and gravity are set.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                refreshWindowSize(getResources().getConfiguration());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

        initWebView(view);
        initJiaSuQi(view);


        // Keyboard visibility drives the height. Showing the keyboard shrinks the window, and
        // hiding it restores the full height.
        KeyboardUtils.getInstance().setKeyboard(getActivity(), new KeyboardUtils.ViewChange() {
            @Override
            public void keyboardHide() {
                try {
                    if (getActivity() != null) {
                        refreshWindowSize(getActivity().getResources().getConfiguration());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void keyboardShow(int keyboardHeight) {
                try {
                    if (getActivity() != null) {
                        refreshWindowSize(getResources().getConfiguration(), keyboardHeight);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshWindowSize(newConfig);
    }

    /**
     * Height fills the parent and only the width depends on orientation. For example, 320dp at a
     * density of 3 gives 960px.
     */
    private void refreshWindowSize(Configuration newConfig) {
        boolean isPort = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPort) {
            setDialogWidthAndHeight(DisplayHelper.dp2px(getActivity(), 320), ViewGroup.LayoutParams.MATCH_PARENT);
            setGravity(Gravity.TOP | Gravity.START);
        } else {
            setDialogWidthAndHeight(DisplayHelper.dp2px(getActivity(), 350), ViewGroup.LayoutParams.MATCH_PARENT);
            setGravity(Gravity.TOP | Gravity.START);
        }
    }

    /**
     * Height is the current view height reported by KeyboardUtils minus the keyboard height. For
     * example, 2000px minus an 800px keyboard gives a 1200px-tall window.
     */
    private void refreshWindowSize(Configuration newConfig, int keyHeight) {
        boolean isPort = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPort) {
            setDialogWidthAndHeight(DisplayHelper.dp2px(getActivity(), 320), KeyboardUtils.getInstance().getCurViewHeight() - keyHeight);
            setGravity(Gravity.TOP | Gravity.START);
        } else {
            setDialogWidthAndHeight(DisplayHelper.dp2px(getActivity(), 350), KeyboardUtils.getInstance().getCurViewHeight() - keyHeight);
            setGravity(Gravity.TOP | Gravity.START);
        }
    }


    private String loadUrl;

    //初始化WebView
    private void initWebView(View container) {
        // If there are no arguments, loadUrl is null.
        loadUrl = getArguments() != null ? getArguments().getString("load_url") : null;
        webView = findViewById(container, "xt_webview_menu");
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//打开js开关
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 默认缓存模式
        webSettings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        webSettings.setDatabaseEnabled(true);   //开启 database storage API 功能
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setSupportZoom(true);            //支持缩放
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        String userAgent = webSettings.getUserAgentString();
        // The marker is appended to the existing agent string, so the default agent fields are
        // kept.
        webSettings.setUserAgentString(userAgent + " __webSdk");
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        String basePath = container.getContext().getFilesDir().getAbsolutePath() + "cache/";

        webSettings.setAppCachePath(basePath);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // 隐藏滚动条(横竖版方向滚动条都隐藏)
        webView.setHorizontalScrollBarEnabled(false);
        // Scrollbars are turned off in both directions.
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollbarFadingEnabled(true);


//--------------------------------------Menu网页交互--------------------------------------//

        webView.setWebViewClient(new MenuWebViewClient(
                getActivity(), loadUrl));
        // The chrome client receives the same WebMediaCompatTools instance that mediaCompat keeps.
        mediaCompat = new WebMediaCompatTools();
        webView.setWebChromeClient(new MenuWebChromeClient(getActivity(), mediaCompat));
        // Exposes MenuJavascript's annotated methods to page script as the object Android. Those
        // methods run on a WebView background thread, not the main thread.
        webView.addJavascriptInterface(new MenuJavascript(this, getActivity(), webView), "Android"); // 向网页注入对象，可以在网页中调用这个 Android 对象的方法
        // Loading starts only after the clients and the bridge are installed, so the first page
        // already sees them.
        webView.loadUrl(loadUrl);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // webView is null if the view was never built. Setting it back to null afterwards makes
        // the back-key listener skip it.
        if (webView != null) {
            webView.clearCache(true);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size is reapplied on every resume, because the configuration may have changed while
        // the dialog was hidden.
        refreshWindowSize(getResources().getConfiguration());
    }


}
