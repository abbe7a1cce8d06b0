/*
 * Runs HTTP GET and form POST requests on a three-thread daemon pool and delivers each outcome on
 * the main thread. A path without an http or https scheme gets the configured domain put in front
 * of it. Only a 2xx body that parses as a JSON object reaches onSuccess. Every other outcome goes
 * through fail, which logs it and posts onFail. One lazily created instance owns the pool and the
 * Handler for all callers.
 */
package com.evdelix.union.dl_common.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evdelix.union.dl_common.domain_config.DomainConfigUtil;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

/**
 * 独代服务器的 HTTP 请求：在后台线程请求，结果（JSON 对象）回到主线程。
 * 相对路径拼上独代域名（DomainConfigUtil#getZeus），以 http 开头的地址原样请求。
 */
public class NetworkClient {
    /**
     * In milliseconds; it applies separately to connecting and to each read.
     */
    private static final int TIMEOUT = 10 * 1000;
    private static volatile NetworkClient sInstance;
    /**
     * The threads are daemons, so pending requests do not keep the process alive. At most three
     * requests run at once and the rest wait in the queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "union-http");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private NetworkClient() {
    }

    /**
     * Double-checked locking. The volatile field makes the fully built instance visible to other
     * threads.
     */
    public static NetworkClient getInstance() {
        if (sInstance == null) {
            synchronized (NetworkClient.class) {
                if (sInstance == null) {
                    sInstance = new NetworkClient();
                }
            }
        }
        return sInstance;
    }

    public void get(String url, HttpCallback callback) {
        execute("GET", url, null, callback);
    }

    /**
     * The body is encoded on the caller's thread. A null map gives "", which is still non-null, so
     * the request is sent as a POST with a form Content-Type and an empty body.
     */
    public void post(String url, Map<String, ?> params, HttpCallback callback) {
        execute("POST", url, encodeParams(params), callback);
    }

    /**
     * Joins key=value pairs with &, URL-encoding both sides as UTF-8; a null value is sent as
     * empty. Example: {a: "x y", b: null} gives "a=x+y&b=". The pairs follow the map's iteration
     * order.
     */
    public static String encodeParams(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                Object value = entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Example: "/sdk/active" becomes getZeus() + "/sdk/active". The path is appended exactly as
     * given, with no slash added or removed.
     */
    private String resolve(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return DomainConfigUtil.getInstance().getZeus() + url;
    }

    private void execute(final String method, final String url, final String body, final HttpCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // The URL is resolved inside the task, so the domain is read when the request
                    // runs, not when it was queued.
                    String realUrl = resolve(url);
                    LogUtil.d("request " + method + " " + realUrl + (TextUtils.isEmpty(body) ? "" : " " + body));
                    connection = (HttpURLConnection) new URL(realUrl).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    final int code = connection.getResponseCode();
                    // For status 400 and above the body comes from the error stream. That stream
                    // may be null, in which case it reads as "". Either way the server's error
                    // text can go into the fail message.
                    InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    final String text = read(in);
                    // Example: a 404 gives onFail(404, "http 404 " + body). A 204 with an empty
                    // body passes this check but then fails JSON parsing with code -1.
                    if (code < 200 || code >= 300) {
                        fail(callback, code, "http " + code + " " + text);
                        return;
                    }
                    final JSONObject json;
                    try {
                        json = new JSONObject(text);
                    } catch (Exception e) {
                        fail(callback, -1, "数据异常：" + text);
                        return;
                    }
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(json);
                        }
                    });
                } catch (Exception e) {
                    // URL errors, I/O errors and timeouts all end here with code -1. A null
                    // exception message becomes the text "null".
                    fail(callback, -1, String.valueOf(e.getMessage()));
                } finally {
                    // Runs on every path, including the early returns after fail.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Logs on the worker thread, then posts onFail, so failures also arrive on the main thread.
     */
    private void fail(final HttpCallback callback, final int code, final String msg) {
        LogUtil.e("request fail " + code + " " + msg);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * Reads to the end of the stream and closes it; a null stream gives "". The bytes are decoded
     * as UTF-8 whatever charset the response declares.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
