/*
 * Lazily created singleton that loads bitmaps for URL or path keys. A cache hit answers at once. A
 * miss is loaded on a two-thread pool, a successful result is cached, and the callback is posted
 * to the main thread. Cached bitmaps are shared between all callers.
 */
package com.fenvitix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import com.fenvitix.foundation.INTLLog;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from http(s) or file URLs (or plain paths) off the UI thread, keeping them in an
 * LruCache sized by bytes, and answers on the UI thread.
 */
public class LruCacheImageLoader {

    public interface BitmapCallback {
        void onBitmapLoad(Bitmap bitmap);
    }

    private static LruCacheImageLoader instance;

    private final LruCache<String, Bitmap> cache;
    /**
     * At most two loads run at a time and the rest wait in the queue; two misses for the same url
     * both load.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    private LruCacheImageLoader() {
        // One eighth of the heap limit in bytes, e.g. 32 MB for a 256 MB heap; min keeps the value
        // within an int.
        int maxBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sizes are counted in bytes, so the cache limit is a byte budget, not a count of
                // pictures.
                return value.getByteCount();
            }
        };
    }

    /**
     * synchronized so that threads racing on the first call still create only one instance.
     */
    public static synchronized LruCacheImageLoader getInstance() {
        if (instance == null) {
            instance = new LruCacheImageLoader();
        }
        return instance;
    }

    /**
     * Loads already running still put their results into the cache afterwards.
     */
    public void clean() {
        cache.evictAll();
    }

    /**
     * Calls back once, with null when the picture can't be loaded.
     */
    public void fetchBitmap(final String url, final BitmapCallback callback) {
        Bitmap cached = cache.get(url);
        if (cached != null) {
            // A hit calls back synchronously on the caller's thread, before fetchBitmap returns;
            // only misses go through the handler.
            callback.onBitmapLoad(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                // Failures are not cached, so the next call for the same url tries again.
                if (bitmap != null) {
                    cache.put(url, bitmap);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBitmapLoad(bitmap);
                    }
                });
            }
        });
    }

    private Bitmap load(String url) {
        try {
            if (!url.contains("://")) {
                return BitmapFactory.decodeFile(url);
            }
            InputStream in = new URL(url).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            INTLLog.e(Log.getStackTraceString(e));
            return null;
        }
    }
}
