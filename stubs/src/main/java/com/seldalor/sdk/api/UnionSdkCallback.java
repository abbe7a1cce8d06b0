/*
 * STAND-IN for the DlhmUnionSdk channel SDK (com.seldalor.sdk), which is not to be had here:
 * the callback interface the SDK reports through.
 */
package com.seldalor.sdk.api;

public interface UnionSdkCallback {
    void onInitResult(boolean isSuccess, String msg);

    void onLoginResult(boolean isSuccess, String msg, UnionLoginResponse data);

    void onPayResult(boolean isSuccess, String msg);

    void onExitGame();

    void onLogoutResult();

    void onOpenMiniGameResult(int code);

    void onRealNameResult(boolean isSuccess, String ext);
}
