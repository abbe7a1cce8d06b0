/*
 * STAND-IN for the HuoUnion SDK host (com.zenrotor.huounion.sdk), which is not in the repo and cannot
 * be had: the host that loads the channel plug-in (com.zenrotor.huounion.ixtalor) by name and joins it
 * to the game's channel code (com.seldalor.wankaunion.WankaUnionChannelAPI).
 */
package com.zenrotor.huounion.sdk.domain.pojo;

/**
 * 登录成功后交给游戏的用户凭证
 */
public class UserToken {
    public String cp_mem_id;
    public String cp_user_token;
}
