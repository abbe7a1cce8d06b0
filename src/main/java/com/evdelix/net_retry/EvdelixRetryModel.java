/*
 * Holds one request that can be retried: url, method, headers, encoded body with its type, delay,
 * creation time, database id and a destroy flag. A body map is turned into a string as soon as it
 * is set, so the model can be stored and replayed as plain text. Headers are written as Base64 of
 * a JSON object by buildHeaderString and read back by stringToParams, which EvdelixRetryDb uses
 * when saving and loading. The destroy flag is checked before queueing and again just before a
 * retry is sent, so setting it cancels a pending retry.
 */
package com.evdelix.net_retry;

import android.text.TextUtils;
import android.util.Base64;

import com.evdelix.net_retry.http.request.Request.DataType;
import com.evdelix.net_retry.http.request.Request.RequestMethod;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EvdelixRetryModel {
    private String url;
    private RequestMethod requestMethod;
    private Map<String, String> headerMap;
    private long delayMillis;
    private String data;
    private DataType dataType;
    private long createTime;
    private boolean isDestroy;
    /**
     * Stays 0 until EvdelixRetryDb.add stores the row id from insert here.
     */
    private long dbId;

    public EvdelixRetryModel(String url, RequestMethod method,
                           Map<String, String> headerMap, long delayMillis, long createTime) {
        this.url = url;
        this.requestMethod = method;
        this.headerMap = headerMap;
        this.delayMillis = delayMillis;
        this.createTime = createTime;
    }

    /**
     * Each pair is appended as its toString text with a trailing "&". For example {a=1, b=x} gives
     * "a=1&b=x&" (HashMap order can vary), a null value gives "a=null&", and an empty map gives
     * "".
     */
    private String buildHttpQuery(Map<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            builder.append(key).append("=").append(value).append("&");
        }
        return builder.toString();
    }

    /**
     * Under org.json, putting a null value removes the key, so null-valued headers are left out.
     * Base64.DEFAULT adds line breaks, which stringToParams accepts because it decodes with the
     * same flag.
     */
    private String mapToBase64(Map<String, String> paramsMap) {
        String result;
        try {
            JSONObject jsonObject = new JSONObject();
            for (String key : paramsMap.keySet()) {
                String value = paramsMap.get(key);
                jsonObject.put(key, value);
            }
            result = jsonObject.toString();
        } catch (JSONException e) {
            // A JSONException, such as one caused by a null key, is rethrown unchecked, so add
            // fails rather than storing a partial header string.
            throw new RuntimeException(e);
        }
        return Base64.encodeToString(result.getBytes(), Base64.DEFAULT);
    }

    private String buildJsonData(Map<String, Object> data) {
        JSONObject jsonObject = new JSONObject(data);
        return jsonObject.toString();
    }

    /**
     * Returns "" for a null or empty map, so the NOT NULL headerData column always gets a value.
     */
    public String buildHeaderString() {
        if (headerMap != null && !headerMap.isEmpty()) {
            return mapToBase64(headerMap);
        }
        return "";
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getData() {
        return data;
    }

    public DataType getDataType() {
        return dataType;
    }

    public long getDbId() {
        return dbId;
    }

    public long getDelayMillis() {
        return delayMillis;
    }

    public Map<String, String> getHeaderMap() {
        return headerMap;
    }

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDestroy() {
        return isDestroy;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setData(String data, DataType dataType) {
        this.dataType = dataType;
        this.data = data;
    }

    /**
     * Only HTTP and JSON change the body. For any other type, dataType is updated but the previous
     * data string is kept.
     */
    public void setData(Map<String, Object> data, DataType dataType) {
        this.dataType = dataType;
        if (dataType == DataType.HTTP) {
            this.data = buildHttpQuery(data);
        } else if (dataType == DataType.JSON) {
            this.data = buildJsonData(data);
        }
    }

    public void setDbId(long id) {
        this.dbId = id;
    }

    public void setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void setDestroy(boolean destroy) {
        isDestroy = destroy;
    }

    public void setHeaderMap(Map<String, String> headerMap) {
        this.headerMap = headerMap;
    }

    public void setRequestMethod(RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns null for null or "". If the decoded text is not valid JSON, the stack trace is
     * printed and an empty or partly filled map is returned.
     */
    public Map<String, String> stringToParams(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        // getBytes in mapToBase64 and this String constructor both use the platform default
        // charset, so the text survives a round trip on the same device.
        data = new String(Base64.decode(data, Base64.DEFAULT));
        Map<String, String> params = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                params.put(key, jsonObject.optString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        builder.append("?");
        if (!TextUtils.isEmpty(data)) {
            builder.append(data);
        }
        return builder.toString();
    }
}
