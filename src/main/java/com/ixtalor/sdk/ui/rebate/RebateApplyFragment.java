/*
 * Collects a rebate apply, posts it and reports the outcome. The host puts the arguments from
 * toBundle on the fragment and sets the back callback. initView binds the fields, initData fills
 * them from the record, and the submit button runs submit. When the server answers with code 1,
 * the dispatcher is told before the back callback runs.
 */
package com.ixtalor.sdk.ui.rebate;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.RebateApplyList;

import java.util.HashMap;
import java.util.Map;

/**
 * 返利申请表单。Filled from the record in the arguments; a resubmit also sends the record's id so
 * the server updates that apply instead of making a new one. An accepted apply tells every rebate
 * list through RebateApplyDispatcher and goes back.
 */
public class RebateApplyFragment extends BaseFragment {

    /**
     * Argument keys shared by toBundle and initData; change them together.
     */
    private static final String EXTRA_REBATE_APPLY = "rebate_apply";
    private static final String EXTRA_IS_RESUBMIT = "is_resubmit";

    private EditText etServer;
    private EditText etRoleId;
    private EditText etRoleName;
    private EditText etMoney;
    private EditText etProp;
    private EditText etRemarks;
    private MaterialToolBar toolBar;
    /**
     * Never null after initData, because an empty RebateApplyList is used when the arguments carry
     * no record.
     */
    private RebateApplyList data;
    private boolean isResubmit;
    /**
     * Set by the host to leave the form; while it is null, the back button and a successful submit
     * leave the fragment open.
     */
    private Runnable onBackCallback;

    public static Bundle toBundle(RebateApplyList data, boolean isResubmit) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_REBATE_APPLY, data);
        bundle.putBoolean(EXTRA_IS_RESUBMIT, isResubmit);
        return bundle;
    }

    /**
     * Trims every field and stops with a toast if any of the five required ones is blank; only
     * remarks may be empty. For example, a money field of three spaces trims to empty, and no
     * request is sent.
     */
    private void submit() {
        String server = etServer.getText().toString().trim();
        String roleId = etRoleId.getText().toString().trim();
        String roleName = etRoleName.getText().toString().trim();
        String money = etMoney.getText().toString().trim();
        String prop = etProp.getText().toString().trim();
        if (TextHelper.isEmpty(server) || TextHelper.isEmpty(roleId) || TextHelper.isEmpty(roleName)
                || TextHelper.isEmpty(money) || TextHelper.isEmpty(prop)) {
            ToastHelper.show("请填写完整的申请信息");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        // A record passed with isResubmit false still fills the form, but the post then carries no
        // id.
        if (isResubmit) {
            params.put("id", String.valueOf(data.getId()));
        }
        // Game and type come from the record rather than the form, so a form opened without
        // arguments sends the empty record's values.
        params.put("game_id", String.valueOf(data.getGameId()));
        params.put("type_id", String.valueOf(data.getTypeId()));
        params.put("game_server", server);
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("recharge_money", money);
        params.put("apply_prop", prop);
        params.put("remarks", etRemarks.getText().toString().trim());
        ClientRequest.with().post(HostConstants.rebateApply, params, new Callback.PrepareCallback<String, ResultBody<?>>() {
            @Override
            public ResultBody<?> prepare(String response) throws Throwable {
                return ResultBody.format(response);
            }

            @Override
            public void onSuccess(ResultBody<?> result) {
                // Only code 1 counts as accepted; any other code shows the server's message and
                // keeps the form open for another try.
                if (result.getCode() == 1) {
                    ToastHelper.show("提交成功");
                    // Lists are told before the back callback runs, so they reload even if the
                    // host then removes this fragment.
                    RebateApplyDispatcher.with().onRebateApplyResult();
                    if (onBackCallback != null) {
                        onBackCallback.run();
                    }
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                // Transport failures are logged and shown as a generic network toast, and the
                // filled form stays as it is.
                LogHelper.e(e.getMessage());
                ToastHelper.show("网络异常");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                LogHelper.e(e.getMessage());
            }
        });
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_rebate_apply";
    }

    @Override
    protected void initView(View view) {
        // Views are found by resource name, so each id string must match a view in
        // xt_fragment_rebate_apply.
        toolBar = findViewById(view, "rebate_apply_toolbar");
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        etServer = findViewById(view, "rebate_apply_server");
        etRoleId = findViewById(view, "rebate_apply_role_id");
        etRoleName = findViewById(view, "rebate_apply_role_name");
        etMoney = findViewById(view, "rebate_apply_money");
        etProp = findViewById(view, "rebate_apply_prop");
        etRemarks = findViewById(view, "rebate_apply_remarks");
        TextView submitView = findViewById(view, "rebate_apply_submit");
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Uses toolBar and the edit texts, so it depends on initView having run first. When there are
     * no arguments, Bundle.EMPTY gives isResubmit false and no record, so the form opens empty as
     * a new apply.
     */
    @Override
    protected void initData() {
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        isResubmit = bundle.getBoolean(EXTRA_IS_RESUBMIT, false);
        data = bundle.getParcelable(EXTRA_REBATE_APPLY);
        if (data == null) {
            data = new RebateApplyList();
        }
        toolBar.setTitle(isResubmit ? "重新提交申请" : "申请返利");
        etServer.setText(data.getGameServer());
        etRoleId.setText(data.getRoleId());
        etRoleName.setText(data.getRoleName());
        etMoney.setText(data.getRechargeMoney());
        etProp.setText(data.getApplyProp());
        etRemarks.setText(data.getRemarks());
    }

    /**
     * The callback is read when a click or a response arrives, so setting it after the view exists
     * still takes effect.
     */
    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }
}
