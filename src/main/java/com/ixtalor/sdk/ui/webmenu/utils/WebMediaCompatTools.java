/*
 * Connects a WebView's file-chooser requests to Android's system pickers and hands the chosen file
 * back to the page. startPictureForUris registers the page's callback, maps the HTML accept string
 * to MIME types and starts a document or media picker. The host activity must then forward its
 * onActivityResult here. There, each request code turns the result into a Uri array for the
 * registered callbacks. Any request left unanswered gets an empty array. Camera and crop results
 * instead read the result and callback fields of this shared instance.
 */
package com.ixtalor.sdk.ui.webmenu.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import com.ixtalor.sdk.core.util.ToastHelper;

import java.io.File;
import java.util.concurrent.CopyOnWriteArraySet;

public class WebMediaCompatTools {

    private static WebMediaCompatTools webMediaCompatTools;
    private static final String TAG = "MediaCompatTools";
    private CopyOnWriteArraySet<ValueCallback<Uri[]>> valueCallbacks = new CopyOnWriteArraySet<>();
    private CopyOnWriteArraySet<ValueCallback<Uri>> valueCallback = new CopyOnWriteArraySet<>();
    /**
     * These request codes are what onActivityResult switches on, so they must stay distinct from
     * one another and from other codes the host activity uses.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 0x1111;
    private static final int PICK_FILE_REQUEST_CODE = 0x4444;
    public static final int PICTURE_SELECTOR_REQUEST_CODE = 0x2222;
    private static final int CROP_RESULT_REQUEST_CODE = 0x3333;

    private OnMediaResultCallback callback;
    private File result;

    /**
     * Single shared instance, created under the class lock, so the activity's result forwarding
     * reaches the same callback set that startPictureForUris filled.
     */
    public static WebMediaCompatTools getInstance() {
        synchronized (WebMediaCompatTools.class) {
            if (webMediaCompatTools == null) {
                webMediaCompatTools = new WebMediaCompatTools();
            }
            return webMediaCompatTools;
        }
    }

    //兼容视频标签的文件选择
    private String getType(String htmlAccept) {
        String pictureSelectorType = "";
        if (htmlAccept.isEmpty()) {
            return pictureSelectorType;
        }
        if (htmlAccept.contains("video")) {
            pictureSelectorType += "video/*";
        }

        if (htmlAccept.contains("image")) {
            if (!pictureSelectorType.equals("")) {
                pictureSelectorType += "|";
            }
            pictureSelectorType += "image/*";
        }

        return pictureSelectorType;
    }

    //上传文件结果
    private void returnPic(Uri uri) {
        // Each returnPic overload wraps one Uri in an array, answers every registered callback
        // with it, then clears the set. That keeps the empty-array fallback in onActivityResult
        // from answering a second time.
        Uri[] uris = new Uri[]{uri};
        for (ValueCallback<Uri[]> callback : valueCallbacks) {
            callback.onReceiveValue(uris);
        }
        valueCallbacks.clear();
    }

    //上传文件结果
    private void returnPic(File file) {
        Uri[] uris = new Uri[]{Uri.fromFile(file)};
        for (ValueCallback<Uri[]> callback : valueCallbacks) {
            callback.onReceiveValue(uris);
        }
        valueCallbacks.clear();
    }

    //上传文件结果
    private void returnPic(String path) {
        Uri[] uris = new Uri[]{Uri.fromFile(new File(path))};
        for (ValueCallback<Uri[]> callback : valueCallbacks) {
            callback.onReceiveValue(uris);
        }
        valueCallbacks.clear();
    }

    /**
     * WebView expects exactly one answer to every chooser request. A delivered file drops the
     * callbacks; any result that delivers none (other than RESULT_OK, or a pick with no row or
     * path) gets an empty array, and the callbacks are dropped.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Depends on the field result having been set before the camera was launched. If
                // it is null, a toast is shown and the chooser gets the empty answer below.
                case TAKE_PHOTO_REQUEST_CODE:
                    if (result != null) {
                        returnPic(result);
                    } else {
                        ToastHelper.show("获取失败");
                    }
                    break;
                case PICTURE_SELECTOR_REQUEST_CODE:
                    if (data != null) {
                        // Asks the content resolver for the file-system path column of the picked
                        // media URI, because returnPic(String) needs a path.
                        String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATA};
                        try (Cursor cursor = activity.getContentResolver().query(data.getData(), proj, null, null, null)) {
                            // If the query returns no row, no toast is shown and the chooser
                            // gets the empty answer below.
                            if (cursor != null && cursor.moveToFirst()) {
                                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                String imagePath = cursor.getString(columnIndex);
                                if (imagePath != null) {
                                    returnPic(imagePath);
                                } else {
                                    ToastHelper.show("获取失败");
                                }
                            }
                        }
                    }
                    break;
                case CROP_RESULT_REQUEST_CODE:
                    if (callback != null) {
                        // A crop result goes to the OnMediaResultCallback, not to valueCallbacks,
                        // so a pending chooser still receives the empty array below.
                        if (data != null && result != null) {
                            callback.onMediaResult(result);
                        } else {
                            ToastHelper.show("获取失败");
                        }
                    }
                    break;
                case PICK_FILE_REQUEST_CODE:
                    Uri uri = data.getData();
                    // A null URI delivers nothing here, so the chooser is answered with the empty
                    // array below.
                    if (uri != null) {
                        returnPic(uri);
                    }
                    break;
            }
        }
        // Reached for non-OK results, unknown request codes and every branch above that did not
        // call returnPic.
        if (valueCallbacks.size() != 0) {
            Uri[] uris = new Uri[0];
            for (ValueCallback<Uri[]> uriCallback : valueCallbacks) {
                uriCallback.onReceiveValue(uris);
            }
            valueCallbacks.clear();
        }
    }

    //调取系统文件或图片选择
    public void startPictureForUris(Activity activity, ValueCallback<Uri[]> filePathCallback, String htmlAccept) {
        // Only the newest chooser request is kept; an earlier callback still in the set is dropped
        // without being answered.
        valueCallbacks.clear();
        valueCallbacks.add(filePathCallback);
        String type = getType(htmlAccept);
        // A page that accepts both video and image (getType joins them with "|") picks a document
        // of either type; a pick intent takes one type only.
        if (type.isEmpty() || type.contains("|")) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            if (!type.isEmpty()) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, type.split("\\|"));
            }
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("file://"));
            activity.startActivityForResult(intent, PICK_FILE_REQUEST_CODE);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, type);
            activity.startActivityForResult(intent, PICTURE_SELECTOR_REQUEST_CODE);
        }
    }

    //图片回调
    public interface OnMediaResultCallback {
        /**
         * Receives the file held in the result field when a CROP_RESULT request returns OK with
         * data.
         */
        void onMediaResult(File file);
    }
}
