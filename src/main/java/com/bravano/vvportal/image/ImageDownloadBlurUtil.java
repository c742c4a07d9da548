/*
 * Loads a bitmap on the io scheduler by checking the app memory cache, then an optional local
 * file, then the disk cache, and finally a blocking Glide download. When asked, it also builds a
 * blurred copy cached under the key plus "_blur". The doWorkFlow overloads differ only in sizing,
 * context and disposal, and all of them go through start. Results travel as (code, bitmap) pairs
 * and are delivered to Callback on the main thread: findImage or findImageError first, then, only
 * if blur was asked and the image was found, findBlurImage or findBlurError.
 */
package com.bravano.vvportal.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.logs.LogTool;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 图片下载 + 模糊处理（背景图用）
 * 查找顺序：内存缓存 -> 本地文件 -> 磁盘缓存 -> 网络下载
 */
public class ImageDownloadBlurUtil {

    /**
     * Result codes carried in the first slot of each emitted Pair and switched on in start's
     * subscriber.
     */
    private static final int FIND_IMAGE = 1;
    private static final int FIND_IMAGE_ERROR = 2;
    private static final int FIND_BLUR = 3;
    private static final int FIND_BLUR_ERROR = 4;

    /**
     * Appended to the image key so the blurred copy gets its own memory and disk cache entry.
     */
    private static final String BLUR_SUFFIX = "_blur";

    /**
     * All four methods run on the main thread. Per request, findImage or findImageError comes
     * first and at most one blur method follows.
     */
    public interface Callback {
        void findImage(Bitmap bitmap);

        void findImageError();

        void findBlurImage(Bitmap bitmap);

        void findBlurError();
    }

    /**
     * 下载指定尺寸(dp)的图片，不做模糊
     */
    public static void doWorkFlow(String url, String key, int width, int height, Callback callback) {
        // Converts dp to pixels, rounding to nearest: 33dp at density 1.5 gives 49.5 + 0.5 = 50px.
        // Only this overload sizes the request; the others pass 0×0 and never blur.
        Context context = VVPApplication.instance;
        float density = context.getResources().getDisplayMetrics().density;
        int w = (int) (width * density + 0.5f);
        int h = (int) (height * density + 0.5f);
        start(context, url, key, null, w, h, false, 0, 0, null, callback);
    }

    public static void doWorkFlow(String url, String key, boolean blur, String localPath, int radius, int scale,
                                  CompositeDisposable cd, Callback callback) {
        start(VVPApplication.instance, url, key, localPath, 0, 0, blur, radius, scale, cd, callback);
    }

    public static void doWorkFlow(String url, String key, String localPath, boolean blur, Context context,
                                  int radius, int scale, Callback callback) {
        start(context, url, key, localPath, 0, 0, blur, radius, scale, null, callback);
    }

    private static void start(Context context, String url, String key, String localPath, int width, int height,
                              boolean blur, int radius, int scale, CompositeDisposable cd, Callback callback) {
        // Only the application context is captured by the background work, so an Activity passed
        // to the third overload is not held during the load. Glide requests made with it are tied
        // to the application rather than to an Activity lifecycle.
        Context appContext = context.getApplicationContext();
        // Runs on an io thread because findImage can block on a network download and the blur
        // loops over every pixel.
        Disposable d = Observable.<Pair<Integer, Bitmap>>create(emitter -> {
            Bitmap bitmap = findImage(appContext, url, key, localPath, width, height);
            if (bitmap == null) {
                // When nothing is found, the error is reported once and the stream ends, so no
                // blur is attempted.
                emitter.onNext(new Pair<>(FIND_IMAGE_ERROR, null));
                emitter.onComplete();
                return;
            }
            // The plain image is emitted before blurring starts, so the UI can show it while the
            // blur is computed.
            emitter.onNext(new Pair<>(FIND_IMAGE, bitmap));

            if (blur) {
                Bitmap blurBitmap = findBlurImage(key, bitmap, radius, scale);
                if (blurBitmap == null) {
                    emitter.onNext(new Pair<>(FIND_BLUR_ERROR, null));
                } else {
                    emitter.onNext(new Pair<>(FIND_BLUR, blurBitmap));
                }
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // A null callback still lets the work run and fill the caches.
                    if (callback == null) return;
                    switch (result.first) {
                        case FIND_IMAGE:
                            callback.findImage(result.second);
                            break;
                        case FIND_IMAGE_ERROR:
                            callback.findImageError();
                            break;
                        case FIND_BLUR:
                            callback.findBlurImage(result.second);
                            break;
                        case FIND_BLUR_ERROR:
                            callback.findBlurError();
                            break;
                    }
                }, LogTool::error);

        // Errors thrown inside the emitter go to LogTool.error, not to the callback. Without a
        // CompositeDisposable the subscription runs to completion with nothing able to cancel it;
        // with one, clearing it drops pending callbacks.
        if (cd != null) cd.add(d);
    }

    /**
     * A memory hit returns at once; a hit from any later source is put into the memory cache at
     * the end. Only network results are written to the disk cache, so a local-file image is
     * decoded from localPath again whenever it has left memory.
     */
    private static Bitmap findImage(Context context, String url, String key, String localPath, int width, int height) {
        Bitmap bitmap = VVPApplication.instance.mMemoryCache.getBitmapFromCache(key);
        if (bitmap != null) return bitmap;

        // localPath is tried only if it is non-empty and the file exists.
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            bitmap = ImageUtil.decodeImage(localPath, width, height);
        }

        if (bitmap == null) {
            bitmap = VVPApplication.instance.mDiskCache.getImageSync(key);
        }

        // A null or empty url skips the download and leaves the bitmap null.
        if (bitmap == null && !TextUtils.isEmpty(url)) {
            try {
                // With a positive size, Glide fits the bitmap to width×height; otherwise submit()
                // asks for the original size. get() blocks this io thread until the load ends.
                if (width > 0 && height > 0) {
                    bitmap = GlideApp.with(context).asBitmap().load(url).submit(width, height).get();
                } else {
                    bitmap = GlideApp.with(context).asBitmap().load(url).submit().get();
                }
                if (bitmap != null) {
                    VVPApplication.instance.mDiskCache.putBitmap(key, bitmap);
                }
            } catch (Exception e) {
                // Any load failure, including a failed or interrupted get(), is logged and treated
                // as not found.
                LogTool.error(e);
                bitmap = null;
            }
        }

        if (bitmap != null) {
            VVPApplication.instance.mMemoryCache.addToLruCache(key, bitmap);
        }
        return bitmap;
    }

    /**
     * Reuses a blurred copy from memory, then from disk. Only a freshly computed copy is written
     * to disk, and both disk and computed results are put in memory. radius and scale are not part
     * of blurKey, so a cached copy is returned whatever parameters it was made with.
     */
    private static Bitmap findBlurImage(String key, Bitmap source, int radius, int scale) {
        String blurKey = key + BLUR_SUFFIX;
        Bitmap blurBitmap = VVPApplication.instance.mMemoryCache.getBitmapFromCache(blurKey);
        if (blurBitmap == null) {
            blurBitmap = VVPApplication.instance.mDiskCache.getImageSync(blurKey);
            if (blurBitmap == null) {
                try {
                    blurBitmap = blur(source, radius, scale);
                } catch (Exception | OutOfMemoryError e) {
                    LogTool.error(e);
                    return null;
                }
                VVPApplication.instance.mDiskCache.putBitmap(blurKey, blurBitmap);
            }
            VVPApplication.instance.mMemoryCache.addToLruCache(blurKey, blurBitmap);
        }
        return blurBitmap;
    }

    /**
     * 缩小 scale 倍后做半径为 radius 的盒式模糊（两遍，近似高斯）
     */
    private static Bitmap blur(Bitmap source, int radius, int scale) {
        // scale and radius below 1 are treated as 1, and each side stays at least 1px: a 1080×720
        // source with scale 8 becomes 135×90.
        int s = Math.max(scale, 1);
        int w = Math.max(source.getWidth() / s, 1);
        int h = Math.max(source.getHeight() / s, 1);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);

        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        // createScaledBitmap returns source itself when the size is unchanged, as with scale 1.
        // Recycling only a distinct copy keeps the caller's bitmap, which is also in the memory
        // cache, usable.
        if (small != source) small.recycle();

        int r = Math.max(radius, 1);
        // temp only holds the transposed intermediate. After the second call of each pass, the
        // result is back in pixels in w×h row order.
        for (int i = 0; i < 2; i++) {
            // 行方向模糊并转置，再对转置后的行（原来的列）模糊并转置回来
            boxBlurTranspose(pixels, temp, w, h, r);
            boxBlurTranspose(temp, pixels, h, w, r);
        }

        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Reads in as h rows of w pixels and writes out as w rows of h pixels (out[x*h+y]). A
     * per-channel running sum over 2r+1 pixels slides along each row: write the average, drop the
     * pixel at x-r, add the one at x+r+1. Edge pixels repeat through clamp; with r=2 and div=5,
     * pixel 0 averages in[0], in[0], in[0], in[1] and in[2].
     */
    private static void boxBlurTranspose(int[] in, int[] out, int w, int h, int r) {
        int div = r + r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + clamp(i, w)];
                // The unsigned shift keeps alpha in 0..255; a signed shift would make an alpha of
                // 128 or more negative.
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                // Integer division truncates, so each average rounds down.
                out[x * h + y] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                int pOut = in[row + clamp(x - r, w)];
                int pIn = in[row + clamp(x + r + 1, w)];
                sa += (pIn >>> 24) - (pOut >>> 24);
                sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                sb += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int size) {
        // Clamps to 0..size-1; for example, clamp(-3, 10) = 0 and clamp(12, 10) = 9.
        return i < 0 ? 0 : (i >= size ? size - 1 : i);
    }
}
