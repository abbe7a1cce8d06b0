/*
 * Changes the user's avatar from the web menu through a chain of calls. showPicture asks XTSDKApi
 * for a picked or captured image and compresses it with LuBan, uploading the original if
 * compression returns null. uploadFileToService uploads the file with the token. On code 1 it
 * passes the first returned URI to uploadAvatarToService, which posts it as the portrait. When
 * that succeeds, the page receives "update_image_success" with the URI. Any failed step ends the
 * chain with a toast, and the singleton keeps no state between calls.
 */
package com.ixtalor.sdk.ui.webmenu.utils;

import android.app.Activity;
import android.webkit.WebView;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.compress.LuBan;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.OnPictureSelectedCallbacks;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.webmenu.js.SendMessageToH5;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PictureTools {

    private static PictureTools pictureTools;

    public static PictureTools getInstance() {
        synchronized (PictureTools.class) {
            if (pictureTools == null) {
                pictureTools = new PictureTools();
            }
            return pictureTools;
        }
    }

    private void uploadAvatarToService(final String uri,final WebView webView) {
        HashMap<String, String> parameter = new HashMap<>();
        // The URI comes from the file-upload step, and the same value is sent back to the page on
        // success.
        parameter.put("portrait", uri);
        parameter.put("token", AccountManager.with().getToken());
        ClientRequest.with().post(HostConstants.uploadPortrait, parameter, new Callback.PrepareCallback<String, ResultBody<?>>() {
            @Override
            public void onCancelled(Callback.CancelledException e) {
                ToastHelper.show("修改头像失败");
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                ToastHelper.show("修改头像失败");
            }

            @Override
            public void onSuccess(ResultBody<?> result) {
                // A code other than 1 shows the server's msg; code 1 sends the stored URI to the
                // page.
                if (result.getCode() == 1) {
                    //上传头像成功
                    SendMessageToH5.sendMessage(webView, "update_image_success", uri);
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public ResultBody<?> prepare(String response) throws Throwable {
                return ResultBody.format(response);
            }
        });
    }

    private void uploadFileToService(File file,final WebView webView) {
        Map<String, String> parameter = new HashMap<>();
        parameter.put("token", AccountManager.with().getToken());
        ClientRequest.with().upload(parameter, file, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public void onCancelled(Callback.CancelledException e) {
                ToastHelper.show("修改头像失败");
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                ToastHelper.show("修改头像失败");
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                // Only code 1 continues the chain. Other codes show the generic failure toast, not
                // the server's message.
                if (result.getCode() == 1) {
                    String uri = result.getData();
                    uploadAvatarToService(uri,webView);
                } else {
                    ToastHelper.show("修改头像失败");
                }
            }

            @Override
            public ResultBody<String> prepare(String response) throws Throwable {
                JSONObject baseResponse = new JSONObject(response);
                int code = baseResponse.optInt("code");
                String msg = baseResponse.optString("msg");
                //判断是否有数组
                if (baseResponse.has("data")) {
                    List<String> uris = new ArrayList<>();
                    JSONArray uriArray = baseResponse.optJSONArray("data");
                    // The bound treats a missing or non-array data as zero items. For example,
                    // ["a","b"] gives "a", and an empty array gives "", which onSuccess passes on
                    // unchanged.
                    for (int i = 0; i < (uriArray != null ? uriArray.length() : 0); i++) {
                        uris.add(uriArray.optString(i));
                    }
                    return ResultBody.create(!uris.isEmpty() ? uris.get(0) : "", code, msg);
                }
                return ResultBody.create(code, msg);
            }
        });
    }

    public void showPicture(final WebView webView,final Activity activity) {
        // The callback receives the chosen image file, or null.
        XTSDKApi.with().showPicture(new OnPictureSelectedCallbacks() {
            @Override
            public void onResult(File file) {
                // Stops at a null file or an empty path before anything is compressed or uploaded.
                if (file == null || TextHelper.isEmpty(file.getAbsolutePath())) {
                    LogHelper.e("修改头像异常：拍照或选择的图片对应的File为空!");
                    ToastHelper.show("修改头像失败!");
                    return;
                }
                try {
                    //进行图片压缩处理
                    File compressed = LuBan.with(activity).get(file.getAbsolutePath());
                    //压缩失败时用原图上传
                    if (compressed == null) {
                        LogHelper.e("压缩图片失败，上传原图作为头像!");
                        uploadFileToService(file.getAbsoluteFile(),webView);
                    } else {
                        LogHelper.e("压缩图片成功，上传压缩后的图片作为头像!");
                        uploadFileToService(compressed.getAbsoluteFile(),webView);
                    }
                } catch (Exception e) {
                    ToastHelper.show("修改头像失败!");
                    LogHelper.e("修改头像异常：" + e.getMessage());
                }
            }
        });
    }
}
