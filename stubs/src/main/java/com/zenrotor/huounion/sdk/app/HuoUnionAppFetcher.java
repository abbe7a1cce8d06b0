/*
 * STAND-IN for the HuoUnion SDK host (com.zenrotor.huounion.sdk), which is not in the repo and cannot
 * be had: the host that loads the channel plug-in (com.zenrotor.huounion.ixtalor) by name and joins it
 * to the game's channel code (com.seldalor.wankaunion.WankaUnionChannelAPI).
 */
package com.zenrotor.huounion.sdk.app;

import com.zenrotor.huounion.sdk.HuoUnionSDK;

/**
 * 插件上报初始化与退出结果，宿主转给游戏的回调
 */
public class HuoUnionAppFetcher {

    /**
     * @param code 1 初始化成功，其它失败
     */
    public static void onResult(int code, String msg) {
        HuoUnionSDK sdk = HuoUnionSDK.getInstance();
        sdk.setInitialized(code == 1);
        sdk.getCallback().onInitResult(code, msg);
    }

    public static boolean isSDKInitialized() {
        return HuoUnionSDK.getInstance().isInitialized();
    }

    /**
     * @param code -1 关闭游戏窗口，0 取消，1 退出游戏
     */
    public static void onExistResult(int code) {
        HuoUnionSDK.getInstance().getCallback().onExitGameResult(code);
    }
}
