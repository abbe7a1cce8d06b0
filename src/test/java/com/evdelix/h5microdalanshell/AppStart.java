/*
 * Walks H5GameActivity from launch to a loaded game page the way a player would, logging numbered
 * steps and saving a PNG of all windows at each notable screen. Until the game web view appears or
 * 60 seconds pass, start runs the main looper one task at a time; along the way it grants each new
 * permission request and fills in the SignInDialog once. It then checks that the game URL answers
 * over HTTP and reports the page as finished. After that it calls the game bridge for device info,
 * a role upload and a purchase, and finally tries the back key. shoot reads WindowManagerGlobal's
 * window list by reflection, so dialogs are drawn over the activity in the same picture.
 */
package com.evdelix.h5microdalanshell;

import static com.evdelix.h5microdalanshell.ShellTestSupport.gameWebView;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.evdelix.h5microdalanshell.webview.impl.H5GameJsInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import standin.server.StandInServer;

/**
 * The start command, `mvn -q test -Dtest=AppStart`: starts the server stand-ins and runs the launcher
 * H5GameActivity with the flavour's channel through its start chain to the game page, answering each
 * screen as a player would; prints the steps and saves every screen (all windows drawn) as a PNG under
 * target/screens/. Its name keeps it out of the test run. The graphics mode comes from the pom
 * (robolectric.graphicsMode: native, legacy on Linux Arm, where this Robolectric has no native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class AppStart {

    /**
     * The screens.dir system property can redirect the output folder; steps numbers the log lines
     * and shots numbers the PNG files.
     */
    private final File dir = new File(System.getProperty("screens.dir", "target/screens"));
    private int steps;
    private int shots;
    private H5GameActivity activity;

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        ShellTestSupport.installServers();
        say("server stand-ins on " + StandInServer.BASE_URL);
        // The permission starts out denied, so the app finds it missing until the loop below
        // grants it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        activity = Robolectric.buildActivity(H5GameActivity.class).setup().get();
        say("H5GameActivity started: background and login button");
        shoot("launch");

        // answered holds the last request handled; getLastRequestedPermission keeps returning that
        // same object until a new request comes, so the identity check keeps one request from
        // being answered twice.
        ShadowActivity.PermissionsRequest answered = null;
        boolean signedIn = false;
        long deadline = System.currentTimeMillis() + 60000;
        while (gameWebView(activity) == null && System.currentTimeMillis() < deadline) {
            step();
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null && asked != answered) {
                answered = asked;
                say("permission asked: " + String.join(", ", asked.requestedPermissions) + "; the player allows it");
                shoot("permission");
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so
                // every requested permission is reported as granted.
                int[] granted = new int[asked.requestedPermissions.length];
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
            DialogFragment signIn = (DialogFragment) activity.getFragmentManager().findFragmentByTag("SignInDialog");
            // getView() is null until the fragment has made its views, so the form is filled only
            // once they exist, and signedIn keeps it to a single attempt.
            if (!signedIn && signIn != null && signIn.getView() != null) {
                say("the channel's sign-in view");
                shoot("sign-in");
                ((EditText) find(signIn.getView(), "xt_et_account")).setText("player1");
                ((EditText) find(signIn.getView(), "xt_et_password")).setText("secret1");
                find(signIn.getView(), "xt_btn_sign_in").performClick();
                say("signed in as player1");
                signedIn = true;
            }
        }
        WebView webView = (WebView) gameWebView(activity);
        // When the loop runs out of time, the last screen is saved before failing so the stuck
        // state can be seen.
        if (webView == null) {
            shoot("stuck");
            throw new AssertionError("no game page within 60 s; see the screens");
        }
        String url = shadowOf(webView).getLastLoadedUrl();
        // Spaces are escaped as %20 because URL does not encode them; the request checks that the
        // page really answers.
        HttpURLConnection page = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
        // session_id is masked in the printed URL so the log does not show its value.
        say("game page " + url.replaceAll("session_id=[^&]*", "session_id=***") + " answers " + page.getResponseCode());
        page.disconnect();
        shoot("game-loading");
        // the web engine (which Robolectric does not run) reports the page loaded
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        say("page finished: the background is hidden (Robolectric draws no web content)");
        shoot("game");

        H5GameJsInterface sdk = (H5GameJsInterface) shadowOf(webView).getJavascriptInterface(H5GameJsInterface.INTERFACE_NAME);
        say("UnionSdk.getDeviceInfo() = " + sdk.getDeviceInfo());
        // The bridge methods take the same JSON strings the page would pass, and settle gives
        // their follow-up work three seconds.
        sdk.uploadUserData("{\"method\":\"\",\"params\":{\"action\":1,\"server_id\":\"1\",\"server_name\":\"S1\",\"role_id\":\"r1\",\"role_name\":\"hero\",\"role_level\":\"1\",\"vip_level\":\"0\"}}");
        settle();
        say("UnionSdk.uploadUserData(role created)");
        // order_id is made unique per run from the current time, and notify_url points back at
        // StandInServer.
        sdk.buy("{\"method\":\"on_buy\",\"params\":{\"order_id\":\"g" + System.currentTimeMillis() + "\",\"role_uid\":\"r1\",\"role_name\":\"hero\","
                + "\"role_level\":\"1\",\"server_id\":\"1\",\"server_name\":\"S1\",\"product_name\":\"60 gems\",\"product_id\":\"p60\",\"pay_info\":\"60 gems\","
                + "\"product_count\":1,\"real_pay_money\":600,\"notify_url\":\"" + StandInServer.BASE_URL + "/h5/game/notify\",\"product_count_limit\":\"1\"}}");
        settle();
        say("UnionSdk.buy(600): the channel's pay screen");
        shoot("pay");
        activity.onBackPressed();
        settle();
        say("back key: the channel's exit dialog");
        shoot("exit");
        // Cancel is pressed only when the channel's exit is an AlertDialog inside a MsgAlertDialog
        // fragment; otherwise the run ends on the exit screen.
        DialogFragment exit = (DialogFragment) activity.getFragmentManager().findFragmentByTag("MsgAlertDialog");
        if (exit != null && exit.getDialog() instanceof AlertDialog) {
            ((AlertDialog) exit.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            settle();
            say("cancel: the game goes on");
            shoot("game-again");
        }
        say("done: " + shots + " screens in " + dir.getAbsolutePath());
    }

    private void say(String text) {
        // The pre-increment numbers the steps from 1.
        System.out.println("[start] " + (++steps) + ". " + text);
    }

    private static View find(View root, String id) {
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    /**
     * Runs one main-looper task, or sleeps 10 ms when none is ready so worker threads can post
     * their results; callers loop on it against a deadline.
     */
    private static void step() throws InterruptedException {
        if (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(10);
        } else {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Lets the main looper and the workers finish what they started. */
    private static void settle() throws InterruptedException {
        // Always waits the full 3000 ms, even when everything finished sooner.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Draws every window (the activity, then the dialogs above it, dimmed where they ask) into one PNG. */
    @SuppressWarnings("unchecked")
    private void shoot(String name) throws Exception {
        // Idling first lets pending layouts and dialog shows take effect before the windows are
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object windows = global.getMethod("getInstance").invoke(null);
        // mViews holds one root view per window, drawn in list order so later entries land on top.
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        // The bitmap takes the size of the activity's decor view; other windows are centred in it
        // and clipped to it.
        int w = activity.getWindow().getDecorView().getWidth();
        int h = activity.getWindow().getDecorView().getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View root : (List<View>) views.get(windows)) {
            // Windows not yet laid out (width 0) and hidden ones are skipped.
            if (root.getWidth() == 0 || root.getVisibility() != View.VISIBLE) {
                continue;
            }
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // A dimming window first darkens everything drawn so far; for example, dimAmount
                // 0.6 gives black at alpha 153.
                canvas.drawColor(Color.argb((int) (255 * lp.dimAmount), 0, 0, 0));
            }
            int save = canvas.save();
            // For example, a 600 px wide dialog on the 720 px wide screen is shifted 60 px right;
            // Math.max keeps oversized windows at the left or top edge.
            canvas.translate(Math.max(0, (w - root.getWidth()) / 2f), Math.max(0, (h - root.getHeight()) / 2f));
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        // Names carry a two-digit running number, such as 01-launch.png, so the files sort in the
        // order they were taken.
        File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start]    " + file.getName());
    }
}
