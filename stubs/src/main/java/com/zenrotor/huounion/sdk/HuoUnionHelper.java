/*
 * STAND-IN for the HuoUnion SDK host (com.zenrotor.huounion.sdk), which is not in the repo and cannot
 * be had: the host that loads the channel plug-in (com.zenrotor.huounion.ixtalor) by name and joins it
 * to the game's channel code (com.seldalor.wankaunion.WankaUnionChannelAPI).
 */
package com.zenrotor.huounion.sdk;

import android.app.Activity;
import android.content.Intent;

import com.zenrotor.huounion.sdk.app.HuoUnionAppFetcher;
import com.zenrotor.huounion.sdk.plugin.IActivityListener;
import com.zenrotor.huounion.sdk.plugin.IHuoUnionSDKCallback;
import com.zenrotor.huounion.sdk.user.HuoUnionUserFetcher;
import com.zenrotor.huounion.sdk.user.HuoUnionUserInfo;
import com.zenrotor.huounion.sdk.user.IUser;

/**
 * 宿主对游戏的接口：调用转给插件，Activity事件转给插件注册的监听
 */
public class HuoUnionHelper {
    private static final HuoUnionHelper instance = new HuoUnionHelper();

    public static HuoUnionHelper getInstance() {
        return instance;
    }

    public void init(Activity activity, IHuoUnionSDKCallback callback, boolean landscape) {
        HuoUnionSDK.getInstance().init(activity, callback, landscape);
    }

    public void login() {
        IUser user = HuoUnionSDK.getInstance().getUser();
        if (user == null) {
            HuoUnionUserFetcher.accountResult(-1, "未初始化", false);
            return;
        }
        user.login();
    }

    public void logout() {
        HuoUnionSDK.getInstance().getUser().logout();
    }

    /**
     * 返回键交给插件；插件没有接管（没有自己的退出界面）时回调 -1，由游戏自己关闭
     */
    public void exitGame() {
        IActivityListener listener = HuoUnionSDK.getInstance().getActivityListener();
        if (listener != null && listener.onBackPressed()) return;
        HuoUnionAppFetcher.onExistResult(-1);
    }

    /**
     * 记下最近上报的角色（支付的扩展参数要用），再交给插件
     */
    public void submitRoleEvent(HuoUnionUserInfo userInfo) {
        HuoUnionSDK.getInstance().setRoleInfo(userInfo);
        HuoUnionSDK.getInstance().getUser().submitRoleEvent(userInfo);
    }

    public void onRestart() {
        IActivityListener listener = HuoUnionSDK.getInstance().getActivityListener();
        if (listener != null) listener.onRestart();
    }

    public void onNewIntent(Intent intent) {
        IActivityListener listener = HuoUnionSDK.getInstance().getActivityListener();
        if (listener != null) listener.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IActivityListener listener = HuoUnionSDK.getInstance().getActivityListener();
        if (listener != null) listener.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        IActivityListener listener = HuoUnionSDK.getInstance().getActivityListener();
        if (listener != null) listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
