/*
 * Keeps the support-library permission calls behind one class, so callers do not import
 * ActivityCompat or ContextCompat directly.
 */
package com.evdelix.union.dl_common.common;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.evdelix.union.dl_common.utils.IPermissionCallback;
import com.evdelix.union.dl_common.utils.LogUtil;

/**
 * 权限相关调用统一入口（本工程使用 support v4）
 */
public class CompatibleAndroidxAndV4Utils {

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, as ContextCompat reports it.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /**
     * 结果经 Activity#onRequestPermissionsResult 回到 PermissionTools；申请本身出错时直接回调失败
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode, IPermissionCallback callback) {
        // On success the callback is not touched here.
        try {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } catch (Exception e) {
            LogUtil.e("requestPermissions fail: " + e.getMessage());
            if (callback != null) {
                callback.onPermissionFail();
            }
        }
    }
}
