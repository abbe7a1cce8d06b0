/*
 * Downloads installer packages in background threads, one per file md5, and tracks them in one map
 * so a second start for the same md5 is ignored. addTask saves the url and break-point flag in
 * preferences; startTask reads them back and starts a DownloadThread; stopTask only raises that
 * thread's stopped flag. The thread streams into a temp file, checks its md5, renames it into the
 * download directory, and posts the installer intent to the main thread. Progress, pause and
 * failure share one notification per md5, and tapping it goes to DownLoadService.
 */
package com.evdelix.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.evdelix.download.dbcontrol.FileHelper;
import com.evdelix.union.dl_base.R;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.evdelix.utils.PreferenceUtil;
import com.seldalor.download.DownLoadService;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载管理：任务以文件 md5 为键。下载中写入 FileHelper 的临时目录，服务器支持断点时从临时文件末尾续传；
 * 下载完成且 md5 一致后移入默认目录，交给系统安装器（FileProvider）。
 * 通知栏显示进度，点击通知经 DownLoadService 暂停/继续。
 */
public class DownLoadManager {
    /**
     * Preference key prefix; the full key is this prefix plus the file md5, and addTask and
     * startTask both use it.
     */
    private static final String TASK_KEY_PREFIX = "download_task_";
    /**
     * Channel id that notifyProgress creates on Android O and later before each notification.
     */
    private static final String CHANNEL_ID = "dlhm_download";

    private final Context context;
    /**
     * Running threads keyed by md5. It is concurrent because download threads remove themselves
     * while other threads add, look up and iterate entries.
     */
    private final Map<String, DownloadThread> tasks = new ConcurrentHashMap<>();

    public DownLoadManager(Context context) {
        this.context = context;
    }

    /**
     * 登记下载任务；DownLoadService 收到同一个 fileMd5 时开始下载
     */
    public static void addTask(Context context, String fileMd5, String url, boolean supportBreakPoint) {
        // The task is stored as JSON text so startTask can rebuild it later, even from another
        // DownLoadManager instance; calling addTask again for the same md5 overwrites the stored
        // task.
        JSONObject task = new JSONObject();
        try {
            task.put("url", url);
            task.put("support_break_point", supportBreakPoint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PreferenceUtil.putString(context, TASK_KEY_PREFIX + fileMd5, task.toString());
    }

    public boolean isTaskdownloading(String fileMd5) {
        return tasks.containsKey(fileMd5);
    }

    public void startTask(String fileMd5) {
        // A running thread for this md5 makes the call a no-op, so repeated calls do not start a
        // second writer on the same temp file.
        if (isTaskdownloading(fileMd5)) {
            return;
        }
        String task = PreferenceUtil.getString(context, TASK_KEY_PREFIX + fileMd5);
        // Without a stored task there is no url to fetch, so the call only logs.
        if (TextUtils.isEmpty(task)) {
            LogUtil.e("startTask: no task for " + fileMd5);
            return;
        }
        try {
            JSONObject json = new JSONObject(task);
            // Missing keys fall back to the opt defaults; a url that cannot be used then fails
            // inside the thread and shows the failure notification.
            DownloadThread thread = new DownloadThread(fileMd5, json.optString("url"), json.optBoolean("support_break_point"));
            // The thread is registered before it starts, so its own removal in the finally block
            // can never run ahead of this put.
            tasks.put(fileMd5, thread);
            thread.start();
        } catch (Exception e) {
            LogUtil.e("startTask: " + e);
        }
    }

    /**
     * 停止后临时文件保留，下次 startTask 续传（服务器支持断点时）
     */
    public void stopTask(String fileMd5) {
        DownloadThread thread = tasks.get(fileMd5);
        if (thread != null) {
            // This only sets a flag. The thread checks it between reads, so a read blocked on the
            // network ends after the 10-second read timeout at the latest.
            thread.stopped = true;
        }
    }

    public void stopAllTask() {
        // Iterating a concurrent key set while threads remove themselves does not throw; an entry
        // removed during the loop is skipped.
        for (String fileMd5 : tasks.keySet()) {
            stopTask(fileMd5);
        }
    }

    /**
     * One download attempt. It ends in an install, a paused notification or a failure
     * notification, and it always removes itself from tasks.
     */
    private class DownloadThread extends Thread {
        private final String fileMd5;
        private final String url;
        private final boolean supportBreakPoint;
        /**
         * Volatile so that the read loop sees the write made by stopTask on another thread.
         */
        private volatile boolean stopped = false;

        DownloadThread(String fileMd5, String url, boolean supportBreakPoint) {
            this.fileMd5 = fileMd5;
            this.url = url;
            this.supportBreakPoint = supportBreakPoint;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            try {
                File dir = new File(FileHelper.getFileDefaultPath());
                File tempDir = new File(FileHelper.getTempDirPath());
                dir.mkdirs();
                tempDir.mkdirs();
                File apk = new File(dir, fileMd5 + ".apk");
                File temp = new File(tempDir, fileMd5 + ".tmp");
                // The resume offset is the size of the existing temp file: 3,000,000 bytes already
                // saved gives a Range starting at byte 3000000. A missing file has length 0, and
                // without break-point support the download always starts at 0.
                long start = supportBreakPoint ? temp.length() : 0;
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (start > 0) {
                    connection.setRequestProperty("Range", "bytes=" + start + "-");
                }
                // Any status other than 200 or 206 throws and ends in the failure notification.
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("http " + code);
                }
                // 只有 206 才是续传，200 表示从头下载
                boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                // A 200 reply to a range request means the server sent the whole file, so the
                // offset is dropped and the temp file is overwritten instead of appended.
                if (!append) {
                    start = 0;
                }
                int length = connection.getContentLength();
                // Total is the offset plus the remaining length, e.g. 3,000,000 + 7,000,000 =
                // 10,000,000. A length of -1 leaves the total unknown, which makes the progress
                // bar indeterminate.
                long total = length < 0 ? -1 : start + length;
                long done = start;
                int lastPercent = -1;
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(temp, append);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while (!stopped && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Computed in long arithmetic so done * 100 cannot overflow; e.g.
                        // 5,000,000 * 100 / 10,000,000 = 50. With an unknown total the percent
                        // stays 0.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        // Notifying only when the whole percent changes limits updates to about
                        // 101 per download instead of one per 8 KB buffer.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            notifyProgress(fileMd5, "下载中 " + percent + "%", percent, total <= 0);
                        }
                    }
                } finally {
                    // Closing in finally keeps the bytes written so far in the temp file even when
                    // a read throws, so a later resume can start after them.
                    out.close();
                    in.close();
                }
                if (stopped) {
                    // The paused notification keeps the last percent. lastPercent is -1 if the
                    // task stopped before any data arrived, and notifyProgress clamps it to 0.
                    notifyProgress(fileMd5, "已暂停，点击继续", lastPercent, false);
                    return;
                }
                // The finished file's md5 must equal the task key, ignoring case. On a mismatch
                // the temp file is deleted so the next attempt starts from zero.
                if (!fileMd5.equalsIgnoreCase(md5Of(temp))) {
                    temp.delete();
                    throw new IOException("md5 mismatch");
                }
                // A failed rename is reported like any other error, and the temp file stays in
                // place.
                if (!temp.renameTo(apk)) {
                    throw new IOException("rename failed: " + apk);
                }
                install(apk);
            } catch (Exception e) {
                LogUtil.e("download " + fileMd5 + " failed: " + e);
                // Every failure ends here with a retry notification at 0%: a bad url, a network
                // error, an md5 mismatch or a failed rename.
                notifyProgress(fileMd5, "下载失败，点击重试", 0, false);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                // The two-argument remove drops the entry only if it still maps to this thread, so
                // a newer thread for the same md5 keeps its entry.
                tasks.remove(fileMd5, this);
            }
        }
    }

    /**
     * 交给系统安装器；7.0 以上经 FileProvider 授权读取
     */
    private void install(final File apk) {
        // Posted to the main looper because install is called from the download thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    // The apk name is md5 + ".apk", the same value notifyProgress hashes for its
                    // id, so this clears that download's progress notification.
                    manager.cancel(apk.getName().hashCode());
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is needed because startActivity is called on a plain Context, not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".dlhm.fileprovider", apk);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(apk);
                }
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        });
    }

    private void notifyProgress(String fileMd5, String text, int percent, boolean indeterminate) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the channel again with the same id does not add a second channel, so doing
            // it on every call is allowed.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // 点击通知：DownLoadService 按 fileMd5 暂停/继续
        Intent toggle = new Intent(context, DownLoadService.class).putExtra("fileMd5", fileMd5);
        // FLAG_IMMUTABLE exists from M onward; newer Android versions reject PendingIntents that
        // declare no mutability.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        // Using fileMd5.hashCode() as the request code, together with FLAG_UPDATE_CURRENT, keeps
        // one PendingIntent per md5 and refreshes its extras on each update.
        builder.setSmallIcon(R.drawable.dlhmsdk_download_icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(text)
                .setProgress(100, Math.max(percent, 0), indeterminate)
                .setOnlyAlertOnce(true)
                .setContentIntent(PendingIntent.getService(context, fileMd5.hashCode(), toggle,
                        flags | PendingIntent.FLAG_UPDATE_CURRENT));
        // The id comes from md5 + ".apk", so each update replaces the same notification and
        // install can cancel it.
        manager.notify((fileMd5 + ".apk").hashCode(), builder.build());
    }

    /**
     * Streams the file through MD5 and returns the digest as lowercase hex with two digits per
     * byte, e.g. byte 0x0a becomes "0a", so 16 bytes give 32 characters.
     */
    private static String md5Of(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
