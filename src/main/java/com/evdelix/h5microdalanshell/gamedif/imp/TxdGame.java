/*
 * Serves a game's files from local assets when the requested version equals the one recorded in a
 * version JSON. The constructor reads that JSON from the app data directory. If the file is
 * absent, it downloads the JSON there and reads it on success. Each request is reduced to a local
 * path and a "name":"version" fragment, and is intercepted only when the JSON text contains that
 * fragment.
 */
package com.evdelix.h5microdalanshell.gamedif.imp;

import android.content.Context;
import android.util.Log;

import com.evdelix.h5microdalanshell.gamedif.AbsBaseGame;
import com.evdelix.h5microdalanshell.utils.DownloadUtil;
import com.evdelix.h5microdalanshell.utils.FileUtil;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class TxdGame extends AbsBaseGame {

    /**
     * Stays null until the file is read, and while it is null no request is intercepted.
     */
    private String txdVersionJson;

    public TxdGame(Context context) {
        super(context);
        String fileName = "txd_oldVersion.json";
        File file = new File(context.getApplicationInfo().dataDir,fileName);
        if (file.exists()) {
            txdVersionJson = FileUtil.read(file);
            LogUtil.d("txdVersionJson = " + txdVersionJson);
        } else {
            String url = "https://game-cdn.example/txd/txd_dapu/assets/update/oldFileVersion.json";// 游戏当前版本json
            DownloadUtil.download(url, file, new DownloadUtil.OnDownloadCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onSuccess(File file) {
                    txdVersionJson = FileUtil.read(file);
                }

                @Override
                public void onFail(File file, String message) {

                }
            });
        }
    }

    @Override
    public String getLocalResourceResponse(String url, String path) {

        String localPath;
        // 不在游戏目录下的请求（页面、接口等）不拦截
        if (!path.split("\\?")[0].contains("txd_dapu")) {
            return null;
        }
        if (path.contains("?")) {
            // For "/cdn/txd_dapu/js/main.js?v=12" this gives the local path "txd_dapu/js/main.js",
            // the file name "main.js" and the version "12".
            localPath = path.substring(path.indexOf("txd_dapu"), path.indexOf("?"));
        } else {
            localPath = path.substring(path.indexOf("txd_dapu"));
        }
        String fileName = path.substring(path.lastIndexOf("/") + 1,
                path.contains("?") ? path.indexOf("?") : path.length());
        String currentVersion = path.substring(path.indexOf("v=") + 2);
        String fileVersionJson = "\"" + fileName + "\":\"" + currentVersion + "\"";
        // Map tiles are versioned per map: "txd_dapu/maps/1001/0_0.jpg?v=5" checks
        // "1001_map.mpt":"5".
        if (localPath.contains("maps")) {

            fileVersionJson = "\"" + localPath.substring(localPath.indexOf("maps/") + 5,
                    localPath.lastIndexOf("/")) + "_map.mpt\":\"" + currentVersion + "\"";
            Log.d("shouldIntercept", "maps fileVersionJson：" + fileVersionJson);
        }
        Log.d("shouldIntercept", "当前文件版本：" + fileVersionJson);
        // 版本文件尚未下载完成时不拦截
        if (txdVersionJson == null) {
            return null;
        }
        // A raw text search, so the JSON must hold the pair with no spaces around the colon.
        boolean needIntercept = txdVersionJson.contains(fileVersionJson);
        if (needIntercept) {
            try {
                // Percent-escapes are decoded so the returned path holds plain characters.
                localPath = URLDecoder.decode(localPath, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return localPath;
        }
        return null;
    }

    @Override
    public boolean canLoadLocal() {
        return true;
    }
}
