package com.ixtalor.sdk.open.api;

/**
 * description: 登出回调
 */
public interface OnLogoutCallbacks extends OnBaseCallbacks {

    /**
     * @param code 1 登出成功，-1 登出失败
     */
    void onCallback(int code);
}
