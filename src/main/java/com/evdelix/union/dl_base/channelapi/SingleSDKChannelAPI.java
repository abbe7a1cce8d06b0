/*
 * Adapts one channel SDK object to the ChannelAPI shape: the user lookup and the pay lookup both
 * return the same SingleSDK, and init, exit and activity results are passed to it. SingleSDK
 * supplies a default result for every feature a channel may lack, so a subclass overrides only
 * what its SDK offers. SingleSdkImpl adds callback bookkeeping for SDKs that report later: each
 * game request stores its IDispatcherCb, and the subclass afterwards calls the matching on...Cb
 * method to deliver the result. Login state lives in dLUserInfo; buildLoginUserInfo fills it and
 * the uid, token and isLogined getters read it.
 */
package com.evdelix.union.dl_base.channelapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evdelix.union.dl_base.channelapi.bean.DLUserInfo;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.common.UnionSdkInfo;
import com.evdelix.union.dl_common.utils.JsonMaker;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单一渠道 SDK 的 ChannelAPI：用户接口与支付接口都由同一个 SingleSDK 提供
 */
public class SingleSDKChannelAPI extends ChannelAPI {
  /**
   * Final and set once in the constructor; every getter and forwarding method uses this same
   * instance.
   */
  private final SingleSDK mSdk;

  public SingleSDKChannelAPI(SingleSDK sdk) {
    this.mSdk = sdk;
  }

  @Override
  public SingleSDK getUserAPI() {
    return mSdk;
  }

  @Override
  public SingleSDK getPayAPI() {
    return mSdk;
  }

  @Override
  public void init(Activity activity, boolean debug, IDispatcherCb cb) {
    mSdk.init(activity, debug, cb);
  }

  @Override
  public void exit(Activity activity, IDispatcherCb cb) {
    mSdk.exit(activity, cb);
  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    mSdk.onActivityResult(activity, requestCode, resultCode, data);
  }

  @Override
  public void onApplicationEvent(int corePoint, Object... params) {
    // Application events are only logged and never reach the SDK.
    LogUtil.d("SingleSDKChannelAPI onApplicationEvent " + corePoint);
  }

  /**
   * 渠道 SDK 的基类。渠道不支持的功能按默认结果回调：聊天检测直接通过（0），
   * 退出游戏没有渠道界面（26），充值失败（11），实名失败（4），其余为 -1。
   */
  public static abstract class SingleSDK {
    /**
     * Null until a login succeeds; while it is null, getUid and getToken return "" and isLogined
     * returns false.
     */
    protected DLUserInfo dLUserInfo;
    /**
     * Read once, when the SDK object is constructed; ChannelInterface.prepare initializes
     * UnionSdkInfo before calling loadChannelImp, so the configured id is available at that point.
     */
    protected String mChannelId = UnionSdkInfo.getInstance().getChannelId();
    protected IAccountActionListener accountActionListener;
    /**
     * Last role recorded by uploadUserData for actions 1 to 3; null until the first such upload.
     */
    private JSONObject curRoleInfo;

    /**
     * Shared fallback that reports code -1 with a msg naming the feature, e.g. "getOAID not
     * support"; with a null cb the call is only logged.
     */
    protected static void notSupport(IDispatcherCb cb, String what) {
      LogUtil.d(what + " not support");
      if (cb != null) {
        JSONObject json = new JSONObject();
        try {
          json.put("msg", what + " not support");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        cb.onFinished(-1, json);
      }
    }

    /**
     * The default never invokes cb, so a channel must deliver the init result itself
     * (SingleSdkImpl does this through onInitCb).
     */
    public void init(Activity activity, boolean debug, IDispatcherCb cb) {
      LogUtil.d("SingleSDK init");
    }

    public void login(Activity activity, IDispatcherCb cb, IAccountActionListener accountActionListener) {
      // 渠道侧发起的登出通过它通知游戏
      this.accountActionListener = accountActionListener;
    }

    /**
     * The default logout does nothing and never calls cb.
     */
    public void logout(Activity activity, IDispatcherCb cb) {
    }

    public void exit(Activity activity, IDispatcherCb cb) {
      // 26：渠道没有退出界面，由游戏自己处理
      if (cb != null) {
        cb.onFinished(26, null);
      }
    }

    // 带渠道订单号的充值，默认去掉渠道订单号后走 15 个参数的充值
    public void buy(Activity activity, String orderSn, String roleId, String roleName, String roleLevel,
                    String serverId, String serverName, String payItem, String payItemId, String productDesc,
                    int productCount, int moneyAmount, String callbackUrl, String channelOrder, String extraData,
                    IDispatcherCb cb) {
      // channelOrder is dropped here; SingleSdkImpl reverses the direction, with the 15-argument
      // form calling the 16-argument one, which only stores the callback.
      buy(activity, orderSn, roleId, roleName, roleLevel, serverId, serverName, payItem, payItemId, productDesc,
          productCount, moneyAmount, callbackUrl, extraData, cb);
    }

    public void buy(Activity activity, String orderSn, String roleId, String roleName, String roleLevel,
                    String serverId, String serverName, String payItem, String payItemId, String productDesc,
                    int productCount, int moneyAmount, String callbackUrl, String extraData, IDispatcherCb cb) {
      LogUtil.d("SingleSDK buy not support");
      if (cb != null) {
        cb.onFinished(11, null);
      }
    }

    /**
     * Defaults to the login session token, so it is "" before login.
     */
    public String getPayToken() {
      return getToken();
    }

    /**
     * 进入游戏、创建角色、角色升级（action 1、2、3）时记下当前角色，getCurRoleInfo 返回它
     */
    public void uploadUserData(Activity activity, JSONObject roleInfo) {
      // optInt gives 0 when action is missing or not numeric, so such uploads leave the stored
      // role unchanged; e.g. action 2 replaces the stored role, action 4 does not.
      int action = roleInfo.optInt("action");
      if (action >= 1 && action <= 3) {
        curRoleInfo = roleInfo;
      }
    }

    public JSONObject getCurRoleInfo() {
      return curRoleInfo;
    }

    public DLUserInfo getUserInfo() {
      return dLUserInfo;
    }

    public String getUid() {
      return dLUserInfo == null ? "" : dLUserInfo.uid;
    }

    public String getToken() {
      return dLUserInfo == null ? "" : dLUserInfo.sessionID;
    }

    public boolean isLogined() {
      return dLUserInfo != null && dLUserInfo.isLogined();
    }

    public boolean isSupportSwitchAccount() {
      return false;
    }

    /**
     * With the default age of 0 this is always false; a channel reports certification by
     * overriding getUserAge to return a positive age.
     */
    public boolean hasCertified() {
      return getUserAge() > 0;
    }

    public int getUserAge() {
      return 0;
    }

    /**
     * The default accepts any login response.
     */
    public boolean onLoginRsp(String loginRsp) {
      return true;
    }

    public void getOAID(Activity activity, IDispatcherCb cb) {
      notSupport(cb, "getOAID");
    }

    public void showRewordAd(IDispatcherCb cb) {
      notSupport(cb, "showRewordAd");
    }

    public void switchAccount(Activity activity, IDispatcherCb cb) {
      notSupport(cb, "switchAccount");
    }

    public void chatCheck(String content, final IDispatcherCb cb) {
      // 渠道没有聊天检测，内容直接通过；和其它回调一样在主线程回调
      if (cb != null) {
        // The result is posted even when the caller is already on the main thread, so cb runs
        // after chatCheck returns, never inside it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            cb.onFinished(0, null);
          }
        });
      }
    }

    public void realName(Activity activity) {
      // Passes a null cb, so the default implementation only logs.
      realName(activity, null);
    }

    public void realName(Activity activity, IDispatcherCb cb) {
      LogUtil.d("SingleSDK realName not support");
      if (cb != null) {
        cb.onFinished(4, null);
      }
    }

    public void openUserCenter(Activity activity, IDispatcherCb cb) {
    }

    public void openMiniGame(IDispatcherCb cb) {
      notSupport(cb, "openMiniGame");
    }

    public void openMiniGame(Map<String, Object> params, IDispatcherCb cb) {
      notSupport(cb, "openMiniGame");
    }

    public void handleExtraEvent(Activity activity, String eventType, String[] eventParams) {
      LogUtil.d("SingleSDK handleExtraEvent " + eventType);
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity, IDispatcherCb cb) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus, IDispatcherCb cb) {
    }
  }

  /**
   * 回调式渠道的基类：init、login、logout、buy、exit 记下各自的回调，渠道 SDK 的结果经
   * onInitCb、onLoginCb、onLogoutCb、onPayCb、onExitCb 交回。
   */
  public static abstract class SingleSdkImpl extends SingleSDK {
    /**
     * Filled by init; landscape reflects the Activity's orientation at init time, and this class
     * does not update it later.
     */
    protected final Config config = new Config();
    /**
     * Only logoutCb is cleared after delivery; the other callbacks stay stored, so repeated
     * on...Cb calls reach the same callback again, and a new request replaces the older one. A
     * subclass that overrides init, login, logout, buy or exit must call super, or the matching
     * callback is never stored.
     */
    private IDispatcherCb initCb;
    private IDispatcherCb loginCb;
    private IDispatcherCb logoutCb;
    private IDispatcherCb payCb;
    private IDispatcherCb exitCb;

    public static class Config {
      public boolean landscape;
    }

    @Override
    public void init(Activity activity, boolean debug, IDispatcherCb cb) {
      this.initCb = cb;
      // Only ORIENTATION_LANDSCAPE sets true; portrait and undefined both give false.
      config.landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
      super.init(activity, debug, cb);
    }

    @Override
    public void login(Activity activity, IDispatcherCb cb, IAccountActionListener accountActionListener) {
      this.loginCb = cb;
      // super stores accountActionListener, which onLogoutCb uses for logouts the game did not
      // request.
      super.login(activity, cb, accountActionListener);
    }

    @Override
    public void logout(Activity activity, IDispatcherCb cb) {
      this.logoutCb = cb;
      super.logout(activity, cb);
    }

    @Override
    public void buy(Activity activity, String orderSn, String roleId, String roleName, String roleLevel,
                    String serverId, String serverName, String payItem, String payItemId, String productDesc,
                    int productCount, int moneyAmount, String callbackUrl, String channelOrder, String extraData,
                    IDispatcherCb cb) {
      // Only stores the callback; the subclass starts the SDK payment and later reports through
      // onPayCb.
      this.payCb = cb;
    }

    // 不带渠道订单号的充值走带渠道订单号的充值
    @Override
    public void buy(Activity activity, String orderSn, String roleId, String roleName, String roleLevel,
                    String serverId, String serverName, String payItem, String payItemId, String productDesc,
                    int productCount, int moneyAmount, String callbackUrl, String extraData, IDispatcherCb cb) {
      // Calls that supply no channel order pass "" as channelOrder.
      buy(activity, orderSn, roleId, roleName, roleLevel, serverId, serverName, payItem, payItemId, productDesc,
          productCount, moneyAmount, callbackUrl, "", extraData, cb);
    }

    @Override
    public void exit(Activity activity, IDispatcherCb cb) {
      // 渠道有退出界面，结果由 onExitCb 交回
      this.exitCb = cb;
    }

    protected void onInitCb(int code, JSONObject data) {
      if (initCb != null) {
        initCb.onFinished(code, data);
      }
    }

    protected void onLoginCb(int code, JSONObject data) {
      if (loginCb != null) {
        loginCb.onFinished(code, data);
      }
    }

    /**
     * 渠道登出成功为 0，综合渠道登出成功为 22。主动 logout 的回调只用一次；
     * 渠道侧发起的登出成功通知 accountActionListener。
     */
    protected void onLogoutCb(int code, JSONObject data) {
      // Example: after logout(cb), onLogoutCb(0, d) delivers 22 to cb and clears it; a second
      // onLogoutCb(0, d) then finds no pending callback and calls onAccountLogout instead. A
      // non-zero code passes through unchanged to a pending callback; with none pending it is
      // dropped.
      if (logoutCb != null) {
        IDispatcherCb cb = logoutCb;
        logoutCb = null;
        cb.onFinished(code == 0 ? 22 : code, data);
      } else if (code == 0 && accountActionListener != null) {
        accountActionListener.onAccountLogout();
      }
    }

    protected void onPayCb(int code, JSONObject data) {
      if (payCb != null) {
        payCb.onFinished(code, data);
      }
    }

    protected void onExitCb(int code, JSONObject data) {
      if (exitCb != null) {
        exitCb.onFinished(code, data);
      }
    }

    /**
     * 记下登录用户，返回给游戏的登录结果（uid、session_id）
     */
    protected JSONObject buildLoginUserInfo(String uid, String name, String token) {
      // Replaces any earlier user; the new DLUserInfo starts as logged in, and makeLoginResponse
      // always receives false and "" for its last two arguments.
      dLUserInfo = new DLUserInfo();
      dLUserInfo.uid = uid;
      dLUserInfo.name = name;
      dLUserInfo.sessionID = token;
      return JsonMaker.makeLoginResponse(uid, name, token, mChannelId, false, "");
    }

    /**
     * 退出结果：content 33 为取消（继续游戏），32 为退出游戏
     */
    protected JSONObject buildExitJSON(String msg, int content) {
      JSONObject json = new JSONObject();
      try {
        json.put("msg", msg);
        json.put("content", content);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return json;
    }
  }
}
