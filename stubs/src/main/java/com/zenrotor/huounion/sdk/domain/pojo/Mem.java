/*
 * STAND-IN for the HuoUnion SDK host (com.zenrotor.huounion.sdk), which is not in the repo and cannot
 * be had: the host that loads the channel plug-in (com.zenrotor.huounion.ixtalor) by name and joins it
 * to the game's channel code (com.seldalor.wankaunion.WankaUnionChannelAPI).
 */
package com.zenrotor.huounion.sdk.domain.pojo;

/**
 * 插件登录成功后交给宿主的渠道用户
 */
public class Mem {
    private String sdkMemId;
    private String sdkToken;
    private String id_card;
    private String real_name;

    public String getSdkMemId() {
        return sdkMemId;
    }

    public void setSdkMemId(String sdkMemId) {
        this.sdkMemId = sdkMemId;
    }

    public String getSdkToken() {
        return sdkToken;
    }

    public void setSdkToken(String sdkToken) {
        this.sdkToken = sdkToken;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }
}
