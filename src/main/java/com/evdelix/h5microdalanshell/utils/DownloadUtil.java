/*
 * Downloads a URL into a local file on a new background thread and reports start, progress,
 * success or failure to an optional callback. Each download call hands one DownloadRunnable to its
 * own thread. The runnable reports start, tries to delete any file already at the target and
 * creates missing parent directories. It then sends an HTTP GET with 10-second connect and read
 * timeouts and writes a 200 response to the file in chunks of up to 1024 bytes. Any other status
 * code, or an IOException, is reported as a failure. Every report goes through
 * ThreadUtil.runOnUiThread, and all reports are skipped when the callback is null.
 */
package com.evdelix.h5microdalanshell.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtil {

    /**
     * Returns at once, and each call starts its own new thread, so results arrive only through the
     * callback.
     */
    public static void download(String url, File file, OnDownloadCallback callback) {
        new Thread(new DownloadRunnable(url, file, callback)).start();
    }

    /**
     * The path string is wrapped in a File, and the call then goes through the same code as the
     * File overload.
     */
    public static void download(String url, String path, OnDownloadCallback callback) {
        download(url, new File(path), callback);
    }

    /**
     * Handles one download from start to finish, and its three fields are set only in the
     * constructor.
     */
    private static class DownloadRunnable implements Runnable {

        private static final int READ_TIME_OUT = 10000;
        private static final int CONNECT_TIME_OUT = 10000;

        private String mUrl;
        private File mFile;
        private OnDownloadCallback mCallback;

        DownloadRunnable(String url, File file, OnDownloadCallback callback) {
            this.mUrl = url;
            this.mFile = file;
            this.mCallback = callback;
        }

        @Override
        public void run() {
            // Start is reported before any file or network work, so onStart comes before onFail
            // even when the URL is malformed.
            callbackStart();
            if (mFile.exists()) {
                //删除原有文件
                mFile.delete();
            }
            File parentFile = mFile.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                //创建目录
                parentFile.mkdirs();
            }
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL httpUrl = new URL(mUrl);
                HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
                conn.setRequestMethod("GET");
                conn.setReadTimeout(READ_TIME_OUT);
                conn.setConnectTimeout(CONNECT_TIME_OUT);
                // Reading the response code sends the request and waits for the status line.
                // Connection or timeout errors are thrown here and reach the IOException handler.
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    is = conn.getInputStream();
                    fos = new FileOutputStream(mFile);
                    int len;
                    // Holds a running byte total and is compared against the length in the
                    // progress check below.
                    int countLen = 0;
                    int maxLen = conn.getContentLength();
                    byte[] buf = new byte[1024];
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        countLen += len;
                        // 100L makes the product a long so large byte counts do not overflow int.
                        // For example, 512 of 2048 bytes gives 25. One progress event is posted
                        // per read of up to 1024 bytes, and none when the length is unknown (-1).
                        if (maxLen > 0) {
                            int progress = (int) (countLen * 100L / maxLen);
                            callbackProgress(progress);
                        }
                    }
                    // Success is reported only after read returns -1. When the length is unknown,
                    // no progress events are sent before this.
                    fos.flush();
                    callbackSuccess(mFile);
                } else {
                    // The output file is never opened on this path, and the message carries the
                    // status, for example "response code :404".
                    callbackFail(mFile, "response code :" + conn.getResponseCode());
                }
            } catch (IOException e) {
                e.printStackTrace();
                // The failure message is the exception's toString, so it names the exception
                // class.
                callbackFail(mFile, e.toString());
            } finally {
                // Both streams are closed on every path, and errors from close are only printed.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * 下载失败回调
         */
        public void callbackFail(final File file, final String msg) {
            if (mCallback == null) {
                return;
            }
            // The file and msg are captured as final so the posted Runnable can use them after
            // this method returns.
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallback.onFail(file, msg);
                }
            });
        }

        /**
         * 下载进度回调
         */
        public void callbackProgress(final int progress) {
            if (mCallback == null) {
                return;
            }
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallback.onProgress(progress);
                }
            });
        }

        /**
         * 下载开始回调
         */
        public void callbackStart() {
            if (mCallback == null) {
                return;
            }
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallback.onStart();
                }
            });
        }

        /**
         * 下载成功回调
         */
        public void callbackSuccess(final File file) {
            if (mCallback == null) {
                return;
            }
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallback.onSuccess(file);
                }
            });
        }
    }

    /**
     * The receiver of download events. onProgress gets whole percentages, where 512 of 2048 bytes
     * gives 25.
     */
    public interface OnDownloadCallback {
        /**
         * 下载开始
         */
        void onStart();

        /**
         * 下载进度
         *
         * @param progress 进度
         */
        void onProgress(int progress);

        /**
         * 下载成功
         *
         * @param file 下载后的文件
         */
        void onSuccess(File file);

        /**
         * 下载失败
         *
         * @param file 文件
         * @param msg  错误信息
         */
        void onFail(File file, String msg);
    }
}
