/*
 * Carries a chapter number and whether the progress dialog should be shown (true) or hidden
 * (false). Both values are fixed at construction and read through getters.
 */
package com.bravano.vvportal.epubx.event;

/**
 * 切换ProgressDialog的显示和隐藏
 *
 */
public class SwitchProgressDialogEvent {

    private int mChapterNum;
    private boolean mIsShowProgressDialog;

	public SwitchProgressDialogEvent (final int chapterNum, final boolean isShow) {
        mChapterNum = chapterNum;
        mIsShowProgressDialog = isShow;
    }

    public int getChapterNum() {
        return mChapterNum;
    }

    public boolean getIsShowStatus() {
        return mIsShowProgressDialog;
    }
}
