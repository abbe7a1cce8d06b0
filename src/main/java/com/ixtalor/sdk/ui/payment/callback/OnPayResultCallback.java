/*
 * Receives the pay page's outcome when it closes; 1 means paid.
 */
package com.ixtalor.sdk.ui.payment.callback;

/**
 * 支付页面关闭时的支付结果回调：1 为支付完成，其他为未支付
 */
public interface OnPayResultCallback {

    void onPayResult(int payResult);
}
