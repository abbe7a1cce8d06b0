/*
 * Shrinks an image file. A bounds-only decode finds the longest side, a power-of-two sample size
 * brings that side to 1280 px or less, and the result is written as a JPEG at quality 60 into the
 * app cache directory.
 */
package com.ixtalor.sdk.core.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片压缩：按最长边不超过 {@link #MAX_SIDE} 采样，再以 JPEG 压缩写入缓存目录
 */
public class LuBan {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;

        private Builder(Context context) {
            // Keeps the application context when there is one, so the builder does not hold an
            // Activity.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /**
         * 压缩图片，图片无法解码时返回 null
         */
        public File get(String path) throws IOException {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int side = Math.max(options.outWidth, options.outHeight);
            int sampleSize = 1;
            // Example: for 4000x3000, the loop tries 4000, then 2000, then 1000, and stops at
            // sampleSize 4. An unreadable file leaves outWidth at -1, skips the loop, and then
            // fails the second decode, which returns null.
            while (side / sampleSize > MAX_SIDE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return null;
            }
            // The file name comes from the current time, in the cache directory.
            File out = new File(context.getCacheDir(), "luban_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream stream = new FileOutputStream(out)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream)) {
                    return null;
                }
            } finally {
                // Runs on every path, so the bitmap is recycled after the write and also after a
                // failed compress.
                bitmap.recycle();
            }
            return out;
        }
    }
}
