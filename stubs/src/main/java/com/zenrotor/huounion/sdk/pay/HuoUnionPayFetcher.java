/*
 * STAND-IN for the HuoUnion SDK host (com.zenrotor.huounion.sdk), which is not in the repo and cannot
 * be had: the host that loads the channel plug-in (com.zenrotor.huounion.ixtalor) by name and joins it
 * to the game's channel code (com.seldalor.wankaunion.WankaUnionChannelAPI).
 */
package com.zenrotor.huounion.sdk.pay;

import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.util.LogUtils;

/**
 * 插件上报支付结果，宿主转给游戏的回调
 */
public class HuoUnionPayFetcher {

    public static void onChannelPaySuccess(String orderId) {
        LogUtils.d("pay success orderId=" + orderId);
        HuoUnionSDK.getInstance().getCallback().onPaySuccess();
    }

    public static void onChannelPayResult(int code, String msg) {
        if (code == 1) {
            HuoUnionSDK.getInstance().getCallback().onPaySuccess();
        } else {
            HuoUnionSDK.getInstance().getCallback().onPayFail(code, msg);
        }
    }
}
