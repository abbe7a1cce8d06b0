/*
 * Runs runtime-permission requests for location, storage and phone state and routes the results
 * back to per-request callbacks. Each request method records the activity, reports success at once
 * if the permissions are already held, and otherwise stores the callback under its request code
 * before asking the system. The host must forward its permission result to
 * onRequestPermissionsResult, which looks up the callback by code, invokes it once and removes it.
 * One shared instance holds this state, so a second request with the same code replaces the
 * pending callback.
 */
package com.evdelix.union.dl_common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evdelix.union.dl_common.common.CompatibleAndroidxAndV4Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 权限申请管理类
 *
 */
public class PermissionTools {

    /**
     * Created lazily under the class lock in getInstance().
     */
    private static PermissionTools mInstance = null;
    /**
     * These request codes double as keys into mCallbacks and select the branch in
     * onRequestPermissionsResult.
     */
    private static final int GPS_REQUEST_CODE = 5551;
    private static final int STORAGE_REQUEST_CODE = 5552;
    private static final int READ_PHONE_REQUEST_CODE = 5553;
    /**
     * Last activity passed to a request method; results are ignored while it is null, and the
     * default branch uses it to recheck storage. requestPermission alone does not set it.
     */
    private Activity mActivity;
    /**
     * Holds at most one pending callback per request code; each entry is removed after it fires.
     */
    private Map<Integer, IPermissionCallback> mCallbacks = new HashMap<>();

    private PermissionTools() {
    }

    public static PermissionTools getInstance() {
        synchronized (PermissionTools.class) {
            if (mInstance == null) {
                mInstance = new PermissionTools();
            }
        }
        return mInstance;
    }

    /**
     * 检查是否有当前权限
     *
     * @param permission 权限名字
     * @return true 当前已有权限
     */
    public boolean checkPermission(Activity activity, String permission) {
        return CompatibleAndroidxAndV4Utils.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Results are handled only after requestReadPhonePermission, requestStoragePermission or
     * requestGpsPermission has stored mActivity.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.d("onRequestPermissionsResult");
        if (null == mActivity) {
            LogUtil.d("init no call, can not call onRequestPermissionsResult");
            return;
        }
        // Android delivers empty arrays when the request interaction is interrupted; returning
        // leaves the stored callback in place.
        if (permissions == null || permissions.length == 0) {
            return;
        }
        switch (requestCode) {
            case GPS_REQUEST_CODE: {
                IPermissionCallback callback = mCallbacks.get(GPS_REQUEST_CODE);
                // Only the first result is checked; requestGpsPermission lists coarse before fine
                // location, so the coarse result alone decides.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (callback != null) {
                        callback.onPermissionSuccess();
                        mCallbacks.remove(GPS_REQUEST_CODE);
                    }
                } else {
                    if (callback != null) {
                        callback.onPermissionFail();
                        mCallbacks.remove(GPS_REQUEST_CODE);

                    }
                }
                break;
            }
            case STORAGE_REQUEST_CODE: {
                IPermissionCallback callback = mCallbacks.get(STORAGE_REQUEST_CODE);
                // As above, only the first entry decides, which is WRITE_EXTERNAL_STORAGE in
                // requestStoragePermission's order.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (callback != null) {
                        callback.onPermissionSuccess();
                        mCallbacks.remove(STORAGE_REQUEST_CODE);
                    }
                } else {
                    if (callback != null) {
                        callback.onPermissionFail();
                        mCallbacks.remove(STORAGE_REQUEST_CODE);
                    }
                }
                break;
            }
            case READ_PHONE_REQUEST_CODE: {
                IPermissionCallback callback = mCallbacks.get(READ_PHONE_REQUEST_CODE);
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (callback != null) {
                        callback.onPermissionSuccess();
                        mCallbacks.remove(READ_PHONE_REQUEST_CODE);
                    }
                } else {
                    if (callback != null) {
                        callback.onPermissionFail();
                        mCallbacks.remove(READ_PHONE_REQUEST_CODE);
                    }
                }
                break;
            }

            // Other codes, such as one a caller passes to requestPermission, are matched per
            // permission name, but only the callbacks stored under the read-phone and storage
            // codes are looked up.
            default:
                for (int i = 0; i < permissions.length; i++) {
                    if (TextUtils.equals(permissions[i], Manifest.permission.READ_PHONE_STATE)) {
                        IPermissionCallback callback = mCallbacks.get(READ_PHONE_REQUEST_CODE);
                        // grantResults is indexed in step with permissions, so both arrays must be
                        // the same length.
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            if (callback != null) {
                                callback.onPermissionSuccess();
                                mCallbacks.remove(READ_PHONE_REQUEST_CODE);

                            }
                        } else {
                            if (callback != null) {
                                callback.onPermissionFail();
                                mCallbacks.remove(READ_PHONE_REQUEST_CODE);

                            }
                        }
                    } else if (TextUtils.equals(permissions[i], Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            || TextUtils.equals(permissions[i], Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        // Storage success is rechecked live for both permissions instead of using
                        // grantResults; with both storage entries in the array, the first match
                        // fires and removes the callback, so the second finds null and does
                        // nothing.
                        IPermissionCallback callback = mCallbacks.get(STORAGE_REQUEST_CODE);
                        if (checkPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) && checkPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            if (callback != null) {
                                callback.onPermissionSuccess();
                                mCallbacks.remove(STORAGE_REQUEST_CODE);
                            }
                        } else {
                            if (callback != null) {
                                callback.onPermissionFail();
                                mCallbacks.remove(STORAGE_REQUEST_CODE);
                            }
                        }
                    }
                }
        }
    }

    /**
     * 申请GPS权限,定位进度权限
     *
     * @param activity 上下文
     * @param callback 回调
     */
    public void requestGpsPermission(Activity activity, IPermissionCallback callback) {
        mActivity = activity;
        // Both location permissions must be held to skip the dialog; success is then reported
        // synchronously, before this method returns.
        boolean isFine = checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean isCoarse = checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (isFine && isCoarse) {
            callback.onPermissionSuccess();
        } else {
            requestPermission(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, GPS_REQUEST_CODE, callback);
        }
    }

    public void requestPermission(Activity activity, String[] permissions, int requestCode, IPermissionCallback callback) {
        // The callback is stored before the request so that a result delivered later can find it.
        mCallbacks.put(requestCode, callback);
        CompatibleAndroidxAndV4Utils.requestPermissions(activity, permissions, requestCode, callback);
    }



    public void requestReadPhonePermission(Activity activity, IPermissionCallback callback) {
        mActivity = activity;
        boolean readPhone = checkPermission(activity, Manifest.permission.READ_PHONE_STATE);
        // Only READ_PHONE_STATE is requested, so its single result is grantResults[0] in the
        // read-phone branch.
        if (!readPhone) {
            // 申请读取手机状态权限
            requestPermission(mActivity, new String[]{Manifest.permission.READ_PHONE_STATE},
                    READ_PHONE_REQUEST_CODE, callback);
        } else {
            callback.onPermissionSuccess();
        }
    }

    /**
     * 申请存储权限
     *
     * @param activity 上下文
     * @param callback 回调
     */
    public void requestStoragePermission(Activity activity, IPermissionCallback callback) {
        mActivity = activity;
        boolean write = checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean read = checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Both storage permissions are needed to skip the request, and the request asks for both,
        // write before read.
        if (write && read) {
            callback.onPermissionSuccess();
        } else {
            requestPermission(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    STORAGE_REQUEST_CODE, callback);
        }
    }

}
