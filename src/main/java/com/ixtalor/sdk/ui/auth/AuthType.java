package com.ixtalor.sdk.ui.auth;

/**
 * description: 登录方式
 */
public enum AuthType {
    // 账号密码登录
    ACCOUNT_AUTH,
    // APP授权登录
    APP_AUTH
}
