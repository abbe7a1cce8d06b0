/*
 * Internal listener with one method, called when the core task starts.
 */
package com.ixtalor.sdk.open.api.core;

import com.ixtalor.sdk.open.api.OnBaseCallbacks;

/**
 * description: SDK 内部核心回调（防沉迷计时任务开始）
 */
public interface OnCoreCallbacks extends OnBaseCallbacks {

    void onStartTask();
}
