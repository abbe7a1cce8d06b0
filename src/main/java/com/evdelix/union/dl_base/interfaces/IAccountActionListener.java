/*
 * Lets the channel layer tell the game about account changes it did not request; SingleSdkImpl
 * calls onAccountLogout when a logout succeeds with no pending logout callback.
 */
package com.evdelix.union.dl_base.interfaces;

/**
 * 账号事件监听（渠道侧发起的登出等）
 */
public interface IAccountActionListener {
  void onAccountLogout();
}
