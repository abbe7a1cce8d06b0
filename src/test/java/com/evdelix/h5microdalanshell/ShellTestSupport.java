/*
 * Provides the steps the shell tests share, in the order they need them. installServers and
 * useTemplateChannel run before the activity is built, so it starts with fresh server state,
 * cleared statics and the template channel. waitFor steps the paused main looper while background
 * threads answer. gameWebView and view find views by resource name rather than by generated id.
 * triesToExit swaps in a SecurityManager so code that ends in System.exit can be checked without
 * stopping the test JVM.
 */
package com.evdelix.h5microdalanshell;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.evdelix.evdelix_template_sdk_new.EvdelixTemplateChannelAPI;
import com.evdelix.h5microdalanshell.utils.UiUtils;
import com.evdelix.h5microdalanshell.utils.XmlUtil;
import com.evdelix.h5microdalanshell.webview.IWebView;
import com.evdelix.union.dl_base.channelapi.ChannelAPI;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.evdelix.union.dl_base.channelapi.SingleSDKChannelAPI;
import com.seldalor.sdk.DlhmUnionSdk;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import standin.server.ShellServer;
import standin.server.UnionServer;
import standin.server.UpdateServer;
import standin.server.XtPayServer;
import standin.server.XtServer;

/** Shared steps of the shell tests: servers, the channel, waiting, and a guard against System.exit. */
public final class ShellTestSupport {

    private ShellTestSupport() {
    }

    /** Starts the server stand-ins, resets the shell's server state and the statics an earlier test left. */
    static void installServers() throws Exception {
        UnionServer.install();
        UpdateServer.install();
        XtServer.install();
        XtPayServer.install();
        ShellServer.install();
        ShellServer.reset();
        // the meta-data, the progress dialog and the receivers of activities that never end (they exit)
        set(XmlUtil.class, "metaData", null, null);
        set(UiUtils.class, "sProgressDialog", null, null);
        set(LocalBroadcastManager.class, "mInstance", null, null);
        // The statics cleared just above would otherwise carry an earlier test's meta-data, dialog
        // and receivers into this one.
        Application app = RuntimeEnvironment.getApplication();
        // the player allows the phone-state permission that init asks for; the device has an id
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A fixed ANDROID_ID so device-info checks have a known value to compare against.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
        // Shadow logs go to stdout only when the SHELL_LOG environment variable exists; otherwise
        // they are dropped.
        ShadowLog.stream = System.getenv("SHELL_LOG") != null ? System.out : null;
    }

    /**
     * Writes a possibly private field; target is null for statics. getDeclaredField sees only
     * fields declared on type itself, not inherited ones, and throws NoSuchFieldException
     * otherwise.
     */
    static void set(Class<?> type, String name, Object target, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Sets the template channel over the DlhmUnionSdk stand-in. */
    static void useTemplateChannel() throws Exception {
        DlhmUnionSdk.reset();
        setChannel(new SingleSDKChannelAPI(new EvdelixTemplateChannelAPI()));
    }

    static void setChannel(ChannelAPI api) throws Exception {
        // Reaches the channel API through the object held in ChannelInterface.sEntrance. The field
        // is looked up on that object's runtime class, so _channelAPI must be declared there, and
        // a null sEntrance would throw.
        Field entrance = ChannelInterface.class.getDeclaredField("sEntrance");
        entrance.setAccessible(true);
        Object base = entrance.get(null);
        set(base.getClass(), "_channelAPI", base, api);
    }

    /** Runs main-looper tasks one at a time (so a state the next task replaces is still seen) until done. */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Gives up after 15 seconds; the final assert names the awaited condition in its message.
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // When the looper is idle the work is on another thread, so the loop sleeps 10 ms.
            // Otherwise it runs exactly one task and rechecks, so a short-lived state such as a
            // reply URL is seen before the next task replaces it.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }

    /** The game web view (system or X5) once login has built it, else null. */
    static View gameWebView(H5GameActivity activity) {
        // Only direct children of mir_rl_root_view are searched, and the first one that implements
        // IWebView wins.
        ViewGroup root = (ViewGroup) view(activity, "mir_rl_root_view");
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof IWebView) {
                return root.getChildAt(i);
            }
        }
        return null;
    }

    static View view(android.app.Activity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /** Runs code that ends in System.exit and tells whether it tried to exit. */
    public static boolean triesToExit(Runnable action) {
        SecurityManager old = System.getSecurityManager();
        // checkPermission is emptied so that only exiting is refused; everything else the action
        // does stays allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // Idling the main looper inside the try also catches exits that the action only posts
            // to run later.
            shadowOf(Looper.getMainLooper()).idle();
            return false;
        } catch (SecurityException e) {
            // Only a SecurityException whose message starts with "exit" counts as an exit attempt.
            // String.valueOf guards against a null message, and any other security failure yields
            // false.
            return String.valueOf(e.getMessage()).startsWith("exit");
        } finally {
            // The previous manager is restored even when the action throws something other than a
            // SecurityException.
            System.setSecurityManager(old);
        }
    }
}
