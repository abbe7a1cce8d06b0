/*
 * Contract for the real-name dialog chain. The two setters return the provider, so they can be
 * chained before one of the show methods. Outcomes go to the callback registered with
 * setOnRealNameAuthResultCallback.
 */
package com.ixtalor.sdk.ui.realname;

import android.app.Activity;
import android.content.Context;

/**
 * description: 实名认证弹框接口（提示弹框 → 编辑弹框 → 失败弹框）
 */
public interface IRealNameAuthProvider {

    void setOnRealNameAuthResultCallback(OnRealNameAuthResultCallback callback);

    IRealNameAuthProvider setOnlineTimeOut(boolean isOnlineTimeOut);

    IRealNameAuthProvider setVisitors(boolean isVisitors);

    void showRealNameAuthAlertDialog(Context context);

    void showRealNameAuthDialog(Activity activity, boolean isFinishCurrentActivity);

    void showRealNameAuthFailureDialog(Context context, String errorMsg);
}
