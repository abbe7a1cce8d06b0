/*
 * An Application subclass whose onCreate initializes DomainConfigUtil once per process, before any
 * activity is created.
 */
package com.evdelix.h5microdalanshell;

import android.app.Application;

import com.evdelix.union.dl_common.domain_config.DomainConfigUtil;

/**
 * withApplication 包的 Application：在第一个请求之前读取独代域名配置。
 * H5GameActivity 在 ChannelInterface 初始化之前就请求 X5 开关，闪屏也在此之前请求协议，
 * 两者的相对地址都要靠 DomainConfigUtil 拼上独代域名。
 */
public class H5GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DomainConfigUtil.getInstance().init(this);
    }
}
