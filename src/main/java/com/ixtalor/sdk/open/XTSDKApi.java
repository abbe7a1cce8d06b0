/*
 * Public entry point a game calls. It is a lazily created singleton that holds the host Activity
 * weakly, registers the game with the server, then logs in with a saved token or a sign-in dialog,
 * and reports results through CoreDispatcher. register must succeed first, because startAutoLogin
 * refuses to run until a server reply with code 1 sets the volatile initialized flag. Login is a
 * chain of posts: signIn saves the account and the secondary account, and only from the save
 * callback does loadConfiguration fetch the SDK configuration and announce success. Logout, role
 * upload, recharge and the menu helpers are standalone calls that reuse the saved token or the
 * held Activity.
 */
package com.ixtalor.sdk.open;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.open.api.OnAuthCallbacks;
import com.ixtalor.sdk.open.api.OnExitGameCallbacks;
import com.ixtalor.sdk.open.api.OnInitCallbacks;
import com.ixtalor.sdk.open.api.OnLogoutCallbacks;
import com.ixtalor.sdk.open.api.OnPictureSelectedCallbacks;
import com.ixtalor.sdk.open.api.OnRealNameAuthCallbacks;
import com.ixtalor.sdk.open.api.OnRechargeResultCallbacks;
import com.ixtalor.sdk.open.api.OnSecondAccountSwitchCallbacks;
import com.ixtalor.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.ixtalor.sdk.open.api.core.CoreDispatcher;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.open.data.Option;
import com.ixtalor.sdk.open.data.OrderBody;
import com.ixtalor.sdk.open.data.RoleBody;
import com.ixtalor.sdk.ui.auth.AuthType;
import com.ixtalor.sdk.ui.auth.SignInDialog;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.db.OptionManager;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;
import com.ixtalor.sdk.ui.data.model.SdkConfiguration;
import com.ixtalor.sdk.ui.payment.RechargeProvider;
import com.ixtalor.sdk.ui.webmenu.MenuProvider;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * description: SDK 对外接口
 */
public class XTSDKApi {

    /**
     * Single instance, volatile so that the double-checked lock in with() hands other threads a
     * fully constructed object.
     */
    private static volatile XTSDKApi api;

    /**
     * Starts as an empty reference so getActivity() returns null, rather than throwing, before
     * register. It is weak so the SDK does not keep a destroyed Activity alive.
     */
    private WeakReference<Activity> activityReference = new WeakReference<>(null);
    // 初始化成功后为 true
    private volatile boolean initialized;
    // 关闭自动登录时切换小号的结果：成功（2）时与自动登录一样通知游戏登录成功，成功或失败（-2）都重新显示悬浮球
    private final OnSecondAccountSwitchCallbacks secondAccountSwitchCallbacks = new OnSecondAccountSwitchCallbacks() {
        @Override
        public void onResult(AuthResult result) {
            // The AuthResult sent to the game is rebuilt from AccountManager's stored secondary
            // account, not taken from the switch result itself.
            if (result.getCode() == 2) {
                CoreDispatcher.with().notifyLoginSuccess(AuthResult.buildRealNameAuthResult(AccountManager.with().getSecondaryAccount()));
            }
            // Runs for every result code, not only for 2 and -2.
            showFloatWindow(true);
        }
    };

    private XTSDKApi() {
    }

    /**
     * The unsynchronized first check keeps later calls lock-free. The second check inside the lock
     * stops two racing threads from each creating an instance.
     */
    public static XTSDKApi with() {
        if (api == null) {
            synchronized (XTSDKApi.class) {
                if (api == null) {
                    api = new XTSDKApi();
                }
            }
        }
        return api;
    }

    /**
     * Returns null before register or after the Activity has been collected, so callers check for
     * null before showing UI.
     */
    private Activity getActivity() {
        return activityReference.get();
    }

    /**
     * 初始化SDK：检查参数、保存参数并向服务器注册游戏
     */
    public void register(Activity activity, Option option, final OnInitCallbacks callbacks) {
        // Runs before the option check, so it happens even when initialization then fails.
        ApplicationWrapper.init(activity);
        activityReference = new WeakReference<>(activity);
        // Reset so that a repeated register blocks startAutoLogin until this new request succeeds.
        // Any failure path leaves it false.
        initialized = false;
        try {
            // A missing option field is signalled by NullPointerException. Only that type is
            // caught, and its message goes to onInitFailure.
            Option.checkOptionParams(option);
        } catch (NullPointerException e) {
            LogHelper.e("初始化失败：" + e.getMessage());
            callbacks.onInitFailure(e.getMessage());
            return;
        }
        // Saved only after the check passes. showSignInDialog later reads the game id back from
        // OptionManager.
        OptionManager.with().save(option);
        Map<String, String> params = new HashMap<>();
        params.put("game_id", option.getGameId());
        params.put("game_name", option.getGameName());
        params.put("promote_id", option.getPromoteId());
        params.put("promote_account", option.getPromoteAccount());
        params.put("access_key", option.getAccessKey());
        ClientRequest.with().post(HostConstants.init, params, new Callback.PrepareCallback<String, ResultBody<?>>() {
            @Override
            public ResultBody<?> prepare(String response) throws Throwable {
                return ResultBody.format(response);
            }

            @Override
            public void onSuccess(ResultBody<?> result) {
                // Only code 1 sets initialized. Any other code, a network error or a cancellation
                // reaches onInitFailure with the server or exception message.
                if (result.getCode() == 1) {
                    initialized = true;
                    callbacks.onInitSuccess();
                } else {
                    callbacks.onInitFailure(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callbacks.onInitFailure(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                callbacks.onInitFailure(cex.getMessage());
            }
        });
    }

    /**
     * 登录：有保存的账号时自动登录，否则弹出登录框
     */
    public void login(OnAuthCallbacks callbacks) {
        // Both listeners are registered on every login call. secondAccountSwitchCallbacks is the
        // same final instance each time.
        CoreDispatcher.with().register(callbacks);
        CoreDispatcher.with().register(secondAccountSwitchCallbacks);
        startAutoLogin();
    }

    /**
     * 以保存的账号登录，结果回调给 login 时传入的监听
     */
    public void startAutoLogin() {
        // Without a successful register, the failure goes to the listeners registered in login
        // instead of throwing.
        if (!initialized) {
            CoreDispatcher.with().notifyLoginFailure("SDK未初始化");
            return;
        }
        String token = AccountManager.with().getToken();
        // A non-empty saved token means an earlier login. The token endpoint is used with the
        // saved username and auth type and no dialog, which is how signIn knows to clear the
        // account if the server rejects the token.
        if (TextHelper.isNotEmpty(token)) {
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            Account account = AccountManager.with().getAccount();
            signIn(HostConstants.tokenLogin, params, account.getUsername(), AuthType.valueOf(account.getAuthType()), null);
        } else {
            showSignInDialog();
        }
    }

    private void showSignInDialog() {
        // Without an Activity there is no fragment manager to show the dialog, so login fails at
        // once.
        Activity activity = getActivity();
        if (activity == null) {
            CoreDispatcher.with().notifyLoginFailure("SDK未初始化");
            return;
        }
        final SignInDialog dialog = new SignInDialog();
        dialog.setOnSignInListener(new SignInDialog.OnSignInListener() {
            @Override
            public void onSignIn(String username, String password) {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                params.put("game_id", OptionManager.with().getOption().getGameId());
                // The dialog is passed along so signIn dismisses it on every outcome, and so a
                // wrong password does not clear any saved account.
                signIn(HostConstants.login, params, username, AuthType.ACCOUNT_AUTH, dialog);
            }
        });
        dialog.showDialog(activity.getFragmentManager(), SignInDialog.class.getSimpleName());
    }

    /**
     * 登录请求：成功后保存账号，再读取账号的SDK配置
     */
    private void signIn(String url, Map<String, String> params, final String username, final AuthType authType, final SignInDialog dialog) {
        // 以切换过的小号登录（未切换过时为默认小号）
        params.put("user_play", PreferencesHelper.getDefault().getString("secondary_account_uid", ""));
        ClientRequest.with().post(url, params, new Callback.PrepareCallback<String, ResultBody<JSONObject>>() {
            @Override
            public ResultBody<JSONObject> prepare(String response) throws Throwable {
                // Parsed by hand to keep data as a JSONObject. A missing code becomes 0 through
                // optInt and a missing data object becomes null, and onSuccess treats both as
                // failure.
                JSONObject object = new JSONObject(response);
                return ResultBody.create(object.optJSONObject("data"), object.optInt("code"), object.optString("msg"));
            }

            @Override
            public void onSuccess(ResultBody<JSONObject> result) {
                // Dismissed before the code is checked, so the dialog closes on any server answer.
                if (dialog != null) {
                    dialog.dismissAllowingStateLoss();
                }
                // For example, code 1 with no data object still fails, because the Account and the
                // secondary account are both built from data.
                if (result.getCode() != 1 || result.getData() == null) {
                    // Token 失效时清除账号，下次登录重新输入账号密码
                    if (dialog == null) {
                        AccountManager.with().clearAccount();
                    }
                    ToastHelper.show(result.getMsg());
                    CoreDispatcher.with().notifyLoginFailure(result.getMsg());
                    return;
                }
                // 登录结果即当前小号
                AccountManager.with().saveSecondaryAccount(SecondaryAccountLoginResult.fromJson(result.getData()), null);
                // loadConfiguration runs only inside the save callback, so the configuration
                // request reads the newly saved token. It runs whether saved is true or false.
                AccountManager.with().save(Account.fromJson(result.getData()), username, authType, new Callback.Callable<Boolean>() {
                    @Override
                    public void call(Boolean saved) {
                        loadConfiguration();
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog != null) {
                    dialog.dismissAllowingStateLoss();
                }
                // Unlike a rejected token in onSuccess, a network error keeps the saved account.
                CoreDispatcher.with().notifyLoginFailure(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // A cancellation is reported as an error carrying the cancel exception's message.
                onError(cex, false);
            }
        });
    }

    /**
     * 读取账号的SDK配置，通知登录成功并检查实名状态
     */
    private void loadConfiguration() {
        Map<String, String> params = new HashMap<>();
        // Reads the token that signIn's save has just stored.
        params.put("token", AccountManager.with().getToken());
        ClientRequest.with().post(HostConstants.getSdkConfig, params, new Callback.PrepareCallback<String, ResultBody<SdkConfiguration>>() {
            @Override
            public ResultBody<SdkConfiguration> prepare(String response) throws Throwable {
                return SdkConfiguration.format(response);
            }

            @Override
            public void onSuccess(ResultBody<SdkConfiguration> result) {
                SdkConfiguration configuration = result.getData();
                // A code other than 1, or a missing configuration, fails the login even though the
                // account is already saved locally.
                if (result.getCode() != 1 || configuration == null) {
                    CoreDispatcher.with().notifyLoginFailure(result.getMsg());
                    return;
                }
                // The game receives the saved uid together with the configuration's real name and
                // id card fields.
                AuthResult authResult = AuthResult.buildRealNameAuthResult(AccountManager.with().getUid(),
                        configuration.getRealName(), configuration.getIdCard());
                // Success is announced before the real-name check runs, so the game hears about
                // the login whatever checkRealNameAuthStatus then does.
                CoreDispatcher.with().notifyLoginSuccess(authResult);
                CoreDispatcher.with().checkRealNameAuthStatus(getActivity(), authResult, configuration);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                CoreDispatcher.with().notifyLoginFailure(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                onError(cex, false);
            }
        });
    }

    /**
     * 登出：通知服务器后清除本地账号，结果回调给登出监听（1 成功，-1 失败）
     */
    public void logout() {
        String token = AccountManager.with().getToken();
        // With no saved token there is nothing to send, so the logout listeners get -1 without a
        // request.
        if (TextHelper.isEmpty(token)) {
            CoreDispatcher.with().notifyOnLogoutCallbacks(-1, "");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        ClientRequest.with().post(HostConstants.logout, params, new Callback.PrepareCallback<String, ResultBody<?>>() {
            @Override
            public ResultBody<?> prepare(String response) throws Throwable {
                return ResultBody.format(response);
            }

            @Override
            public void onSuccess(ResultBody<?> result) {
                // Code 1 passes 1 with the server message, or with a default text when that
                // message is empty. Any other code, an error or a cancellation passes -1 with an
                // empty message.
                if (result.getCode() == 1) {
                    CoreDispatcher.with().notifyOnLogoutCallbacks(1, TextHelper.isNotEmpty(result.getMsg()) ? result.getMsg() : "登出成功");
                } else {
                    CoreDispatcher.with().notifyOnLogoutCallbacks(-1, "");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                CoreDispatcher.with().notifyOnLogoutCallbacks(-1, "");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                CoreDispatcher.with().notifyOnLogoutCallbacks(-1, "");
            }
        });
    }

    /**
     * 退出游戏：释放SDK（监听与防沉迷计时）
     */
    public void exit() {
        // Cleared after CoreDispatcher is torn down, so startAutoLogin fails until register runs
        // again.
        CoreDispatcher.with().onDestroy();
        initialized = false;
    }

    /**
     * 退出游戏确认框，确定后通知退出游戏监听
     */
    public void showExitGameAlertDialog() {
        Activity activity = getActivity();
        // With no Activity held, nothing is shown and the exit listeners are never called.
        if (activity == null) {
            return;
        }
        new MsgAlertDialog.Builder()
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the confirm button reaches the exit listeners, because no cancel
                        // handler is set here.
                        CoreDispatcher.with().notifyOnExitGameCallbacks();
                    }
                })
                .show(activity.getFragmentManager());
    }

    /**
     * 上报游戏角色信息
     */
    public void setUserPlayerCharacters(RoleBody roleBody, final OnUserPlayerCharactersCallbacks callbacks) {
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        // Here user_play is AccountManager's uid, while signIn sends the stored
        // secondary_account_uid preference under the same key.
        params.put("user_play", AccountManager.with().getUid());
        params.put("server_id", roleBody.getServerId());
        params.put("server_name", roleBody.getServerName());
        params.put("role_id", roleBody.getRoleId());
        params.put("role_name", roleBody.getRoleName());
        params.put("role_level", roleBody.getRoleLevel());
        params.put("vip_level", roleBody.getRoleVipLevel());
        params.put("gold", roleBody.getRoleGold());
        params.put("diamond", roleBody.getRoleDiamond());
        params.put("profession", roleBody.getRoleProfession());
        params.put("reincarnation", roleBody.getReincarnationLevel());
        params.put("combat", roleBody.getCombat());
        params.put("extend", roleBody.getExtend());
        ClientRequest.with().post(HostConstants.submitRole, params, new Callback.PrepareCallback<String, ResultBody<?>>() {
            @Override
            public ResultBody<?> prepare(String response) throws Throwable {
                return ResultBody.format(response);
            }

            @Override
            public void onSuccess(ResultBody<?> result) {
                // Code 1 calls onSuccess. Other codes pass the server message, and errors or
                // cancellations pass the exception message.
                if (result.getCode() == 1) {
                    callbacks.onSuccess();
                } else {
                    callbacks.onFailure(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callbacks.onFailure(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                callbacks.onFailure(cex.getMessage());
            }
        });
    }

    /**
     * 充值：选择支付方式、下单、网页支付，结果回调（1 支付成功）
     */
    public void recharge(OrderBody orderBody, OnRechargeResultCallbacks callbacks) {
        Activity activity = getActivity();
        // Without an Activity the callback gets RechargeProvider.PAY_ERROR at once, and no payment
        // flow starts.
        if (activity == null) {
            callbacks.onResult(RechargeProvider.PAY_ERROR);
            return;
        }
        // From here RechargeProvider runs the payment and reports to callbacks itself.
        RechargeProvider.recharge(activity, orderBody, callbacks);
    }

    /**
     * 显示或隐藏悬浮球
     */
    public void showFloatWindow(boolean show) {
        // Both showing and hiding are skipped when no Activity is held.
        Activity activity = getActivity();
        if (activity != null) {
            MenuProvider.showFloatWindow(activity, show);
        }
    }

    /**
     * 打开或关闭网页菜单
     */
    public void showMenu(boolean show) {
        Activity activity = getActivity();
        if (activity != null) {
            MenuProvider.showMenu(activity, show);
        }
    }

    /**
     * 选择图片，结果经 onActivityResult 回调
     */
    public void showPicture(OnPictureSelectedCallbacks callbacks) {
        Activity activity = getActivity();
        if (activity != null) {
            // With no Activity held, callbacks is never invoked.
            MenuProvider.showPicture(activity, callbacks);
        }
    }

    /**
     * Uses the Activity passed in rather than the stored one, and forwards every result to
     * MenuProvider whatever the request code.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d("onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        MenuProvider.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * These setters register listeners without checking initialized, so they can be called before
     * register.
     */
    public void setOnRealNameAuthCallbacks(OnRealNameAuthCallbacks callbacks) {
        CoreDispatcher.with().register(callbacks);
    }

    public void setOnExitGameCallbacks(OnExitGameCallbacks callbacks) {
        CoreDispatcher.with().register(callbacks);
    }

    public void setOnLogoutCallbacks(OnLogoutCallbacks callbacks) {
        CoreDispatcher.with().register(callbacks);
    }
}
