/*
 * Loads an image from a URL once and shows it in every ImageView that asks for it. getInstance
 * keeps one cache object per URL in a static map. addView either sets the already loaded drawable
 * at once, or queues the view and starts a background download if none is running. When the
 * download ends, onPostExecute runs on the main thread, stores the drawable, sets it on every
 * queued view and empties the queue. AsyncTask must be started from the main thread, so the queue
 * and the loading flag are only touched on that one thread.
 */
package com.fenvitix;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.fenvitix.foundation.INTLLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class KfAvatarCache {
    /**
     * Keyed by URL and holds every instance until clear() runs, so each URL's drawable stays
     * cached until then.
     */
    private static HashMap<String, KfAvatarCache> instances = new HashMap<>();
    private ArrayList<ImageView> lists = new ArrayList<>();
    /**
     * True from the start of a download until onPostExecute runs; it stops a second task being
     * started for the same URL.
     */
    private Boolean isLoading;
    private Context context;
    private String url;
    private Drawable imgSource;

    private KfAvatarCache(Context context, String url) {
        this.context = context;
        this.url = url;
        this.isLoading = false;
    }

    /**
     * 清理资源
     * */
    public static void clear() {
        // Only drops the map entries: objects already handed out keep working, and the next
        // getInstance for a URL builds a fresh instance that downloads again.
        instances.clear();
    }

    public static KfAvatarCache getInstance(Context cxt, String url) {
        KfAvatarCache instance;
        if (instances.containsKey(url)) {
            instance = instances.get(url);
        } else {
            // Only the context from the first call for a URL is kept; later calls with another
            // context get the existing instance.
            instance = new KfAvatarCache(cxt, url);
            instances.put(url, instance);
        }
        return instance;
    }

    /**
     * 增加图片显示控件
     * */
    public void addView(ImageView imageView) {
        if (imgSource == null) {
            lists.add(imageView);
            if (!isLoading) {
                new KfAvstarLoader().execute(url);
                isLoading = true;
            }
        } else {
            imageView.setImageDrawable(imgSource);
        }
    }

    /**
     * 图片下载线程
     * 图片下载完成后加载到图片控件中
     * */
    private class KfAvstarLoader extends AsyncTask<String, Void, Drawable> {
        @Override
        protected Drawable doInBackground(String... params) {
            return fetchDrawable(params[0]);
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            isLoading = false;
            // After a failed download the views stay queued and isLoading is cleared, so the next
            // addView retries, and every view queued so far gets the image.
            if (drawable != null) {
                imgSource = drawable;
                for (ImageView view : lists) {
                    view.setImageDrawable(imgSource);
                }
                lists.clear();
            }
        }

        private Drawable fetchDrawable(String route) {
            Drawable drawable = null;
            try {
                HttpURLConnection conn = createHttpConnection(route, 5000);
                try (InputStream in = conn.getInputStream()) {
                    drawable = Drawable.createFromStream(in, "src");
                } finally {
                    conn.disconnect();
                }
            } catch (Throwable e) {
                INTLLog.e(Log.getStackTraceString(e));
            }
            return drawable;
        }

        /**
         * Uses the same limit, 5000 ms in fetchDrawable, for both connect and read. Returns null
         * on any failure; fetchDrawable then throws on conn.getInputStream(), its catch logs it,
         * and the result is a null drawable.
         */
        private HttpURLConnection createHttpConnection(String route, int timeOut) {
            try {
                URL url = new URL(route);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(timeOut);
                conn.setReadTimeout(timeOut);
                conn.connect();
                return conn;
            } catch (Throwable e) {
                INTLLog.e(Log.getStackTraceString(e));
                return null;
            }
        }
    }
}
