package com.evdelix.h5microdalanshell.utils;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.evdelix.h5microdalanshell.webview.impl.GameWebViewClient;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 替换的资源
 */

public class ReplaceResourceUtil {

    /**
     * 根据资源文件替换
     */
    public static GameWebViewClient.ResourceResponse getWebResourceResponse(Context context, String newUrl, String assetPath) {
        // The MIME type comes from newUrl's extension, but the body comes from the asset at
        // assetPath. For an unknown extension MimeTypeMap returns null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(newUrl);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        InputStream localCopy = new ByteArrayInputStream(AssetsUtil.readFile(context, assetPath).getBytes());
        return new GameWebViewClient.ResourceResponse(mimeType, "UTF-8", localCopy, buildResponseHeader());
    }

    /**
     * 根据参数替换
     */
    public static GameWebViewClient.ResourceResponse getWebResourceResponse(Context context, String newUrl, JSONObject jsonObject) {
        // requestData returns null when the fetch fails; then nothing is served and the page
        // loads the resource itself.
        String cache = requestData(newUrl);
        if (cache == null) {
            return null;
        }
        // Each key of jsonObject replaces the value found for that key in the fetched text.
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = jsonObject.optString(key);
            cache = replaceWithKey(key, value, cache);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(newUrl);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        InputStream localCopy = new ByteArrayInputStream(cache.getBytes());
        return new GameWebViewClient.ResourceResponse(mimeType, "UTF-8", localCopy, buildResponseHeader());
    }

    private static Map<String, String> buildResponseHeader() {
        Map<String, String> map = new HashMap<>();
        // These CORS headers go on every substituted response, so page scripts from any origin can
        // read it.
        map.put("Access-Control-Allow-Origin", "*");
        map.put("Access-Control-Allow-Headers", "X-Requested-With");
        map.put("Access-Control-Allow-Methods", "POST, GET, OPTIONS, DELETE");
        map.put("Access-Control-Allow-Credentials", "true");
        return map;
    }

    private static String replaceWithKey(String key, String value, String cache) {
        // The key is put into the regex unescaped. Only a quoted value followed by a comma
        // matches, so a last entry in an object is never found.
        Pattern valuePattern = Pattern.compile(key + "\":\"" + "(.*?)" + "\",");
        Matcher m = valuePattern.matcher(cache);
        if (m.find()) {
            String result = m.group();
            result = result.replace(key + "\":\"", "");
            result = result.replace("\",", "");
            LogUtil.e("result--->" + result);
            // Only the matched value is replaced. With key "a", value "z" and text
            // {"a":"x","b":"x",...}, the "b" value stays "x".
            cache = cache.substring(0, m.start(1)) + value + cache.substring(m.end(1));
        }
        return cache;
    }

    /**
     * Each line is kept with a line break after it. Text is decoded with the platform default
     * charset. An error returns null, even after part of the text was read.
     */
    private static String requestData(String newUrl) {
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        StringBuffer sb = new StringBuffer();
        try {
            URL url = new URL(newUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}
