/*
 * Abstract channel entry point. Subclasses supply the user and pay APIs as
 * SingleSDKChannelAPI.SingleSDK objects and implement the init, exit, activity-result and
 * application-event hooks.
 */
package com.evdelix.union.dl_base.channelapi;

import android.app.Activity;
import android.content.Intent;

import com.evdelix.union.dl_base.interfaces.IDispatcherCb;

/**
 * 渠道实现的入口，由 Instantializer#instantialize 创建。用户接口与支付接口分别由
 * getUserAPI / getPayAPI 提供。
 */
public abstract class ChannelAPI {

  public abstract SingleSDKChannelAPI.SingleSDK getUserAPI();

  public abstract SingleSDKChannelAPI.SingleSDK getPayAPI();

  /**
   * init and exit report back through the IDispatcherCb they are given.
   */
  public abstract void init(Activity activity, boolean debug, IDispatcherCb cb);

  public abstract void exit(Activity activity, IDispatcherCb cb);

  public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

  public abstract void onApplicationEvent(int corePoint, Object... params);
}
