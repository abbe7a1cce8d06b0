/*
 * STAND-IN for the HuoUnion SDK host (com.zenrotor.huounion.sdk), which is not in the repo and cannot
 * be had: the host that loads the channel plug-in (com.zenrotor.huounion.ixtalor) by name and joins it
 * to the game's channel code (com.seldalor.wankaunion.WankaUnionChannelAPI).
 */
package com.zenrotor.huounion.sdk;

import android.app.Activity;

import com.zenrotor.huounion.sdk.app.HuoUnionAppFetcher;
import com.zenrotor.huounion.sdk.domain.pojo.UserToken;
import com.zenrotor.huounion.sdk.pay.IPay;
import com.zenrotor.huounion.sdk.plugin.IActivityListener;
import com.zenrotor.huounion.sdk.plugin.IHuoUnionSDKCallback;
import com.zenrotor.huounion.sdk.user.HuoUnionUserInfo;
import com.zenrotor.huounion.sdk.user.IUser;
import com.zenrotor.huounion.sdk.util.LogUtils;
import com.zenrotor.huounion.sdk.util.SDKParams;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 宿主的状态：游戏Activity，渠道参数，按类名创建的插件，插件注册的生命周期监听，
 * 游戏的回调，以及登录用户和最近上报的角色
 */
public class HuoUnionSDK {
    /** 宿主设置文件：渠道参数 "params" 与插件类名 "plugins" */
    private static final String CONFIG_ASSET = "huounion_config.json";

    private static final HuoUnionSDK instance = new HuoUnionSDK();

    private Activity context;
    private SDKParams sdkParams;
    private IHuoUnionSDKCallback callback;
    private IActivityListener activityListener;
    private IUser user;
    private IPay pay;
    private boolean initialized;
    private UserToken userToken;
    private HuoUnionUserInfo roleInfo;

    public static HuoUnionSDK getInstance() {
        return instance;
    }

    public Activity getContext() {
        return context;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public void setActivityListener(IActivityListener activityListener) {
        this.activityListener = activityListener;
    }

    /**
     * 新的一次初始化：清掉上次的登录用户与角色，读设置文件（渠道参数只在首次读取），再按类名
     * 创建插件；账户插件一创建就开始渠道初始化，结果经 HuoUnionAppFetcher 回到游戏
     */
    void init(Activity activity, IHuoUnionSDKCallback callback, boolean landscape) {
        LogUtils.d("init landscape=" + landscape);
        this.context = activity;
        this.callback = callback;
        this.initialized = false;
        this.userToken = null;
        this.roleInfo = null;
        try {
            JSONObject config = new JSONObject(readAsset(activity, CONFIG_ASSET));
            if (sdkParams == null) {
                sdkParams = new SDKParams(config.getJSONObject("params"));
            }
            JSONObject plugins = config.getJSONObject("plugins");
            user = (IUser) createPlugin(plugins.getString("user"), activity);
            pay = (IPay) createPlugin(plugins.getString("pay"), activity);
        } catch (Exception e) {
            LogUtils.e("init plugin failed: " + e);
            HuoUnionAppFetcher.onResult(-1, "初始化失败");
        }
    }

    private static Object createPlugin(String className, Activity activity) throws Exception {
        return Class.forName(className).getConstructor(Activity.class).newInstance(activity);
    }

    private static String readAsset(Activity activity, String name) throws Exception {
        try (InputStream in = activity.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    public IHuoUnionSDKCallback getCallback() {
        return callback;
    }

    public IActivityListener getActivityListener() {
        return activityListener;
    }

    public IUser getUser() {
        return user;
    }

    public IPay getPay() {
        return pay;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public UserToken getUserToken() {
        return userToken;
    }

    public void setUserToken(UserToken userToken) {
        this.userToken = userToken;
    }

    public HuoUnionUserInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(HuoUnionUserInfo roleInfo) {
        this.roleInfo = roleInfo;
    }
}
