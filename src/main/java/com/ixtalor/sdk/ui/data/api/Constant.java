package com.ixtalor.sdk.ui.data.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ToastHelper;

/**
 * description: 常量
 */
public final class Constant {

    // 3011APP 授权页地址，%s 为应用ID或页面名
    private static final String APP_AUTH_URL = "xt3011://app/auth?target=%s";

    // 支付方式：微信、支付宝（下单时作为 paycode 传给服务器）
    public static final String PAYMENT_METHOD_WECHAT = "wechat";
    public static final String PAYMENT_METHOD_ALIPAY = "alipay";

    private Constant() {
    }

    /**
     * 是否安装了微信
     */
    public static boolean isWeChatInstalled() {
        return isInstalled("com.tencent.mm");
    }

    /**
     * 是否安装了支付宝
     */
    public static boolean isAliPayInstalled() {
        return isInstalled("com.eg.android.AlipayGphone");
    }

    private static boolean isInstalled(String packageName) {
        try {
            ApplicationWrapper.context().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAppAuthUrl() {
        return APP_AUTH_URL;
    }

    /**
     * 打开3011APP，未安装时提示
     */
    public static void start3011APP(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.e("未安装3011APP：" + url);
            ToastHelper.show("请先安装3011APP");
        }
    }
}
