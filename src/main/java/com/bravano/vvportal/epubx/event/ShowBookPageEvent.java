/*
 * Carries a chapter number and a book page sum for showing page numbers. Both ints are returned
 * unchanged.
 */
package com.bravano.vvportal.epubx.event;

/**
 * 显示页码的事件
 *
 */
public class ShowBookPageEvent {
	
    /**
     * The defaults 1 and 0 are replaced by the only constructor.
     */
    private int mChapterNum = 1;
    private int mBookPageSum = 0;
    
    public ShowBookPageEvent(int chapterNum, int bookPageSum) {
        mChapterNum = chapterNum;
        mBookPageSum = bookPageSum;
    }

    public int getChapterNum() {
        return mChapterNum;
    }

    public int getBookPageSum() {
        return mBookPageSum;
    }

}
