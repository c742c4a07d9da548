/*
 * Serves Volley's ImageLoader from the application's two-level cache. getBitmap checks
 * mMemoryCache and then mDiskCache, copying any disk hit into memory. putBitmap skips null bitmaps
 * and writes to both caches. Both methods key entries by the md5 of the URL, cut so it starts at
 * its first "http".
 */
package com.bravano.vvportal.image;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.util.DigestUtil;

public class ImageVolleyCache implements ImageLoader.ImageCache {

    public ImageVolleyCache() {
    }
    @Override
    public Bitmap getBitmap(String url) {
        // 这里采用资源的唯一标识md5代替url
        String identity = DigestUtil.md5(getRealUrl(url));
        Bitmap bitmap = VVPApplication.instance.mMemoryCache.getBitmapFromCache(identity);
        if (bitmap == null) {
            bitmap = VVPApplication.instance.mDiskCache.getImageSync(identity);
            if (bitmap != null) {
                addToCache(bitmap, identity);
            }
        }
        return bitmap;
    }
    private void addToCache(Bitmap bitmap, String key) {
        VVPApplication.instance.mMemoryCache.addToLruCache(key, bitmap);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        // 这里采用资源的唯一标识md5代替url
        try {
            if (bitmap != null) {
                String md5Url = DigestUtil.md5(getRealUrl(url));
                VVPApplication.instance.mMemoryCache.addToLruCache(md5Url, bitmap);
                VVPApplication.instance.mDiskCache.putBitmap(md5Url, bitmap);
            }
        } catch (Exception e) {
            LogTool.error(e);
        }
    }
    /**
     * 获取真实 url。
     *
     * @param url url
     * @return 从第一个 "http" 起截取的 url
     */
    private String getRealUrl(String url) {
        if (!url.startsWith("http") && url.contains("http")) {

            int httpIndex = url.indexOf("http");
            return url.substring(httpIndex);
        }
        return url;
    }
}
