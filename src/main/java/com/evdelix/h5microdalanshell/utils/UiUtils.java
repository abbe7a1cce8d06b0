/*
 * Keeps one shared progress dialog, built on the first show from that call's Context and reused
 * after that. Show and hide do nothing when the dialog is already in the wanted state.
 */
package com.evdelix.h5microdalanshell.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * ui工具类
 */
public class UiUtils {

    private static Dialog sProgressDialog;

    public static void hideProgressDialog() {
        if (sProgressDialog != null && sProgressDialog.isShowing()) {
            sProgressDialog.dismiss();
        }
    }

    public static void showProgressDialog(Context context) {
        if (sProgressDialog == null) {
            sProgressDialog = new Dialog(context, ResourcesUtil.getStyleId(context, "mic_simple_dialog"));
            sProgressDialog.setContentView(ResourcesUtil.getLayoutId(context, "mic_evdelix_progress_dialog"));
        }
        if (!sProgressDialog.isShowing()) {
            sProgressDialog.show();
        }
    }

}
