/*
 * Plain holder for the logged-in channel user; SingleSDK's getUid, getToken and isLogined read it.
 */
package com.evdelix.union.dl_base.channelapi.bean;

/**
 * 渠道登录成功后的用户信息。登录成功时创建，所以创建即为已登录；登出时置为 false
 */
public class DLUserInfo {
  public String uid;
  public String name;
  public String sessionID;
  private boolean isLogined = true;

  public boolean isLogined() {
    return isLogined;
  }

  public void setIsLogined(boolean isLogined) {
    this.isLogined = isLogined;
  }
}
