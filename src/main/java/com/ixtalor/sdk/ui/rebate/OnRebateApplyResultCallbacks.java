/*
 * Single callback fired after the server accepts a rebate apply.
 */
package com.ixtalor.sdk.ui.rebate;

/**
 * Told when a rebate apply has been accepted by the server, so that rebate lists reload.
 */
public interface OnRebateApplyResultCallbacks {

    void onRebateApplyResult();
}
