package com.ixtalor.sdk.ui.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.open.XTSDKApi;

/**
 * 登录失效（token 过期）提示：确认后关闭菜单并退出登录，由游戏重新登录。
 * 可在任意线程调用，同一时间只显示一个
 */
public class TokenExceedAlertDialog {

    private static AlertDialog dialog;

    public static void show(final Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || (dialog != null && dialog.isShowing())) {
                    return;
                }
                LogHelper.d("登录已失效");
                dialog = new AlertDialog.Builder(activity)
                        .setTitle("提示")
                        .setMessage("登录已失效，请重新登录")
                        .setCancelable(false)
                        .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                dialog = null;
                                XTSDKApi.with().showMenu(false);
                                XTSDKApi.with().logout();
                            }
                        })
                        .create();
                dialog.show();
            }
        });
    }
}
