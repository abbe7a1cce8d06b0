/*
 * Switches the signed-in user to a secondary account. switchSecondaryAccount stores the target uid
 * in preferences and hides the menu and floating window. It then either requests the switch from
 * the server or starts the SDK's auto-login, depending on a CoreDispatcher flag. On the server
 * path, useSecondaryAccountLogin sends the uid together with the current main token while a
 * loading dialog is shown. It reports every outcome through CoreDispatcher's
 * secondary-account-switch callbacks: code 2 with the new uid and token on success, or -2 on any
 * failure.
 */
package com.ixtalor.sdk.ui.webmenu.utils;

import android.app.Activity;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.core.CoreDispatcher;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;

import java.util.HashMap;
import java.util.Map;

public class SecondaryAccountLoginTools {

    private LoadingDialogWrapper loadingDialog;

    private static SecondaryAccountLoginTools secondaryAccountLoginTools;

    /**
     * Lazily creates the single shared instance under the class lock, so concurrent first calls
     * still get one object.
     */
    public static SecondaryAccountLoginTools getInstance() {
        synchronized (SecondaryAccountLoginTools.class) {
            if (secondaryAccountLoginTools == null) {
                secondaryAccountLoginTools = new SecondaryAccountLoginTools();
            }
            return secondaryAccountLoginTools;
        }
    }

    private void useSecondaryAccountLogin(String uid, Activity activity) {
        String token = AccountManager.with().getToken();
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        // Each call replaces this field, and the callbacks below dismiss whichever dialog the
        // field holds when they run.
        loadingDialog = LoadingDialogWrapper.create(activity);
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.userPlayLogin, params, new Callback.PrepareCallback<String, ResultBody<SecondaryAccountLoginResult>>() {

            @Override
            public ResultBody<SecondaryAccountLoginResult> prepare(String result) throws Throwable {
                // Runs before onSuccess and turns the raw response string into the typed body that
                // onSuccess receives.
                return SecondaryAccountLoginResult.format(result);
            }

            @Override
            public void onSuccess(ResultBody<SecondaryAccountLoginResult> result) {
                //没有小号uid的 就是要删除去登录的用的参数
                PreferencesHelper.getDefault().remove("secondary_account_uid");
                loadingDialog.dismiss();
                // Only server code 1 counts as success; any other code is reported as -2, just
                // like a network error.
                if (result.getCode() == 1) {
                    SecondaryAccountLoginResult dataBean = result.getData();
                    // Listeners are notified inside the consumer, after the save finishes, so
                    // AccountManager already returns the new secondary account when they run.
                    AccountManager.with().saveSecondaryAccount(dataBean, new OnConsumer<SecondaryAccountLoginResult>() {
                        @Override
                        public void accept(SecondaryAccountLoginResult loginResult) {
                            LogHelper.d("切换成功后的小号：" + AccountManager.with().getSecondaryAccount().toString());
                            AuthResult authResult = new AuthResult();
                            // A successful switch is reported as code 2, carrying the uid and the
                            // userPlayToken from the response rather than the main token.
                            authResult.setCode(2);
                            authResult.setUid(dataBean.getUid());
                            authResult.setToken(dataBean.getUserPlayToken());
                            CoreDispatcher.with().notifyOnSecondAccountSwitchCallbacks(authResult);
                        }
                    });
                } else {
                    CoreDispatcher.with().notifyOnSecondAccountSwitchCallbacks(new AuthResult(-2));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e("小号切换：" + ex.getMessage());
                loadingDialog.dismiss();
                // On error or cancel, the stored secondary_account_uid is not removed; only
                // onSuccess clears it.
                CoreDispatcher.with().notifyOnSecondAccountSwitchCallbacks(new AuthResult(-2));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e("小号切换：" + cex.getMessage());
                loadingDialog.dismiss();
                CoreDispatcher.with().notifyOnSecondAccountSwitchCallbacks(new AuthResult(-2));
            }
        });
    }

    public void switchSecondaryAccount(String uid, Activity activity) {
        //点击切换小号就要先存入要去登录的uid
        PreferencesHelper.getDefault().put("secondary_account_uid", uid);
        XTSDKApi.with().showMenu(false);
        XTSDKApi.with().showFloatWindow(false);
        // When the dispatcher asks for auto-login after an account switch, no request is made here
        // and the stored uid is left for the auto-login flow.
        if (!CoreDispatcher.with().isAfterSwitchAccountAutoLogin()) {
            useSecondaryAccountLogin(uid, activity);
        } else {
            XTSDKApi.with().startAutoLogin();
        }
    }
}
