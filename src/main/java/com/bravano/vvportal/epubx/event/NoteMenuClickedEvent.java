package com.bravano.vvportal.epubx.event;

/**
 * Event pairing a chapter number with the id of the clicked note menu item; both values are set
 * only by the constructor.
 */
public class NoteMenuClickedEvent {

    private String mColor = "#000000";

    private int mChapterNum = 0;
    private int mItemId = 0;

    public NoteMenuClickedEvent(int chapterNum, int itemId) {
        this.mChapterNum = chapterNum;
        this.mItemId = itemId;
    }

    public int getChapterNum() {
        return mChapterNum;
    }

    public int getItemId() {
        return mItemId;
    }

}
