/*
 * Routes login, real-name, anti-addiction, logout and exit events from the SDK to the listeners
 * the game registered, with at most one listener per type. A singleton, created lazily, owns an
 * anti-addiction provider and a real-name provider, and it sets itself as the real-name provider's
 * result callback. Because of that, dialog outcomes come back through onRealNameAuthCancel or
 * onRealNameAuthCompleted. The paths that settle real-name status publish an AuthResult through
 * setRealNameAuthResult and then call onStartTask, which starts anti-addiction timing and notifies
 * core listeners. onDestroy empties every listener set and destroys the anti-addiction provider,
 * but the singleton itself stays alive.
 */
package com.ixtalor.sdk.open.api.core;

import android.app.Activity;
import android.content.Context;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.open.api.OnAntiAddictionCallbacks;
import com.ixtalor.sdk.open.api.OnAuthCallbacks;
import com.ixtalor.sdk.open.api.OnBaseCallbacks;
import com.ixtalor.sdk.open.api.OnExitGameCallbacks;
import com.ixtalor.sdk.open.api.OnLogoutCallbacks;
import com.ixtalor.sdk.open.api.OnRealNameAuthCallbacks;
import com.ixtalor.sdk.open.api.OnSecondAccountSwitchCallbacks;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.ui.addiction.AntiAddictionProvider;
import com.ixtalor.sdk.ui.addiction.IAntiAddictionProvider;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.SdkConfiguration;
import com.ixtalor.sdk.ui.realname.IRealNameAuthProvider;
import com.ixtalor.sdk.ui.realname.OnRealNameAuthResultCallback;
import com.ixtalor.sdk.ui.realname.RealNameAuthProvider;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * description: 核心功能事件分发类
 */
public class CoreDispatcher implements OnCoreDispatcher, OnRealNameAuthResultCallback {

    // 单例模式
    private static volatile CoreDispatcher dispatcher;
    /**
     * register clears a set before adding, so each set holds zero or one listener.
     * CopyOnWriteArraySet iterates over a snapshot, so a listener that registers or clears during
     * a notify loop does not break the loop.
     */
    private final CopyOnWriteArraySet<OnCoreCallbacks> onCoreCallbacks = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<OnAuthCallbacks> onAuthCallbacks = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<OnSecondAccountSwitchCallbacks> accountSwitchCallbacks = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<OnRealNameAuthCallbacks> onRealNameAuthCallbacks = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<OnAntiAddictionCallbacks> onAntiAddictionCallbacks = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<OnLogoutCallbacks> onLogoutCallbacks = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<OnExitGameCallbacks> onExitGameCallbacks = new CopyOnWriteArraySet<>();
    /**
     * Starts true. This class only stores the flag for callers of isAfterSwitchAccountAutoLogin
     * and setAfterSwitchAccountAutoLogin.
     */
    private final AtomicBoolean isAfterSwitchAccountAutoLogin = new AtomicBoolean(true);
    private final IAntiAddictionProvider iAntiAddictionProvider;
    private final IRealNameAuthProvider iRealNameAuthProvider;

    /**
     * Private, so instances come only from with(). The providers are created once and live as long
     * as the singleton.
     */
    private CoreDispatcher() {
        // 初始化防沉迷接口Provider
        iAntiAddictionProvider = new AntiAddictionProvider();
        iRealNameAuthProvider = new RealNameAuthProvider();
        // Sets this instance as the callback, so the real-name dialog's cancel and complete
        // outcomes return to onRealNameAuthCancel and onRealNameAuthCompleted.
        iRealNameAuthProvider.setOnRealNameAuthResultCallback(this);
    }

    /**
     * Double-checked locking. The volatile field keeps other threads from seeing a partly built
     * dispatcher. Callers get only the OnCoreDispatcher interface.
     */
    public static OnCoreDispatcher with() {
        if (dispatcher == null) {
            synchronized (CoreDispatcher.class) {
                if (dispatcher == null) {
                    dispatcher = new CoreDispatcher();
                }
            }
        }
        return dispatcher;
    }

    /**
     * Three outcomes. With an ID card and a visitor timeout other than 0, only the timeout dialog
     * is shown, and no result is published. With an ID card and a zero timeout, or with no ID card
     * and idCardStatus 0, a result is published and timing starts. For example, no ID card with
     * status 0 builds code 0, because the uid factory needs both name and ID for code 1. Anything
     * else opens the real-name dialog.
     */
    @Override
    public void checkRealNameAuthStatus(Activity activity, AuthResult authResult, SdkConfiguration sdkConfiguration) {
        // 游客状态(是否允许游客)
        boolean isVisitors = sdkConfiguration.getVisitors() != 0;
        // 是否允许游客在线时长限制
        boolean isOnlineTimeOut = sdkConfiguration.getVisitorTimeOut() != 0;
        // 存在身份证号，或无需实名
        if (TextHelper.isNotEmpty(sdkConfiguration.getIdCard()) || sdkConfiguration.getIdCardStatus() == 0) {
            // Skips setRealNameAuthResult and onStartTask entirely, so listeners get no real-name
            // result on this path.
            if (TextHelper.isNotEmpty(sdkConfiguration.getIdCard()) && isOnlineTimeOut) {
                // 当前账号已实名并且允许游客在线时长限制
                iAntiAddictionProvider.showRealNamePlayerOnlineTimeOutDialog(activity);
                return;
            }
            // 直接返回实名结果，并开始时间任务
            setRealNameAuthResult(AuthResult.buildRealNameAuthResult(authResult.getUid(), sdkConfiguration.getRealName(), sdkConfiguration.getIdCard()));
            // Runs after publishing so that the listeners see the result before timing starts.
            onStartTask();
            return;
        }
        // 非实名登录
        iRealNameAuthProvider
                .setVisitors(isVisitors)
                .setOnlineTimeOut(isOnlineTimeOut)
                .showRealNameAuthAlertDialog(activity);
    }

    @Override
    public boolean isAfterSwitchAccountAutoLogin() {
        return isAfterSwitchAccountAutoLogin.get();
    }

    @Override
    public void notifyDeclinePrivacyAgreement() {
        // Every notify loop below calls the one registered listener of its type, or nothing if
        // none is registered.
        for (OnAuthCallbacks callbacks : this.onAuthCallbacks) {
            callbacks.onDeclinePrivacyAgreement();
        }
    }

    @Override
    public void notifyLoginFailure(String error) {
        // 通知登录失败回调
        for (OnAuthCallbacks callbacks : this.onAuthCallbacks) {
            callbacks.onAuthFailure(error);
        }
    }

    @Override
    public void notifyLoginSuccess(AuthResult authResult) {
        // 通知登录成功回调
        for (OnAuthCallbacks callbacks : this.onAuthCallbacks) {
            callbacks.onAuthSuccess(authResult);
        }
    }

    @Override
    public void notifyOnExitGameCallbacks() {
        for (OnExitGameCallbacks callbacks : this.onExitGameCallbacks) {
            callbacks.onCallback();
        }
    }

    /**
     * A non-empty message triggers cleanup before the listeners are called, so they already see
     * the cleared account data. An empty message only forwards the code.
     */
    @Override
    public void notifyOnLogoutCallbacks(int code, String message) {
        if (TextHelper.isNotEmpty(message)) {
            // Uses the application context because this method receives no Activity.
            Context context = ApplicationWrapper.context();
            // 停止计时服务
            iAntiAddictionProvider.finishTask(context);
            // 清除帐号数据
            AccountManager.with().clearAccount();
            // 清除二级账号数据
            AccountManager.with().clearSecondaryAccount();
        }
        // 通知登出回调
        for (OnLogoutCallbacks callbacks : this.onLogoutCallbacks) {
            callbacks.onCallback(code);
        }
    }

    @Override
    public void notifyOnSecondAccountSwitchCallbacks(AuthResult authResult) {
        for (OnSecondAccountSwitchCallbacks switchCallbacks : this.accountSwitchCallbacks) {
            switchCallbacks.onResult(authResult);
        }
    }

    @Override
    public void notifyOnlineTimeState(int second) {
        for (OnAntiAddictionCallbacks callbacks : onAntiAddictionCallbacks) {
            callbacks.onCallback(second);
        }
    }

    /**
     * After this call every notify method reaches no one until register is called again. The
     * providers are not recreated.
     */
    @Override
    public void onDestroy() {
        this.onCoreCallbacks.clear();
        this.onAuthCallbacks.clear();
        this.accountSwitchCallbacks.clear();
        this.onRealNameAuthCallbacks.clear();
        this.onAntiAddictionCallbacks.clear();
        this.onLogoutCallbacks.clear();
        this.onExitGameCallbacks.clear();
        this.iAntiAddictionProvider.onDestroy();
    }

    /**
     * Decision order matters. If visitors are allowed and the timeout applies, the timeout dialog
     * is shown. If only visitors are allowed, code 0 is published and timing starts. Otherwise,
     * when isRealNameAuthLogin is true, code -1 is published and timing starts anyway. In the
     * remaining case a dialog is shown with visitors turned off.
     */
    @Override
    public void onRealNameAuthCancel(boolean isRealNameAuthLogin, boolean isVisitors, boolean isVisitorOnlineTimeOut) {
        Context context = ApplicationWrapper.context();
        // 允许游客登录并触发在线时长限制
        if (isVisitors && isVisitorOnlineTimeOut) {
            // Sets the provider's online-timeout flag before showing the dialog, and returns
            // without publishing any result.
            iAntiAddictionProvider.setOnlineTimeOut(true).showNonRealNamePlayerTimeOutOnlineDialog(context);
            return;
        }
        // 允许游客，直接以游客身份登录
        if (isVisitors) {
            // 直接以游客身份登录，并开始计时任务服务
            setRealNameAuthResult(AuthResult.buildRealNameAuthResult(0));
            onStartTask();
            return;
        }
        // The visitor branches have already returned, so only the non-visitor case reaches here.
        if (isRealNameAuthLogin) {
            // 游戏强制实名登录
            setRealNameAuthResult(AuthResult.buildRealNameAuthResult(-1));
            onStartTask();
        } else {
            // 游戏强制玩家退出游戏，请完善实名信息
            iAntiAddictionProvider.setVisitors(false).showNonRealNamePlayerTimeOutOnlineDialog(context);
        }
    }

    /**
     * realState and pi are ignored. The result always carries code 1 from the two-argument
     * factory.
     */
    @Override
    public void onRealNameAuthCompleted(int realState, String pi, String realName, String idCard) {
        // 设置实名回调数据，并开始计时防沉迷任务服务
        setRealNameAuthResult(AuthResult.buildRealNameAuthResult(realName, idCard));
        onStartTask();
    }

    /**
     * Reads the ID card from AccountManager rather than from the published result. The stored
     * account decides whether timing runs in real-name or visitor mode.
     */
    @Override
    public void onStartTask() {
        // 有身份证号为实名登录，否则为游客登录
        String idCard = AccountManager.with().getIdCard();
        // 执行防沉迷服务
        iAntiAddictionProvider.startTask(TextHelper.isNotEmpty(idCard));
        // 通知核心回调
        for (OnCoreCallbacks callbacks : this.onCoreCallbacks) {
            callbacks.onStartTask();
        }
    }

    /**
     * One object that implements several callback interfaces is stored in each matching set,
     * replacing the previous listener there. A null argument matches no instanceof test and
     * changes nothing.
     */
    @Override
    public void register(OnBaseCallbacks onBaseCallbacks) {
        if (onBaseCallbacks instanceof OnCoreCallbacks) {
            this.onCoreCallbacks.clear();
            this.onCoreCallbacks.add((OnCoreCallbacks) onBaseCallbacks);
        }
        if (onBaseCallbacks instanceof OnAuthCallbacks) {
            this.onAuthCallbacks.clear();
            this.onAuthCallbacks.add((OnAuthCallbacks) onBaseCallbacks);
        }
        if (onBaseCallbacks instanceof OnSecondAccountSwitchCallbacks) {
            this.accountSwitchCallbacks.clear();
            this.accountSwitchCallbacks.add((OnSecondAccountSwitchCallbacks) onBaseCallbacks);
        }
        if (onBaseCallbacks instanceof OnAntiAddictionCallbacks) {
            this.onAntiAddictionCallbacks.clear();
            this.onAntiAddictionCallbacks.add((OnAntiAddictionCallbacks) onBaseCallbacks);
        }
        if (onBaseCallbacks instanceof OnRealNameAuthCallbacks) {
            this.onRealNameAuthCallbacks.clear();
            this.onRealNameAuthCallbacks.add((OnRealNameAuthCallbacks) onBaseCallbacks);
        }
        if (onBaseCallbacks instanceof OnLogoutCallbacks) {
            this.onLogoutCallbacks.clear();
            this.onLogoutCallbacks.add((OnLogoutCallbacks) onBaseCallbacks);
        }
        if (onBaseCallbacks instanceof OnExitGameCallbacks) {
            this.onExitGameCallbacks.clear();
            this.onExitGameCallbacks.add((OnExitGameCallbacks) onBaseCallbacks);
        }
    }

    @Override
    public void setAfterSwitchAccountAutoLogin(boolean value) {
        isAfterSwitchAccountAutoLogin.set(value);
    }

    /**
     * A null result is logged and replaced by a code -1 result, so listeners never receive null.
     */
    @Override
    public void setRealNameAuthResult(AuthResult authResult) {
        LogHelper.e("实名认证结果：" + (authResult != null ? "code=" + authResult.getCode() : "实名结果为空!"));
        for (OnRealNameAuthCallbacks callbacks : this.onRealNameAuthCallbacks) {
            // The fallback is built inside the loop, so with no listener registered nothing is
            // built.
            callbacks.onCallback(authResult != null ? authResult : AuthResult.buildRealNameAuthResult(-1));
        }
    }

    @Override
    public void showAntiAddictionAlertDialog() {
        Context context = ApplicationWrapper.context();
        String idCard = AccountManager.with().getIdCard();
        // The second argument is true when the stored account has an ID card. The third is always
        // true here.
        iAntiAddictionProvider.showAntiAddictionAlertDialog(context, !idCard.isEmpty(), true);
    }

    @Override
    public void showRealNameAlertDialog(Activity activity, boolean isVisitor, boolean isVisitorOnlineTimeOut, boolean isRealNameAuthLogin) {
        // The same provider setup as the non-real-name branch of checkRealNameAuthStatus, but the
        // flags come from the caller.
        iRealNameAuthProvider
                .setVisitors(isVisitor)
                .setOnlineTimeOut(isVisitorOnlineTimeOut)
                .showRealNameAuthAlertDialog(activity);
    }

}
