/*
 * Loads one page thumbnail off the UI thread. It decodes an image through
 * FileUtil.getLocalEncryptImage at the requested size with the given key, stores any non-null
 * result in the application's memory cache, and hands the result and its target view to a
 * CallBack.
 */
package com.bravano.vvportal.viewer.pdf.menu;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.util.FileUtil;

public class ViewerThumbnailTask implements Runnable {
    private String imgPath;
    private int pageNo;
    private CallBack mCallBack;
    private ImageView mThumbnailView;
    private int mReqWidth;
    private int mReqHeight;
    private String mKey;
    /**
     * This key is used both to store the bitmap and as the key passed to the callback, where it is
     * matched against the view's tag.
     */
    private final String imageCacheKey;

    public ViewerThumbnailTask(CallBack callback, String path, int pageNo, ImageView view, int reqWidth, int reqHeight, String mKey, String imageCacheKey) {
        imgPath = path;
        this.pageNo = pageNo;
        mCallBack = callback;
        mThumbnailView = view;
        mReqWidth = reqWidth;
        mReqHeight = reqHeight;
        this.mKey = mKey;
        this.imageCacheKey = imageCacheKey;
    }

    @Override
    public void run() {
        try {
            Bitmap bitmap = FileUtil.getLocalEncryptImage(imgPath, mKey, mReqWidth, mReqHeight);

            if (bitmap != null) {
                VVPApplication.instance.mMemoryCache.addToLruCache(imageCacheKey, bitmap);
            }

            // A null bitmap still reaches the callback. The callback is skipped only when the
            // thread was interrupted, as by shutdownNow, and a decoded bitmap is already cached by
            // then.
            if (!Thread.currentThread().isInterrupted() && mCallBack != null) {
                mCallBack.onGetImageBitmap(imageCacheKey, bitmap, mThumbnailView);
            }

        } catch (Exception e) {
            // Any exception is logged and no callback is made, so the view keeps the image it
            // already had.
            LogTool.error(e);
        }
    }

    public interface CallBack {
        void onGetImageBitmap(String key, Bitmap bitmap, ImageView view);

    }
}
