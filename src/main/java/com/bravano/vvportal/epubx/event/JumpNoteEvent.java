package com.bravano.vvportal.epubx.event;

/**
 * Event naming a chapter number and a page number, the page number kept as a String, for jumping
 * to a note.
 */
public class JumpNoteEvent {

    private int mChapterNum = 0;
    private String mPageNum = "";

    public JumpNoteEvent(int chapterNum, String pageNum) {
        mChapterNum = chapterNum;
        mPageNum = pageNum;
    }

    public int getChapterNum() {
        return mChapterNum;
    }

    public String getPageNum() {
        return mPageNum;
    }

}
