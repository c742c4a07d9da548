// 代替 PictureSelector 库的 com.luck.picture.lib.entity.LocalMedia：选到的一张图片（本地文件路径与裁剪后文件路径）。
package com.luck.picture.lib.entity;

public class LocalMedia {

    private final String path;
    private final String cutPath;

    public LocalMedia(String path, String cutPath) {
        this.path = path;
        this.cutPath = cutPath;
    }

    public String getPath() {
        return path;
    }

    /**
     * 裁剪后的文件路径，未要求裁剪时为 null
     */
    public String getCutPath() {
        return cutPath;
    }
}
