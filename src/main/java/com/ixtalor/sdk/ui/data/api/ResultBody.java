package com.ixtalor.sdk.ui.data.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 接口返回结构 {code, msg, time, data}，code 为 1 表示成功
 */
public class ResultBody<T> {

    private final T data;
    private final int code;
    private final String msg;
    private final long time;

    private ResultBody(T data, int code, String msg, long time) {
        this.data = data;
        this.code = code;
        this.msg = msg;
        this.time = time;
    }

    public static <T> ResultBody<T> create(T data, int code, String msg, long time) {
        return new ResultBody<>(data, code, msg, time);
    }

    public static <T> ResultBody<T> create(T data, int code, String msg) {
        return new ResultBody<>(data, code, msg, 0);
    }

    public static <T> ResultBody<T> create(int code, String msg, long time) {
        return new ResultBody<>(null, code, msg, time);
    }

    public static <T> ResultBody<T> create(int code, String msg) {
        return new ResultBody<>(null, code, msg, 0);
    }

    /**
     * 只解析 code、msg、time，不解析 data
     */
    public static ResultBody<?> format(String result) throws JSONException {
        JSONObject object = new JSONObject(result);
        return create(object.optInt("code"), object.optString("msg"), object.optLong("time"));
    }

    public T getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "{code=" + code + ", msg='" + msg + "', time=" + time + ", data=" + data + '}';
    }
}
