package com.ixtalor.sdk.ui.realname;

/**
 * description: 实名认证弹框结果回调
 */
public interface OnRealNameAuthResultCallback {

    /**
     * 玩家未完成实名认证离开弹框
     *
     * @param isRealNameAuthLogin    从实名认证提示弹框离开（true），从认证失败弹框离开（false）
     * @param isVisitors             是否以游客身份进入
     * @param isVisitorOnlineTimeOut 游客在线时长是否已达限制
     */
    void onRealNameAuthCancel(boolean isRealNameAuthLogin, boolean isVisitors, boolean isVisitorOnlineTimeOut);

    /**
     * 实名认证完成
     */
    void onRealNameAuthCompleted(int realState, String pi, String realName, String idCard);

    /**
     * 玩家不满足防沉迷条件
     */
    void showAntiAddictionAlertDialog();
}
