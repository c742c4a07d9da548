/*
 * Describes one selectable font option: its kind code, cover and download URLs, file size and
 * whether it is in use. Everything except the in-use flag is fixed at construction.
 */
package com.bravano.vvportal.epubx.activity.entity;

import java.io.Serializable;

public class EPubXFontData implements Serializable {
    private int mFontFileKind;
    private String mFontCoverUrl;
    private String mFontDownLoadUrl;
    private float mFontFileSize;
    private boolean mIsUse;

    /**
     * The fontSize argument is stored as the font file size, not as a text size.
     */
    public EPubXFontData(int kind, String coverUrl, String downloadUrl, float fontSize, boolean use) {
        this.mFontFileKind = kind;
        this.mFontCoverUrl = coverUrl;
        this.mFontDownLoadUrl = downloadUrl;
        this.mFontFileSize = fontSize;
        this.mIsUse = use;
    }

    public int getFontKind() {
        return this.mFontFileKind;
    }

    public String getFontCoverUrl() {
        return this.mFontCoverUrl;
    }

    public String getFontDownLoadUrl() {
        return this.mFontDownLoadUrl;
    }

    public float getFontFileSize() {
        return this.mFontFileSize;
    }

    public boolean getFontUseStatus() {
        return this.mIsUse;
    }

    /**
     * The only mutator, so toggling which font is in use is done on existing instances instead of
     * by rebuilding them.
     */
    public void setFontUseStatus(boolean use) {
        this.mIsUse = use;
    }
}
