/*
 * Drives UpdateApi2 end to end under Robolectric against UpdateServer, which publishes a version
 * and package and records the Range headers of download requests. Each test publishes a package,
 * calls checkUpdate, waits for the dialog and clicks a button. For installs, it then runs
 * DownLoadService itself from the service intent the click started, and checks the installer
 * intent and the files left in the download and temp folders. Here the checkUpdate listener fires
 * at once, while the showUpdate listener waits until the dialog closes or no update is due.
 * Results are posted to the main looper, so waitFor idles it while polling.
 */
package com.evdelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.evdelix.download.dbcontrol.FileHelper;
import com.evdelix.union.dl_base.R;
import com.evdelix.union.dl_common.common.UnionUrl;
import com.evdelix.union.dl_common.domain_config.DomainConfigUtil;
import com.evdelix.union.dl_common.utils.PermissionTools;
import com.evdelix.utils.PreferenceUtil;
import com.evdelix.view.UpdateDialog;
import com.seldalor.download.DownLoadService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;
import standin.server.UpdateServer;

/** Update check, dialog and download through UpdateApi2, against the update stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateApi2Test {
    private static final String INFO = "1. 修复已知问题";
    /**
     * Filled in setUp with a position-dependent pattern, so a resumed download that joined its
     * parts at the wrong offset would fail the byte comparison.
     */
    private final byte[] pkg = new byte[50000];
    /**
     * Count calls to the checkUpdate and showUpdate listeners.
     */
    private final AtomicInteger checkCalls = new AtomicInteger();
    private final AtomicInteger loginCalls = new AtomicInteger();
    private Application app;
    private Activity activity;
    private UpdateApi2 api;
    /**
     * Kept so tearDown can destroy a service a test built.
     */
    private ServiceController<DownLoadService> service;

    @Before
    public void setUp() {
        UpdateServer.install();
        for (int i = 0; i < pkg.length; i++) {
            pkg[i] = (byte) (i * 31 + i / 7);
        }
        app = RuntimeEnvironment.getApplication();
        DomainConfigUtil.getInstance().init(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api = new UpdateApi2();
    }

    /** FileProvider keeps its roots per authority for the process; each test has its own external folder. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Clearing the static cache makes FileProvider read its roots again for this test.
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        UpdateServer.withdraw();
        // Only tests that built DownLoadService set this field.
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void newerVersion_installDownloadsResumingAndHandsToInstaller_loginWaitsForDialog() throws Exception {
        // Storage is granted up front, so checkUpdate shows the dialog without a permission
        // request.
        grantStorage();
        // Version code 2 is newer than the installed one, so an update is offered; the returned
        // md5 names the temp and final files.
        String md5 = UpdateServer.publish(2, "2.0", INFO, DLConstants.UpdateLevel.NEW_VERSION.value, pkg);
        // A correct first 1000 bytes in md5.tmp, so the download should resume from offset 1000.
        writeTemp(md5, Arrays.copyOf(pkg, 1000));
        UpdateDialog dialog = checkAndWaitForDialog();
        assertEquals(INFO, ((TextView) dialog.findViewById(R.id.dlhm_tv_update_content)).getText().toString());

        // Called while the dialog is up, so the login listener must wait until the dialog closes.
        api.showUpdate(activity, r -> loginCalls.incrementAndGet());
        idle();
        assertEquals(0, loginCalls.get());
        dialog.findViewById(R.id.dlhm_update_install).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, loginCalls.get());

        Intent installer = runDownloadService(md5);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("com.wanka.test.dlhm.fileprovider", installer.getData().getAuthority());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // bytes=0-19 is a 20-byte probe, and bytes=1000- resumes after the 1000 bytes already in
        // the temp file.
        assertEquals(Arrays.asList("bytes=0-19", "bytes=1000-"), UpdateServer.rangeRequests);
        assertArrayEquals(pkg, Files.readAllBytes(new File(FileHelper.getFileDefaultPath(), md5 + ".apk").toPath()));
        // No temp file remains once the package is complete.
        assertFalse(new File(FileHelper.getTempDirPath(), md5 + ".tmp").exists());
    }

    @Test
    public void serverWithoutRanges_partialFileIsDiscardedAndDownloadStartsOver() throws Exception {
        grantStorage();
        String md5 = UpdateServer.publish(2, "2.0", INFO, DLConstants.UpdateLevel.NEW_VERSION.value, pkg);
        UpdateServer.rangeSupported = false;
        writeTemp(md5, Arrays.copyOf(pkg, 1000));
        checkAndWaitForDialog().findViewById(R.id.dlhm_update_install).performClick();

        runDownloadService(md5);
        // With ranges off, the second request carries no Range header, recorded as an empty
        // string, and the whole package is fetched again.
        assertEquals(Arrays.asList("bytes=0-19", ""), UpdateServer.rangeRequests);
        assertArrayEquals(pkg, Files.readAllBytes(new File(FileHelper.getFileDefaultPath(), md5 + ".apk").toPath()));
    }

    @Test
    public void corruptPartialFile_md5MismatchIsDroppedAndNothingInstalled() throws Exception {
        grantStorage();
        String md5 = UpdateServer.publish(2, "2.0", INFO, DLConstants.UpdateLevel.NEW_VERSION.value, pkg);
        // Zeros do not match the package's first 1000 bytes, so the finished file fails its md5
        // check.
        writeTemp(md5, new byte[1000]);
        checkAndWaitForDialog().findViewById(R.id.dlhm_update_install).performClick();

        Intent start = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1);
        // No installer is expected here, so the test waits for the task to stop rather than for an
        // activity.
        waitFor(() -> !DownLoadService.getDownLoadManager().isTaskdownloading(md5));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(new File(FileHelper.getTempDirPath(), md5 + ".tmp").exists());
        assertFalse(new File(FileHelper.getFileDefaultPath(), md5 + ".apk").exists());
    }

    @Test
    public void cancel_closesDialogCallsLoginListenerAndSkipsThisVersionNextTime() throws Exception {
        grantStorage();
        UpdateServer.publish(2, "2.0", INFO, DLConstants.UpdateLevel.NEW_VERSION.value, pkg);
        UpdateDialog dialog = checkAndWaitForDialog();
        api.showUpdate(activity, r -> loginCalls.incrementAndGet());
        dialog.findViewById(R.id.dlhm_update_cancel).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, loginCalls.get());
        assertNull(shadowOf(app).getNextStartedService());
        // Cancelling stores the offered version code under TMP_LOCAL_VERSION.
        assertEquals("2", PreferenceUtil.getString(activity, "TMP_LOCAL_VERSION"));

        // The next start: the skipped version is not offered again, so the folders are cleared.
        File stale = downloadedFile("old.apk");
        // A fresh UpdateApi2 plays the next start: with version 2 skipped, it clears the folders
        // and shows no new dialog, so the latest dialog is still the cancelled one.
        new UpdateApi2().checkUpdate(activity, r -> checkCalls.incrementAndGet());
        waitFor(() -> !stale.exists());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void noNewerVersion_noDialog_listenerAtOnce_downloadFoldersCleared() throws Exception {
        grantStorage();
        // Version code 1 is not newer than the installed build, so nothing is offered.
        UpdateServer.publish(1, "1.0", INFO, DLConstants.UpdateLevel.NEW_VERSION.value, pkg);
        File stale = downloadedFile("old.apk");
        File staleTemp = new File(FileHelper.getTempDirPath(), "old.tmp");
        Files.write(staleTemp.toPath(), new byte[10]);

        api.checkUpdate(activity, r -> checkCalls.incrementAndGet());
        // The check listener has already run by the time checkUpdate returns.
        assertEquals(1, checkCalls.get());
        waitFor(() -> !stale.exists() && !staleTemp.exists());
        // With nothing to offer, showUpdate calls the login listener at once.
        api.showUpdate(activity, r -> loginCalls.incrementAndGet());
        assertEquals(1, loginCalls.get());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sameVersionAsInstalled_noDialog_downloadFoldersCleared() throws Exception {
        grantStorage();
        // a server that names its current release even to a client that already has it
        String installed = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        JSONObject content = new JSONObject().put("update_level", DLConstants.UpdateLevel.NEW_VERSION.value)
                .put("version_code", installed).put("version_name", "1.0").put("pkg_url", "")
                .put("file_md5", "0123").put("user_update_info", INFO);
        // Replaces the update route for this test with a reply whose version equals the installed
        // one.
        StandInServer.get().route(URI.create(UnionUrl.UPDATE_URL2).getPath(), call -> StandInServer.Reply.json(
                new JSONObject().put("ret", 1).put("msg", "").put("content", content)));
        try {
            File stale = downloadedFile("old.apk");
            api.checkUpdate(activity, r -> checkCalls.incrementAndGet());
            waitFor(() -> !stale.exists());
            api.showUpdate(activity, r -> loginCalls.incrementAndGet());
            assertEquals(1, loginCalls.get());
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            // the stand-in's own answer again for the other tests
            java.lang.reflect.Field once = UpdateServer.class.getDeclaredField("installed");
            once.setAccessible(true);
            once.set(null, false);
            UpdateServer.install();
        }
    }

    @Test
    public void storagePermissionRefused_toastAndNoDownload_loginGoesOn() throws Exception {
        UpdateServer.publish(2, "2.0", INFO, DLConstants.UpdateLevel.NEW_VERSION.value, pkg);
        api.checkUpdate(activity, r -> checkCalls.incrementAndGet());
        // Without granted storage, checkUpdate requests the permission; the wait ends once that
        // request is made.
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        refuseStorage();
        assertEquals("请打开存储权限，否则无法执行更新操作", ShadowToast.getTextOfLatestToast());

        api.showUpdate(activity, r -> loginCalls.incrementAndGet());
        // showUpdate asks again; after the second refusal, the login listener runs once and no
        // service starts.
        refuseStorage();
        assertEquals(1, loginCalls.get());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * The listener count must already be 1 when checkUpdate returns, before the dialog appears.
     */
    private UpdateDialog checkAndWaitForDialog() {
        api.checkUpdate(activity, r -> checkCalls.incrementAndGet());
        assertEquals(1, checkCalls.get());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        return (UpdateDialog) ShadowDialog.getLatestDialog();
    }

    /** Runs the service with the intent the dialog started and waits for the installer. */
    private Intent runDownloadService(String md5) {
        // The click only starts the service intent; the test builds the service from it, so the
        // download runs under test control.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), start.getComponent().getClassName());
        assertEquals(md5, start.getStringExtra("fileMd5"));
        service = Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1);
        Intent[] installer = new Intent[1];
        waitFor(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
        return installer[0];
    }

    private void refuseStorage() {
        // Feeds PermissionTools a denial of both storage permissions under request code 5552, then
        // runs the main looper so its reaction shows.
        PermissionTools.getInstance().onRequestPermissionsResult(5552,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Seeds the temp folder with md5.tmp, the partial download the service should resume or drop.
     */
    private static void writeTemp(String md5, byte[] bytes) throws Exception {
        File dir = new File(FileHelper.getTempDirPath());
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, md5 + ".tmp"))) {
            out.write(bytes);
        }
    }

    /**
     * Creates both download folders and a 10-byte file in the final one; the file's removal shows
     * that the folders were cleared.
     */
    private static File downloadedFile(String name) throws Exception {
        new File(FileHelper.getFileDefaultPath()).mkdirs();
        new File(FileHelper.getTempDirPath()).mkdirs();
        File f = new File(FileHelper.getFileDefaultPath(), name);
        Files.write(f.toPath(), new byte[10]);
        return f;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 10 ms for up to 10 s, idling the main looper each round so posted results run,
     * and fails with "timed out" past the deadline.
     */
    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
