/*
 * Detects when the soft keyboard opens or closes by watching layout passes on the first child of
 * an activity's content view. setKeyboard records a baseline usable height. On each layout pass,
 * the listener measures the height again and calls keyboardShow with the shrink if it is over 500
 * pixels; otherwise it calls keyboardHide. The singleton holds the activity, the view, the
 * listener and the baseline, so it tracks one activity at a time. Navigation bar detection decides
 * whether the usable height is the frame's bottom edge or its full height.
 */
package com.ixtalor.sdk.ui.webmenu.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

public class KeyboardUtils {

    private static KeyboardUtils keyboardUtils;
    private static final String TAG = KeyboardUtils.class.getSimpleName();
    private View mChildOfContent;
    /**
     * Baseline usable height, taken once per setKeyboard call and compared against on every layout
     * pass.
     */
    private int  curViewHeight = 0;
    private Activity activity;
    private int statusBarHeight;
    public static int keyboardHeight = 0;
    private ViewChange viewChange;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Starts from the platform's config_showNavigationBar value. The qemu.hw.mainkeys property
     * then overrides it: "1" gives false, "0" gives true, and any other value falls back to
     * hasNavBar. If the reflection throws, the resource value stands.
     */
    private static boolean checkDeviceHasNavigationBar(Activity activity) {
        //通过判断设备是否有返回键、菜单键(不是虚拟键,是手机屏幕外的按键)来确定是否有navigation bar
        boolean hasNavigationBar = false;
        Resources rs = activity.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            } else {
                hasNavigationBar = hasNavBar(activity);
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }

    public static KeyboardUtils getInstance() {
        synchronized (KeyboardUtils.class) {
            if (keyboardUtils == null) {
                keyboardUtils = new KeyboardUtils();
            }
            return keyboardUtils;
        }
    }

    /**
     * Any difference between the physical display size and the size available to the app counts as
     * a bar. For example, real 1080x2340 against app 1080x2214 gives true. Below KITKAT the real
     * metrics stay zero, so the result is false.
     */
    private static boolean hasNavBar(Activity a) {
        Display d = a.getWindowManager().getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            d.getRealMetrics(realDisplayMetrics);
        }
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    /**
     * With a navigation bar, this returns the bottom edge of the visible frame. Without one, it
     * returns the frame height, for example bottom 2214 minus top 80 gives 2134. In that branch,
     * the second getWindowVisibleDisplayFrame call overwrites r.
     */
    public int computeUsableHeight() {
        Rect r = new Rect();
        if (checkDeviceHasNavigationBar(activity)) {
            mChildOfContent.getWindowVisibleDisplayFrame(r);
            return (r.bottom);
        } else {
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            mChildOfContent.getWindowVisibleDisplayFrame(r);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return r.bottom - r.top;
            }
            return r.bottom - r.top;
        }
    }

    public int getCurViewHeight() {
        return curViewHeight;
    }

    /**
     * Call this after the content view is set, because child 0 of android.R.id.content must exist.
     * The baseline height is taken once here. Each call removes the previous layout listener, adds
     * a new one and replaces the stored activity and callback.
     */
    public void setKeyboard(Activity activity, ViewChange viewChange) {
        if (mChildOfContent != null && layoutListener != null) {
            // Removes the previous listener so it stops firing with the old activity's callback.
            mChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        this.activity = activity;
        this.viewChange = viewChange;
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        // If the keyboard is already open at this moment, the baseline is taken from the smaller
        // height.
        curViewHeight = computeUsableHeight();
        if (checkDeviceHasNavigationBar(activity)) {
            // If the dimen is not found, the id is 0 and getDimensionPixelSize throws
            // Resources.NotFoundException.
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        int usableHeightNow = KeyboardUtils.this.computeUsableHeight();
                        int heightDifference = curViewHeight - usableHeightNow;
                        // For example, a baseline of 2214 and a current height of 1400 give 814,
                        // so keyboardShow(814) is called. Smaller differences, and negative ones
                        // when the height grows, call keyboardHide, so hide is reported on every
                        // such layout pass and not only on changes.
                        if (heightDifference > 500) {
                            //这里说明是键盘弹出了
                            viewChange.keyboardShow(curViewHeight - usableHeightNow);
                        } else {
                            //这里说明是键盘收起了
                            viewChange.keyboardHide();
                        }
                    }
                });

    }


    /**
     * Both methods are called from the global layout listener, once per layout pass.
     */
    public interface ViewChange {
        void keyboardShow(int height);

        void keyboardHide();
    }
}
