/*
 * Bridges the platform's HuoUnion SDK to the channel's XTSDKApi for init, login, logout, account
 * switch, pay, role reporting, the floating window and exit. sdkInitWrapper must run first: it
 * registers this object as the activity listener, and sdkInit then registers the channel with
 * values from SDKParams and installs the real-name, exit and logout listeners. Most methods first
 * check that HuoUnionSDK holds an Activity. They then call XTSDKApi and turn its callbacks into
 * HuoUnionAppFetcher, HuoUnionUserFetcher or HuoUnionPayFetcher results. The one mutable field,
 * isSwitchAccount, is set by callers before login or switch and is attached to account failure
 * reports.
 */
package com.zenrotor.huounion.ixtalor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.app.HuoUnionAppFetcher;
import com.zenrotor.huounion.sdk.domain.pojo.Mem;
import com.zenrotor.huounion.sdk.domain.pojo.UserToken;
import com.zenrotor.huounion.sdk.pay.HuoUnionPayFetcher;
import com.zenrotor.huounion.sdk.pay.PayInfoWrapper;
import com.zenrotor.huounion.sdk.plugin.IActivityListener;
import com.zenrotor.huounion.sdk.user.HuoUnionUserFetcher;
import com.zenrotor.huounion.sdk.user.HuoUnionUserInfo;
import com.zenrotor.huounion.sdk.util.LogUtils;
import com.zenrotor.huounion.sdk.util.PhoneUtil;
import com.zenrotor.huounion.sdk.util.SDKParams;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.OnAuthCallbacks;
import com.ixtalor.sdk.open.api.OnInitCallbacks;
import com.ixtalor.sdk.open.api.OnRealNameAuthCallbacks;
import com.ixtalor.sdk.open.api.OnRechargeResultCallbacks;
import com.ixtalor.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.open.data.Option;
import com.ixtalor.sdk.open.data.OrderBody;
import com.ixtalor.sdk.open.data.RoleBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方渠道接入
 * SDK接口封装，游戏SDK生命周期
 */
public class ChannelSDK implements IActivityListener {
    /**
     * Passed with account failure reports from sdkLogin and switchAccount. UserImpl sets it false
     * before login and logout and true before switchLogin. It is read only when a result is
     * reported, so it must be set before the call that may fail.
     */
    private boolean isSwitchAccount = false;
    /**
     * 单例层
     */
    public static class SingletonHolder {
        /**
         * Created when SingletonHolder is initialized, on first access through getInstance; JVM
         * class initialization guarantees a single instance even if the first calls are
         * concurrent.
         */
        private static ChannelSDK instance = new ChannelSDK();
    }

    /**
     * 对外获取单例的方法
     * @return ChannelSDK
     */
    public static ChannelSDK getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 应用初始化
     * @param application 应用上下文
     */
    public void appInit(Application application) {

    }

    /**
     * 退出游戏
     */
    public void exitGame() {
        // HuoUnionAppFetcher.onExistResult is never called here; it is called only from the
        // listener installed with setOnExitGameCallbacks in sdkInit.
        if (null == HuoUnionSDK.getInstance().getContext()) return;
        XTSDKApi.with().showExitGameAlertDialog();
    }

    /**
     * 隐藏游戏内浮点
     */
    public void hideFloatButton() {
        if (null == HuoUnionSDK.getInstance().getContext()) return;
        XTSDKApi.with().showFloatWindow(false);
    }

    /**
     * 登出
     */
    public void logout() {
        //1，无上下文时回调登出失败
        if (null == HuoUnionSDK.getInstance().getContext()) {
            // -1 is the failure code; a success reaches onLogoutFinished only through the logout
            // listener set in sdkInit, which maps channel code 1 to 0.
            HuoUnionUserFetcher.onLogoutFinished(-1);
            return;
        }
        //2，退出渠道SDK
        XTSDKApi.with().logout();
    }

    /**
     * onActivityResult
     *
     * @param requestCode 请求码
     * @param resultCode  操作码
     * @param data        返回的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the Activity held by HuoUnionSDK, not one from the caller, and drops the result
        // when it is null.
        Activity context = HuoUnionSDK.getInstance().getContext();
        if (null == context) return;
        XTSDKApi.with().onActivityResult(context, requestCode, resultCode, data);
    }

    /**
     * onBackPressed
     * @return 是否执行退出
     */
    @Override
    public boolean onBackPressed() {
        // Returns false and shows nothing when there is no Activity; otherwise it opens the
        // channel exit dialog and returns true.
        if (null == HuoUnionSDK.getInstance().getContext()) return false;
        //调出退出界面
        exitGame();
        return true;
    }

    /**
     * onDestroy
     */
    @Override
    public void onDestroy() {
        // onDestroy, onPause, onRestart, onResume, onStart and onStop only check for an Activity
        // and then do nothing further.
        if (null == HuoUnionSDK.getInstance().getContext()) return;


    }

    /**
     * onNewIntent
     *
     * @param intent 意图
     */
    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * onPause
     */
    @Override
    public void onPause() {
        if (null == HuoUnionSDK.getInstance().getContext()) return;

    }

    /**
     * onRequestPermissionsResult
     *
     * @param requestCode  请求码
     * @param permissions  请求权限
     * @param grantResults 请求结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are only logged and are not forwarded to XTSDKApi.
        LogUtils.i("onRequestPermissionsResult requestCode=" + requestCode);
    }

    /**
     * onRestart
     */
    @Override
    public void onRestart() {
        if (null == HuoUnionSDK.getInstance().getContext()) return;

    }

    /**
     * onResume
     */
    @Override
    public void onResume() {
        if (null == HuoUnionSDK.getInstance().getContext()) return;

    }

    /**
     * onStart
     */
    @Override
    public void onStart() {
        if (null == HuoUnionSDK.getInstance().getContext()) return;

    }

    /**
     * onStop
     */
    @Override
    public void onStop() {
        if (null == HuoUnionSDK.getInstance().getContext()) return;

    }

    /**
     * 支付
     *
     * @param info 支付信息
     * @param extraJson 扩展信息
     * @param token app登陆信息
     */
    public void pay(PayInfoWrapper info, String extraJson, UserToken token) {
        LogUtils.d("sdk_ixtalor pay");

        if (null == HuoUnionSDK.getInstance().getContext()) {
            HuoUnionAppFetcher.onResult(-1, "初始化失败");
            return;
        }

        try {
            // A null or empty ext string fails before parsing. A non-empty string that is not
            // valid JSON makes the JSONObject constructor throw, and that reaches the same message
            // through the catch.
            if (TextUtils.isEmpty(extraJson)) {
                HuoUnionPayFetcher.onChannelPayResult(-1, "获取支付参数失败");
                return;
            }
            // Every key below is required. getString and getDouble throw JSONException on a
            // missing key, which jumps to the catch before recharge is called and is reported as a
            // failed pay. productPrice may be a number or a numeric string: 6 and "6" both give 6.0.
            JSONObject jsonObject = new JSONObject(extraJson);
            OrderBody orderBody = new OrderBody();
            // The order id comes from the platform order info, not from cpNumber in the JSON. It
            // is captured as final so the recharge callback can pass it to onChannelPaySuccess.
            final String orderId = info.orderInfo.getOrderId();
            //商品名称
            orderBody.setProductName(jsonObject.getString("productName"));
            //商品名称描述
            orderBody.setProductDesc(jsonObject.getString("productDesc"));
            //商品价格
            orderBody.setProductPrice(jsonObject.getDouble("productPrice"));
            //订单号
            orderBody.setCpNumber(jsonObject.getString("cpNumber"));
            //游戏服id
            orderBody.setGameServerId(jsonObject.getString("gameServerId"));
            //游戏服name
            orderBody.setGameServerName(jsonObject.getString("gameServerName"));
            //角色id
            orderBody.setRoleId(jsonObject.getString("gameUserId"));
            //角色昵称
            orderBody.setRoleName(jsonObject.getString("gameUserName"));
            LogUtils.d("sdk_ixtalor pay param\n" + orderBody.toString());
            XTSDKApi.with().recharge(orderBody, new OnRechargeResultCallbacks() {
                @Override
                public void onResult(int responseCode) {
                    //支付结果回调，1为支付成功
                    if (responseCode == 1) {
                        LogUtils.d("sdk_ixtalor pay 支付回调：支付成功:" + responseCode);
                        HuoUnionPayFetcher.onChannelPaySuccess(orderId);
                    } else {
                        // Any code other than 1, for example 0 or -1, is reported as a failed pay
                        // with no order id.
                        LogUtils.d("sdk_ixtalor pay 支付回调：支付失败" + responseCode);
                        HuoUnionPayFetcher.onChannelPayResult(-1, "支付失败");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            HuoUnionPayFetcher.onChannelPayResult(-1, "获取支付参数失败");
        }

    }

    /**
     * SDK初始化
     */
    public void sdkInitWrapper() {
        // The listener is registered before sdkInit, so Activity callbacks reach this object even
        // if init fails or returns early. This runs from UserImpl's constructor and again from
        // UserImpl.login when the platform SDK is not initialized, so it may run more than once.
        HuoUnionSDK.getInstance().setActivityListener(this);
        sdkInit();
    }

    private void sdkInit() {
        // register needs an Activity; without one, init failure is reported and none of the
        // channel listeners are installed.
        Activity context = HuoUnionSDK.getInstance().getContext();
        if (null == context) {
            HuoUnionAppFetcher.onResult(-1, "初始化失败");
            return;
        }
        try {
            //从SDKParams中读取渠道参数
            SDKParams sdkParams = HuoUnionSDK.getInstance().getSDKParams();
            // Promote id and account fall back to "0" when null or empty. Game id, game name and
            // access key are passed on exactly as read.
            String promoteId = sdkParams.getString("promote_id");
            String promoteAccount = sdkParams.getString("promote_account");
            String gameId = sdkParams.getString("game_id");
            String gameName = sdkParams.getString("game_name");
            String accessKey = sdkParams.getString("access_key");
            sdkParams.getString("ip_address");
            //SDK初始化
            if (TextUtils.isEmpty(promoteId)) {
                promoteId = "0";
            }
            if (TextUtils.isEmpty(promoteAccount)) {
                promoteAccount = "0";
            }
            // The registration outcome arrives through OnInitCallbacks: success reports 1 and
            // failure reports -1 to HuoUnionAppFetcher.onResult, and the channel's error message
            // is not passed on.
            XTSDKApi.with().register(context, Option.newBuilder()
                    .setPromoteId(promoteId)
                    .setPromoteAccount(promoteAccount)
                    .setGameId(gameId)
                    .setGameName(gameName)
                    .setAccessKey(accessKey)
                    .setDebug(true)
                    .build(), new OnInitCallbacks() {
                @Override
                public void onInitFailure(String errorMessage){
                    HuoUnionAppFetcher.onResult(-1, "初始化失败");
                }
                @Override
                public void onInitSuccess() {
                    HuoUnionAppFetcher.onResult(1, "初始化成功");
                }
            });

            //实名认证回调，防沉迷回调
            XTSDKApi.with().setOnRealNameAuthCallbacks(new OnRealNameAuthCallbacks() {
                @Override
                public void onCallback(AuthResult result) {
                    // Real-name results are only logged. Codes 0, 1, -1 and 2 each log a message,
                    // any other code is ignored, and no login or pay state changes here.
                    switch (result.getCode()) {
                        case 0:
                            //未实名认证
                            LogUtils.d("sdk_ixtalor 实名认证回调：未实名认证");
                            break;
                        case 1:
                            //实名成功
                            LogUtils.d("sdk_ixtalor 实名认证回调：实名成功 userid = " + result.getUid());
                            break;
                        case -1:
                            //实名认证失败
                            LogUtils.d("sdk_ixtalor 实名认证回调：实名失败");
                            break;
                        case 2:
                            //实名完成，但达到防沉迷限制
                            LogUtils.d("sdk_ixtalor 实名认证回调：实名完成，但达到防沉迷限制");
                            break;
                    }
                }
            });
            //游戏退出回调
            XTSDKApi.with().setOnExitGameCallbacks(() -> {
                // The platform is given exit result 1 before XTSDKApi.exit is called.
                HuoUnionAppFetcher.onExistResult(1);
                XTSDKApi.with().exit();
            });
            //游戏登出回调
            XTSDKApi.with().setOnLogoutCallbacks(responseCode -> {
                // Channel code 1 becomes 0 and -1 stays -1 for onLogoutFinished; for example,
                // responseCode 1 gives onLogoutFinished(0). Any other code is ignored, so the
                // platform receives no logout result for it.
                switch (responseCode) {
                    case 1:
                        HuoUnionUserFetcher.onLogoutFinished(0);
                        break;
                    case -1:
                        HuoUnionUserFetcher.onLogoutFinished(-1);
                        break;
                    default:
                        break;
                }
            });
        }catch (Exception e){
            // Any exception while reading params, registering or installing listeners ends as init
            // failure, and listeners after the failing call are not installed.
            LogUtils.e("sdk_ixtalor sdkInit Exception:" + e.getMessage());
            e.printStackTrace();
            HuoUnionAppFetcher.onResult(-1, "初始化失败");
        }
    }

    public void sdkLogin() {
        LogUtils.d("sdk_ixtalor on sdkLogin");
        // A missing Activity is reported as an init failure through HuoUnionAppFetcher, not as a
        // login result.
        if (null == HuoUnionSDK.getInstance().getContext()) {
            HuoUnionAppFetcher.onResult(-1, "初始化失败");
            return;
        }

        // The network is checked before the channel is asked, so an offline attempt fails at once
        // with the current isSwitchAccount value.
        if (!PhoneUtil.isNetworkAvailable()) {
            HuoUnionUserFetcher.accountResult(-1, "网络不给力",isSwitchAccount);
            return;
        }

        //1，请求登陆
        XTSDKApi.with().login(new OnAuthCallbacks() {
            @Override
            public void onAuthSuccess(AuthResult result) {
                //2，登陆回调
                LogUtils.d("sdk_ixtalor 登录回调：登录成功" + result.toString());
                //3，发送给服务器
                Mem mem = new Mem();
                // Only the channel uid, token, id card and real name are copied into Mem before it
                // goes to HuoUnionUserFetcher.accountSuccess.
                mem.setSdkMemId(result.getUid());
                mem.setSdkToken(result.getToken());
                mem.setId_card(result.getIdCard());
                mem.setReal_name(result.getRealName());
                HuoUnionUserFetcher.accountSuccess(mem);
            }

            @Override
            public void onAuthFailure(String errorMessage) {
                //登陆失败
                LogUtils.e("sdk_ixtalor LOGIN_ERROR 登录回调：登录失败 errorMsg");
                // The channel errorMessage is dropped. isSwitchAccount is read when this callback
                // runs, not when login was called.
                HuoUnionUserFetcher.accountResult(-1, "登录失败",isSwitchAccount);
            }

            // No result reaches HuoUnionUserFetcher when the privacy agreement is declined.
            @Override
            public void onDeclinePrivacyAgreement() {
                //不同意隐私协议时不做处理
            }
        });
    }

    public void setSwitchAccount(boolean switchAccount) {
        isSwitchAccount = switchAccount;
    }

    /**
     * 显示账户中心
     */
    public void showAccountCenter() {
        // The account center is just the channel floating window; there is no separate channel
        // call for it.
        showFloatButton();
    }

    /**
     * 浮点进入账户中心
     */
    public void showFloatButton() {
        if (null == HuoUnionSDK.getInstance().getContext()) return;
        XTSDKApi.with().showFloatWindow(true);
    }

    /**
     * 上报角色
     *
     * @param data 角色信息
     */
    public void submitRoleEvent(HuoUnionUserInfo data) {
        LogUtils.d("sdk_ixtalor submitRoleEvent");
        if (null == HuoUnionSDK.getInstance().getContext()) {
            HuoUnionAppFetcher.onResult(-1, "初始化失败");
            return;
        }

        // Level and VIP are turned into strings with String.valueOf. Gold and diamond are fixed at
        // "0", profession and reincarnation at "无", and extend is empty.
        RoleBody param = new RoleBody();
        param.setServerId(data.getServerId());
        param.setServerName(data.getServerName());
        param.setRoleId(data.getRoleId());
        param.setRoleName(data.getRoleName());
        param.setRoleLevel(String.valueOf(data.getRoleLevel()));
        param.setRoleVipLevel(String.valueOf(data.getRoleVip()));
        param.setRoleGold("0");
        param.setRoleDiamond("0");
        param.setRoleProfession("无");
        param.setReincarnationLevel("无");
        // Combat falls back to "0" when the value is null or empty.
        param.setCombat(!TextUtils.isEmpty(data.getCombatNum()) ? data.getCombatNum() : "0");
        param.setExtend("");
        LogUtils.d("sdk_ixtalor submitRoleEvent param\n", param.toString());

        // If setUserPlayerCharacters throws, the exception is only logged and
        // onSubmitRoleEventResult is not called. Otherwise the callbacks report 1 or -1.
        try {
            XTSDKApi.with().setUserPlayerCharacters(param, new OnUserPlayerCharactersCallbacks() {
                @Override
                public void onSuccess() {
                    HuoUnionUserFetcher.onSubmitRoleEventResult(1, "提交成功");
                }

                @Override
                public void onFailure(String errorMessage) {
                    HuoUnionUserFetcher.onSubmitRoleEventResult(-1, "提交失败");
                }
            });
        }catch (Exception e){
            LogUtils.d("sdk_ixtalor submitRoleEvent Exception errorMsg:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 切换账户
     */
    public void switchAccount() {
        LogUtils.d("sdk_ixtalor on switchAccount");

        // Uses the same Activity and network guards as sdkLogin. isSwitchAccount is true here when
        // the call comes through UserImpl.switchLogin.
        if (null == HuoUnionSDK.getInstance().getContext()) {
            HuoUnionAppFetcher.onResult(-1, "初始化失败");
            return;
        }

        if (!PhoneUtil.isNetworkAvailable()) {
            HuoUnionUserFetcher.accountResult(-1, "网络不给力",isSwitchAccount);
            return;
        }

        // This only logs out of the channel. The platform hears of it only if the channel calls
        // the logout listener set in sdkInit, which reports through onLogoutFinished.
        XTSDKApi.with().logout();


    }
}
