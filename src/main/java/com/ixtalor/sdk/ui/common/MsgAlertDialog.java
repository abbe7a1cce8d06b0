package com.ixtalor.sdk.ui.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/**
 * description: 提示弹框（标题、内容、取消与确定）
 */
public class MsgAlertDialog extends DialogFragment {

    private String title;
    private String message;
    private View.OnClickListener onConfirmListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                final View confirm = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAllowingStateLoss();
                        if (onConfirmListener != null) {
                            onConfirmListener.onClick(v);
                        }
                    }
                });
            }
        });
        return dialog;
    }

    public static class Builder {
        private String title;
        private String message;
        private View.OnClickListener onConfirmListener;

        public Builder() {
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setOnConfirmListener(View.OnClickListener onConfirmListener) {
            this.onConfirmListener = onConfirmListener;
            return this;
        }

        public MsgAlertDialog show(FragmentManager manager) {
            MsgAlertDialog dialog = new MsgAlertDialog();
            dialog.title = title;
            dialog.message = message;
            dialog.onConfirmListener = onConfirmListener;
            manager.beginTransaction().add(dialog, MsgAlertDialog.class.getSimpleName()).commitAllowingStateLoss();
            return dialog;
        }
    }
}
