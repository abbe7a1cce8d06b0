/*
 * Exit listener, called after the player confirms the exit dialog.
 */
package com.ixtalor.sdk.open.api;

/**
 * description: 退出游戏回调
 */
public interface OnExitGameCallbacks extends OnBaseCallbacks {

    void onCallback();
}
