package com.bravano.vvportal.epubx.event;

/**
 * Event identifying a note to delete by chapter number, page number and position.
 */
public class DeleteNoteEvent {

    private int mChapterNum = 0;
    /**
     * The page number is kept as a String, unlike the int chapter number and position.
     */
    private String mPageNum = "";
    private int mPosition = 0;

    public DeleteNoteEvent(int chapterNum, String pageNum, int position) {
        mChapterNum = chapterNum;
        mPageNum = pageNum;
        mPosition = position;
    }

    public int getChapterNum() {
        return mChapterNum;
    }

    public String getPageNum() {
        return mPageNum;
    }

    public int getPosition() {
        return mPosition;
    }

}
