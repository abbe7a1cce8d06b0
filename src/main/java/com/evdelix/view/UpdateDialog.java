/*
 * Shows one update offer from a JSON object and acts on its two buttons. Cancel closes the dialog
 * and, only for the NEW_VERSION level, stores the offered version_code. Install registers a
 * download task keyed by file_md5, then starts DownLoadService unless that task is already
 * downloading.
 */
package com.evdelix.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evdelix.DLConstants;
import com.evdelix.download.DownLoadManager;
import com.evdelix.union.dl_base.R;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.evdelix.utils.PreferenceUtil;
import com.seldalor.download.DownLoadService;

import org.json.JSONObject;

/**
 * 更新提示弹窗：显示 user_update_info。
 * 更新：登记 pkg_url 的下载任务并交给 DownLoadService 下载，关闭弹窗；
 * 取消：关闭弹窗，NEW_VERSION 等级下记住忽略此版本（TMP_LOCAL_VERSION）
 */
public class UpdateDialog extends Dialog {
    private final Activity activity;
    private final JSONObject updateJson;
    private final boolean isSupportBreakPoint;

    public UpdateDialog(Activity activity, JSONObject updateJson, boolean isSupportBreakPoint) {
        super(activity);
        this.activity = activity;
        this.updateJson = updateJson;
        this.isSupportBreakPoint = isSupportBreakPoint;
        // Must come before setContentView; Android requires window features to be requested first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlhm_update_tips_native_dialog);
        ((TextView) findViewById(R.id.dlhm_tv_update_content)).setText(updateJson.optString("user_update_info"));
        findViewById(R.id.dlhm_update_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClick();
            }
        });
        findViewById(R.id.dlhm_update_install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInstallClick();
            }
        });
    }

    private void onCancelClick() {
        // A missing update_level counts as OFF. So only an explicit NEW_VERSION stores the skipped
        // version; every other level just closes.
        if (updateJson.optInt("update_level", DLConstants.UpdateLevel.OFF.value) == DLConstants.UpdateLevel.NEW_VERSION.value) {
            PreferenceUtil.putString(activity, "TMP_LOCAL_VERSION", updateJson.optString("version_code"));
        }
        dismiss();
    }

    private void onInstallClick() {
        String fileMd5 = updateJson.optString("file_md5");
        LogUtil.d("update install " + fileMd5 + " isSupportBreakPoint=" + isSupportBreakPoint);
        // The task is registered before the service is started, and the intent below carries the
        // same fileMd5 as the key.
        DownLoadManager.addTask(activity, fileMd5, updateJson.optString("pkg_url"), isSupportBreakPoint);
        // DownLoadService 对同一 fileMd5 是开始/暂停切换，已在下载时不再发送
        DownLoadManager manager = DownLoadService.getDownLoadManager();
        // When DownLoadService returns no manager, the intent is always sent.
        if (manager == null || !manager.isTaskdownloading(fileMd5)) {
            activity.startService(new Intent(activity, DownLoadService.class).putExtra("fileMd5", fileMd5));
        }
        dismiss();
    }

    /**
     * Activity 销毁时关闭弹窗，避免窗口泄漏
     */
    public void onActivityDestroy() {
        if (isShowing()) {
            dismiss();
        }
    }
}
