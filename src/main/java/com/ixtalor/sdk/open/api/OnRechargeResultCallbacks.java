package com.ixtalor.sdk.open.api;

/**
 * description: 充值结果回调
 */
public interface OnRechargeResultCallbacks extends OnBaseCallbacks {

    /**
     * @param responseCode 1 支付成功，其余为失败或取消
     */
    void onResult(int responseCode);
}
