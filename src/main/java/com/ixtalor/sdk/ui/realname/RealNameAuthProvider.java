/*
 * Runs the real-name flow. An alert asks the user to verify, and may offer visitor mode. That
 * alert opens the editor dialog, and a failure there opens a failure alert that can lead back to
 * the editor or on to visitor mode. Outcomes go to OnRealNameAuthResultCallback. isVisitors and
 * isOnlineTimeOut are set through the chained setters before a dialog is shown; they pick texts
 * and buttons and are passed along on cancel.
 */
package com.ixtalor.sdk.ui.realname;

import android.app.Activity;
import android.content.Context;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.addiction.AntiAddictionAlertDialog;

public class RealNameAuthProvider implements IRealNameAuthProvider {

    /**
     * Null means outcomes are only logged.
     */
    private OnRealNameAuthResultCallback onRealNameAuthCallback;
    private boolean isOnlineTimeOut;
    private boolean isVisitors;

    @Override
    public void setOnRealNameAuthResultCallback(OnRealNameAuthResultCallback callback) {
        this.onRealNameAuthCallback = callback;
    }

    @Override
    public IRealNameAuthProvider setOnlineTimeOut(boolean isOnlineTimeOut) {
        this.isOnlineTimeOut = isOnlineTimeOut;
        return this;
    }

    @Override
    public IRealNameAuthProvider setVisitors(boolean isVisitors) {
        this.isVisitors = isVisitors;
        return this;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void showRealNameAuthAlertDialog(Context context) {
        LogHelper.d("弹出实名认证警告弹框");

        // 弹出实名认证弹框，告诉当前用户需要进行实名认证
        String content = ResHelper.getString(context, isVisitors ? "xt_string_auth_hint_info" : "xt_string_mandatory_auth");
        new AntiAddictionAlertDialog.Builder()
                .setTitle("实名认证")
                .setContent(content)
                .setCancelButtonEnable(isVisitors)
                .setCancelButton("游客", new Callback.Callable<Activity>() {
                    @SuppressWarnings("ConstantConditions")
                    @Override
                    public void call(Activity activity) {
                        LogHelper.d("实名认证警告弹框——>以游客身份进入");
                        // Finishes the alert's activity before reporting. The first argument is
                        // true on this path and false on the failure-dialog path.
                        activity.finish();
                        if (onRealNameAuthCallback != null) {
                            onRealNameAuthCallback.onRealNameAuthCancel(true, isVisitors, isOnlineTimeOut);
                        }
                    }
                })
                .setConfirmButtonEnable(true)
                .setConfirmButton("实名认证", new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity activity) {
                        LogHelper.d("实名认证警告弹框——>开始认证");
                        // true makes a later success also finish the alert's activity.
                        showRealNameAuthDialog(activity, true);
                    }
                })
                .show();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void showRealNameAuthDialog(final Activity activity, final boolean isFinishCurrentActivity) {
        LogHelper.d("弹出实名认证信息编辑弹框");
        final String tag = RealNameAddictionEditorDialog.class.getSimpleName();
        final RealNameAddictionEditorDialog dialog = new RealNameAddictionEditorDialog();
        // The callback is attached after showing. Outcomes only arrive after the user submits and
        // the request returns.
        dialog.showDialog(activity.getFragmentManager(), tag);
        dialog.setOnRealNameAuthResultCallback(new RealNameAddictionEditorDialog.OnRealNameAuthResultCallback() {
            @Override
            public void onAuthSuccess(int realState, String pi, String realName, String idCard) {
                LogHelper.d("实名认证编辑弹框——>认证完成");
                // The editor also dismisses itself after onSuccess, and the extra
                // state-loss-tolerant dismissal comes first here.
                dialog.dismissAllowingStateLoss();
                if (isFinishCurrentActivity) {
                    // Finishes the hosting activity only when the caller asked for it.
                    activity.finish();
                }
                if (onRealNameAuthCallback != null) {
                    onRealNameAuthCallback.onRealNameAuthCompleted(realState, pi, realName, idCard);
                }
            }

            @Override
            public void onAuthFailure(String errorMsg) {
                LogHelper.d("实名认证编辑弹框——>认证失败");
                // 实名认证失败，提示当前玩家存在问题
                showRealNameAuthFailureDialog(activity, errorMsg);
            }

            @Override
            public void showAntiAddictionAlertDialog() {
                LogHelper.d("实名认证编辑弹框——>玩家不满足条件，弹出防沉迷弹框");
                if (onRealNameAuthCallback != null) {
                    // Forwards the not-allowed outcome unchanged.
                    onRealNameAuthCallback.showAntiAddictionAlertDialog();
                }
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void showRealNameAuthFailureDialog(Context context, String errorMsg) {
        LogHelper.d("弹出防沉迷警告弹框");

        // 认证失败，游客模式下玩家可选择以游客身份进入
        String title = isVisitors ? "认证失败,未实名玩家可选择游客模式进行试玩" : "认证失败";
        // An empty server message falls back to a resource text chosen by visitor mode.
        String content = TextHelper.isEmpty(errorMsg) ?
                ResHelper.getString(context, isVisitors ? "xt_string_auth_failure_content" : "xt_string_auth_failure_content_1") :
                errorMsg;
        new AntiAddictionAlertDialog.Builder()
                .setTitle(title)
                .setContent(content)
                .setCancelButtonEnable(isVisitors)
                .setCancelButton("返回", new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity activity) {
                        LogHelper.d("防沉迷警告弹框——>返回实名认证");
                        showRealNameAuthDialog(activity, true);
                    }
                })
                .setConfirmButtonEnable(true)
                .setConfirmButton(isVisitors ? "游客" : "实名认证", new Callback.Callable<Activity>() {
                    @SuppressWarnings("ConstantConditions")
                    @Override
                    public void call(Activity activity) {
                        if (isVisitors) {
                            LogHelper.d("防沉迷警告弹框——>进入游客模式");
                            activity.finish();
                            if (onRealNameAuthCallback != null) {
                                // The second argument is always true here, because this branch
                                // only runs in visitor mode.
                                onRealNameAuthCallback.onRealNameAuthCancel(false, true, isOnlineTimeOut);
                            }
                        } else {
                            LogHelper.d("防沉迷警告弹框——>实名认证");
                            showRealNameAuthDialog(activity, true);
                        }
                    }
                })
                .show();
    }
}
