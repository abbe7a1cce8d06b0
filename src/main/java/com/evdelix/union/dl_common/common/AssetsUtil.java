/*
 * Reads a whole assets file into a string and returns "" on any IO failure, so callers never get
 * null.
 */
package com.evdelix.union.dl_common.common;

import android.content.Context;

import com.evdelix.union.dl_common.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 assets 文件
 */
public class AssetsUtil {

    /**
     * @return 文件内容（UTF-8），文件不存在或读取失败时返回 ""
     */
    public static String readAssetsFile(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // All chunks are collected before decoding, so a multibyte UTF-8 character split
            // across two 4 KB reads is still decoded correctly.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtil.e("readAssetsFile " + fileName + " fail: " + e.getMessage());
            return "";
        } finally {
            // The stream is closed on every path, and a failure while closing is ignored because
            // the content has already been taken.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
