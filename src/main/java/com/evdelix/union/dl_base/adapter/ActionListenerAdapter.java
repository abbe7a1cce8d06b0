/*
 * A do-nothing IAccountActionListener, so subclasses override only the callbacks they need;
 * onAccountLogout is empty here.
 */
package com.evdelix.union.dl_base.adapter;

import com.evdelix.union.dl_base.interfaces.IAccountActionListener;

/**
 * IAccountActionListener 的空实现，按需覆写
 */
public class ActionListenerAdapter implements IAccountActionListener {
  @Override
  public void onAccountLogout() {
  }
}
