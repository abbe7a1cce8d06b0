package com.ixtalor.sdk.open.api;

/**
 * description: 防沉迷在线时长回调
 */
public interface OnAntiAddictionCallbacks extends OnBaseCallbacks {

    /**
     * @param second 已在线时长（秒）
     */
    void onCallback(int second);
}
