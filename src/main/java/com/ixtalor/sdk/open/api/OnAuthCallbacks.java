/*
 * Login listener: success with an AuthResult, failure with a message, or declined privacy
 * agreement.
 */
package com.ixtalor.sdk.open.api;

import com.ixtalor.sdk.open.data.AuthResult;

/**
 * description: 登录回调
 */
public interface OnAuthCallbacks extends OnBaseCallbacks {

    void onAuthSuccess(AuthResult result);

    void onAuthFailure(String errorMessage);

    void onDeclinePrivacyAgreement();
}
