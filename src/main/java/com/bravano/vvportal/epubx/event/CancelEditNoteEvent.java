package com.bravano.vvportal.epubx.event;

/**
 * Event reporting that editing of a note was cancelled. It identifies the note by chapter number
 * and alt tag, and passes the isTrueDel flag through unchanged.
 */
public class CancelEditNoteEvent {

    private int mChapterNum = 0;
    private String mNoteAltTag = "";
    private boolean mIsTrueDel = false;

    public CancelEditNoteEvent(int chapterNum, String noteAltTag, boolean isTrueDel) {
        this.mChapterNum = chapterNum;
        this.mNoteAltTag = noteAltTag;
        this.mIsTrueDel = isTrueDel;
    }

    public int getChapterNum() {
        return mChapterNum;
    }

    public String getNoteAltTag() {
        return mNoteAltTag;
    }

    public boolean isTrueDel() {
        return mIsTrueDel;
    }

}
