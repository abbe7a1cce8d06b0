/*
 * STAND-IN for the HuoUnion SDK host (com.zenrotor.huounion.sdk), which is not in the repo and cannot
 * be had: the host that loads the channel plug-in (com.zenrotor.huounion.ixtalor) by name and joins it
 * to the game's channel code (com.seldalor.wankaunion.WankaUnionChannelAPI).
 */
package com.zenrotor.huounion.sdk.pay;

import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.user.HuoUnionUserInfo;
import com.zenrotor.huounion.sdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宿主支付：给游戏订单生成宿主订单号，用订单与最近上报的角色拼出插件要的扩展参数，交给支付插件
 */
public class HuoUnionPay {
    private static final HuoUnionPay instance = new HuoUnionPay();
    private int orderSeq;

    public static HuoUnionPay getInstance() {
        return instance;
    }

    public void pay(Order order) {
        HuoUnionSDK sdk = HuoUnionSDK.getInstance();
        PayInfoWrapper wrapper = new PayInfoWrapper();
        wrapper.payInfo = new PayInfo(order);
        wrapper.orderInfo = new OrderInfo("HU" + System.currentTimeMillis() + (++orderSeq), buildExt(order, sdk.getRoleInfo()));
        LogUtils.d("pay orderId=" + wrapper.orderInfo.getOrderId() + " ext=" + wrapper.orderInfo.getExt());
        sdk.getPay().pay(wrapper, sdk.getUserToken());
    }

    /**
     * 没有上报过角色时没有区服与角色，扩展参数为空
     */
    private static String buildExt(Order order, HuoUnionUserInfo role) {
        if (role == null) return "";
        try {
            JSONObject ext = new JSONObject();
            ext.put("productName", order.getProductName());
            ext.put("productDesc", order.getProductDesc());
            // float 转为十进制写法，6.48f 记为 6.48
            ext.put("productPrice", Double.parseDouble(String.valueOf(order.getProductPrice())));
            ext.put("cpNumber", order.getCpOrderId());
            ext.put("gameServerId", role.getServerId());
            ext.put("gameServerName", role.getServerName());
            ext.put("gameUserId", role.getRoleId());
            ext.put("gameUserName", role.getRoleName());
            return ext.toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
