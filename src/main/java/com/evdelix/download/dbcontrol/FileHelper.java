/*
 * Builds the paths of the two download directories under the external storage root: dlhm/download
 * for finished packages and dlhm/temp for partial ones.
 */
package com.evdelix.download.dbcontrol;

import android.os.Environment;

import java.io.File;

/**
 * 下载文件目录：下载完成的安装包放在默认目录，下载中的临时文件放在临时目录
 */
public class FileHelper {
    private static final String ROOT_DIR = "dlhm";

    /**
     * 下载完成的文件目录
     */
    public static String getFileDefaultPath() {
        // This only builds the path; DownLoadManager creates the directories with mkdirs before
        // using them.
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + ROOT_DIR + File.separator + "download";
    }

    /**
     * 下载中的临时文件目录
     */
    public static String getTempDirPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + ROOT_DIR + File.separator + "temp";
    }
}
