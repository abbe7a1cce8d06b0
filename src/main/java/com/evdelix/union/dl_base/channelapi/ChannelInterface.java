/*
 * Static entry point that sends every game call to one shared BaseChannelEntrance, with an
 * IUpdateApi wrapped around init, login and onDestroy. onCreate, init and onStart each run prepare
 * first, so the manifest config, the domain config and the channel implementation are in place
 * whichever of the three arrives first. init holds back the game's callback until the update check
 * reports. login starts only after the update prompt finishes. Both fields are static, so every
 * Activity shares the same entrance and update state.
 */
package com.evdelix.union.dl_base.channelapi;

import android.app.Activity;
import android.content.Intent;

import com.evdelix.UpdateApi2;
import com.evdelix.interfaces.IUpdateApi;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.common.UnionSdkInfo;
import com.evdelix.union.dl_common.domain_config.DomainConfigUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 游戏调用综合 SDK 的静态入口，全部转给同一个 BaseChannelEntrance。
 * onCreate / init 时读取游戏配置与域名配置，渠道实现尚未加载时先 loadChannelImp。
 */
public class ChannelInterface {
  /**
   * One entrance shared by all calls; its _channelAPI stays null until loadChannelImp runs, and
   * prepare checks that to decide whether to load.
   */
  static BaseChannelEntrance sEntrance = new BaseChannelEntrance();
  static IUpdateApi sUpdateApi = new UpdateApi2();

  /**
   * Runs up to three times per launch (onStart, onCreate, init) and reloads both configs each
   * time, but the null check loads the channel implementation only once, so a later call never
   * replaces a channel that is already loaded.
   */
  private static void prepare(Activity activity) {
    UnionSdkInfo.getInstance().init(activity.getApplicationContext());
    DomainConfigUtil.getInstance().init(activity.getApplicationContext());
    if (sEntrance._channelAPI == null) {
      sEntrance.loadChannelImp();
    }
  }

  public static void onCreate(Activity activity) {
    prepare(activity);
    sEntrance.onCreate(activity);
  }

  public static void init(final Activity activity, final boolean debug, final IDispatcherCb cb) {
    prepare(activity);
    // 初始化（含读取手机状态权限的请求）结束后再检查更新，存储权限请求不与之同时弹出；检查立即回调，不等网络
    sEntrance.init(activity, debug, new IDispatcherCb() {
      @Override
      public void onFinished(final int retCode, final JSONObject data) {
        // retCode and data are captured as final, so the game receives the entrance's own init
        // result unchanged; the Object the update check returns is ignored.
        sUpdateApi.checkUpdate(activity, new IUpdateApi.CommonListener() {
          @Override
          public void result(Object o) {
            cb.onFinished(retCode, data);
          }
        });
      }
    });
  }

  public static void login(final Activity activity, final IDispatcherCb cb, final IAccountActionListener actionListener) {
    // 登录前显示更新，更新弹窗关闭后（或无需更新时）再登录
    sUpdateApi.showUpdate(activity, new IUpdateApi.CommonListener() {
      @Override
      public void result(Object o) {
        // The result object is not examined, so login goes ahead whatever the update outcome was.
        sEntrance.login(activity, cb, actionListener);
      }
    });
  }

  public static boolean onLoginRsp(String loginRsp) {
    return sEntrance.onLoginRsp(loginRsp);
  }

  public static void logout(Activity activity, IDispatcherCb cb) {
    sEntrance.logout(activity, cb);
  }

  public static void exit(Activity activity, IDispatcherCb cb) {
    sEntrance.exit(activity, cb);
  }

  public static void buy(Activity activity, String orderId, String roleId, String roleName, String roleLevel,
                         String serverId, String serverName, String productName, String productId, String desc,
                         int count, int money, String notifyUrl, String channelOrder, String extraData, IDispatcherCb cb) {
    sEntrance.buy(activity, orderId, roleId, roleName, roleLevel, serverId, serverName, productName, productId, desc,
        count, money, notifyUrl, channelOrder, extraData, cb);
  }

  public static void uploadUserData(Activity activity, HashMap<String, Object> data) {
    sEntrance.uploadUserData(activity, data);
  }

  public static void chatCheck(String content, IDispatcherCb cb) {
    sEntrance.chatCheck(content, cb);
  }

  public static void showRewordAd(IDispatcherCb cb) {
    sEntrance.showRewordAd(cb);
  }

  public static String getGameId() {
    return sEntrance.getGameId();
  }

  public static String getChannelID() {
    return sEntrance.getChannelID();
  }

  public static String getGameChannelId() {
    return sEntrance.getGameChannelId();
  }

  public static String getGameName() {
    return sEntrance.getGameName();
  }

  public static String getGameVersion() {
    return sEntrance.getGameVersion();
  }

  public static void onStart(Activity activity) {
    // H5GameActivity 的 onStart 早于 onCreate/init（X5 请求回来之后才调），先加载渠道
    prepare(activity);
    sEntrance.onStart(activity);
  }

  /**
   * Unlike onStart, resume, pause, stop and restart skip prepare, so they rely on an earlier
   * onCreate, init or onStart having loaded the channel.
   */
  public static void onResume(Activity activity) {
    sEntrance.onResume(activity);
  }

  public static void onPause(Activity activity) {
    sEntrance.onPause(activity);
  }

  public static void onStop(Activity activity) {
    sEntrance.onStop(activity);
  }

  public static void onRestart(Activity activity) {
    sEntrance.onRestart(activity);
  }

  public static void onDestroy(Activity activity) {
    // Only onDestroy reaches the update component as well; the other lifecycle calls go to the
    // entrance alone.
    sUpdateApi.onDestroy(activity);
    sEntrance.onDestroy(activity);
  }

  public static void onNewIntent(Activity activity, Intent intent) {
    sEntrance.onNewIntent(activity, intent);
  }

  public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    sEntrance.onActivityResult(activity, requestCode, resultCode, data);
  }

  public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    sEntrance.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
  }
}
