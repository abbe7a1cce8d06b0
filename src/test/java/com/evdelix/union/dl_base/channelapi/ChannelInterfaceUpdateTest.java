package com.evdelix.union.dl_base.channelapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.evdelix.DLConstants;
import com.evdelix.UpdateApi2;
import com.evdelix.union.dl_base.R;
import com.evdelix.union.dl_base.interfaces.IAccountActionListener;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.view.UpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.UpdateServer;

/** The join: the union SDK checks for an update at init and shows it before login. */
@RunWith(RobolectricTestRunner.class)
public class ChannelInterfaceUpdateTest {

    @Test
    public void initChecksForUpdate_loginWaitsUntilTheUpdateDialogIsClosed() throws Exception {
        UpdateServer.install();
        UpdateServer.publish(2, "2.0", "新版本", DLConstants.UpdateLevel.NEW_VERSION.value, new byte[100]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        final List<String> calls = new ArrayList<>();
        BaseChannelEntrance entrance = ChannelInterface.sEntrance;
        // The channel itself is not under test here: record what reaches it.
        ChannelInterface.sEntrance = new BaseChannelEntrance() {
            @Override
            public void init(Activity activity, boolean debug, IDispatcherCb cb) {
                calls.add("init");
            }

            @Override
            public void login(Activity activity, IDispatcherCb cb, IAccountActionListener listener) {
                calls.add("login");
            }
        };
        ChannelInterface.sUpdateApi = new UpdateApi2();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ChannelInterface.init(activity, true, null);
            assertEquals(Arrays.asList("init"), calls);
            long deadline = System.currentTimeMillis() + 10000;
            while (!(ShadowDialog.getLatestDialog() instanceof UpdateDialog)) {
                assertTrue("no update dialog", System.currentTimeMillis() < deadline);
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();

            ChannelInterface.login(activity, null, null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList("init"), calls);
            dialog.findViewById(R.id.dlhm_update_cancel).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList("init", "login"), calls);
        } finally {
            ChannelInterface.sEntrance = entrance;
            ChannelInterface.sUpdateApi = new UpdateApi2();
            UpdateServer.withdraw();
        }
    }
}
