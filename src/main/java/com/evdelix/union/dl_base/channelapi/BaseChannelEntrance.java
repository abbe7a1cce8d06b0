/*
 * Forwards game SDK calls to a channel implementation that loadChannelImp obtains by reflection
 * and stores in _channelAPI. It adds init gating, UI-thread dispatch and a server-side order step
 * for payments. init sets up the retry manager and device info and may ask for the phone-state
 * permission; then initChannel sends an activation request and runs the channel's init, and only
 * retCode 0 sets isInit, which gated methods check before forwarding. buy first creates an order
 * on PAY_ORDER_URL, then hands order_sn and callback_url to the channel pay API. Login responses
 * are rewritten by transformLoginRsp before the channel sees them.
 */
package com.evdelix.union.dl_base.channelapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.evdelix.net_retry.EvdelixRetryManager;
import com.evdelix.net_retry.EvdelixRetryModel;
import com.evdelix.net_retry.callback.IRetryBeforeListener;
import com.evdelix.union.dl_base.adapter.ActionListenerAdapter;
import com.evdelix.union.dl_base.channelapi.bean.DLUserInfo;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IChannelAPI;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.common.DeviceInfo;
import com.evdelix.union.dl_common.common.RequestManager;
import com.evdelix.union.dl_common.common.UnionSdkInfo;
import com.evdelix.union.dl_common.common.UnionUrl;
import com.evdelix.union.dl_common.exception.EvdelixRuntimeException;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.AgentPermissionSwitchUtil;
import com.evdelix.union.dl_common.utils.IPermissionCallback;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.evdelix.union.dl_common.utils.PermissionTools;
import com.evdelix.union.dl_common.utils.PreferenceUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delegates every call to the reflectively loaded _channelAPI. Methods that check isInit throw
 * EvdelixRuntimeException until channel init reports code 0.
 */
public class BaseChannelEntrance implements IChannelAPI {
  protected static final String TAG = "BaseChannelEntrance";
  public static final String CHANGE_UNION_USER_ID_ON_LOGIN_RESP = "CHANGE_UNION_USER_ID_ON_LOGIN_RESP";
  /**
   * Preference key read in init; it defaults to true, so with no stored entry the permission
   * request is allowed to run.
   */
  public static final String PERMISSION_CAN_REQUEST = "permission_can_request";
  /**
   * Set by init from its activity argument.
   */
  protected Activity mActivity;
  /**
   * Channel implementation, null until loadChannelImp succeeds and still null if the reflective
   * load fails. Many methods dereference it without a check, so loadChannelImp must run before
   * them.
   */
  protected ChannelAPI _channelAPI = null;
  /**
   * Becomes true only when the channel init callback reports retCode 0. Nothing in this class sets
   * it back to false.
   */
  protected boolean isInit = false;
  /**
   * Set to true after initChannel returns on each init path. Until then onResume and onPause drop
   * their calls.
   */
  private boolean isRequestPermission = false;

  /**
   * 综合渠道初始化
   *
   * @param activity
   * @param debug
   * @param cb
   */
  @Override
  public void init(final Activity activity, final boolean debug, final IDispatcherCb cb) {
    LogUtil.d("BaseChannelEntranceAgentSDK init test");
    this.mActivity = activity;
    // The before-listener only logs each retry model and changes nothing.
    EvdelixRetryManager.getInstance().init(activity, new IRetryBeforeListener() {
      @Override
      public void onBefore(EvdelixRetryModel model) {
        LogUtil.d("onBefore==>" + model.toString());
      }
    });
    // Device info is set up here before any request is made; onDestroy releases it.
    DeviceInfo.getInstance().init(activity);
    LogUtil.d(PERMISSION_CAN_REQUEST + ":" + PreferenceUtil.getBoolean(activity, PERMISSION_CAN_REQUEST, true));
    // 先请求读取手机状态权限，无论结果如何都继续初始化渠道
    if (PreferenceUtil.getBoolean(activity, PERMISSION_CAN_REQUEST, true) && AgentPermissionSwitchUtil.imeiPermissionSwitch(activity)) {
      // Both outcomes run the same initChannel, so a denied permission never blocks init. The flag
      // is set only after initChannel returns.
      PermissionTools.getInstance().requestReadPhonePermission(activity, new IPermissionCallback() {
        @Override
        public void onPermissionFail() {
          LogUtil.d("requestReadPhonePermission onPermissionFail");
          initChannel(activity, debug, cb);
          isRequestPermission = true;
        }

        @Override
        public void onPermissionSuccess() {
          LogUtil.d("requestReadPhonePermission onPermissionSuccess");
          initChannel(activity, debug, cb);
          isRequestPermission = true;
        }
      });
    } else {
      // Reached when the stored preference is false or the permission switch says no. Init then
      // goes ahead at once, without asking.
      initChannel(activity, debug, cb);
      isRequestPermission = true;
    }
  }

  /**
   * The activation request is asynchronous and toInit does not wait for it, so channel init
   * proceeds whether or not activation succeeds.
   */
  protected void initChannel(final Activity activity, final boolean debug, final IDispatcherCb cb) {
    //请求激活
    requestActive();
    //初始化
    toInit(activity, debug, cb);
  }

  @Override
  public String getChannelID() {
    return UnionSdkInfo.getInstance().getChannelId();
  }

  @Override
  public String getGameChannelId() {
    return UnionSdkInfo.getInstance().getGameChannelId();
  }

  @Override
  public void initCfg() {

  }

  @Override
  public void getOAID(Activity activity, final IDispatcherCb cb) {
    // Not gated by isInit; it needs only a loaded _channelAPI.
    _channelAPI.getUserAPI().getOAID(activity, cb);
  }

  @Override
  public void showRewordAd(IDispatcherCb cb) {
    _channelAPI.getUserAPI().showRewordAd(cb);
  }

  /**
   * Runs the channel init on the UI thread and posts cb back to the UI thread, so cb runs on the
   * main thread even if the channel reports from a worker thread. isInit is set before cb runs, so
   * a cb that gets 0 can call gated methods right away.
   */
  protected void toInit(final Activity activity, final boolean debug, final IDispatcherCb cb) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        _channelAPI.init(activity, debug, new IDispatcherCb() {
          @Override
          public void onFinished(final int retCode, final JSONObject data) {
            LogUtil.d("BaseChannelEntrance AgentSDK init retCode = " + retCode);
            if (retCode == 0) isInit = true;
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                LogUtil.d("BaseChannelEntrance init onFinished");
                cb.onFinished(retCode, data);
              }
            });
          }
        });
      }
    });
  }

  /**
   * 综合渠道登录
   *
   * @param activity
   * @param cb
   */
  @Override
  public void login(Activity activity, IDispatcherCb cb, IAccountActionListener actionListener) {
    // Reports game action 13 with an empty payload before the channel login starts.
    DataReportManager.reportGameActionData(13, "");
    realLogin(activity, cb, actionListener);
  }

  /**
   * 综合渠道切换账号
   *
   * @param activity
   * @param callback
   * @return
   */
  @Override
  @Deprecated
  public boolean switchAccount(final Activity activity, final IDispatcherCb callback) {
    // The isInit check runs inside the Runnable on the UI thread, not in the caller's frame, and
    // the caller gets true in every case.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (!isInit) {
          throw new EvdelixRuntimeException("invoke switchAccount, sdk not init");
        }
        _channelAPI.getUserAPI().switchAccount(activity, callback);
      }
    });
    return true;
  }

  /**
   * 实名认证
   *
   * @param activity
   * @deprecated 过时方法，不推荐调用
   */
  @Override
  @Deprecated
  public void realName(final Activity activity) {
    // Not gated by isInit, unlike switchAccount.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        _channelAPI.getUserAPI().realName(activity);
      }
    });
  }

  @Override
  public void realName(final Activity activity, final IDispatcherCb dispatcherCb) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        _channelAPI.getUserAPI().realName(activity, dispatcherCb);
      }
    });
  }

  /**
   * 综合渠道退出登录
   *
   * @param activity
   * @param cb
   */

  @Override
  public void logout(final Activity activity, final IDispatcherCb cb) {
    // Unlike switchAccount, the check runs on the calling thread before anything is posted, so the
    // caller itself receives the exception.
    if (!isInit) {
      throw new EvdelixRuntimeException("invoke logout, sdk not init");
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        _channelAPI.getUserAPI().logout(activity, new IDispatcherCb() {
          @Override
          public void onFinished(int retCode, JSONObject data) {
            // 22：登出成功
            if (retCode == 22) {
              // Clears the cached login flag only when the channel holds user info. Any other
              // retCode skips this step.
              if (_channelAPI.getUserAPI().getUserInfo() != null) {
                _channelAPI.getUserAPI().getUserInfo().setIsLogined(false);
              }
            }
            // cb receives every retCode, not only 22, along with the channel's data unchanged.
            cb.onFinished(retCode, data);
          }
        });
      }
    });
  }

  /**
   * 综合渠道退出游戏
   *
   * @param activity
   * @param cb
   */
  @Override
  public void exit(final Activity activity, final IDispatcherCb cb) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // With _channelAPI null nothing runs, and cb is never called.
        if (_channelAPI != null) {
          _channelAPI.exit(activity, cb);
        }
      }
    });
  }

  /**
   * 综合渠道提交用户信息
   *
   * @param activity
   * @param data
   */
  @Override
  public void uploadUserData(Activity activity, JSONObject data) {
  }

  @Override
  public void uploadUserData(final Activity activity, final HashMap<String, Object> data) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The map is turned into JSON only to read "action"; a missing action reads as 0.
        int action = new JSONObject(data).optInt("action");
        // Before init, actions below 6 throw. For example, action 3 throws, while actions 6 and 7
        // are forwarded even when isInit is false.
        if (!isInit && action < 6) {
          throw new EvdelixRuntimeException("invoke uploadUserData, sdk not init");
        }
        _channelAPI.getUserAPI().uploadUserData(activity, new JSONObject(data));
      }
    });
  }

  /**
   * 综合渠道充值
   *
   * @param activity
   * @param accountOrder
   * @param cb
   */
  @Override
  public void buy(final Activity activity, final String accountOrder, final String roleId, final String roleName, final String roleLevel,
                  final String serverId, final String serverName, final String payItem, final String payItemId, final String productDesc, final int productCount,
                  final int moneyAmount, final String callbackUrl, final String extraData, final IDispatcherCb cb) {
    // Passes an empty channelOrder. The callbackUrl argument becomes the serverUrl parameter of
    // the full overload.
    buy(activity, accountOrder, roleId, roleName, roleLevel, serverId, serverName, payItem, payItemId, productDesc, productCount, moneyAmount, callbackUrl, "", extraData, cb);
  }

  // 带渠道订单号参数的充值
  public void buy(final Activity activity, final String accountOrder, final String roleId, final String roleName, final String roleLevel,
                  final String serverId, final String serverName, final String payItem, final String payItemId, final String productDesc, final int productCount,
                  final int moneyAmount, final String serverUrl, final String channelOrder, final String extraData, final IDispatcherCb cb) {
    if (!isInit) {
      throw new EvdelixRuntimeException("invoke buy, sdk not init");
    }

    // The indeterminate, non-cancelable dialog stays up until the order request calls back; onFail
    // and onSuccess each dismiss it first.
    final ProgressDialog progressDialog = ProgressDialog.show(activity, null, "生成订单中……", true, false);

    if (activity == null || _channelAPI == null) {
      LogUtil.d("activity or _channelAPI is null");
    }
    // Request body for the server-side order: user_id comes from the channel's getUid, and the
    // game's own order number is sent as trade_sn.
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("user_id", getUid());
    params.put("game_role_id", roleId);
    params.put("game_role_name", roleName);
    params.put("server_id", serverId);
    params.put("server_name", serverName);
    params.put("goods_id", payItemId);
    params.put("goods_name", payItem);

    params.put("trade_sn", accountOrder);
    params.put("amount", moneyAmount);
    params.put("callback_url", serverUrl);
    params.put("game_role_level", roleLevel);
    // extra_data is left out entirely rather than sent empty.
    if (!TextUtils.isEmpty(extraData)) {
      params.put("extra_data", extraData);
    }
    // Zone fields come from the channel's current role JSON. optString turns missing keys into
    // empty strings.
    if (_channelAPI.getUserAPI().getCurRoleInfo() != null) {
      params.put("zone_id", _channelAPI.getUserAPI().getCurRoleInfo().optString("zoneId"));
      params.put("zone_name", _channelAPI.getUserAPI().getCurRoleInfo().optString("zoneName"));
    }
    // The channel pay flow starts only from onSuccess, after the server has issued an order.
    RequestManager.request(UnionUrl.PAY_ORDER_URL, params, new HttpCallback<JSONObject>() {
      @Override
      public void onFail(int code, String error) {
        LogUtil.e("下单结果：" + error);
        progressDialog.dismiss();
        try {
          JSONObject jsonObject = new JSONObject();
          jsonObject.put("msg: ", error + ",code :" + code);
          // retCode 11 marks every failure this method reports itself: request failure, missing
          // order fields, null response, or a JSON error.
          cb.onFinished(11, jsonObject);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onSuccess(JSONObject response) {
        progressDialog.dismiss();
        JSONObject errorObj = new JSONObject();
        try {
          LogUtil.d("请求独代下单结果：" + response.toString());
          if (response != null) {
            final String orderSn = response.optString("order_sn");
            final String serverCallbackUrl = response.optString("callback_url");
            // Both fields must be non-empty. If either is empty, cb gets 11 and the channel pay
            // API is never called.
            if (TextUtils.isEmpty(orderSn) || TextUtils.isEmpty(serverCallbackUrl)) {
              errorObj.put("msg", "order_sn 或者 callback_url 为空");
              cb.onFinished(11, errorObj);
              return;
            }
            //独代下单成功 调用渠道下单
            _channelAPI.getPayAPI().buy(activity, orderSn, roleId, roleName, roleLevel,
                    serverId, serverName, payItem, payItemId, productDesc, productCount, moneyAmount,
                    serverCallbackUrl, channelOrder, extraData, new IDispatcherCb() {
                      @Override
                      public void onFinished(int retCode, JSONObject data) {
                        // The channel's result code passes through unchanged, but its data is
                        // replaced by null.
                        cb.onFinished(retCode, null);
                      }
                    });
          } else {
            errorObj.put("msg", "支付失败");
            cb.onFinished(11, errorObj);
          }

        } catch (JSONException e) {
          // Reached if errorObj.put throws. cb then gets 11 with whatever errorObj holds, possibly
          // nothing.
          cb.onFinished(11, errorObj);
        }
      }
    });
  }


  /**
   * 综合渠道聊天内容检测
   *
   * @param jsonStr
   * @param cb
   */
  @Override
  public void chatCheck(String jsonStr, IDispatcherCb cb) {
    // Forwards on the calling thread without an init check.
    _channelAPI.getUserAPI().chatCheck(jsonStr, cb);
  }

  @Override
  @Deprecated
  public void openMiniGame(IDispatcherCb iDispatcherCb) {
    _channelAPI.getUserAPI().openMiniGame(iDispatcherCb);
  }

  @Override
  public void openMiniGame(Map<String, Object> params, IDispatcherCb iDispatcherCb) {
    _channelAPI.getUserAPI().openMiniGame(params, iDispatcherCb);
  }

  /**
   * 综合渠道Activity事件回调
   *
   * @param activity
   * @param outState
   */
  @Override
  public void onSaveInstanceState(final Activity activity, final Bundle outState) {
    // runOnUiThread runs the Runnable at once when called on the main thread; otherwise it posts
    // it. Lifecycle calls from the main thread therefore reach the channel synchronously.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        _channelAPI.getUserAPI().onSaveInstanceState(activity, outState);
      }
    });
  }

  @Override
  public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        _channelAPI.onActivityResult(activity, requestCode, resultCode, data);
      }
    });
  }

  @Override
  public String getToken() {
    // Throws until channel init has reported 0.
    if (!isInit) {
      throw new EvdelixRuntimeException("invoke getToken, sdk not init");
    }
    return _channelAPI.getUserAPI().getToken();
  }

  @Override
  public void onCreate(final Activity activity) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (_channelAPI != null) {
          _channelAPI.getUserAPI().onCreate(activity);
        }
      }
    });
  }

  @Override
  public void onStart(final Activity activity) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        _channelAPI.getUserAPI().onStart(activity);
      }
    });
  }

  @Override
  public void onResume(final Activity activity) {
    // Until initChannel has been started, resume calls are dropped, not queued. The channel's
    // onResume result is ignored.
    if (!isRequestPermission) return;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (_channelAPI != null) {
          _channelAPI.getUserAPI().onResume(activity, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject data) {

            }
          });
        }
      }
    });
  }

  @Override
  public void onResume(Activity activity, IDispatcherCb cb) {
    // cb is not used; this behaves exactly like onResume(activity).
    onResume(activity);
  }

  @Override
  public void onApplicationEvent(int corePoint, Object... params) {
    // Forwarded on the calling thread, with no UI-thread dispatch.
    _channelAPI.onApplicationEvent(corePoint, params);
  }

  @Override
  public void onPause(final Activity activity) {
    // Same drop rule as onResume: calls made before initChannel are discarded.
    if (!isRequestPermission) return;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (_channelAPI != null) {
          _channelAPI.getUserAPI().onPause(activity);
        }
      }
    });
  }

  @Override
  public void onStop(final Activity activity) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (_channelAPI != null) {
          _channelAPI.getUserAPI().onStop(activity);
        }
      }
    });
  }

  @Override
  public void onConfigurationChanged(final Activity activity, final Configuration newConfig) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        _channelAPI.getUserAPI().onConfigurationChanged(activity, newConfig);
      }
    });
  }

  @Override
  public void onNewIntent(final Activity activity, final Intent intent) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        _channelAPI.getUserAPI().onNewIntent(activity, intent);
      }
    });
  }

  @Override
  public void onRestart(final Activity activity) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (_channelAPI != null) {
          _channelAPI.getUserAPI().onRestart(activity);
        }
      }
    });
  }

  @Override
  public void onDestroy(final Activity activity) {
    // Device info is released on the calling thread, before the channel's onDestroy, which may run
    // later if it had to be posted.
    DeviceInfo.getInstance().onDestroy(activity);
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (_channelAPI != null) {
          _channelAPI.getUserAPI().onDestroy(activity);
        }
      }
    });
  }

  /**
   * 用户取得渠道服务器返回的loginRsp 请求独代服务器的登录校验
   *
   * @param loginRsp
   * @return
   */
  @Override
  public boolean onLoginRsp(String loginRsp) {
    if (!isInit) {
      throw new EvdelixRuntimeException("invoke onLoginRsp, sdk not init");
    }
    // The channel receives the rewritten response, not the raw string the caller passed in.
    return _channelAPI.getUserAPI().onLoginRsp(transformLoginRsp(loginRsp));
  }

  /**
   * 将loginRsp里面的uid，token还原
   */
  private String transformLoginRsp(String loginRsp) {
    // Example: loginInfo {"uid":"ab123","token":"t","prefix":"ab"} yields
    // {"code":"0","loginInfo":{"uid":"123","token":"t"}}.
    String transformedRsp = null;
    try {
      JSONObject originalRespObject = new JSONObject(loginRsp);
      // If loginInfo is absent, optJSONObject returns null and the next line throws. The catch
      // then returns the input unchanged, as it does for malformed JSON.
      JSONObject originalLoginInfo = originalRespObject.optJSONObject("loginInfo");
      String channelUserId = originalLoginInfo.optString("uid");
      String token = originalLoginInfo.optString("token");
      // 兼容渠道返回的uid是否去掉prefix
      String prefix = originalLoginInfo.optString("prefix");
      LogUtil.d("transformLoginRsp cpUserId -> " + channelUserId + " prefix->" + prefix);
      // The prefix is stripped only when the uid really starts with it. A uid without it, or an
      // empty prefix, leaves the uid as is.
      if (!TextUtils.isEmpty(prefix)) {
        if (channelUserId.startsWith(prefix)) {
          int index = prefix.length();
          channelUserId = channelUserId.substring(index);
          LogUtil.d("transformLoginRsp -> " + index + " cpUserId->" + channelUserId);
        }
      }
      // Only uid and token survive. prefix and any other original fields are dropped, and code is
      // always the string "0".
      JSONObject transformedLoginInfo = new JSONObject();
      transformedLoginInfo.put("uid", channelUserId);
      transformedLoginInfo.put("token", token);
      JSONObject transformedRspObject = new JSONObject();
      transformedRspObject.put("code", "0");
      transformedRspObject.put("loginInfo", transformedLoginInfo);
      transformedRsp = transformedRspObject.toString();
    } catch (Exception e) {
      e.printStackTrace();
      return loginRsp;
    }
    return transformedRsp;
  }

  @Override
  public void onRequestPermissionsResult(final Activity act, final int requestCode, final String[] permissions, final int[] grantResults) {
    act.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // PermissionTools handles the result before the channel does, so the permission callback
        // started in init can complete.
        PermissionTools.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        _channelAPI.getUserAPI().onRequestPermissionsResult(act, requestCode, permissions, grantResults);
      }
    });
  }

  /**
   * 窗口焦点变化
   *
   * @param activity
   * @param hasFocus
   */
  @Override
  public void onWindowFocusChanged(final Activity activity, final boolean hasFocus) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The channel always receives a null listener here.
        _channelAPI.getUserAPI().onWindowFocusChanged(activity, hasFocus, null);
      }
    });
  }

  @Override
  public void onWindowFocusChanged(final Activity activity, final boolean hasFocus, final IDispatcherCb listener) {
    LogUtil.d("BaseChannelEntrance onWindowFocusChanged hasFocus = " + hasFocus);
    // The listener argument is not passed on; this goes through the two-argument overload.
    onWindowFocusChanged(activity, hasFocus);
  }

  @Override
  public boolean isSupportSwitchAccount() {
    if (!isInit) {
      throw new EvdelixRuntimeException("invoke isSupportSwitchAccount, sdk not init");
    }
    // Gated, so it throws until init has reported 0.
    return _channelAPI.getUserAPI().isSupportSwitchAccount();
  }

  @Override
  public boolean isLogined() {
    if (!isInit) {
      throw new EvdelixRuntimeException("invoke isLogined, sdk not init");
    }
    return _channelAPI.getUserAPI().isLogined();
  }

  /**
   * 获取当前是否已实名认证
   *
   * @return
   */
  @Override
  public boolean hasCertified() {
    // Not gated by isInit, unlike isLogined.
    return _channelAPI.getUserAPI().hasCertified();
  }

  /**
   * 获取当前用户年龄
   *
   * @return
   */
  @Override
  public int getUserAge() {
    return _channelAPI.getUserAPI().getUserAge();
  }

  @Override
  public String getUid() {
    // Also supplies user_id for the order request in buy.
    return _channelAPI.getUserAPI().getUid();
  }

  @Override
  public void handleExtraEvent(Activity activity, String eventID, String[] eventDatas) {
    _channelAPI.getUserAPI().handleExtraEvent(activity, eventID, eventDatas);
  }

  @Override
  public String getGameId() {
    return UnionSdkInfo.getInstance().getGameId();
  }

  @Override
  public String getGameName() {
    return DeviceInfo.getInstance().getAppName();
  }

  @Override
  public String getGameVersion() {
    return UnionSdkInfo.getInstance().getVersionName();
  }

  @Override
  public String getZeusUserId() {
    // Returns null at this level, and so do getCurRoleInfo and getUserInfo below.
    return null;
  }

  /**
   * 获取当前角色信息
   *
   * @return
   */
  @Override
  public JSONObject getCurRoleInfo() {
    // buy does not use this; it reads the role from the channel user API directly.
    return null;
  }

  /**
   * 获取用户详细信息
   *
   * @return
   */
  @Override
  public DLUserInfo getUserInfo() {
    return null;
  }

  @Override
  public String getPayToken() {
    if (!isInit) {
      throw new EvdelixRuntimeException("invoke getPayToken, sdk not init");
    }
    // Gated; the token comes from the channel's pay API, not its user API.
    return _channelAPI.getPayAPI().getPayToken();
  }

  protected void requestActive() {
    // Sends an empty parameter map. Both outcomes are only logged and change no state, so init
    // never depends on activation.
    HashMap<String, Object> params = new HashMap<>();
    RequestManager.request(UnionUrl.ACTIVE_URL, params, new HttpCallback<JSONObject>() {
      @Override
      public void onFail(int code, String error) {
        LogUtil.d("init onFail code:" + code + ",error" + error);
      }

      @Override
      public void onSuccess(JSONObject response) {
        if (response != null) {
          LogUtil.d("init onSuccess" + response.toString());
        }

      }
    });
  }

  /**
   * Looks up a fixed class name and calls its static no-arg instantialize. Any of the four caught
   * errors leaves _channelAPI as it was and logs a warning.
   */
  public void loadChannelImp() {
    try {
      // 通过反射加载渠道实现
      Class<?> clazz = Class.forName("com.evdelix.union.dl_base.channelapi.Instantializer");
      Method method = clazz.getMethod("instantialize");
      // The null receiver works because instantialize is invoked as a static method.
      _channelAPI = (ChannelAPI) method.invoke(null);
      LogUtil.d("ChannelInterface load real channel implement");
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
      LogUtil.w("while initing current channel imp, 如果只有母包，忽略这个错误. error: " + e.getMessage());
    } catch (IllegalAccessException e) {
      e.printStackTrace();
      LogUtil.w("while initing current channel imp, 如果只有母包，忽略这个错误. error: " + e.getMessage());
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
      LogUtil.w("while initing current channel imp, 如果只有母包，忽略这个错误. error: " + e.getMessage());
    } catch (InvocationTargetException e) {
      e.printStackTrace();
      LogUtil.w("while initing current channel imp, 如果只有母包，忽略这个错误. error: " + e.getMessage());
    }
  }

  public void realLogin(final Activity activity, final IDispatcherCb cb, final IAccountActionListener accountActionListener) {
    // Both Runnables go through runOnUiThread. The inner one is issued from the UI thread, so it
    // runs at once inside the outer one.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        LogUtil.d(TAG + "  login");
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            _channelAPI.getUserAPI().login(activity, new IDispatcherCb() {
              @Override
              public void onFinished(int retCode, JSONObject data) {
                // The channel's login result reaches cb unchanged.
                cb.onFinished(retCode, data);
              }
            }, new ActionListenerAdapter() {
              @Override
              public void onAccountLogout() {
                // On a channel-reported logout, the cached login flag is cleared before the game's
                // listener hears about it. The listener is called even when the channel holds no
                // user info.
                if (_channelAPI.getUserAPI().getUserInfo() != null) {
                  LogUtil.d("setIsLogined for false");
                  _channelAPI.getUserAPI().getUserInfo().setIsLogined(false);
                }
                accountActionListener.onAccountLogout();
              }
            });
          }
        });
      }
    });
  }
}
