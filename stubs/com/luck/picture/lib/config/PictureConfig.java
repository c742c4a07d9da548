// 代替 PictureSelector 库的 com.luck.picture.lib.config.PictureConfig：选图请求码与单选/多选模式。
package com.luck.picture.lib.config;

public final class PictureConfig {

    // 单选
    public static final int SINGLE = 1;

    // 选图/拍照的 startActivityForResult 请求码
    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}
