package com.ixtalor.sdk.ui.addiction;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.open.api.core.CoreDispatcher;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * description: 防沉迷服务：在线时长计时任务（每秒通知一次在线秒数，游客达到体验时长上限时弹出超时弹框，实名玩家定时查询服务器的防沉迷规则）与防沉迷弹框
 */
public class AntiAddictionProvider implements IAntiAddictionProvider {

    // 游客体验时长上限（秒）：未实名玩家在线满 60 分钟须完成实名认证
    public static final int VISITOR_ONLINE_TIME_LIMIT = 60 * 60;
    // 实名玩家查询防沉迷规则的间隔（秒）：任务开始时查询一次，之后每隔此时长查询一次
    public static final int REAL_NAME_CHECK_INTERVAL = 60;
    private static final long ONE_SECOND = 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean isRealName;
    private volatile int onlineSecond;
    // 以下两项只对紧接着弹出的弹框有效，弹出后恢复默认
    private boolean isOnlineTimeOut;
    private boolean isVisitors = true;

    private final Runnable onlineTimeTask = new Runnable() {
        @Override
        public void run() {
            onlineSecond++;
            // 通知当前在线时长
            CoreDispatcher.with().notifyOnlineTimeState(onlineSecond);
            if (!isRealName && onlineSecond >= VISITOR_ONLINE_TIME_LIMIT) {
                LogHelper.d("游客在线时长已达上限：" + onlineSecond + "s");
                Context context = ApplicationWrapper.context();
                finishTask(context);
                setOnlineTimeOut(true).showNonRealNamePlayerTimeOutOnlineDialog(context);
                return;
            }
            if (isRealName && onlineSecond % REAL_NAME_CHECK_INTERVAL == 0) {
                checkUserIndulge();
            }
            handler.postDelayed(this, ONE_SECOND);
        }
    };

    @Override
    public IAntiAddictionProvider setOnlineTimeOut(boolean isOnlineTimeOut) {
        this.isOnlineTimeOut = isOnlineTimeOut;
        return this;
    }

    @Override
    public IAntiAddictionProvider setVisitors(boolean isVisitors) {
        this.isVisitors = isVisitors;
        return this;
    }

    @Override
    public void showRealNamePlayerOnlineTimeOutDialog(Context context) {
        LogHelper.d("弹出实名玩家在线时长超时弹框");
        new AntiAddictionAlertDialog.Builder()
                .setTitle("防沉迷提示")
                .setContent(ResHelper.getString(context, "xt_string_real_name_online_time_out"))
                .setCancelButtonEnable(false)
                .setConfirmButtonEnable(true)
                .setConfirmButton("退出游戏", exitGame())
                .show();
    }

    @Override
    public void showNonRealNamePlayerTimeOutOnlineDialog(Context context) {
        final boolean isOnlineTimeOut = this.isOnlineTimeOut;
        final boolean isVisitors = this.isVisitors;
        this.isOnlineTimeOut = false;
        this.isVisitors = true;
        LogHelper.d(isVisitors ? "弹出游客在线时长超时弹框" : "弹出强制实名退出游戏弹框");
        new AntiAddictionAlertDialog.Builder()
                .setTitle(isVisitors ? "游客体验时间已结束" : "实名认证")
                .setContent(ResHelper.getString(context, isVisitors ? "xt_string_visitor_online_time_out" : "xt_string_visitor_not_allowed"))
                .setCancelButtonEnable(true)
                .setCancelButton("退出游戏", exitGame())
                .setConfirmButtonEnable(true)
                .setConfirmButton("实名认证", new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity activity) {
                        LogHelper.d("未实名玩家弹框——>实名认证");
                        activity.finish();
                        // 不再提供游客入口，只能完成实名认证
                        CoreDispatcher.with().showRealNameAlertDialog(activity, false, isOnlineTimeOut, true);
                    }
                })
                .show();
    }

    @Override
    public void showAntiAddictionAlertDialog(Context context, boolean isRealName, boolean isForceExit) {
        LogHelper.d("弹出防沉迷限制弹框");
        new AntiAddictionAlertDialog.Builder()
                .setTitle("防沉迷提示")
                .setContent(ResHelper.getString(context, isRealName ? "xt_string_anti_addiction_limit" : "xt_string_visitor_online_time_out"))
                .setCancelButtonEnable(false)
                .setConfirmButtonEnable(true)
                .setConfirmButton(isForceExit ? "退出游戏" : "我知道了", isForceExit ? exitGame() : new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity activity) {
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * 关闭弹框并通知游戏退出
     */
    private Callback.Callable<Activity> exitGame() {
        return new Callback.Callable<Activity>() {
            @Override
            public void call(Activity activity) {
                LogHelper.d("防沉迷弹框——>退出游戏");
                activity.finish();
                CoreDispatcher.with().notifyOnExitGameCallbacks();
            }
        };
    }

    @Override
    public void startTask(boolean isRealName) {
        LogHelper.d("开始在线时长计时任务：" + (isRealName ? "实名玩家" : "游客"));
        this.isRealName = isRealName;
        handler.removeCallbacks(onlineTimeTask);
        handler.postDelayed(onlineTimeTask, ONE_SECOND);
        if (isRealName) {
            checkUserIndulge();
        }
    }

    /**
     * 查询实名玩家当前是否可以游戏（getUserIndulgeNew），不可游戏时停止任务并弹出退出游戏弹框；请求失败不做处理
     */
    private void checkUserIndulge() {
        HashMap<String, String> props = new HashMap<>();
        props.put("token", AccountManager.with().getToken());
        ClientRequest.with().post(HostConstants.getUserIndulgeNew, props, new Callback.PrepareCallback<String, Boolean>() {
            @Override
            public Boolean prepare(String response) throws Throwable {
                JSONObject object = new JSONObject(response);
                JSONObject data = object.optJSONObject("data");
                // 外层 code 为请求结果，data.code 为玩家状态（0 可以游戏）
                return object.optInt("code") == 1 && data != null && data.optInt("code") != 0;
            }

            @Override
            public void onSuccess(Boolean isLimited) {
                // 任务已停止（登出等）时不再处理
                if (isLimited && isRealName) {
                    LogHelper.d("实名玩家当前不可游戏");
                    Context context = ApplicationWrapper.context();
                    finishTask(context);
                    showAntiAddictionAlertDialog(context, true, true);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e("防沉迷规则查询失败：" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e("防沉迷规则查询取消：" + cex.getMessage());
            }
        });
    }

    @Override
    public void finishTask(Context context) {
        LogHelper.d("停止在线时长计时任务");
        handler.removeCallbacks(onlineTimeTask);
        onlineSecond = 0;
        isRealName = false;
    }

    @Override
    public void onDestroy() {
        finishTask(ApplicationWrapper.context());
    }
}
