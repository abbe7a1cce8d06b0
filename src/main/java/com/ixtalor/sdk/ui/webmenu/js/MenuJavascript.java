/*
 * Serves as the script bridge for the menu page: each @JavascriptInterface method is callable from
 * page script through the object Android. Calls arrive off the main thread, so any work on views,
 * the window or activities is posted with activity.runOnUiThread or through the main-looper
 * handler. Most methods return a boolean that only reports whether posting or calling threw, not
 * whether the action finished. The data getters read the stored account or option objects and copy
 * all their declared fields into JSON by reflection.
 */
package com.ixtalor.sdk.ui.webmenu.js;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DeviceHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.core.CoreDispatcher;
import com.ixtalor.sdk.open.data.Option;
import com.ixtalor.sdk.ui.auth.AuthType;
import com.ixtalor.sdk.ui.auth.TokenExceedAlertDialog;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.db.OptionManager;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;
import com.ixtalor.sdk.ui.webmenu.utils.NetworkUtils;
import com.ixtalor.sdk.ui.webmenu.utils.PayTools;
import com.ixtalor.sdk.ui.webmenu.utils.PictureTools;
import com.ixtalor.sdk.ui.webmenu.utils.SecondaryAccountLoginTools;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuJavascript {
    private Fragment fragment;
    private Activity activity;
    private WebView webView;
    public static final String UPDATE_IMAGE_SUCCESS = "update_image_success";
    public static final String PAY_SUCCESS = "pay_success";

    public MenuJavascript(Fragment fragment, Activity activity, WebView webView) {
        this.fragment = fragment;
        this.webView = webView;
        this.activity = activity;
    }

    @JavascriptInterface
    public boolean copy(final String content) {
        try {
            TextHelper.plainText(content, new Runnable() {
                @Override
                public void run() {
                    ToastHelper.show("复制成功");
                }
            });
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * 获取SDK版本号
     */
    @JavascriptInterface
    public String getVersion() {
        return "2.1.7";
    }

    /**
     *  设备型号  安卓传1   ios传2
     */
    @JavascriptInterface
    public String getDeviceType() {
        return "1";
    }

    /**
     * 判断是否自动登录 ： true：自动登录   false：切换账号
     */
    @JavascriptInterface
    public boolean getAutoLogin() {
        // The preference key is the account id as text; for example, id 42 uses key "42". It
        // defaults to true if never stored. The getter then writes the value back through
        // setAutoLogin, which also pushes it to CoreDispatcher.
        int id = AccountManager.with().getAccount().getId();
        boolean autoLogin = PreferencesHelper.getDefault().getBoolean(String.valueOf(id), true);
        setAutoLogin(autoLogin);
        return autoLogin;
    }

    @JavascriptInterface
    public boolean setAutoLogin(boolean autoLogin) {
        try {
            // Returns false if looking up the account or saving the value throws.
            int id = AccountManager.with().getAccount().getId();
            PreferencesHelper.getDefault().put(String.valueOf(id), autoLogin);
            CoreDispatcher.with().setAfterSwitchAccountAutoLogin(autoLogin);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 获取手机网络信息
     */
    @JavascriptInterface
    public int getCurNetWork() {

        return NetworkUtils.getCurrentNetworkType();
    }


    /**
     * 获取当前加速器数量
     */
    @JavascriptInterface
    public int getJiaSuNumber() {
        // Stays 0 when the component is missing or any reflective step fails.
        int jiaSuNumber = 0;
        try {
            Class<?> aClass = Class.forName("com.chna.speed.plugin.SpeedHelper");
            Method getInstance = aClass.getMethod("getInstance");
            //得到该类的实例
            Object instance = getInstance.invoke(null);
            Method curJiaSuNumber = aClass.getMethod("getCur_jiasu_number");
            // The reflective result is boxed, and the cast unboxes it to int.
            jiaSuNumber = (int) curJiaSuNumber.invoke(instance);
        } catch (Exception e) {
            LogHelper.d("com.chna.speed.plugin.SpeedHelper 不存在");
        }
        return jiaSuNumber;
    }

    /**
     * 玩家切换账号
     */
    @JavascriptInterface
    public void switchAccount() {
        // The menu is hidden before logout runs. Any failure is silently ignored.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogHelper.d("切换账号");
                    XTSDKApi.with().showMenu(false);
                    XTSDKApi.with().logout();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 玩家切换二级账号
     * @param userId
     */
    @JavascriptInterface
    public void switchSecondaryAccount(final String userId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SecondaryAccountLoginTools.getInstance().switchSecondaryAccount(userId, activity);
            }
        });

    }

    /**
     * 玩家充值
     * @param amount
     * @param paymentMethod
     */
    @JavascriptInterface
    public boolean pay(String amount, String paymentMethod) {
        // The checks run in a fixed order: payment method, then amount, then whether the matching
        // client app is installed. A rejected request shows a toast and still returns true. false
        // only means an exception was thrown.
        try {
            if (paymentMethod.equals("")) {
                ToastHelper.show("支付方式错误");
                return true;
            }
            if (amount == null || amount.equals("")) {
                ToastHelper.show("金额不能为0");
                return true;
            }

            if (paymentMethod.equals(Constant.PAYMENT_METHOD_WECHAT) && !Constant.isWeChatInstalled()) {
                ToastHelper.show("未检测到微信客户端，请安装后重试。");
                return true;
            }
            if (paymentMethod.equals(Constant.PAYMENT_METHOD_ALIPAY) && !Constant.isAliPayInstalled()) {
                ToastHelper.show("未检测到支付宝客户端，请安装后重试。");
                return true;
            }
            PayTools.getInstance().pay(paymentMethod, String.valueOf(amount), fragment, webView);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * 设置游戏内悬浮球开关
     * @param isCheck   true  开启悬浮球    false   关闭悬浮球
     */
    @JavascriptInterface
    public boolean setFloatSwitch(final boolean isCheck) {
        // Enabling shows the ball and then stores true. Disabling stores false, then hides the
        // ball and also closes the menu. getFloatSwitch reads the same key.
        try {
            LogHelper.d("悬浮球设置：" + isCheck);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isCheck) {
                        XTSDKApi.with().showFloatWindow(true);
                        PreferencesHelper.getDefault().put("xian_tu_float_window_action", true);
                    } else {
                        PreferencesHelper.getDefault().put("xian_tu_float_window_action", false);
                        XTSDKApi.with().showFloatWindow(false);
                        XTSDKApi.with().showMenu(false);
                    }
                }
            });
            return true;
        } catch (Exception e) {
            return false;
        }

    }


    /**
     * 获取用户信息
     */
    @JavascriptInterface
    public String getUserInfo() {
        // Every declared field of the secondary account, private ones included, becomes a JSON
        // key; for example, fields id=5 and name="a" give {"id":5,"name":"a"}. Because the finally
        // block returns, any exception from the loop is dropped and the JSON built so far is
        // returned.
        JSONObject object = new JSONObject();
        SecondaryAccountLoginResult secondaryAccount = AccountManager.with().getSecondaryAccount();
        Field[] declaredFields = secondaryAccount.getClass().getDeclaredFields();

        try {
            for (Field declaredField : declaredFields) {
                declaredField.setAccessible(true);
                object.put(declaredField.getName(), declaredField.get(secondaryAccount));
            }

        } catch (JSONException e) {
            LogHelper.d("json转换出错:"+e.getMessage());

        }finally {
            String info = object.toString();
            LogHelper.d("返回的用户信息："+ info);
            return info;
        }
    }

    /**
     * 获取游戏信息
     */
    @JavascriptInterface
    public String getGameInfo() {
        // Builds the JSON from the stored Option in the same reflective way as getUserInfo, with
        // the same partial result on failure.
        JSONObject object = new JSONObject();
        Option option = OptionManager.with().getOption();
        Field[] declaredFields = option.getClass().getDeclaredFields();

        try {
            for (Field declaredField : declaredFields) {
                declaredField.setAccessible(true);
                object.put(declaredField.getName(), declaredField.get(option));
            }

        } catch (JSONException e) {
            LogHelper.d("json转换出错:"+e.getMessage());
        }finally {
            String info = object.toString();
            LogHelper.d("返回的游戏信息："+ info);
            return info;
        }
    }


    /**
     * 调起加速器
     */
    @JavascriptInterface
    public boolean showJiasuqi() {
        // true only when the reflective lookup and the showJiasuqi call both succeed.
        try {
            Class<?> aClass = Class.forName("com.chna.speed.jiasuqi.JiaSuUtils");
            Method getInstance = aClass.getMethod("getInstance");
            //得到该类的实例
            Object instance = getInstance.invoke(null);
            Method show = aClass.getMethod("showJiasuqi");
            show.invoke(instance);
            return true;
        } catch (Exception e) {
            LogHelper.d("加速器组件不存在,msg:" + e.getMessage());
        }
        return false;
    }

    /**
     * 获取手机设备信息
     */
    @JavascriptInterface
    public String getDeviceInfo() {

        String deviceInfo = DeviceHelper.getDeviceInfo();
        LogHelper.d("设备信息：" + deviceInfo);
        return deviceInfo;
    }

    /**
     * Message codes handled by handler below.
     */
    private static final int NO_CAPTURE = 1;
    private static final int CAN_CAPTURE = 2;
    private static final int OPEN_URL = 3;

    /**
     * Bound to the main looper, so window flag changes and activity starts run on the UI thread
     * whichever bridge thread sent the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NO_CAPTURE:
                    // FLAG_SECURE keeps the window's content out of screenshots and screen
                    // recordings until it is cleared.
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    break;
                case CAN_CAPTURE:
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    break;
                case OPEN_URL:
                    try {
                        // ACTION_VIEW lets the system pick an app for the URL. If none can handle
                        // it, the exception is printed and nothing opens.
                        String url = String.valueOf(msg.obj);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                default:
                    break;
            }
        }
    };

    /**
     * 打开网页
     */
    @JavascriptInterface
    public boolean loadUrlToWeb(String url) {
        try {
            // An empty URL is ignored but still reported as true. A null URL throws, which returns
            // false.
            if (url.isEmpty()) {
                return true;
            }
            Message message = new Message();
            message.obj = url;
            message.what = OPEN_URL;
            handler.sendMessage(message);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     *  禁止系统截屏
     * @param noCapture  true禁止  false不禁止
     */
    @JavascriptInterface
    public boolean setScreenCapture(boolean noCapture) {

        try {
            if (noCapture) {

                // Only the message is queued here; the flag changes later on the main thread.
                handler.sendEmptyMessage(NO_CAPTURE);

            } else {
                handler.sendEmptyMessage(CAN_CAPTURE);

            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 掉线
     */
    @JavascriptInterface
    public boolean xiaxian() {
        try {
            ToastHelper.show("下线");
            TokenExceedAlertDialog.show(activity);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 标记已设置密码
     */
    @JavascriptInterface
    public void setPassword() {
        // The account is marked as having a password and saved under app auth. The result is only
        // logged and is not reported to the page.
        Account account = AccountManager.with().getAccount();
        account.setHasPassword(1);
        AccountManager.with().save(account, account.getUsername(), AuthType.APP_AUTH, new Callback.Callable<Boolean>() {
            @Override
            public void call(Boolean saved) {
                if (saved) {
                    LogHelper.d("修改安全密码成功");
                } else {
                    LogHelper.d("修改安全密码失败");
                }
            }
        });
    }

    /**
     * 设置返回
     */
    @JavascriptInterface
    public void back() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.goBack();
            }
        });
    }

    @JavascriptInterface
    public boolean getFloatSwitch() {
        // Defaults to false when setFloatSwitch has never stored a value.
        return PreferencesHelper.getDefault().getBoolean("xian_tu_float_window_action", false);
    }


    @JavascriptInterface
    public boolean showPicture() {
        try {
            PictureTools.getInstance().showPicture(webView, activity);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @JavascriptInterface
    public boolean startApp(String appId, String extraUrl) {
        try {
            // appId fills the format placeholder of Constant.getAppAuthUrl(), and extraUrl is
            // appended unchanged. The same string is built again for the log line.
            Constant.start3011APP(activity, String.format(Constant.getAppAuthUrl(), appId) + extraUrl);
            LogHelper.d("打开3011app:" + String.format(Constant.getAppAuthUrl(), appId) + extraUrl);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
