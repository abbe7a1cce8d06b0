package com.evdelix.union.dl_base.channelapi;

import com.seldalor.wankaunion.WankaUnionChannelAPI;

/**
 * 本包渠道实现的创建入口，BaseChannelEntrance#loadChannelImp 通过反射调用。
 * 渠道为 brivoria.BuildConfig.FLAVOR_app 所指的 wanka_union：WankaUnionChannelAPI（HuoUnion SDK）。
 */
public class Instantializer {

  public static ChannelAPI instantialize() {
    return new SingleSDKChannelAPI(new WankaUnionChannelAPI());
  }
}
