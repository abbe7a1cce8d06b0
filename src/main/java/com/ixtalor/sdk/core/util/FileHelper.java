/*
 * Reads a whole asset file into a UTF-8 string through the application context from
 * ApplicationWrapper, logging and returning null when anything fails.
 */
package com.ixtalor.sdk.core.util;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * description: 文件读取
 */
public final class FileHelper {

    private FileHelper() {
    }

    /**
     * 读取 assets 文件内容，读取失败返回 null
     */
    public static String getAssetsFileContent(String path) {
        try (InputStream in = ApplicationWrapper.context().getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies in 4 KB chunks until read reports end of stream (-1); the whole file ends up
            // in memory.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogHelper.e("读取文件失败：" + path);
            return null;
        }
    }
}
