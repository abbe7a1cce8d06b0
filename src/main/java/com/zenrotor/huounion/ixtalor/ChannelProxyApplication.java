/*
 * Implements the application-level proxy callbacks with empty bodies, so attaching the base
 * context, creating the application and configuration changes trigger no channel work.
 */
package com.zenrotor.huounion.ixtalor;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.zenrotor.huounion.sdk.plugin.IApplicationListener;

/**
 * 应用代理回调，本渠道无需在Application阶段处理，保持空实现
 */
public class ChannelProxyApplication implements IApplicationListener {

    @Override
    public void onProxyAttachBaseContext(Application application, Context context) {

    }

    @Override
    public void onProxyCreate(Application application) {


    }


    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {

    }
}
