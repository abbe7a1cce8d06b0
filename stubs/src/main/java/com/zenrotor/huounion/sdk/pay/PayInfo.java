/*
 * STAND-IN for the HuoUnion SDK host (com.zenrotor.huounion.sdk), which is not in the repo and cannot
 * be had: the host that loads the channel plug-in (com.zenrotor.huounion.ixtalor) by name and joins it
 * to the game's channel code (com.seldalor.wankaunion.WankaUnionChannelAPI).
 */
package com.zenrotor.huounion.sdk.pay;

/**
 * 宿主的支付信息：游戏交来的订单
 */
public class PayInfo {
    public final Order order;

    public PayInfo(Order order) {
        this.order = order;
    }
}
