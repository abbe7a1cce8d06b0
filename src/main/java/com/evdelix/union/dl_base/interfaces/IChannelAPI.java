/*
 * The full contract a channel implementation offers: setup, account, payment and reporting calls,
 * plus a forwarding method for each Activity lifecycle and system callback. Results that arrive
 * later go through IDispatcherCb, while state queries such as isLogined, getUid and getToken
 * return at once. Several operations come in pairs, either with and without a callback (realName,
 * onResume, onWindowFocusChanged) or with different parameter types (uploadUserData,
 * openMiniGame).
 */
package com.evdelix.union.dl_base.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.evdelix.union.dl_base.channelapi.bean.DLUserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 综合渠道对外接口
 */
public interface IChannelAPI {
  void init(Activity activity, boolean debug, IDispatcherCb cb);

  String getChannelID();

  String getGameChannelId();

  void initCfg();

  void getOAID(Activity activity, IDispatcherCb cb);

  void showRewordAd(IDispatcherCb cb);

  void login(Activity activity, IDispatcherCb cb, IAccountActionListener actionListener);

  /**
   * Returns a boolean in addition to reporting through the callback.
   */
  boolean switchAccount(Activity activity, IDispatcherCb callback);

  void realName(Activity activity);

  void realName(Activity activity, IDispatcherCb dispatcherCb);

  void logout(Activity activity, IDispatcherCb cb);

  void exit(Activity activity, IDispatcherCb cb);

  void uploadUserData(Activity activity, JSONObject data);

  void uploadUserData(Activity activity, HashMap<String, Object> data);

  /**
   * This buy takes no channel order id; SingleSDK adds a 16-argument form that does.
   */
  void buy(Activity activity, String accountOrder, String roleId, String roleName, String roleLevel,
           String serverId, String serverName, String payItem, String payItemId, String productDesc, int productCount,
           int moneyAmount, String callbackUrl, String extraData, IDispatcherCb cb);

  void chatCheck(String jsonStr, IDispatcherCb cb);

  void openMiniGame(IDispatcherCb iDispatcherCb);

  void openMiniGame(Map<String, Object> params, IDispatcherCb iDispatcherCb);

  void onSaveInstanceState(Activity activity, Bundle outState);

  void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

  String getToken();

  void onCreate(Activity activity);

  void onStart(Activity activity);

  void onResume(Activity activity);

  void onResume(Activity activity, IDispatcherCb cb);

  void onApplicationEvent(int corePoint, Object... params);

  void onPause(Activity activity);

  void onStop(Activity activity);

  void onConfigurationChanged(Activity activity, Configuration newConfig);

  void onNewIntent(Activity activity, Intent intent);

  void onRestart(Activity activity);

  void onDestroy(Activity activity);

  boolean onLoginRsp(String loginRsp);

  void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults);

  void onWindowFocusChanged(Activity activity, boolean hasFocus);

  void onWindowFocusChanged(Activity activity, boolean hasFocus, IDispatcherCb listener);

  boolean isSupportSwitchAccount();

  boolean isLogined();

  boolean hasCertified();

  int getUserAge();

  String getUid();

  void handleExtraEvent(Activity activity, String eventID, String[] eventDatas);

  String getGameId();

  String getGameName();

  String getGameVersion();

  String getZeusUserId();

  JSONObject getCurRoleInfo();

  DLUserInfo getUserInfo();

  String getPayToken();
}
