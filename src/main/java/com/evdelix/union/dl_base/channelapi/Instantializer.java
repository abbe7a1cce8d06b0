/*
 * Builds the channel implementation for this build: a flavor string fixed at build time picks one
 * of two SDK classes, and either one is wrapped in a SingleSDKChannelAPI so the rest of the code
 * sees a single ChannelAPI.
 */
package com.evdelix.union.dl_base.channelapi;

import brivoria.BuildConfig;

import com.evdelix.evdelix_template_sdk_new.EvdelixTemplateChannelAPI;
import com.seldalor.wankaunion.WankaUnionChannelAPI;

/**
 * 本包渠道实现的创建入口，BaseChannelEntrance#loadChannelImp 通过反射调用。
 * 渠道由 brivoria.BuildConfig.FLAVOR_app 决定：wanka_union 为 WankaUnionChannelAPI（HuoUnion SDK），
 * 其它为模板渠道 EvdelixTemplateChannelAPI（DlhmUnionSdk）。
 */
public class Instantializer {
  static String sFlavorApp = BuildConfig.FLAVOR_app;

  public static ChannelAPI instantialize() {
    // equals is called on the literal, so a null flavor picks the template channel instead of
    // throwing.
    return new SingleSDKChannelAPI("wanka_union".equals(sFlavorApp) ? new WankaUnionChannelAPI() : new EvdelixTemplateChannelAPI());
  }
}
