/*
 * One shared instance owns the bitmap cache, a three-thread daemon pool and a main-thread Handler.
 * bind records the URL the view now wants and serves a cache hit at once. Otherwise it shows the
 * loading drawable and queues a download. The result is cached and posted back, and the wanted map
 * decides whether the view still receives it.
 */
package com.ixtalor.sdk.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews: decoded off the main thread, kept in a small memory
 * cache, and set on the main thread only if the view still wants that URL (rows of a list are
 * recycled and rebound to other URLs).
 */
public class ImageManagerImpl {

    private static volatile ImageManagerImpl instance;

    /**
     * Capacity is counted in bytes, because sizeOf returns each bitmap's byte count. A 1000x1000
     * ARGB_8888 bitmap is 4,000,000 bytes, so two of them fit in 8,388,608.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "xt-image");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The URL each view last asked for (read and written on the main thread only). */
    private final Map<ImageView, String> wanted = new WeakHashMap<>();

    public static ImageManagerImpl with() {
        if (instance == null) {
            synchronized (ImageManagerImpl.class) {
                if (instance == null) {
                    instance = new ImageManagerImpl();
                }
            }
        }
        return instance;
    }

    public void bind(ImageView view, String url) {
        bind(view, url, null);
    }

    public void bind(final ImageView view, final String url, final ImageOptions options) {
        wanted.put(view, url);
        // A cache hit skips both the placeholder and the network. An empty URL never touches the
        // cache and shows the failure drawable.
        Bitmap cached = TextHelper.isEmpty(url) ? null : cache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (TextHelper.isEmpty(url)) {
            setDrawable(view, options == null ? 0 : options.getFailureDrawableId());
            return;
        }
        // The placeholder replaces the old bitmap at once, so a recycled row does not keep showing
        // its previous picture.
        setDrawable(view, options == null ? 0 : options.getLoadingDrawableId());
        executor.execute(() -> {
            Bitmap bitmap = load(url);
            if (bitmap != null) {
                // Only successful loads are cached, so a failed URL is fetched again on its next
                // bind. LruCache methods are synchronized, so workers can put while the main
                // thread reads.
                cache.put(url, bitmap);
            }
            mainHandler.post(() -> {
                // A view bound to a different URL since this load began drops the result here; the
                // bitmap stays in the cache.
                if (!url.equals(wanted.get(view))) {
                    return;
                }
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else {
                    setDrawable(view, options == null ? 0 : options.getFailureDrawableId());
                }
            });
        });
    }

    private static void setDrawable(ImageView view, int drawableId) {
        // 0 means no drawable, so the view is cleared instead of being given resource 0.
        if (drawableId != 0) {
            view.setImageResource(drawableId);
        } else {
            view.setImageDrawable(null);
        }
    }

    private static Bitmap load(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // A status of 400 or more makes getInputStream throw, so HTTP errors land in the catch
            // and return null, just like data that cannot be decoded.
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            LogHelper.e("image load failed: " + url + " " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
