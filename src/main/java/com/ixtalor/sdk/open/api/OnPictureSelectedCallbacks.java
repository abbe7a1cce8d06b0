/*
 * Receives the picture file chosen through XTSDKApi.showPicture.
 */
package com.ixtalor.sdk.open.api;

import java.io.File;

/**
 * description: 图片选择回调
 */
public interface OnPictureSelectedCallbacks extends OnBaseCallbacks {

    void onResult(File file);
}
