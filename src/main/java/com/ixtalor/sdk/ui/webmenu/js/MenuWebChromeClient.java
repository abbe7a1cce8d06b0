/*
 * Connects the menu WebView's file picker to the shared media helper and writes the page's console
 * messages to the Android log. When the page opens a file input, onShowFileChooser passes the
 * request to getFile. getFile joins the accepted types into one string and hands it, along with
 * the page's result callback and the stored activity, to the WebMediaCompatTools singleton.
 */
package com.ixtalor.sdk.ui.webmenu.js;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixtalor.sdk.ui.webmenu.utils.WebMediaCompatTools;

public class MenuWebChromeClient extends WebChromeClient {

    private Activity activity;

    public MenuWebChromeClient(Activity activity, WebMediaCompatTools webMediaCompatTools) {
        this.activity = activity;
    }

    public void getFile(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        StringBuilder acceptType = new StringBuilder();
        for (String type : acceptTypes) {
            acceptType.append(type);
        }
        WebMediaCompatTools.getInstance().startPictureForUris(activity, filePathCallback, acceptType.toString());
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d("WebView", consoleMessage.message() + " -- From line " +
                consoleMessage.lineNumber() + " of " +
                consoleMessage.sourceId());
        // Returning true marks the message as handled, so the WebView does not log it again.
        return true;
    }

    /**
     * 当前网页进度
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        getFile(filePathCallback, fileChooserParams);
        // Returning true tells the WebView that the file request is taken, so the callback must
        // later be called by the media helper.
        return true;
    }
}
