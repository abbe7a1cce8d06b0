/*
 * Bridge object exposed to page script under INTERFACE_NAME. The game calls its methods with a
 * JSON string holding a "method" callback name and a "params" payload. Each call forwards the
 * payload to ChannelInterface, and the SDK result goes back by loading "javascript:method(result)"
 * through the IWebView. Bridge methods run off the UI thread, so most SDK calls are posted to the
 * UI thread first. Results come from makeCallbackParams, where ret 1 means success and 0 failure.
 */
package com.evdelix.h5microdalanshell.webview.impl;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.evdelix.h5microdalanshell.H5GameActivity;
import com.evdelix.h5microdalanshell.utils.DeviceUtil;
import com.evdelix.h5microdalanshell.utils.ThreadUtil;
import com.evdelix.h5microdalanshell.webview.IWebView;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class H5GameJsInterface {
    /**
     * Name of the script global that both WebView wrappers register this object under; the game's
     * calls depend on it.
     */
    public static final String INTERFACE_NAME = "UnionSdk";
    private IWebView mWebView;
    private Activity mActivity;

    public static final String LOGOUT_ACTION = "logout_action";

    public H5GameJsInterface(IWebView iWebView, Activity activity) {
        this.mWebView = iWebView;
        this.mActivity = activity;
    }

    /**
     * True only for game IDs "170" and "169". For those games, buy sends no script callback on
     * failure, so the page receives no result.
     */
    private boolean canNotCallbackPayFail() {
        if (TextUtils.equals(ChannelInterface.getGameId(), "170") || TextUtils.equals(ChannelInterface.getGameId(), "169")) {
            return true;
        }
        return false;
    }

    /**
     * 获取callback
     */
    private String getCallback(String params) {
        // Reads the "method" key, the name of the script function to call back. Returns null when
        // params is not JSON or lacks that key.
        try {
            JSONObject jsonObject = new JSONObject(params);
            return jsonObject.getString("method");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取jsonparams
     */
    private String getJsonParams(String params) {
        LogUtil.d("getParams " + params);
        try {
            // Returns the text of the "params" key, which callers parse again as JSON; for
            // example, a call whose params holds an order object yields that order's JSON text.
            // Returns null on bad input.
            JSONObject jsonObject = new JSONObject(params);
            return jsonObject.getString("params");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String makeCallbackParams(int ret, JSONObject content) {
        return makeCallbackParams(ret, content, null);
    }

    /**
     * With no msg, ret 1 gives "success" and ret 0 gives "fail". So (1, null) becomes
     * {"ret":1,"msg":"success","content":"{}"}, where a null content is stored as the string "{}",
     * not as an object.
     */
    private String makeCallbackParams(int ret, JSONObject content, String msg) {
        JSONObject callbackParams = new JSONObject();
        try {
            callbackParams.put("ret", ret);
            if (TextUtils.isEmpty(msg)) {
                callbackParams.put("msg", ret != 0 ? "success" : "fail");
            } else {
                callbackParams.put("msg", msg);
            }
            callbackParams.put("content", content == null ? "{}" : content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("callbackParams = " + callbackParams);
        return callbackParams.toString();
    }

    /**
     * The result reaches the page as a javascript: URL. requestUrl does not record it as the root
     * URL because it lacks the http prefix.
     */
    private void onCallback(String callback, String params) {
        LogUtil.d("js callback method = " + callback + ", params = " + params);
        mWebView.requestUrl("javascript:" + callback + "(" + params + ")");
    }

    @JavascriptInterface
    public void buy(final String params) {
        LogUtil.d("h5 buy Params = " + params);
        try {
            // Through the opt getters, missing numeric keys read as 0 and missing strings as
            // empty, so a partial order still reaches the SDK.
            JSONObject jsonObject = new JSONObject(getJsonParams(params));
            final String orderId = jsonObject.optString("order_id");
            final String roleID = jsonObject.optString("role_uid");
            final String roleName = jsonObject.optString("role_name");
            final String roleLevel = jsonObject.optString("role_level");
            final String serverId = jsonObject.optString("server_id");
            final String serverName = jsonObject.optString("server_name");
            final String productName = jsonObject.optString("product_name");
            final String productID = jsonObject.optString("product_id");
            final String payInfo = jsonObject.optString("pay_info");
            final int productCount = jsonObject.optInt("product_count");
            final int realPayMoney = jsonObject.optInt("real_pay_money");
            final String notifyUrl = jsonObject.optString("notify_url");
            final String extraData = jsonObject.optString("extra_data");
            // 交易量限制
            final String productCountLimit = jsonObject.optString("product_count_limit");
            // The purchase limit goes to the SDK inside a separate client-extra JSON string rather
            // than as its own argument.
            final JSONObject clientExtra = new JSONObject();
            clientExtra.put("product_count_limit", productCountLimit);
            // Bridge calls arrive on a background thread, so the SDK purchase is started on the UI
            // thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChannelInterface.buy(mActivity, orderId, roleID, roleName, roleLevel, serverId, serverName, productName, productID, payInfo,
                            productCount, realPayMoney, notifyUrl, clientExtra.toString(), extraData, new IDispatcherCb() {
                                @Override
                                public void onFinished(int retcode, JSONObject retObj) {
                                    // SDK retcode 0 is success and maps to ret 1 for script; every
                                    // other code maps to ret 0.
                                    if (retcode == 0) {
                                        LogUtil.d("h5 buy 成功");
                                        // 购买成功
                                        onCallback(getCallback(params), makeCallbackParams(1, null));
                                    } else {
                                        LogUtil.d("h5 buy 失败");
                                        // 部分游戏支付失败时不回调
                                        if (canNotCallbackPayFail()) {
                                            return;
                                        }
                                        // 购买失败
                                        onCallback(getCallback(params), makeCallbackParams(0, null));
                                    }
                                }
                            });
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //聊天检查
    @JavascriptInterface
    public void chatCheck(String params) {
        try {
            LogUtil.d("chatCheck");
            JSONObject paramsJsonObject = new JSONObject(getJsonParams(params));
            String chatContent = paramsJsonObject.optString("chatContent");
            // Unlike buy, the check starts directly on the bridge thread. On failure the SDK's
            // "msg" text is passed on, or an empty string when retObj is null, and an empty msg
            // falls back to "fail".
            ChannelInterface.chatCheck(chatContent, new IDispatcherCb() {
                @Override
                public void onFinished(int retcode, JSONObject retObj) {
                    if (retcode == 0) {
                        // 检查成功
                        onCallback(getCallback(params), makeCallbackParams(1, null));
                    } else {
                        // 检查失败
                        String msg = "";
                        if (retObj != null) {
                            msg = retObj.optString("msg");
                        }
                        onCallback(getCallback(params), makeCallbackParams(0, null, msg));
                    }
                }
            });

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 播放激励视频广告
     */
    @JavascriptInterface
    public void showRewordVideoAd(final String params) {
        // The ad is shown from the UI thread. Retcode 0 maps to ret 1 and anything else to ret 0,
        // and failures are always reported.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChannelInterface.showRewordAd(new IDispatcherCb() {
                    @Override
                    public void onFinished(int retcode, JSONObject retObj) {
                        if (retcode == 0) {
                            onCallback(getCallback(params), makeCallbackParams(1, null));
                        } else {
                            onCallback(getCallback(params), makeCallbackParams(0, null));
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取设备信息
     */
    @JavascriptInterface
    public String getDeviceInfo() {
        LogUtil.d("h5 getDeviceInfo");
        // Returns synchronously, so script gets the device info string as the call's return value
        // with no callback.
        return DeviceUtil.getDeviceInfo(mWebView.getContext());
    }

    /**
     * 注销，成功后通知游戏回到登录页
     */
    @JavascriptInterface
    public void logout(final String params) {
        ChannelInterface.logout(mActivity, new IDispatcherCb() {
            @Override
            public void onFinished(int retcode, JSONObject retObj) {
                // Here only retcode 22 counts as success, unlike the other SDK calls, where 0
                // does.
                if (22 == retcode) {
                    LogUtil.d("h5 logout 成功");
                    // 通知回调
                    onCallback(getCallback(params), makeCallbackParams(1, null));
                    // The broadcast follows the script callback, so the page is told before local
                    // LOGOUT_ACTION listeners react.
                    Intent intent = new Intent();
                    intent.setAction(LOGOUT_ACTION);
                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                } else {
                    LogUtil.d("h5 logout 失败");
                    // 失败
                    onCallback(getCallback(params), makeCallbackParams(0, null));
                }
            }
        });
    }

    /**
     * 将H5返回登录凭证给sdk
     */
    @JavascriptInterface
    public void onLoginRsp(String params) {
        LogUtil.d("h5 onLoginRsp = " + params);
        final String loginInfoStr = getJsonParams(params);
        // Missing or invalid params end the call silently; this method never sends a script
        // callback.
        if (loginInfoStr == null) {
            return;
        }
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Wraps the page's login data as {"code":0,"loginInfo":{...}} before handing
                    // the string to the SDK.
                    JSONObject loginInfo = new JSONObject(loginInfoStr);
                    JSONObject loginInfoRsp = new JSONObject();
                    loginInfoRsp.put("code", 0);
                    loginInfoRsp.put("loginInfo", loginInfo);
                    ChannelInterface.onLoginRsp(loginInfoRsp.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 重新进入游戏
     */
    @JavascriptInterface
    public void onReloadGame() {
        LogUtil.d("h5 onReloadGame");
        // The WebView must be hosted by an H5GameActivity; reLogin runs on that activity's UI
        // thread.
        final H5GameActivity gameActivity = (H5GameActivity) mWebView.getContext();
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameActivity.reLogin();
            }
        });
    }


    /**
     * 上传给sdk的数据（购买数据）
     */
    @JavascriptInterface
    public void uploadBuyData(String params) {
        LogUtil.d("h5 uploadPayData Params = " + params);
        try {
            JSONObject jsonObject = new JSONObject(getJsonParams(params));
            final HashMap<String, Object> paramMap = new HashMap<>();
            // Purchase data always goes out with action 4 through the same SDK upload as role
            // data, which uses 1 to 3. optInt gives 0 for any missing count.
            paramMap.put("action", 4);
            paramMap.put("CONSUME_COIN", jsonObject.optInt("consume_coin"));
            paramMap.put("CONSUME_BIND_COIN", jsonObject.optInt("consume_bind_coin"));
            paramMap.put("REMAIN_COIN", jsonObject.optInt("remain_coin"));
            paramMap.put("REMAIN_BIND_COIN", jsonObject.optInt("remain_bind_coin"));
            paramMap.put("ITEM_COUNT", jsonObject.optInt("item_count"));
            paramMap.put("ITEM_NAME", jsonObject.optString("item_name"));
            paramMap.put("ITEM_DESC", jsonObject.optString("item_desc"));
            LogUtil.d("uploadBuyData = " + paramMap);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChannelInterface.uploadUserData(mActivity, paramMap);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传给sdk的数据（角色数据）
     */
    @JavascriptInterface
    public void uploadUserData(String params) {
        LogUtil.d("h5 uploadUserData Params = " + params);
        try {
            JSONObject jsonObject = new JSONObject(getJsonParams(params));
            final HashMap<String, Object> paramMap = new HashMap<>();
            int action = jsonObject.optInt("action");
            // Only action values 1, 2 and 3 are copied. Any other value, including a missing one
            // read as 0, leaves "action" out of the map.
            switch (action) {
                case 1:
                    paramMap.put("action", 1);
                    break;
                case 2:
                    paramMap.put("action", 2);
                    break;
                case 3:
                    paramMap.put("action", 3);
                    break;
            }
            // Keys are renamed from the page's snake_case to the map names the SDK call receives,
            // while the two time fields keep their original names.
            paramMap.put("serverID", jsonObject.optString("server_id"));
            paramMap.put("serverName", jsonObject.optString("server_name"));
            paramMap.put("roleID", jsonObject.optString("role_id"));
            paramMap.put("roleName", jsonObject.optString("role_name"));
            paramMap.put("roleLevel", jsonObject.optString("role_level"));
            paramMap.put("vipLevel", jsonObject.optString("vip_level"));
            paramMap.put("balance", jsonObject.optString("balance"));
            paramMap.put("role_create_time", jsonObject.optString("role_create_time"));
            paramMap.put("role_update_time", jsonObject.optString("role_update_time"));
            paramMap.put("zoneId", jsonObject.optString("zone_id"));
            paramMap.put("zoneName", jsonObject.optString("zone_name"));
            LogUtil.d("uploadUserData = " + paramMap);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChannelInterface.uploadUserData(mActivity, paramMap);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
