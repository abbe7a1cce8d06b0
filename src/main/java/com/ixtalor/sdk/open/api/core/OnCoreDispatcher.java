/*
 * Operations of the SDK's event dispatcher, which holds registered listeners and sends login,
 * logout, exit, account-switch and online-time events to them. XTSDKApi calls register before the
 * matching notify calls and onDestroy at exit. The dispatcher also shows the real-name and
 * anti-addiction prompts and keeps a flag for auto-login after an account switch.
 */
package com.ixtalor.sdk.open.api.core;

import android.app.Activity;

import com.ixtalor.sdk.open.api.OnBaseCallbacks;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.ui.data.model.SdkConfiguration;

/**
 * description: 核心功能事件分发接口
 */
public interface OnCoreDispatcher {

    /**
     * 登录完成后检查实名状态
     */
    void checkRealNameAuthStatus(Activity activity, AuthResult authResult, SdkConfiguration sdkConfiguration);

    boolean isAfterSwitchAccountAutoLogin();

    void notifyDeclinePrivacyAgreement();

    void notifyLoginFailure(String error);

    void notifyLoginSuccess(AuthResult authResult);

    void notifyOnExitGameCallbacks();

    void notifyOnLogoutCallbacks(int code, String message);

    void notifyOnSecondAccountSwitchCallbacks(AuthResult authResult);

    void notifyOnlineTimeState(int second);

    void onDestroy();

    void onStartTask();

    void register(OnBaseCallbacks onBaseCallbacks);

    void setAfterSwitchAccountAutoLogin(boolean value);

    void setRealNameAuthResult(AuthResult authResult);

    void showAntiAddictionAlertDialog();

    void showRealNameAlertDialog(Activity activity, boolean isVisitor, boolean isVisitorOnlineTimeOut, boolean isRealNameAuthLogin);
}
