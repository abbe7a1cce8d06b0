/*
 * Checked exception that keeps the HTTP status code beside the message for callers to read.
 */
package com.ixtalor.sdk.core.ex;

/**
 * description: 网络请求异常（HTTP状态码不为200）
 */
public class HttpException extends Exception {

    private final int code;

    public HttpException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
