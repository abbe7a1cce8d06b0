/*
 * Injects a JavaScript snippet into a WebView's current page that copies the selected text to the
 * clipboard. setSetting accepts any object and does nothing unless it is a WebView.
 */
package com.ixtalor.sdk.ui.webmenu.utils;

import android.app.Activity;
import android.webkit.WebView;

/**
 * 包名      : com.ixtalor.sdk.ui.webmenu.utils
 * 描述      : webview工具类
 */
public class WebViewUtils {

    private static void setCopy(Activity activity, WebView webView) {
        // The script puts the selected text into a hidden input, selects it and runs the copy
        // command. It then restores the original selection range, which focusing the input had
        // replaced.
        String webCopyToClipboardJS = "javascript:(function() { " +
                "var selection = window.getSelection(); " +
                "var range = selection.getRangeAt(0); " +
                "var newNode = document.createElement('input'); " +
                "newNode.style.display = 'none'; " +
                "newNode.value = selection.toString(); " +
                "document.body.appendChild(newNode); " +
                "newNode.focus(); " +
                "newNode.select(); " +
                "document.execCommand('copy'); " +
                "selection.removeAllRanges(); " +
                "selection.addRange(range); " +
                "})()";
        // A javascript: URL passed to loadUrl runs in the page that is already loaded, so call
        // this after the page has content.
        webView.loadUrl(webCopyToClipboardJS);
    }


    public static <T> void setSetting(Activity activity, T view) {
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            setCopy(activity, webView);
        }
    }

}
