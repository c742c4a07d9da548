package com.bravano.vvportal.epubx.event;

/**
 * Event describing the reader's current position: a book page number, a page number and a page
 * total, the chapter number, the page's text, whether to refresh the toolbar, and a turn-chapter
 * kind. The single constructor sets every field, so a receiver never sees the initial values.
 */
public class PageEvent {

    private int mBookCurPageNum = 0;
    private int mCurPageNum = 0;
    private int mCurPageSum = 0;

    private boolean mIsRefreshToolBar = true;

    private int mCurChapterNum = 0;

    private String mPageContent = "";

    private int mTurnChapterKind = 1;

    public PageEvent(int bookCurPageNum, int curPageNum, int curPageSum, int curChapterNum, String pageContent, boolean isRefreshToolBar, int turnChapterKind) {
        mBookCurPageNum = bookCurPageNum;
        mCurPageNum = curPageNum;
        mCurPageSum = curPageSum;
        mCurChapterNum = curChapterNum;
        mPageContent = pageContent;
        mIsRefreshToolBar = isRefreshToolBar;
        mTurnChapterKind = turnChapterKind;
    }

    /**
     * Getter names differ from field names here and below: getBookPageNum reads mBookCurPageNum,
     * and getCurPageContent reads mPageContent.
     */
    public int getBookPageNum() {
        return mBookCurPageNum;
    }

    public int getCurPageNum() {
        return mCurPageNum;
    }

    public int getCurPageSum() {
        return mCurPageSum;
    }

    public int getCurChapterNum() {
        return mCurChapterNum;
    }

    public boolean getIsRefreshToolBar() {
        return mIsRefreshToolBar;
    }

    public String getCurPageContent() {
        return mPageContent;
    }

    public int getTurnChapterKind() {
        return mTurnChapterKind;
    }

}
