/*
 * Checks a server for a newer build of the installed package and, when one qualifies, shows a
 * download dialog. checkUpdate reads the installed version, posts it to the update URL and keeps
 * the JSON reply in updateRequestResult. canUpdate then checks that reply and storage permission,
 * and leads either to initDownloadManager or to clearing the download folders. showUpdate runs the
 * same check and adds a task to taskListener, and every path of checkUpdate that reaches canUpdate
 * ends by calling taskListener.result. showUpdate depends on checkUpdate having stored a reply
 * first: while updateRequestResult is null, canUpdateCheck returns false and the listener is
 * answered at once.
 */
package com.evdelix;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evdelix.download.dbcontrol.FileHelper;
import com.evdelix.interfaces.IUpdateApi;
import com.evdelix.interfaces.TaskQueueListener;
import com.evdelix.union.dl_common.common.RequestManager;
import com.evdelix.union.dl_common.common.UnionSdkInfo;
import com.evdelix.union.dl_common.common.UnionUrl;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.IPermissionCallback;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.evdelix.union.dl_common.utils.PermissionTools;
import com.evdelix.utils.PreferenceUtil;
import com.evdelix.view.UpdateDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class UpdateApi2 implements IUpdateApi {
    /**
     * Stays 0 if the package lookup fails, so any positive server version code then counts as
     * newer.
     */
    private int packageVersionCode = 0;
    private String packageVersionName = "";
    /**
     * Written only by a successful update request, and read by canUpdateCheck on every later
     * canUpdate call, including those from showUpdate.
     */
    private JSONObject updateRequestResult = null;
    /**
     * Created in initDownloadManager and null until a dialog is built, which is why
     * addDownloadTask and onDestroy both check it.
     */
    private UpdateDialog updateDialog;

    /**
     * Shared hand-off between the check and showUpdate: addDownloadTask adds a task to it, and the
     * initDownloadManager and no-update paths call its result method.
     */
    private TaskQueueListener taskListener = new TaskQueueListener();

    @Override
    public void checkUpdate(final Activity activity, final CommonListener commonListener) {
        // The caller is answered with null before any network work starts, so its result carries
        // no update information; the outcome goes to taskListener instead.
        commonListener.result(null);
        try {
            // versionCode and versionName are read from the running package; on
            // NameNotFoundException the fields keep 0 and the empty string, and those are sent as
            // they are.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            packageVersionCode = info.versionCode;
            packageVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        HashMap<String, Object> params = new HashMap<>();
        // Both version values are sent as strings; the code goes through String.valueOf, so 104
        // becomes "104".
        params.put("game_channel_id", UnionSdkInfo.getInstance().getGameChannelId());
        params.put("package_version_name", packageVersionName);
        params.put("package_version_code", String.valueOf(packageVersionCode));
        RequestManager.request(UnionUrl.UPDATE_URL2, params,
            new HttpCallback<JSONObject>() {
                @Override
                public void onSuccess(final JSONObject result) {
                    Log.e("_update_", "===>\n" + result.toString());
                    // The reply is stored before canUpdate runs because canUpdateCheck reads the
                    // field, not the local variable.
                    updateRequestResult = result;
                    canUpdate(activity, new ICheckCanUpdate() {
                        @Override
                        public void canUpdate(boolean can) {
                            LogUtil.d("checkUpdate canUpdate can=" + can);
                            if (can) {
                                initDownloadManager(activity, result);
                            } else {
                                // When no update applies or storage permission is refused,
                                // leftover downloaded files are removed and taskListener gets
                                // null.
                                clearDownloadDir(activity);
                                taskListener.result(null);
                            }
                        }
                    });
                }

                @Override
                public void onFail(int errorCode, String response) {
                }
            });
    }

    @Override
    public void showUpdate(Activity activity, final CommonListener loginListener) {
        canUpdate(activity, new ICheckCanUpdate() {
            @Override
            public void canUpdate(boolean can) {
                LogUtil.d("showUpdate can=" + can);
                if (can) {
                    addDownloadTask(loginListener);
                } else {
                    loginListener.result(null);
                }
            }
        });
    }

    @Override
    public void onDestroy(Context context) {
        // Lets the dialog react to the host activity going away; nothing happens if no dialog was
        // ever built.
        if (updateDialog != null) {
            updateDialog.onActivityDestroy();
        }
    }

    interface ICheckCanUpdate {
        void canUpdate(boolean can);
    }

    /**
     * Calls the callback once on each path: false when the reply does not qualify, true when write
     * storage is already granted, and otherwise only after the permission request answers. On
     * refusal a long toast asks the user to enable storage permission.
     */
    private void canUpdate(final Activity activity, final ICheckCanUpdate checkCanUpdate) {
        if (canUpdateCheck(activity)) {
            if (checkStoragePermission(activity)) {
                checkCanUpdate.canUpdate(true);
            } else {
                PermissionTools.getInstance().requestStoragePermission(activity, new IPermissionCallback() {
                    @Override
                    public void onPermissionSuccess() {
                        checkCanUpdate.canUpdate(true);
                    }

                    @Override
                    public void onPermissionFail() {
                        checkCanUpdate.canUpdate(false);
                        Toast.makeText(activity, "请打开存储权限，否则无法执行更新操作", Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            checkCanUpdate.canUpdate(false);
        }
    }

    /**
     * Below API 23, storage permission is granted at install time, so no runtime check is made.
     */
    private boolean checkStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    /**
     * Returns true only when the level is not OFF, the version is not one the user chose to skip,
     * the server code is numerically higher than the installed one, and the update info, MD5, code
     * and name are all non-empty. Example: server "105" against installed 104, at level
     * NEW_VERSION with TMP_LOCAL_VERSION holding "105", gives false because that version is
     * skipped.
     */
    private boolean canUpdateCheck(Activity activity) {
        if (updateRequestResult != null) {
            // A missing update_level is treated as OFF, which makes the check fail.
            int update_level = updateRequestResult.optInt("update_level", DLConstants.UpdateLevel.OFF.value);
            String new_version = updateRequestResult.optString("version_code");
            String file_md5 = updateRequestResult.optString("file_md5");
            String version_name = updateRequestResult.optString("version_name");
            String version_code = updateRequestResult.optString("version_code");
            String user_update_info = updateRequestResult.optString("user_update_info");

            boolean updateOff = update_level == DLConstants.UpdateLevel.OFF.value;
            //是否忽略新版本
            boolean isIgnoreThisVersion = false;
            if (update_level == DLConstants.UpdateLevel.NEW_VERSION.value) {
                // Skipping applies only at the NEW_VERSION level, and the stored preference is
                // compared with the server code as a string.
                isIgnoreThisVersion = new_version.equals(PreferenceUtil.getString(activity, "TMP_LOCAL_VERSION"));
            }
            //是否是最新版本
            boolean isNewVersion = getIntValueFromString(new_version, -1) > packageVersionCode;

            LogUtil.d("check update->"
                + " new_version=" + getIntValueFromString(new_version, -1)
                + " packageVersionCode=" + packageVersionCode
                + " updateOff=" + updateOff
                + " isIgnoreThisVersion=" + isIgnoreThisVersion
                + " isNewVersion=" + isNewVersion);

            if (!updateOff && !isIgnoreThisVersion && isNewVersion
                && !TextUtils.isEmpty(user_update_info)
                && !TextUtils.isEmpty(file_md5)
                && !TextUtils.isEmpty(version_code)
                && !TextUtils.isEmpty(version_name)
                ) {
                return true;
            }

            if (!isNewVersion) {
                LogUtil.d("_update_:下发版本不高于已安装版本");
            }
        }

        return false;
    }

    /**
     * Empties the default download folder and the temp folder, touching only their direct entries.
     * File.delete removes files and empty subdirectories, and listFiles returns null when a folder
     * cannot be read, which the null check covers.
     */
    private void clearDownloadDir(Activity activity) {
        File dir = new File(FileHelper.getFileDefaultPath());
        File tempDir = new File(FileHelper.getTempDirPath());
        LogUtil.d(FileHelper.getFileDefaultPath() + "==>" + dir.exists());
        LogUtil.d(FileHelper.getTempDirPath() + "==>" + tempDir.exists());

        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null || files.length == 0) {
            } else {
                for (File f : files) {
                    f.delete();
                }
            }
        }

        if (tempDir.exists() && tempDir.isDirectory()) {
            File[] files = tempDir.listFiles();
            if (files == null || files.length == 0) {
            } else {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Parses a decimal integer; anything Integer.valueOf rejects, such as "", "1.2" or null,
     * yields defaultValue. With -1 as the default, a missing version_code never beats an installed
     * code of 0 or more.
     */
    private int getIntValueFromString(String new_version, int defaultValue) {
        int i;
        try {
            i = Integer.valueOf(new_version);
        } catch (Exception e) {
            i = defaultValue;
        }
        return i;
    }

    /**
     * The parameter shadows the field of the same name. An empty pkg_url builds no dialog and
     * releases the queued tasks at once.
     */
    private void initDownloadManager(final Activity activity, final JSONObject updateRequestResult) {
        if (updateRequestResult == null) {
            return;
        }

        final String pkg_url = updateRequestResult.optString("pkg_url");
        if (TextUtils.isEmpty(pkg_url)) {
            taskListener.result(updateRequestResult);
            return;
        }

        LogUtil.d("initDownloadManager start");
        // The probe runs on a worker thread, while onPostExecute runs on the main thread, where
        // the dialog can be created.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(pkg_url).openConnection();
                    // Asks for the first 20 bytes only. A server that honours Range answers with a
                    // 20-byte body, so a length of exactly 20 is read as resume support; a
                    // full-size length, or -1 when the length is unknown, means no support.
                    urlConnection.setRequestProperty("Range", "bytes=0-19");
                    int contentLength = urlConnection.getContentLength();
                    boolean isSupportBreakPoint = (contentLength == 20);
                    urlConnection.disconnect();
                    return isSupportBreakPoint;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean isSupportBreakPoint) {
                super.onPostExecute(isSupportBreakPoint);
                LogUtil.d("_update_===> isSupportBreakPoint：" + isSupportBreakPoint);

                updateDialog = new UpdateDialog(activity, updateRequestResult, isSupportBreakPoint);
                updateDialog.show();
                // taskListener.result is called after show(), by which point updateDialog is
                // assigned and showing.
                taskListener.result(updateRequestResult);
            }
        }.execute();
    }

    /**
     * Wraps the caller so that its answer can wait. If the update dialog is showing, loginListener
     * gets null only when the dialog is dismissed; if there is no dialog or it is already closed,
     * it gets null right away.
     */
    private void addDownloadTask(final CommonListener loginListener) {
        taskListener.addTask(new CommonListener<JSONObject>() {
            @Override
            public void result(JSONObject object) {

                if (updateDialog != null){
                    if (updateDialog.isShowing()) {
                        // setOnDismissListener replaces any earlier dismiss listener set on the
                        // dialog.
                        updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                loginListener.result(null);
                            }
                        });
                    } else {
                        loginListener.result(null);
                    }
                }else{
                    loginListener.result(null);
                }

            }
        });
    }

}
