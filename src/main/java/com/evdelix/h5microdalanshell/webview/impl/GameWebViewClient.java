/*
 * Supplies the request-interception and page-finished logic that both game WebView wrappers
 * delegate to. The constructor loads an optional extension-to-MIME table from assets and takes the
 * activity's game compatibility object. shouldInterceptRequest first asks that object for a ready
 * response, then for an asset path; it opens that asset and asks buildWebResourceResponse for a
 * MIME type. A null result at any step means the WebView loads the URL itself.
 */
package com.evdelix.h5microdalanshell.webview.impl;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.evdelix.h5microdalanshell.H5GameActivity;
import com.evdelix.h5microdalanshell.gamedif.IGameDifCompatible;
import com.evdelix.h5microdalanshell.utils.AssetsUtil;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameWebViewClient {
    private Context context;
    /**
     * Extension-to-MIME map parsed from the asset file. It stays null when the file is empty,
     * missing or not valid JSON, and null switches buildWebResourceResponse to its fixed list.
     */
    private JSONObject contentTypeJson;
    private IGameDifCompatible gameDifCompatible;

    public static final String PAGE_FINISH_ACTION = "page_finish";

    public GameWebViewClient(Context context) {
        this.context = context;
        String fileStr = AssetsUtil.readFile(context, "evdelix_chameleon/content_type.json");
        if (!TextUtils.isEmpty(fileStr)) {
            try {
                contentTypeJson = new JSONObject(fileStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The context must be an H5GameActivity; any other Context fails this cast with a
        // ClassCastException.
        gameDifCompatible = ((H5GameActivity)context).iGameDifCompatible;
    }
    /**
     * Returns null only in fixed-list mode for an extension not in the list; the caller then
     * closes the stream.
     */
    private ResourceResponse buildWebResourceResponse(String filePath, InputStream data) {
        if (contentTypeJson == null) {
            if (filePath.endsWith(".js")) {
                return new ResourceResponse("application/x-javascript", "UTF-8", data);
            }
            if (filePath.endsWith(".png")) {
                return new ResourceResponse("image/png", "UTF-8", data);
            }
            if (filePath.endsWith(".json")) {
                return new ResourceResponse("text/plain", "UTF-8", data);
            }
            if (filePath.endsWith(".ani")) {
                return new ResourceResponse("application/octet-stream", "UTF-8", data);
            }
        }
        else {
            // Keys include the dot: "res/a.png" gives index 5 and key ".png". With no dot, index
            // is -1, Math.max makes it 0 and the whole path becomes the key, which usually misses
            // and yields octet-stream.
            int index = filePath.lastIndexOf(".");
            String extension = filePath.substring(Math.max(index, 0));
            if (!contentTypeJson.has(extension)) {
                return new ResourceResponse("application/octet-stream", "UTF-8", data);
            }
            String mimeType = contentTypeJson.optString(extension);
            return new ResourceResponse(mimeType, "UTF-8", data);
        }
        return null;
    }


    /**
     * Blank-page loads are ignored, so PAGE_FINISH_ACTION listeners hear only real page loads; the
     * broadcast stays inside this app's process.
     */
    public void onPageFinished(View webView, String url) {
        if (TextUtils.equals(url, "about:blank")) {
            return;
        }
        LogUtil.d("game url load progress " + "onPageFinished");
        Intent intent = new Intent();
        intent.setAction(GameWebViewClient.PAGE_FINISH_ACTION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    public ResourceResponse shouldInterceptRequest(String rootUrl, String url) {
        // A full response from the compatibility object wins over an asset path, and a null return
        // at any step lets the network load proceed.
        if (!gameDifCompatible.canLoadLocal()) {
            return null;
        }
        ResourceResponse resourceResponse = gameDifCompatible.getLocalResResponse(rootUrl, url);
        if (resourceResponse != null) {
            return resourceResponse;
        }

        String filePath = gameDifCompatible.getLocalResourceResponse(rootUrl, url);
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        try {
            InputStream data = context.getAssets().open(filePath);
            resourceResponse = buildWebResourceResponse(filePath, data);
            if(resourceResponse!=null) {
                Log.d("shouldIntercept", "use loc " + filePath);
                return resourceResponse;
            }
            // No MIME type was found, so the opened stream is closed here before falling through
            // to null.
            data.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Engine-neutral response holder that each WebView wrapper converts. responseHeaders stays
     * null unless the four-argument constructor is used, and the wrappers choose which
     * WebResourceResponse constructor to call based on it.
     */
    public static class ResourceResponse {
        public String contentType;
        public String charset;
        public InputStream inputStream;
        public Map<String, String> responseHeaders;

        public ResourceResponse(String contentType, String charset, InputStream inputStream) {
            this.contentType = contentType;
            this.charset = charset;
            this.inputStream = inputStream;
        }
        public ResourceResponse(String contentType, String charset, InputStream inputStream, Map<String, String> responseHeaders) {
            this.contentType = contentType;
            this.charset = charset;
            this.inputStream = inputStream;
            this.responseHeaders = responseHeaders;
        }
    }
}
