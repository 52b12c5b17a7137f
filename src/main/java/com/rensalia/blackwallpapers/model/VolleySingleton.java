/*
 * Lazily builds one RequestQueue on the application context and an ImageLoader over it with a
 * small in-memory bitmap cache. Adapters load previews through getImageLoader. Other code queues
 * requests, reads the disk cache or cancels by filter through the same instance. The URL constants
 * are fixed when the class loads.
 */
package com.rensalia.blackwallpapers.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue and image loader. The server's address comes from the system
 * property wallpapers.server.
 */
public class VolleySingleton {
    /**
     * Read once at class load, so changing the property later has no effect. The default points to
     * port 8080 on the device itself.
     */
    private static final String SERVER_URL = System.getProperty("wallpapers.server", "http://localhost:8080");
    public static final String WALLPAPERS_API_URL = SERVER_URL + "/api";
    public static final String CATEGORIES_API_URL = SERVER_URL + "/categories";
    public static final String PAGES_URL = SERVER_URL + "/pages";

    private static VolleySingleton mInstance;
    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;

    private VolleySingleton(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        // Keeps about a screenful of decoded previews in memory
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // This LruCache counts entries, not bytes, since sizeOf is not overridden, so it holds
            // 60 bitmaps whatever their size.
            private final LruCache<String, Bitmap> cache = new LruCache<>(60);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls build a single instance.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleySingleton(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }

    public Cache getCache() {
        return mRequestQueue.getCache();
    }

    public void cancelAll(RequestQueue.RequestFilter filter) {
        mRequestQueue.cancelAll(filter);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
