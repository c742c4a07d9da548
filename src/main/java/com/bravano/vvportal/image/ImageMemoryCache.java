/*
 * An LRU bitmap cache keyed by string and bounded in kilobytes rather than by entry count. Puts
 * with a null key or bitmap are ignored, and a null key reads as a miss.
 */
package com.bravano.vvportal.image;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageMemoryCache {

    private final LruCache<String, Bitmap> mLruCache;

    public ImageMemoryCache() {
        // 使用最大可用内存的1/8作为图片内存缓存 (KB)
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts in KB to match the capacity unit: a 1080×720 ARGB_8888 bitmap is
                // 3,110,400 bytes, counted as 3037.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public Bitmap getBitmapFromCache(String key) {
        if (key == null) return null;
        return mLruCache.get(key);
    }

    public void addToLruCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) return;
        mLruCache.put(key, bitmap);
    }
}
