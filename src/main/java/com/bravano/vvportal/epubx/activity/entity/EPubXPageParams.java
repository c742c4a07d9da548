/*
 * Bag of rendering settings for the current page: body font size with paragraph and line spacing,
 * a separate set of Hx size and spacings, the font family, day mode, reading progress, page count,
 * a string page tag and a notes string. The constructor sets only some of these; paragraph spacing
 * and every Hx value start at Java's zero default until their setters run. Notes can only be given
 * through the constructor, since only a getter exists for them.
 */
package com.bravano.vvportal.epubx.activity.entity;

public class EPubXPageParams {
    private int mFontSize;
    private float mFontParaSpace;
    private float mFontLineSpace;
    private int mHxFontSize;
    private float mHxFontParaSpace;
    private float mHxFontLineSpace;
    private String mFontFamily;
    private boolean mDayMode;
    private float mPageProgress;
    private int mCurPageSum;
    private String mStrPageNum;
    private String mNotes;

    public void setFontSize(int fontSize) {
        this.mFontSize = fontSize;
    }

    public int getFontSize() {
        return mFontSize;
    }

    public void setFontParaSpace(float paraSpace) {
        this.mFontParaSpace = paraSpace;
    }

    public float getFontParaSpace() {
        return mFontParaSpace;
    }

    public void setFontLineSpace(float lineSpace) {
        this.mFontLineSpace = lineSpace;
    }

    public float getFontLineSpace() {
        return mFontLineSpace;
    }

    public void setHxFontSize(int fontSize) {
        this.mHxFontSize = fontSize;
    }

    public int getHxFontSize() {
        return mHxFontSize;
    }

    /**
     * Despite the parameter name, the value is the Hx paragraph spacing.
     */
    public void setHxFontParaSpace(float fontSize) {
        this.mHxFontParaSpace = fontSize;
    }

    public float getHxFontParaSpace() {
        return mHxFontParaSpace;
    }

    /**
     * Despite the parameter name, the value is the Hx line spacing.
     */
    public void setHxFontLineSpace(float fontSize) {
        this.mHxFontLineSpace = fontSize;
    }

    public float getHxFontLineSpace() {
        return mHxFontLineSpace;
    }

    public void setFontFamily(String family) {
        this.mFontFamily = family;
    }

    public String getFontFamily() {
        return mFontFamily;
    }

    public void setDayMode(boolean dayMode) {
        this.mDayMode = dayMode;
    }

    public boolean getDayMode() {
        return mDayMode;
    }

    /**
     * Any float is accepted; no range is enforced.
     */
    public void setProgress(float progress) {
        this.mPageProgress = progress;
    }

    public float getProgress() {
        return mPageProgress;
    }

    public void setCurPageSum(int pageSum) {
        this.mCurPageSum = pageSum;
    }

    public int getCurPageSum() {
        return mCurPageSum;
    }

    /**
     * The page tag shares its field with what the constructor sets to an empty string, so it is
     * replaced only through this setter.
     */
    public void setCurPageTagNum(String tagNum) {
        this.mStrPageNum = tagNum;
    }

    public String getCurPageTagNum() {
        return mStrPageNum;
    }

    public String getCurPageNotes() {
        return this.mNotes;
    }

    /**
     * The explicit super() calls Object's constructor, which Java would insert anyway;
     * mFontParaSpace and all three Hx values are not set here.
     */
    public EPubXPageParams(int fontSize, float lineSpace, String fontFamily, boolean dayMode,
                           float progress, int pageSum, String notes) {
        super();
        this.mFontSize = fontSize;
        this.mFontLineSpace = lineSpace;
        this.mFontFamily = fontFamily;
        this.mDayMode = dayMode;
        this.mPageProgress = progress;
        this.mCurPageSum = pageSum;
        this.mStrPageNum = "";
        this.mNotes = notes;
    }

    public void clearParams() {

    }
}
