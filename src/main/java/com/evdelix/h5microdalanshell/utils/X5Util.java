/*
 * Starts the X5 web kernel, records when it is ready and announces readiness with a local
 * broadcast of X5_INIT_ACTION. loadX5 allows kernel download over mobile data, starts setup and
 * registers an install listener. If the kernel did not load and a download is needed, readiness
 * waits for onInstallFinish. Otherwise the kernel is marked ready at once. The flag read by
 * isX5Init is never set back to false.
 */
package com.evdelix.h5microdalanshell.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.evdelix.union.dl_common.utils.LogUtil;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;

/**
 * x5内核工具类
 */

public class X5Util {

    public static final String X5_INIT_ACTION = "x5_init";

    /**
     * Set to true only in x5InitFinish, which is reached from the SDK callbacks.
     */
    private static boolean sX5InitFinished = false;

    public static boolean isX5Init() {
        return sX5InitFinished;
    }

    public static void loadX5(final Context context) {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean isX5) {
                LogUtil.e("onViewInitFinished: " + isX5);
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则需要时先下载内核
                if (isX5) {
                    x5InitFinish(context);
                } else {
                    // When no download is needed, readiness is still announced, even though the X5
                    // kernel did not load.
                    if (TbsDownloader.needDownload(context, TbsDownloader.DOWNLOAD_OVERSEA_TBS)) {
                        TbsDownloader.startDownload(context);
                    } else {
                        x5InitFinish(context);
                    }
                }
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        // 允许移动网络下进行内核下载
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.initX5Environment(context.getApplicationContext(), cb);

        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int code) {

            }

            @Override
            public void onInstallFinish(int code) {
                LogUtil.e("内核下载安装成功: " + code);
                x5InitFinish(context);
            }

            @Override
            public void onDownloadProgress(int progress) {

            }
        });
    }

    /**
     * Sets the flag before broadcasting, so a receiver that calls isX5Init gets true. This can run
     * more than once, for example after view setup and again after an install.
     */
    private static void x5InitFinish(Context context) {
        sX5InitFinished = true;
        Intent intent = new Intent();
        intent.setAction(X5_INIT_ACTION);
        //发送本地广播
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
