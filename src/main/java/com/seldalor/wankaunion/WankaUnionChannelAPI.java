/*
 * Adapts a channel SDK to the host framework's single-SDK API. Calls from the game (init, login,
 * buy, logout, exit, role reporting, lifecycle) first run the base class method, then go to the
 * HuoUnionHelper or HuoUnionPay singletons. Results come back through one callback object,
 * registered only in init, which turns each SDK outcome into the base class's numeric result
 * callbacks. So the SDK reports login, pay, logout and exit results to this class only after init
 * has passed it that callback.
 */
package com.seldalor.wankaunion;

import android.app.Activity;
import android.content.Intent;

import com.evdelix.union.dl_base.channelapi.SingleSDKChannelAPI;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.zenrotor.huounion.sdk.HuoUnionHelper;
import com.zenrotor.huounion.sdk.domain.pojo.UserToken;
import com.zenrotor.huounion.sdk.pay.HuoUnionPay;
import com.zenrotor.huounion.sdk.pay.Order;
import com.zenrotor.huounion.sdk.plugin.IHuoUnionSDKCallback;
import com.zenrotor.huounion.sdk.user.HuoUnionUserInfo;

import org.json.JSONObject;

public class WankaUnionChannelAPI extends SingleSDKChannelAPI.SingleSdkImpl {

    /**
     * One shared listener instance. Each handler logs the SDK result and maps it to a base-class
     * callback code; the SDK's own detail is mostly kept only in the log.
     */
    private IHuoUnionSDKCallback huoUnionSDKCallback = new IHuoUnionSDKCallback() {
        @Override
        public void onInitResult(int code, String msg) {
            LogUtil.d("onInitResult------status=" + code + " msg=" + msg);
            // Only code 1 counts as success (reported as 0); every other init code is reported as
            // 4.
            if (code == 1) {
                onInitCb(0,null);
            } else {
                onInitCb(4,null);
            }

        }

        @Override
        public void onLoginSuccess(UserToken userToken) {
            LogUtil.d("login_success cp_mem_id=" + userToken.cp_mem_id);
            // cp_mem_id fills the first two arguments of buildLoginUserInfo, and the user token
            // fills the third.
            onLoginCb(0,
                    buildLoginUserInfo(userToken.cp_mem_id, userToken.cp_mem_id, userToken.cp_user_token));
        }

        @Override
        public void onLoginFail(int code, String msg) {
            LogUtil.d("onLoginFail code="+code+" msg="+msg);
            // The SDK's code and message are only logged; the base class always gets 4 with no
            // data.
            onLoginCb(4,null);
        }

        @Override
        public void onLogoutFinished(int code) {
            LogUtil.d("onLoginFail code="+code);
            // Whatever code the SDK passes, logout is reported as 0.
            onLogoutCb(0,null);
        }

        @Override
        public void onPaySuccess() {
            LogUtil.d("支付成功");
            onPayCb(0,null);
        }

        @Override
        public void onPayFail(int code, String msg) {
            LogUtil.d("支付失败====" +code+" msg="+msg);
            // Every pay failure is reported as 11, whatever code the SDK gives.
            onPayCb(11,null);
        }

        @Override
        public void submitRoleEventResult(int code, String msg) {
            LogUtil.d("submitRoleEventResult====" +code+" msg="+msg);
        }

        @Override
        public void onExitGameResult(int code) {

            LogUtil.d("onExitGameResult=" + code);
			/*
				  -1 关闭游戏窗口
			   0 取消
			   1 退出游戏
			*/

            if (code == 0) {
                onExitCb(25,
                        buildExitJSON("取消", 33));
            } else if (code == 1) {
                onExitCb(25,
                        buildExitJSON("退出游戏",32));
            } else if (code == -1) {
                onExitCb(26,null);
            }
        }
    };

    @Override
    public void init(Activity activity, boolean debug, IDispatcherCb dispatcherCb) {
        super.init(activity, debug, dispatcherCb);
        // The SDK receives the shared callback, so its later results reach the handlers above;
        // orientation comes from config.landscape.
        HuoUnionHelper.getInstance().init(activity, huoUnionSDKCallback, config.landscape);
    }

    @Override
    public void login(Activity activity, IDispatcherCb dispatcherCb, IAccountActionListener iAccountActionListener) {
        super.login(activity, dispatcherCb, iAccountActionListener);
       // The outcome arrives asynchronously through onLoginSuccess or onLoginFail.
       HuoUnionHelper.getInstance().login();
    }

    @Override
    public void buy(Activity activity, String orderSn, String roleId, String roleName, String roleLevel, String serverId, String serverName, String payItem, String payItemId, String productDesc, int productCount, int moneyAmount, String callbackUrl, String channelOrder, String extraData, IDispatcherCb dispatcherCb) {
        super.buy(activity, orderSn, roleId, roleName, roleLevel, serverId, serverName, payItem, payItemId, productDesc, productCount, moneyAmount, callbackUrl, channelOrder, extraData, dispatcherCb);
        // Role, server, callbackUrl and channelOrder are used only by super.buy and are not put
        // into the SDK order.
        Order order = new Order();
        order.setCpOrderId(orderSn);
        order.setCurrency("CNY");
        order.setProductDesc(productDesc);
        order.setProductName(payItem);
        // The amount is divided by 100 into a float price, for example 648 becomes 6.48.
        order.setProductPrice(moneyAmount/100.0f);
        order.setProductCnt(productCount);
        order.setProductId(payItemId);
        order.setExt(extraData);
        order.setIsStandard(1);
        LogUtil.d("wanka_buy="+order);
        // The result comes back through onPaySuccess or onPayFail.
        HuoUnionPay.getInstance().pay(order);
    }

    @Override
    public void exit(Activity activity, IDispatcherCb dispatcherCb) {
        super.exit(activity, dispatcherCb);
        // The user's choice returns through onExitGameResult.
        HuoUnionHelper.getInstance().exitGame();
    }

    @Override
    public void uploadUserData(Activity activity, JSONObject roleInfo) {
        super.uploadUserData(activity, roleInfo);
        int action = roleInfo.optInt("action");
        // Only actions 1 to 3 are forwarded. A missing or non-numeric action reads as 0 and is
        // ignored, and roleInfo must not be null.
        if (action == 1
                || action == 2
                || action == 3) {
            HuoUnionUserInfo userInfo = new HuoUnionUserInfo();
            // The event is sent as a decimal string, for example action 2 becomes "2".
            userInfo.setEvent(String.valueOf(action));
            userInfo.setRoleId(roleInfo.optString("roleID"));
            userInfo.setRoleName(roleInfo.optString("roleName"));
            // A missing or non-numeric roleLevel or vipLevel is sent as 0.
            userInfo.setRoleLevel(roleInfo.optInt("roleLevel"));
            userInfo.setServerId(roleInfo.optString("serverID"));
            userInfo.setServerName(roleInfo.optString("serverName"));
            userInfo.setRoleVip(roleInfo.optInt("vipLevel"));
            HuoUnionHelper.getInstance().submitRoleEvent(userInfo);
        }
    }

    /**
     * This hook and the next four only call the base class; the SDK is not told.
     */
    @Override
    public void onResume(Activity activity, IDispatcherCb dispatcherCb) {
        super.onResume(activity, dispatcherCb);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
    }


    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        // Restart and new-intent events also reach the SDK, after the base class has run.
        HuoUnionHelper.getInstance().onRestart();
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        super.onNewIntent(activity, intent);
        HuoUnionHelper.getInstance().onNewIntent(intent);
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Unlike the other hooks, the SDK sees the activity result before the base class does.
        HuoUnionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        HuoUnionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void logout(Activity activity, IDispatcherCb dispatcherCb) {
        super.logout(activity, dispatcherCb);
        // Completion is reported through onLogoutFinished.
        HuoUnionHelper.getInstance().logout();
    }
}
