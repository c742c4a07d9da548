/*
 * Holds an image URL with its width and height in public mutable fields. setImgData stores a null
 * URL as an empty string, so mImgUrl is never null through that path.
 */
package com.bravano.vvportal.epubx.util;

/**
 * 图片信息：地址和宽高（来自图书的json数据）
 */
public class ImageData {
    public String mImgUrl = "";
    public int mImgWidth = 0;
    public int mImgHeight = 0;

    public ImageData() {
    }

    public ImageData(int width, int height) {
        mImgWidth = width;
        mImgHeight = height;
    }

    public void setImgData(String url, int width, int height) {
        mImgUrl = url == null ? "" : url;
        mImgWidth = width;
        mImgHeight = height;
    }
}
