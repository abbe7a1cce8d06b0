/*
 * Real-name authentication listener, registered through XTSDKApi.setOnRealNameAuthCallbacks.
 */
package com.ixtalor.sdk.open.api;

import com.ixtalor.sdk.open.data.AuthResult;

/**
 * description: 实名认证回调
 */
public interface OnRealNameAuthCallbacks extends OnBaseCallbacks {

    void onCallback(AuthResult result);
}
