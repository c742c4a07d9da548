/*
 * Event carrying one reader setting change: a text color with day mode, or a font size, line
 * height or font family for a chapter, always with an event kind. Each constructor sets only its
 * own fields, and the rest keep their initial values, such as font size 24 and color "#000000".
 */
package com.bravano.vvportal.epubx.event;

public class ActivityEvent {

    private String mColor = "#000000";
    private int mFontSize = 24;
    private String mFontFamily = "";
    private float mFontLineHeight = 0;

    private int mChapterNum = 0;

    private int mEventKind = 0;

    private boolean mDayMode = false;

    public ActivityEvent(String color, boolean dayMode, int eventKind) {
        mColor = color;
        mDayMode = dayMode;
        mEventKind = eventKind;
    }

    /**
     * The int and float overloads differ only in the middle parameter's type. An int argument
     * selects this font-size constructor, while a float such as 1.5f selects the line-height one.
     */
    public ActivityEvent(int chapterNum, int fontSize, int eventKind) {
        mChapterNum = chapterNum;
        mFontSize = fontSize;
        mEventKind = eventKind;
    }

    public ActivityEvent(int chapterNum, float fontLineHeight, int eventKind) {
        mChapterNum = chapterNum;
        mFontLineHeight = fontLineHeight;
        mEventKind = eventKind;
    }

    public ActivityEvent(int chapterNum, String fontFamily, int eventKind) {
        mChapterNum = chapterNum;
        mFontFamily = fontFamily;
        mEventKind = eventKind;
    }

    public String getColor() {
        return mColor;
    }

    public int getEventKind() {
        return mEventKind;
    }

    public int getFontSize() {
        return mFontSize;
    }

    public float getFontLineHeight() {
        return mFontLineHeight;
    }

    public String getFontFamily() {
        return mFontFamily;
    }

    public boolean getDayMode() {
        return mDayMode;
    }

    public int getChapterNum() {
        return mChapterNum;
    }

}
