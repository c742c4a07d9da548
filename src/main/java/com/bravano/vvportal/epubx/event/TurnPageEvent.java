/*
 * Carries a page turn: the chapter, the page as both an int and a string, the book page sum and
 * the turn page kind. It also holds two flags, one for showing progress and one for a
 * search-driven turn.
 */
package com.bravano.vvportal.epubx.event;

/**
 * 翻页
 *
 */
public class TurnPageEvent {

    /**
     * These initializers are never seen, because the constructor assigns all seven fields.
     */
    private int mChapterNum = 1;
    private int mPageNum = 0;
    private String mStrPageNum = "";
    private int mBookPageSum = 0;
    private boolean mIsSearch = false;
    private int mTurnPageKind = 1;
    private boolean mIsNeedShowProgree = true;

	/**
	 * The argument order differs from the field order: turnPageKind comes before the booleans,
	 * which go as isNeedShowProgree and then isSearch. Swapping the two booleans still compiles.
	 */
	public TurnPageEvent(final int chapterNum, final int pageNum, final String strPageNum, final int bookpageSum, final int turnPageKind, final boolean isNeedShowProgree, final boolean isSearch) {
        mChapterNum = chapterNum;
        mPageNum = pageNum;
        mStrPageNum = strPageNum;
        mBookPageSum = bookpageSum;
        mTurnPageKind = turnPageKind;
        mIsSearch = isSearch;
        mIsNeedShowProgree = isNeedShowProgree;
    }

    public int getChapterNum() {
        return mChapterNum;
    }

    public int getPageNum() {
        return mPageNum;
    }

    public String getStrPageNum() {
        return mStrPageNum;
    }

    public int getTurnPageKind() {
        return mTurnPageKind;
    }

    public int getBookPageSum() {
        return mBookPageSum;
    }
    
    public boolean getIsNeedShowProgree() {
        return mIsNeedShowProgree;
    }

    public boolean getIsSearch() {
        return mIsSearch;
    }

}
