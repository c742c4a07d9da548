// 代替 PictureSelector 库的 com.luck.picture.lib.config.PictureMimeType：要选的媒体类型（这里只有图片）。
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private static final int TYPE_IMAGE = 1;

    private PictureMimeType() {
    }

    public static int ofImage() {
        return TYPE_IMAGE;
    }
}
