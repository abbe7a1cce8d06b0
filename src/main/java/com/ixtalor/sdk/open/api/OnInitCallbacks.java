/*
 * Outcome of XTSDKApi.register; success only on server code 1.
 */
package com.ixtalor.sdk.open.api;

/**
 * description: 初始化回调
 */
public interface OnInitCallbacks extends OnBaseCallbacks {

    void onInitSuccess();

    void onInitFailure(String errorMessage);
}
