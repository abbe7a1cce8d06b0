/*
 * Shows a page that loads the URL passed under URL_ACTION_KEY into a WebView, with JavaScript on
 * and caching off; a back image finishes it.
 */
package com.evdelix.dl_assembly.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evdelix.dl_assembly.AgentResUtils;

/**
 * 在activity中打开协议链接
 */
public class BaseAgreeWebActivity extends Activity {
    /**
     * Intent extra key under which callers pass the URL to load.
     */
    protected static final String URL_ACTION_KEY = "url_action_key";
    private String mUrl;
    private WebView mWebView;

    private void initWebView() {
        mWebView = findViewById(AgentResUtils.getViewId(this, "agree_webview"));//webview
        mWebView.setWebChromeClient(new WebChromeClient());
        // Loads from the network each time instead of the cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AgentResUtils.getLayoutId(this, "dl_activity_agree_web"));
        View leftImage = findViewById(AgentResUtils.getViewId(this, "dl_agent_image_back"));
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Intent intent = getIntent();
        // Must be set before initWebView, which loads mUrl immediately.
        mUrl = intent.getStringExtra(URL_ACTION_KEY);
        initWebView();
    }
}
