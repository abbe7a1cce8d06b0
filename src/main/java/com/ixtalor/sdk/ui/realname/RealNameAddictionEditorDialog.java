/*
 * A dialog that collects a real name and an ID number and checks them locally. It then posts them
 * to the getUserPi endpoint and stores the returned pi and the entered values on the account. Next
 * it asks getUserIndulgeNew whether the player may play, and reports the outcome through
 * OnRealNameAuthResultCallback. The second request starts only after the first succeeds, and the
 * dialog dismisses itself whichever way the flow ends. The window width is recomputed on every
 * resume and configuration change.
 */
package com.ixtalor.sdk.ui.realname;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.KeyValue;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;

import org.json.JSONObject;

public class RealNameAddictionEditorDialog extends BaseDialogFragment {

    private TextView etName;
    private TextView etCard;
    /**
     * May be null; every call through it is guarded.
     */
    private OnRealNameAuthResultCallback onRealNameAuthResultCallback;

    public void setOnRealNameAuthResultCallback(OnRealNameAuthResultCallback onRealNameAuthResultCallback) {
        this.onRealNameAuthResultCallback = onRealNameAuthResultCallback;
    }

    /**
     * Resizes the window on rotation so the width ratio follows the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize(getResources().getConfiguration());
    }

    /**
     * Sets the width to a fraction of the screen width in dp: 0.7 in portrait and 0.4 in any other
     * orientation. For example, 400dp in portrait gives 280dp, which is converted to pixels. The
     * height wraps its content.
     */
    @SuppressWarnings("ConstantConditions")
    private void setDialogWindowSize(Configuration newConfig) {
        // There is no dialog yet before it is created, so there is nothing to size.
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            boolean isOrientationPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
            float widthOffsetRatio = isOrientationPortrait ? 0.7f : 0.4f;
            int width = (int) (newConfig.screenWidthDp * widthOffsetRatio);
            window.setLayout(DisplayHelper.dp2px(getActivity(), width), ViewGroup.LayoutParams.WRAP_CONTENT);
            // A transparent window background lets only the layout's own background show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Reports the failure first and then closes. An empty message lets the receiver choose its
     * default text.
     */
    private void setAuthenticationFailure(String msg) {
        if (onRealNameAuthResultCallback != null) {
            onRealNameAuthResultCallback.onAuthFailure(msg);
        }
        dismissAllowingStateLoss();
    }

    /**
     * The second step sends only the token. The status, pi, name and ID from the first step are
     * passed through unchanged to onAuthSuccess.
     */
    private void checkRealNamePlayerMeetsCriteria(final int realStatus, final String pi, final String realName, final String idCard) {
        HashMap<String, String> props = new HashMap<>();
        props.put("token", AccountManager.with().getToken());
        ClientRequest.with().post(HostConstants.getUserIndulgeNew, props, new Callback.PrepareCallback<String, ResultBody<Integer>>() {
            @Override
            public void onCancelled(Callback.CancelledException e) {
                // 验证失败关闭当前窗口
                setAuthenticationFailure("");
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // 验证失败关闭当前窗口
                setAuthenticationFailure("");
            }

            @Override
            public void onSuccess(ResultBody<Integer> result) {
                // 认证完成回调给调用方（没有 data 时与防沉迷任务一样视为可以游戏）
                if (result.getCode() == 1 && (result.getData() == null || result.getData() == 0)) {
                    if (onRealNameAuthResultCallback != null) {
                        onRealNameAuthResultCallback.onAuthSuccess(realStatus, pi, realName, idCard);
                    }
                } else {
                    if (onRealNameAuthResultCallback != null) {
                        onRealNameAuthResultCallback.showAntiAddictionAlertDialog();
                    }
                }
                // 关闭窗口
                dismissAllowingStateLoss();
            }

            @Override
            public ResultBody<Integer> prepare(String response) throws Throwable {
                // The code inside a data object becomes the result's data value. Without a data
                // object, the result is built from code and message only.
                JSONObject object = new JSONObject(response);
                int code = object.optInt("code");
                String msg = object.optString("msg");
                // A data field that is absent or not a JSON object falls through to the no-data
                // branch.
                if (object.has("data") && object.optJSONObject("data") != null) {
                    JSONObject data = object.optJSONObject("data");
                    int realState = data.optInt("code");
                    return ResultBody.create(realState, code, msg);
                } else {
                    return ResultBody.create(code, msg);
                }
            }
        });
    }

    /**
     * Checks login first, then the two fields, and only then sends the request. Each failed check
     * shows a toast and leaves the dialog open for correction.
     */
    private void submitAuthentication() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        // Removes every space character anywhere in the input, so "A B" becomes "AB". Other
        // whitespace such as tabs is kept.
        final String realName = (etName.getText() != null ? etName.getText().toString() : "").replaceAll(" +", "");
        final String idCard = (etCard.getText() != null ? etCard.getText().toString() : "").replaceAll(" +", "");

        // 格式检测
        if (TextHelper.isEmpty(realName)) {
            ToastHelper.show("姓名不能为空！");
            return;
        }
        if (TextHelper.isEmpty(idCard)) {
            ToastHelper.show("身份证号不能为空！");
            return;
        }
        // The format check runs only after the emptiness check has passed.
        if (!TextHelper.isIdCard(idCard)) {
            ToastHelper.show("请输入正确的证件号码");
            return;
        }

        HashMap<String, String> props = new HashMap<>();
        props.put("token", token);
        props.put("idcard", idCard);
        props.put("realname", realName);
        // Every callback path ends in a dismissal, either through setAuthenticationFailure or
        // through the anti-addiction check.
        ClientRequest.with().post(HostConstants.getUserPi, props, new Callback.PrepareCallback<String, ResultBody<Pair<Integer, String>>>() {
            @Override
            public void onCancelled(Callback.CancelledException e) {
                // 验证失败关闭当前窗口
                setAuthenticationFailure("");
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // 验证失败关闭当前窗口
                setAuthenticationFailure("");
            }

            @Override
            public void onSuccess(ResultBody<Pair<Integer, String>> result) {
                // A success code without a data object is a failure: there is no status or pi.
                if (result.getCode() == 1 && result.getData() != null) {
                    // Unboxes the status. prepare always puts a non-null Integer here when data
                    // exists.
                    int realStatus = result.getData().first;
                    String pi = result.getData().second;

                    // 保存数据到本地
                    AccountManager.with().modifyAccount(
                            new KeyValue("real_name", realName),
                            new KeyValue("id_card", idCard),
                            new KeyValue("pi", pi)
                    );
                    // 检测是否防沉迷
                    checkRealNamePlayerMeetsCriteria(realStatus, pi, realName, idCard);
                } else {
                    // Passes the server's message through to the failure dialog.
                    setAuthenticationFailure(result.getMsg());
                }
            }

            @Override
            public ResultBody<Pair<Integer, String>> prepare(String response) throws Throwable {
                // Logs the raw response before parsing it.
                LogHelper.d("实名认证结果：" + (TextHelper.isNotEmpty(response) ? response : ""));
                JSONObject object = new JSONObject(response);
                int code = object.optInt("code");
                String msg = object.optString("msg");
                if (object.has("data") && object.optJSONObject("data") != null) {
                    JSONObject data = object.optJSONObject("data");
                    // Missing fields fall back to optInt's 0 and optString's default.
                    int realStatus = data.optInt("real_status");
                    String pi = data.optString("pi");
                    // Packs the status and pi into a Pair, which onSuccess unpacks as first and
                    // second.
                    return ResultBody.create(Pair.create(realStatus, pi), code, msg);
                }
                return ResultBody.create(code, msg);
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_real_name_auth_edit";
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void initData() {
        // Tapping outside the dialog does not close it, so only the back button or a finished
        // request closes it.
        setDialogWindowSize(getResources().getConfiguration());
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    @Override
    protected void initView(View view) {
        // These are TextViews, so getText may return null, which submitAuthentication checks for.
        etName = findViewById(view, "xt_tv_name");
        etCard = findViewById(view, "xt_tv_card");
        // 确认提交按钮
        findViewById(view, "xt_tv_confirm_submit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAuthentication();
            }
        });
        // 返回按钮
        findViewById(view, "xt_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.d("实名认证警告弹框——>返回");
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Three outcomes, and each request path ends in one of them: verified and allowed to play,
     * request failed, or verified but not allowed to play.
     */
    public interface OnRealNameAuthResultCallback {

        void onAuthSuccess(int realState, String pi, String realName, String idCard);

        void onAuthFailure(String errorMsg);

        void showAntiAddictionAlertDialog();

    }

}
