package com.bravano.vvportal.epubx.event;

/**
 * Event telling receivers, for a chapter number, whether the action mode should be hidden; both
 * values are fixed at construction.
 */
public class HideActionModeEvent {

    private int mChapterNum = 0;
    private boolean mIsHide = false;

    public HideActionModeEvent(int chapterNum, boolean isHide) {
        mChapterNum = chapterNum;
        mIsHide = isHide;
    }

    public int getChapterNum() {
        return mChapterNum;
    }

    public boolean getHideStatus() {
        return mIsHide;
    }

}
