/*
 * Carries a font type code with its download progress as a float. The code sets no range or scale
 * on the progress value.
 */
package com.bravano.vvportal.epubx.event;

/**
 * 更新字体下载进度
 *
 */
public class UpdateDownloadProgressEvent {
    
    private int mFontType;
    private float mDownloadProgress;
    
    public UpdateDownloadProgressEvent(int fontType, float downloadProgress) {
        mFontType = fontType;
        mDownloadProgress = downloadProgress;
    }
    
    public int getFontType() {
        return mFontType;
    }

    public float getProgress() {
        return mDownloadProgress;
    }

}
