/*
 * Reads a whole asset into a UTF-8 string through a 4 KB buffer and closes the stream in finally.
 */
package com.evdelix.h5microdalanshell.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * assets 文件读取
 */
public class AssetsUtil {

    /**
     * 读取 assets 下的文本文件，文件不存在或读取失败时返回空字符串
     */
    public static String readFile(Context context, String assetPath) {
        InputStream is = null;
        try {
            is = context.getAssets().open(assetPath);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            // Decoding once after all bytes are collected keeps a multibyte character intact when
            // it is split across two reads.
            return bos.toString("UTF-8");
        } catch (IOException e) {
            // A missing asset and a read error both return an empty string, the same value an
            // empty file gives.
            return "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
