/*
 * Adds a floating menu button to the activity's content view, opens the web menu dialog for the
 * current token, and runs the system image picker. Both views are found again by tag, so repeated
 * show calls do not stack copies. showPicture stores its callbacks in a static field that
 * onActivityResult takes and clears, so the host activity must forward its onActivityResult here.
 * Only one pick can be pending at a time.
 */
package com.ixtalor.sdk.ui.webmenu;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.open.api.OnPictureSelectedCallbacks;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.webmenu.utils.WebMediaCompatTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 悬浮球、网页菜单和头像图片选择
 */
public class MenuProvider {

    private static final String MENU_TAG = WebViewMenuFragment.class.getSimpleName();
    private static final String FLOAT_TAG = "xt_float_window";

    /**
     * Pending picker callbacks; a second showPicture before the result arrives replaces the first,
     * which then never hears back.
     */
    private static OnPictureSelectedCallbacks pictureCallbacks;

    /**
     * 显示或隐藏游戏界面上的悬浮球，点击悬浮球打开菜单
     */
    public static void showFloatWindow(final Activity activity, boolean show) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Found by FLOAT_TAG, so hiding removes the button added earlier and showing twice reuses
        // it.
        View floatView = content.findViewWithTag(FLOAT_TAG);
        if (!show) {
            if (floatView != null) {
                content.removeView(floatView);
            }
            return;
        }
        if (floatView != null) {
            // When the button is already shown, raising it keeps it above views added since.
            floatView.bringToFront();
            return;
        }
        // Used for both width and height; 48 dp is 144 px at a density of 3.
        int size = DisplayHelper.dp2px(activity, 48);
        TextView button = new TextView(activity);
        button.setTag(FLOAT_TAG);
        button.setText("菜单");
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundResource(ResHelper.getDrawable(activity, "xt_float_window_bg"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(activity, true);
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL);
        content.addView(button, params);
    }

    /**
     * 打开或关闭网页菜单（XT 服务器的菜单页，地址中带当前登录的 token）
     */
    public static void showMenu(Activity activity, boolean show) {
        // The tag is the only record of an open menu: it lets a close request find the dialog and
        // stops a second one from opening.
        Fragment menu = activity.getFragmentManager().findFragmentByTag(MENU_TAG);
        if (!show) {
            if (menu instanceof WebViewMenuFragment) {
                ((WebViewMenuFragment) menu).dismissAllowingStateLoss();
            }
            return;
        }
        if (menu != null) {
            return;
        }
        // The token becomes the last path segment, so a token abc opens webMenu/abc; the URL is
        // built once, when the menu opens.
        String url = HostConstants.webMenu + "/" + AccountManager.with().getToken();
        new WebViewMenuFragment(url).showDialog(activity.getFragmentManager(), MENU_TAG);
    }

    /**
     * 打开系统图片选择，结果由 {@link #onActivityResult} 返回
     */
    public static void showPicture(Activity activity, OnPictureSelectedCallbacks callbacks) {
        pictureCallbacks = callbacks;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, WebMediaCompatTools.PICTURE_SELECTOR_REQUEST_CODE);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A matching code with no pending callbacks falls through to WebMediaCompatTools, which
        // uses the same request code for the web page's file input.
        if (requestCode == WebMediaCompatTools.PICTURE_SELECTOR_REQUEST_CODE && pictureCallbacks != null) {
            OnPictureSelectedCallbacks callbacks = pictureCallbacks;
            // Cleared before delivery, so each request yields at most one result; a cancelled pick
            // also clears it without calling back.
            pictureCallbacks = null;
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                // The callback receives null when copying the picture fails.
                callbacks.onResult(toFile(activity, data.getData()));
            } else {
                LogHelper.d("未选择图片");
            }
            return;
        }
        // 网页中 <input type="file"> 的选择结果
        WebMediaCompatTools.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 选中的图片：file 地址直接使用，content 地址复制到缓存目录
     */
    private static File toFile(Activity activity, Uri uri) {
        // A file URI maps straight to its path, with no copy.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // Content URIs are copied into the cache directory under a name taken from the current
        // time in milliseconds.
        File file = new File(activity.getCacheDir(), "picture_" + System.currentTimeMillis());
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8192-byte chunks until read returns -1; a null stream skips the loop.
            while (in != null && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (Exception e) {
            LogHelper.e("读取图片失败：" + e.getMessage());
            ToastHelper.show("读取图片失败");
            return null;
        }
    }
}
