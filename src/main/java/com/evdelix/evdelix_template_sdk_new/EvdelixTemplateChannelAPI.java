/*
 * Bridges the host SDK's channel interface to the DlhmUnionSdk singleton. init registers one
 * UnionSdkCallback whose methods send each asynchronous result to the IDispatcherCb stored by the
 * matching request method (login, logout, buy, realName, openMiniGame). A request therefore needs
 * init to have run first, and each new request overwrites its callback field. onLoginRsp parses
 * the server login reply, keeps the token for later payments and hands it to the SDK. The
 * lifecycle and activity-result methods forward each event both to the SDK and to the superclass.
 */
package com.evdelix.evdelix_template_sdk_new;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.evdelix.union.dl_base.channelapi.SingleSDKChannelAPI;
import com.evdelix.union.dl_base.channelapi.bean.DLUserInfo;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.utils.JsonMaker;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.evdelix.union.dl_common.utils.PreferenceUtil;
import com.seldalor.sdk.DlhmUnionSdk;
import com.seldalor.sdk.api.UnionLoginResponse;
import com.seldalor.sdk.api.UnionPayInfo;
import com.seldalor.sdk.api.UnionSdkCallback;
import com.seldalor.sdk.api.UnionUserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EvdelixTemplateChannelAPI extends SingleSDKChannelAPI.SingleSDK {
    /**
     * Each callback field holds the callback of the latest request of its kind, and the init
     * callback reads it when the SDK reports back.
     */
    private IDispatcherCb loginCb;
    private IDispatcherCb logoutCb;
    private IDispatcherCb realNameCb;
    private IDispatcherCb miniGameCb;
    private IDispatcherCb payCb;
    /**
     * Set in init and used by onExitGame and by both openMiniGame overloads.
     */
    private Activity mActivity;
    /**
     * Null until onLoginRsp succeeds; buy sends whatever value it holds at that moment.
     */
    private String accessToken;
    private String union_user_id;
    /**
     * One instance is reused and refilled on every login reply.
     */
    private UnionUserInfo unionUserInfo = new UnionUserInfo();

    /**
     * Last age reported by the real-name flow; it is 0 until one arrives and is kept when a later
     * report lacks an age.
     */
    private int mAge;

    @Override
    public void handleExtraEvent(Activity activity, String eventType, String[] eventParams) {
        DlhmUnionSdk.getInstance().handleExtraEvent(activity, eventType, eventParams);
    }

    //调用init时，将互通注册的监听类传入
    @Override
    public void init(Activity activity, boolean debug, final IDispatcherCb initCallback) {
        mActivity = activity;
        LogUtil.d("UnionRebuild init");
        // The flag is written as false before the SDK's onCreate and init run.
        PreferenceUtil.putBoolean(activity, "permission_can_request", false);
        DlhmUnionSdk.getInstance().onCreate(activity);
        // Reports status 0 on success and 8 on failure; msg is only logged.
        DlhmUnionSdk.getInstance().init(new UnionSdkCallback() {
            @Override
            public void onInitResult(boolean isSuccess, String msg) {
                if (isSuccess) {
                    LogUtil.d("UnionRebuild init onSuccess");
                    initCallback.onFinished(0, null);
                } else {
                    LogUtil.d("UnionRebuild init onFailure : " + msg);
                    initCallback.onFinished(8, null);
                }

            }

            @Override
            public void onLoginResult(boolean isSuccess, String msg, UnionLoginResponse data) {
                if (isSuccess) {
                    LogUtil.i("UnionRebuild login success");
                    String authorizeCode = data.getAuthorizeCode();
                    LogUtil.i("UnionRebuild authorize_code received");
                    // The inherited dLUserInfo is replaced on each successful login: the authorize
                    // code becomes the session ID and the name is left empty before the login
                    // response is built with the channel ID.
                    dLUserInfo = new DLUserInfo();
                    dLUserInfo.uid = data.getUnionUserId();
                    dLUserInfo.name = "";
                    dLUserInfo.sessionID = authorizeCode;
                    JSONObject userInfo = JsonMaker.makeLoginResponse(dLUserInfo.uid, dLUserInfo.name,
                        dLUserInfo.sessionID, mChannelId, false, "");

                    loginCb.onFinished(0, userInfo);
                    LogUtil.d("userInfo = " + userInfo);
                } else {
                    LogUtil.d("UnionRebuild login onFailure : " + msg);
                    // Failure reports status 4 with no data.
                    loginCb.onFinished(4, null);
                }

            }

            @Override
            public void onPayResult(boolean isSuccess, String msg) {
                if (isSuccess) {
                    LogUtil.d("UnionRebuild buy onSuccess");
                    payCb.onFinished(0, null);
                } else {
                    LogUtil.d("UnionRebuild buy onFailure : " + msg);
                    // Payment failure reports status 11; the message is only logged.
                    payCb.onFinished(11, null);
                }

            }

            @Override
            public void onExitGame() {
                // Closes the activity and then ends the process, so control does not return to the
                // game after this.
                mActivity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }

            @Override
            public void onLogoutResult() {

                LogUtil.d("UnionRebuild setLogoutCallBack onSuccess");
                // A pending logoutCb means the logout was requested through this class, so it
                // receives status 22 once and is then cleared. A later logout started from the SDK
                // side then reaches accountActionListener instead.
                if (logoutCb != null) {
                    LogUtil.d("UnionRebuild logoutCb");
                    logoutCb.onFinished(22, null);
                    logoutCb = null;
                } else if (accountActionListener != null) {
                    LogUtil.d("UnionRebuild accountActionListener");
                    accountActionListener.onAccountLogout();
                }
            }

            @Override
            public void onOpenMiniGameResult(int code) {
                if (miniGameCb != null) {
                    // The SDK's code is passed through unchanged.
                    miniGameCb.onFinished(code, null);
                }
            }

            @Override
            public void onRealNameResult(boolean isSuccess, String ext) {
                // Example: ext {"age":17} sets mAge to 17, and realNameCb receives {"AGE":17} with
                // status 0, or with status 4 if isSuccess is false. An ext that cannot be parsed
                // leaves mAge as it was.
                try {
                    JSONObject json = new JSONObject(ext);
                    if (json.has("age")) {
                        mAge = json.optInt("age");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (realNameCb != null) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("AGE", mAge);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    realNameCb.onFinished(isSuccess ? 0 : 4, json);
                }
            }
        });
    }

    // 登陆，调用此功能时将登陆回调监听传入，在登陆回调中将数据返回SDK。
    @Override
    public void login(final Activity activity, final IDispatcherCb loginCallback, final IAccountActionListener accountActionListener) {
        // The callback is stored before the SDK call so that onLoginResult, which reads loginCb,
        // can reach it.
        super.login(activity, loginCallback, accountActionListener);
        this.loginCb = loginCallback;
        LogUtil.d("UnionRebuild  login");
        DlhmUnionSdk.getInstance().login();
    }

    //注销
    @Override
    public void logout(Activity activity, IDispatcherCb callback) {
        LogUtil.d("UnionRebuild logout");
        this.logoutCb = callback;
        DlhmUnionSdk.getInstance().logout();
    }

    //调用充值时，在支付回调中将充值结果反馈
    @Override
    public void buy(Activity activity, String serialID, String roleID, String roleName, String roleLevel, String serverID,
                    String serverName, String productName, String productID, String productDesc, int productAmount, int totalCharge,
                    String callbackUrl, String extraData, IDispatcherCb callback) {
        // Replaces any earlier pay callback.
        this.payCb = callback;
        UnionPayInfo info = new UnionPayInfo();
        info.setOut_trade_no(serialID);
        info.setTotal_charge(totalCharge);
        info.setAccess_token(accessToken);
        // callbackUrl is passed on as the async callback URL, and serialID serves as both trade number
        // and extend.
        info.setAsync_callback_url(callbackUrl);
        info.setProduct_id(productID);
        info.setProduct_name(productName);
        info.setProduct_amount(productAmount);
        info.setProduct_desc(productDesc);
        // Rate is integer math: productAmount 60 and totalCharge 6 give 1000, while 10 and 3 give
        // 333 after truncation.
        info.setRate(productAmount * 100 / totalCharge);
        info.setRole_id(roleID);
        info.setRole_name(roleName);
        info.setServer_id(serverID);
        info.setExtend(serialID);
        DlhmUnionSdk.getInstance().pay(info);

    }

    /**
     * UserInfoAPI
     */
    @Override
    public void uploadUserData(Activity activity, JSONObject roleInfo) {
        super.uploadUserData(activity, roleInfo);
        // Only action values 1, 2, 3 and 5 reach the SDK; every other value is handled by the
        // superclass alone, and a missing action reads as 0.
        int roleActionEvent = roleInfo.optInt("action");
        if (roleActionEvent == 2 || roleActionEvent == 3 || roleActionEvent == 1
            || roleActionEvent == 5) {
            DlhmUnionSdk.getInstance().uploadUserData(roleInfo);
        }

    }

    @Override
    public void realName(Activity activity, IDispatcherCb callback) {
        realNameCb = callback;
        LogUtil.d("EvdelixTemplateChannelAPI realName");
        DlhmUnionSdk.getInstance().openRealName();
    }


    @Override
    public int getUserAge() {
        return mAge;
    }

    @Override
    public boolean onLoginRsp(String message) {
        LogUtil.d("UnionRebuild loginRsp >>>>>>" + message);
        try {
            JSONObject json = new JSONObject(message);
            JSONObject nestedMessage = json.getJSONObject("loginInfo");
            accessToken = nestedMessage.getString("token");
            union_user_id = nestedMessage.getString("uid");
            LogUtil.d("token received");
            LogUtil.d("union_user_id = " + union_user_id);
            unionUserInfo.setAccess_token(accessToken);
            unionUserInfo.setUnion_user_id(union_user_id);
            DlhmUnionSdk.getInstance().onLoginResponse(unionUserInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return super.onLoginRsp(message);
    }

    @Override
    public void openUserCenter(Activity activity, IDispatcherCb cb) {


    }

    @Override
    public void exit(Activity activity, IDispatcherCb callback) {
        LogUtil.d("UnionRebuild exit");
        // Exit is delegated to the SDK, and the callback is not stored; the SDK's onExitGame is
        // the path that ends the process.
        DlhmUnionSdk.getInstance().exit();
    }

    @Override
    public void onStop(Activity activity) {
        LogUtil.d("UnionRebuild onStop");
        // Here the SDK is notified before the superclass, as in onDestroy, onResume, onPause and
        // onStart, whereas onRequestPermissionsResult and onRestart call the superclass first.
        DlhmUnionSdk.getInstance().onStop();
        super.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        LogUtil.d("UnionRebuild onActivityDestroy");
        DlhmUnionSdk.getInstance().onDestroy();
        super.onDestroy(activity);
    }

    @Override
    public void onResume(Activity activity, IDispatcherCb callback) {
        LogUtil.d("UnionRebuild onResume");
        DlhmUnionSdk.getInstance().onResume();
        super.onResume(activity, callback);
    }

    @Override
    public void onPause(Activity activity) {
        LogUtil.d("UnionRebuild onPause");
        DlhmUnionSdk.getInstance().onPause();
        super.onPause(activity);
    }

    @Override
    public void onStart(Activity activity) {

        LogUtil.d("UnionRebuild onStart");
        DlhmUnionSdk.getInstance().onStart();
        super.onStart(activity);
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.d("UnionRebuild onActivityResult");
        // The SDK gets only the request and result codes and the Intent, not the activity.
        DlhmUnionSdk.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        DlhmUnionSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        LogUtil.d("UnionRebuild onRestart");
        DlhmUnionSdk.getInstance().onRestart();
    }

    @Override
    public void openMiniGame(IDispatcherCb callback) {
        // Uses the activity stored by init and passes no parameters.
        this.miniGameCb = callback;
        handleExtraEvent(mActivity, "openMiniGame", null);
    }

    @Override
    public void openMiniGame(Map<String, Object> extParameters, IDispatcherCb callback) {
        // Without a map, level "-1" is sent. The level value is cast to String, so callers must
        // store it as one, and a map without the key sends a null element.
        if (extParameters == null) {
            extParameters = new HashMap<String, Object>();
            extParameters.put("level", "-1");
        }
        LogUtil.d("openMiniGame -> " + extParameters.toString());
        this.miniGameCb = callback;
        handleExtraEvent(mActivity, "openMiniGame", new String[]{(String) extParameters.get("level")});
    }

}
