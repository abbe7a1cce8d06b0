package com.ixtalor.sdk.ui.addiction;

import android.content.Context;

/**
 * description: 防沉迷接口（在线时长计时任务与防沉迷弹框）
 */
public interface IAntiAddictionProvider {

    IAntiAddictionProvider setOnlineTimeOut(boolean isOnlineTimeOut);

    IAntiAddictionProvider setVisitors(boolean isVisitors);

    /**
     * 已实名玩家在线时长已达限制
     */
    void showRealNamePlayerOnlineTimeOutDialog(Context context);

    /**
     * 未实名玩家：游客时长已达限制，或不允许游客进入
     */
    void showNonRealNamePlayerTimeOutOnlineDialog(Context context);

    /**
     * 玩家不满足防沉迷条件
     */
    void showAntiAddictionAlertDialog(Context context, boolean isRealName, boolean isForceExit);

    void startTask(boolean isRealName);

    void finishTask(Context context);

    void onDestroy();
}
