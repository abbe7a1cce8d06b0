package com.ixtalor.sdk.ui.auth;

import android.view.View;
import android.widget.EditText;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;

/**
 * description: 账号密码登录框（首次登录的账号自动注册）
 */
public class SignInDialog extends BaseDialogFragment {

    private EditText etAccount;
    private EditText etPassword;
    private OnSignInListener onSignInListener;

    public void setOnSignInListener(OnSignInListener onSignInListener) {
        this.onSignInListener = onSignInListener;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_sign_in";
    }

    @Override
    protected void initView(View view) {
        setCancelable(false);
        etAccount = findViewById(view, "xt_et_account");
        etPassword = findViewById(view, "xt_et_password");
        findViewById(view, "xt_btn_sign_in").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = etAccount.getText().toString().trim();
                String password = etPassword.getText().toString();
                if (TextHelper.isEmpty(username) || TextHelper.isEmpty(password)) {
                    ToastHelper.show("请输入账号和密码");
                    return;
                }
                v.setEnabled(false);
                if (onSignInListener != null) {
                    onSignInListener.onSignIn(username, password);
                }
            }
        });
    }

    public interface OnSignInListener {
        void onSignIn(String username, String password);
    }
}
