/*
 * Reads a whole file as UTF-8 text through a 4 KB buffer, returns null on any IOException, and
 * always closes the stream.
 */
package com.evdelix.h5microdalanshell.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * 读取文件文本，失败时返回 null
     */
    public static String read(File file) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = fis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            // Bytes are decoded only once at the end, so a multibyte character split across two
            // reads is not garbled.
            return bos.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // Returning null here, unlike AssetsUtil's empty string, lets callers tell a failed
            // read from an empty file.
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
