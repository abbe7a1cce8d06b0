/*
 * Runs ChannelInterface.init and then login on a Robolectric activity against a local
 * UpdateServer, with a recording BaseChannelEntrance, so only the order of channel calls is
 * checked. setUp installs the server and replaces the static sEntrance and sUpdateApi, and
 * tearDown puts them back, so no update state carries from one test to the next. Permission
 * prompts are answered by allow. It waits until the activity asks for one named permission, grants
 * it, and hands the answer back through both the activity result and PermissionTools. waitFor
 * polls while idling the main looper, because update replies arrive off the main thread.
 */
package com.evdelix.union.dl_base.channelapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.evdelix.DLConstants;
import com.evdelix.UpdateApi2;
import com.evdelix.union.dl_base.R;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.utils.PermissionTools;
import com.evdelix.union.dl_common.utils.PreferenceUtil;
import com.evdelix.view.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.UpdateServer;

/** The join: the union SDK checks for an update once init's permission step is answered, and shows it before login. */
@RunWith(RobolectricTestRunner.class)
public class ChannelInterfaceUpdateTest {
    /**
     * Read when the test instance is built, before setUp replaces the static entrance, so tearDown
     * can restore the real one.
     */
    private final BaseChannelEntrance saved = ChannelInterface.sEntrance;
    /**
     * Each channel call and init callback is appended in order, and the assertions compare the
     * whole sequence.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        UpdateServer.install();
        // The channel itself is not under test here: init's own permission step runs, then record what reaches it.
        ChannelInterface.sEntrance = new BaseChannelEntrance() {
            @Override
            protected void initChannel(Activity activity, boolean debug, IDispatcherCb cb) {
                calls.add("init");
                // Code 0 lets init finish and report "inited 0". login below only records itself,
                // so a "login" entry shows exactly when ChannelInterface let login through.
                cb.onFinished(0, null);
            }

            @Override
            public void login(Activity activity, IDispatcherCb cb, IAccountActionListener listener) {
                calls.add("login");
            }
        };
        ChannelInterface.sUpdateApi = new UpdateApi2();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With this flag set, init's permission step prompts. Both tests answer those prompts
        // through allow, and allow times out if a prompt never comes.
        PreferenceUtil.putBoolean(activity, BaseChannelEntrance.PERMISSION_CAN_REQUEST, true);
    }

    @After
    public void tearDown() {
        ChannelInterface.sEntrance = saved;
        // A fresh UpdateApi2 drops whatever update the finished test found, so the next test
        // starts a new check.
        ChannelInterface.sUpdateApi = new UpdateApi2();
        UpdateServer.withdraw();
    }

    @Test
    public void firstLaunch_phoneThenStoragePrompt_updateDialog_loginOnceItIsClosed() throws Exception {
        // A 100-byte package makes the release downloadable, so the update dialog is expected. The
        // second test publishes zero bytes and gets no dialog.
        UpdateServer.publish(2, "2.0", "新版本", DLConstants.UpdateLevel.NEW_VERSION.value, new byte[100]);
        ChannelInterface.init(activity, true, (code, data) -> calls.add("inited " + code));
        // the player takes a moment over the phone prompt: nothing else may ask meanwhile
        Thread.sleep(500);
        // Idling after the pause runs anything posted meanwhile. allow then still finds the phone
        // prompt as the latest request, which shows that nothing else asked in between.
        shadowOf(Looper.getMainLooper()).idle();
        allow(Manifest.permission.READ_PHONE_STATE);
        allow(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The update dialog only shows after both prompts are answered, since the check waits on
        // init's permission step.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // init has already reported while the dialog is still open, but login has not yet been
        // called.
        assertEquals(Arrays.asList("init", "inited 0"), calls);

        ChannelInterface.login(activity, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A login made while the dialog is open is held back: calls still has only its two
        // entries.
        assertEquals(2, calls.size());
        dialog.findViewById(R.id.dlhm_update_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the dialog releases the held login, which then reaches the entrance once.
        assertEquals(Arrays.asList("init", "inited 0", "login"), calls);
    }

    @Test
    public void updateWithoutPackageUrl_loginGoesOn() throws Exception {
        // a release without a package file is answered with an empty pkg_url
        UpdateServer.publish(2, "2.0", "新版本", DLConstants.UpdateLevel.NEW_VERSION.value, new byte[0]);
        // Phone state is granted up front, so storage is the only prompt this test answers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ChannelInterface.init(activity, true, (code, data) -> calls.add("inited " + code));
        allow(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChannelInterface.login(activity, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog is waited for: with an empty package URL, login goes on after a single idle.
        assertEquals(Arrays.asList("init", "inited 0", "login"), calls);
    }

    /** Waits for the prompt asking for the permission, and the player allows what it asks. */
    private void allow(String permission) throws Exception {
        // Matching on the first requested permission keeps an earlier answered request, for
        // example the phone prompt, from being answered a second time while the next prompt is
        // awaited.
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null
                && shadowOf(activity).getLastRequestedPermission().requestedPermissions[0].equals(permission));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // A new int array is all zeros, and PackageManager.PERMISSION_GRANTED is 0, so every
        // requested permission is reported as granted.
        int[] granted = new int[asked.requestedPermissions.length];
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // the platform's prompt ends (a later prompt can open), and its answer is handed on as the shell does
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted));
        // The same grant is also passed to PermissionTools, which is where the SDK's own
        // permission callbacks are resolved.
        PermissionTools.getInstance().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 10 s. Each round sleeps 10 ms and idles the main looper, so callbacks
        // posted from background threads get to run.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
