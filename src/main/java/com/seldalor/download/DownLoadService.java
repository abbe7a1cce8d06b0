/*
 * Runs downloads through one download manager kept in a static field, so all instances and callers
 * share it. The manager is built lazily on create, on each start command and through the binder. A
 * start intent's "fileMd5" extra selects the task to act on, and destroying the service stops
 * every task and drops the manager.
 */
package com.seldalor.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.evdelix.download.DownLoadManager;
import com.evdelix.union.dl_common.utils.LogUtil;

public class DownLoadService extends Service {
    private static DownLoadManager downLoadManager;

    /**
     * Returns null before the service is created or after it is destroyed.
     */
    public static DownLoadManager getDownLoadManager() {
        return downLoadManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initDownloadManager();
    }

    private void initDownloadManager() {
        if (downLoadManager == null) {
            downLoadManager = new DownLoadManager(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.e( "onStartCommand:");
        initDownloadManager();
        if (intent != null) {
            String fileMd5 = intent.getStringExtra("fileMd5");
            LogUtil.e("onStartCommand:" + fileMd5);
            // A missing or empty "fileMd5" extra leaves all tasks unchanged.
            if (!TextUtils.isEmpty(fileMd5)) {
                // Toggles the task: a running download is stopped, otherwise it is started
                if (downLoadManager.isTaskdownloading(fileMd5)) {
                    downLoadManager.stopTask(fileMd5);
                } else {
                    downLoadManager.startTask(fileMd5);
                }
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tasks are stopped before the field is cleared, so the next access builds a fresh
        // manager.
        downLoadManager.stopAllTask();
        downLoadManager = null;
    }

    public class DownloadBinder extends Binder {

        public DownLoadManager getDownloadManager() {
            // Rebuilds the manager if onDestroy has cleared it.
            initDownloadManager();
            return downLoadManager;
        }
    }

}
