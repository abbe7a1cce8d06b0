/*
 * Update contract with a startup check, a pre-login display step and a release hook; results come
 * back through the generic CommonListener.
 */
package com.evdelix.interfaces;

import android.app.Activity;
import android.content.Context;

/**
 * 更新接口
 */
public interface IUpdateApi {

    /**
     * 启动时检查更新
     */
    void checkUpdate(Activity activity, CommonListener commonListener);

    /**
     * 登录前显示更新，loginListener 在更新弹窗关闭后（或无需更新时）回调
     */
    void showUpdate(Activity activity, CommonListener loginListener);

    void onDestroy(Context context);

    /**
     * 通用回调
     */
    interface CommonListener<T> {
        void result(T t);
    }
}
