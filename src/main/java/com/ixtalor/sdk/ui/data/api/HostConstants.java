package com.ixtalor.sdk.ui.data.api;

import com.ixtalor.sdk.core.util.FileHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;

import org.json.JSONObject;

/**
 * description: 接口地址。服务器地址来自 assets/xt_sdk_host.json 的 "host"
 */
public final class HostConstants {

    // 配置文件
    private static final String HOST_SETTING = "xt_sdk_host.json";
    // 服务器地址
    public static final String HOST = readHost();
    private static final String API = HOST + "/sdk/";

    // 初始化
    public static final String init = API + "init";
    // 账号密码登录（首次登录自动注册）
    public static final String login = API + "login";
    // Token 登录（自动登录）
    public static final String tokenLogin = API + "tokenLogin";
    // 账号 SDK 配置（实名、游客）
    public static final String getSdkConfig = API + "getSdkConfig";
    // 登出
    public static final String logout = API + "logout";
    // 角色信息上报
    public static final String submitRole = API + "submitRole";
    // 实名认证
    public static final String getUserPi = API + "getUserPi";
    // 防沉迷检测
    public static final String getUserIndulgeNew = API + "getUserIndulgeNew";
    // 充值订单列表
    public static final String getSpendOrder = API + "getSpendOrder";
    // 返利申请列表
    public static final String getRebateApplyList = API + "getRebateApplyList";
    // 返利申请（带 id 时为重新提交）
    public static final String rebateApply = API + "rebateApply";
    // 福利列表
    public static final String getWelfare = API + "getWelfare";
    // 小号登录
    public static final String userPlayLogin = API + "userPlayLogin";
    // 文件上传
    public static final String upload = API + "upload";
    // 设置头像
    public static final String uploadPortrait = API + "uploadPortrait";
    // 钱包充值下单
    public static final String rechargeParking = API + "rechargeParking";
    // 钱包充值订单状态
    public static final String getRechargeOrderStatus = API + "getRechargeOrderStatus";
    // 游戏充值下单
    public static final String recharge = API + "recharge";
    // 网页菜单（地址后接 "/token"）
    public static final String webMenu = API + "menu";

    private HostConstants() {
    }

    private static String readHost() {
        String content = FileHelper.getAssetsFileContent(HOST_SETTING);
        String host = "";
        try {
            host = TextHelper.isNotEmpty(content) ? new JSONObject(content).optString("host") : "";
        } catch (Exception e) {
            LogHelper.e("服务器地址配置错误：" + HOST_SETTING);
        }
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }
}
