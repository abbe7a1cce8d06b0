/*
 * Maps the platform's IUser calls onto the ChannelSDK singleton, and creating an instance starts
 * channel initialization. login, logout and switchLogin set ChannelSDK's switch flag before
 * delegating, so account failures carry the right flag. The other methods pass straight through,
 * and isSupportMethod answers true for any name.
 */
package com.zenrotor.huounion.ixtalor;

import android.app.Activity;

import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.app.HuoUnionAppFetcher;
import com.zenrotor.huounion.sdk.user.HuoUnionUserFetcher;
import com.zenrotor.huounion.sdk.user.HuoUnionUserInfo;
import com.zenrotor.huounion.sdk.user.IUser;

/**
 * 账户统一接口
 * 渠道的登录，切换账号和退出等功能
 */
 public class UserImpl implements IUser {

    public UserImpl(Activity context) {
        ChannelSDK.getInstance().sdkInitWrapper();
    }

    /**
     * 是否支持指定方法
     *
     * @param method 方法名称
     * @return true 支持 / false 不支持
     */
    @Override
    public boolean isSupportMethod(String method) {
        return true;
    }

    /**
     * 隐藏浮点
     */
    @Override
    public void hideFloatButton() {
        ChannelSDK.getInstance().hideFloatButton();
    }

    /**
     * 打开游戏渠道账号登陆界面
     */
    @Override
    public void login() {
        // When the platform SDK is not initialized, login fails at once with switch flag false,
        // and init is retried if an Activity exists. No login is attempted, so login must be
        // called again after init succeeds.
        if (!HuoUnionAppFetcher.isSDKInitialized()) {
            HuoUnionUserFetcher.accountResult(-1, "登录失败", false);

            if (HuoUnionSDK.getInstance().getContext() == null) {
                HuoUnionAppFetcher.onResult(-1, "游戏资源加载失败");
                return;
            }
            ChannelSDK.getInstance().sdkInitWrapper();
            return;
        }
        ChannelSDK.getInstance().setSwitchAccount(false);
        ChannelSDK.getInstance().sdkLogin();
    }

    /**
     * 登出
     */
    @Override
    public void logout() {
        ChannelSDK.getInstance().setSwitchAccount(false);
        ChannelSDK.getInstance().logout();
    }

    /**
     * 显示渠道内（游戏内浮点）
     */
    @Override
    public void showAccountCenter() {
        ChannelSDK.getInstance().showAccountCenter();
    }

    /**
     * 显示浮点
     */
    @Override
    public void showFloatButton() {
        ChannelSDK.getInstance().showFloatButton();
    }

    /**
     * 通过渠道上报数据接口,上报游玩的角色等数据（比如你在哪个服，叫什么，多少级，传给渠道）
     */
    @Override
    public void submitRoleEvent(HuoUnionUserInfo data) {
        ChannelSDK.getInstance().submitRoleEvent(data);
    }
    /**
     * 切换账号，游戏内浮点切换账号
     */
    @Override
    public void switchLogin() {
        // Set to true before switchAccount so that a network failure there is reported as a failed
        // switch.
        ChannelSDK.getInstance().setSwitchAccount(true);
        ChannelSDK.getInstance().switchAccount();
    }
}
