/*
 * Carries a chapter number and a page given as a string, for jumping to a page during a text
 * search. Both are set once at construction.
 */
package com.bravano.vvportal.epubx.event;

/**
 * 在进行文本查询时需要跳转页面时的通知事件
 *
 */
public class TurnSearchPageEvent {

    private int mChapterNum = 1;
    private String mStrPageNum = "";

    public TurnSearchPageEvent(final int chapterNum, final String strPageNum) {
        mChapterNum = chapterNum;
        mStrPageNum = strPageNum;
    }

    public int getChapterNum() {
        return mChapterNum;
    }

    public String getStrPageNum() {
        return mStrPageNum;
    }

}
