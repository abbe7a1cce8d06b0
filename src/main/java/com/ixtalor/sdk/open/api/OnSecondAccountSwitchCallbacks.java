/*
 * Secondary account switch result; XTSDKApi treats code 2 as success.
 */
package com.ixtalor.sdk.open.api;

import com.ixtalor.sdk.open.data.AuthResult;

/**
 * description: 小号切换回调
 */
public interface OnSecondAccountSwitchCallbacks extends OnBaseCallbacks {

    void onResult(AuthResult result);
}
