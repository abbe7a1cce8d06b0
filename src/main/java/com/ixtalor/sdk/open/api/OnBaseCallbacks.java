package com.ixtalor.sdk.open.api;

/**
 * description: 回调基类，CoreDispatcher 按子类型注册
 */
public interface OnBaseCallbacks {
}
