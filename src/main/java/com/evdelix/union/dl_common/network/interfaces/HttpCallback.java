/*
 * Callback pair for one request: a typed result, or an integer code with a message.
 */
package com.evdelix.union.dl_common.network.interfaces;

/**
 * 网络请求回调，在主线程回调
 */
public interface HttpCallback<T> {
    void onSuccess(T t);

    void onFail(int code, String msg);
}
