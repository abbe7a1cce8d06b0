/*
 * STAND-IN for the HuoUnion SDK host (com.zenrotor.huounion.sdk), which is not in the repo and cannot
 * be had: the host that loads the channel plug-in (com.zenrotor.huounion.ixtalor) by name and joins it
 * to the game's channel code (com.seldalor.wankaunion.WankaUnionChannelAPI).
 */
package com.zenrotor.huounion.sdk.user;

import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.domain.pojo.Mem;
import com.zenrotor.huounion.sdk.domain.pojo.UserToken;
import com.zenrotor.huounion.sdk.util.LogUtils;

/**
 * 插件上报账户结果，宿主转给游戏的回调
 */
public class HuoUnionUserFetcher {

    /**
     * 渠道登录成功：渠道用户换成游戏的 UserToken，登录后显示浮点
     */
    public static void accountSuccess(Mem mem) {
        HuoUnionSDK sdk = HuoUnionSDK.getInstance();
        UserToken userToken = new UserToken();
        userToken.cp_mem_id = mem.getSdkMemId();
        userToken.cp_user_token = mem.getSdkToken();
        sdk.setUserToken(userToken);
        sdk.getCallback().onLoginSuccess(userToken);
        sdk.getUser().showFloatButton();
    }

    public static void accountResult(int code, String msg, boolean isSwitch) {
        LogUtils.d("accountResult code=" + code + " isSwitch=" + isSwitch);
        HuoUnionSDK.getInstance().getCallback().onLoginFail(code, msg);
    }

    /**
     * @param code 0 登出成功（清掉登录用户和角色，隐藏浮点），-1 失败
     */
    public static void onLogoutFinished(int code) {
        HuoUnionSDK sdk = HuoUnionSDK.getInstance();
        if (code == 0) {
            sdk.setUserToken(null);
            sdk.setRoleInfo(null);
            sdk.getUser().hideFloatButton();
        }
        sdk.getCallback().onLogoutFinished(code);
    }

    public static void onSubmitRoleEventResult(int code, String msg) {
        HuoUnionSDK.getInstance().getCallback().submitRoleEventResult(code, msg);
    }
}
