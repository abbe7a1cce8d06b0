/*
 * Routes the platform's pay request to ChannelSDK, using the order's ext string as the channel's
 * JSON pay parameters. The Activity passed to the constructor is not kept, and isSupportMethod
 * answers true for any method name.
 */
package com.zenrotor.huounion.ixtalor;

import android.app.Activity;

import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.domain.pojo.UserToken;
import com.zenrotor.huounion.sdk.pay.HuoUnionPayFetcher;
import com.zenrotor.huounion.sdk.pay.IPay;
import com.zenrotor.huounion.sdk.pay.PayInfoWrapper;

/**
 * 支付统一接口
 * 渠道支付功能的实现
 */
 public class PayImpl implements IPay {
    public PayImpl(Activity context) {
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
     * 普通支付，将订单扩展信息交给渠道SDK处理
     *  @param payInfoWrapper 支付信息
     * @param userToken      用户sdk信息
     */
    @Override
    public void pay(PayInfoWrapper payInfoWrapper, UserToken userToken) {

        if (null == HuoUnionSDK.getInstance().getContext()) {
            HuoUnionPayFetcher.onChannelPayResult(-1, "支付失败，关闭游戏重启试试");
            return;
        }

        // ext is passed on unparsed; ChannelSDK.pay reports an empty or malformed value as a
        // parameter failure.
        String jsonString = payInfoWrapper.orderInfo.getExt();
        ChannelSDK.getInstance().pay(payInfoWrapper, jsonString,userToken);
    }

}
