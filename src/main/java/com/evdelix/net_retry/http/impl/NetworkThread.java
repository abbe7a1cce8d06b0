/*
 * Sends queued Request objects over HttpURLConnection, one at a time on each thread. For each
 * request it opens a connection with connect and read timeouts, adds the headers, writes the body
 * for POST, checks the status, reads the whole response and lets the request parse it. The result
 * goes through ThreadUtil.runOnUiThread as a success or an error, and a finish callback follows
 * either way. Any IOException, including the status checks below, becomes an error callback.
 */
package com.evdelix.net_retry.http.impl;

import com.evdelix.net_retry.http.request.Request;
import com.evdelix.net_retry.http.response.HttpResponse;
import com.evdelix.net_retry.http.response.NetworkResponse;
import com.evdelix.net_retry.util.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

public class NetworkThread extends BaseThread<Request<?>> {
    /**
     * Both timeouts are in milliseconds, so 10 seconds each.
     */
    private static final int CONNECT_TIME_OUT = 10000;
    private static final int READ_TIME_OUT = 10000;

    public NetworkThread(BlockingQueue<Request<?>> queue) {
        super(queue);
    }

    private void handleHeads(HttpURLConnection urlConnection, Map<String, String> map) {
        final Set<String> keySet = map.keySet();
        for (String key : keySet) {
            final String value = map.get(key);
            // addRequestProperty adds to any existing value for the key rather than replacing it.
            urlConnection.addRequestProperty(key, value);
        }
    }

    private HttpURLConnection openConnection(URL url) throws IOException {
        final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(CONNECT_TIME_OUT);
        conn.setReadTimeout(READ_TIME_OUT);
        conn.setUseCaches(false);
        conn.setDoInput(true);
        return conn;

    }

    /**
     * Reads in 1024-byte chunks until read returns -1, so the whole body is held in memory before
     * it is parsed.
     */
    private byte[] readData(HttpURLConnection conn) throws IOException {
        InputStream in = null;
        ByteArrayOutputStream bos = null;
        try {
            in = conn.getInputStream();
            bos = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = in.read(buffer, 0, buffer.length)) != -1) {
                bos.write(buffer, 0, count);
            }

            return bos.toByteArray();
        } finally {
            if (in != null) {
                in.close();
            }
            if (bos != null) {
                bos.close();
            }
        }
    }

    private void sendData(HttpURLConnection conn, Request request) throws IOException {
        if (request.getRequestMethod() == Request.RequestMethod.GET) {
            conn.setRequestMethod("GET");
        } else if (request.getRequestMethod() == Request.RequestMethod.POST) {
            byte[] body = request.getRequestBody();
            if (body != null) {
                // Content-Type, doOutput and the method must be set before getOutputStream,
                // because that call opens the connection for writing.
                conn.addRequestProperty("Content-Type", request.getContentType());
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                final DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.write(body);
                dos.close();
            }
        }
    }

    private void sendError(final IOException e, final Request request) {
        // The callback is handed to ThreadUtil.runOnUiThread instead of being called on this
        // worker thread, as are sendFinish and sendSuccess.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                request.sendError(e);
            }
        });

    }

    private void sendFinish(final Request request) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                request.sendFinish();
            }
        });

    }

    private void sendSuccess(final HttpResponse response, final Request request) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                request.sendResponse(response.getResult());
            }
        });

    }

    @Override
    protected void beforeRun() {
    }

    @Override
    protected void execute(Request<?> request) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(new URL(request.getRequestUrl()));
            //header
            handleHeads(urlConnection, request.getHeads());
            //发送数据
            sendData(urlConnection, request);
            // HttpURLConnection returns -1 when the reply is not valid HTTP.
            final int responseCode = urlConnection.getResponseCode();
            if (responseCode == -1) {
                throw new IOException("连接失败：" + request.getRequestUrl());
            }
            // A status outside 200..299, such as 404, throws here before the body is read. It
            // reaches sendError through the same catch as a network failure.
            if (responseCode < 200 || responseCode > 299) {
                throw new IOException("网络异常,状态码：" + responseCode);
            }

            final byte[] data = readData(urlConnection);
            final NetworkResponse networkResponse = new NetworkResponse(responseCode, data);
            final HttpResponse response = request.parseNetworkResponse(networkResponse);
            sendSuccess(response, request);
        } catch (final IOException e) {
            e.printStackTrace();
            //请求错误，发送error信息
            sendError(e, request);

        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            // Runs after both the success and the error path, so each request is followed by a
            // finish callback.
            sendFinish(request);
        }

    }

    @Override
    public void onDestroy() {

    }

}
