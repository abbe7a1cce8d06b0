/*
 * Two-outcome callback for a permission request; no details are passed.
 */
package com.evdelix.union.dl_common.utils;

/**
 * 权限申请结果回调
 */
public interface IPermissionCallback {
    void onPermissionSuccess();

    void onPermissionFail();
}
