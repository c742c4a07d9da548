/*
 * Null-tolerant static helpers for list checks and for releasing images. clearImageView only drops
 * the view's reference, while recyleBitmap frees the pixels.
 */
package com.bravano.vvportal.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.List;

public class CommonUtil {

    private CommonUtil() {
    }

    /**
     * 列表不为null且有数据
     */
    public static boolean listIsValid(List<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * 清除ImageView显示的图片（图片可能在内存缓存中，不回收）
     */
    public static void clearImageView(ImageView imageView) {
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }

    /**
     * 回收bitmap
     */
    public static void recyleBitmap(Bitmap bitmap) {
        // A recycled bitmap can no longer be drawn, so bitmaps still shown or cached should go
        // through clearImageView instead.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
