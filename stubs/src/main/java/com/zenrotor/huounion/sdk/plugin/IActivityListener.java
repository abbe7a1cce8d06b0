/*
 * STAND-IN for the HuoUnion SDK host (com.zenrotor.huounion.sdk), which is not in the repo and cannot
 * be had: the host that loads the channel plug-in (com.zenrotor.huounion.ixtalor) by name and joins it
 * to the game's channel code (com.seldalor.wankaunion.WankaUnionChannelAPI).
 */
package com.zenrotor.huounion.sdk.plugin;

import android.content.Intent;

/**
 * 插件注册的Activity生命周期监听，由宿主转发
 */
public interface IActivityListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * @return true 插件已处理返回键（显示了自己的退出界面）
     */
    boolean onBackPressed();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onPause();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onRestart();

    void onResume();

    void onStart();

    void onStop();
}
