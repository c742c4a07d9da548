/*
 * Holds the data for one note-edit display request: chapter number, note id, alt tag, start and
 * end positions, color and an auto value, all set once in the constructor and read back through
 * getters, with no setters.
 */
package com.bravano.vvportal.epubx.event;

/**
 * 显示笔记编辑的事件通知
 *
 */
public class ShowEditNoteEvent {
    private int mChapterNum;
    private int mNoteId;
    private String mNoteAltTag;
    private int mNoteStartPos;
    private int mNoteEndPos;
    private String mNoteColor;
    /**
     * The false default is overwritten by the only constructor, so getShowStatus returns true for
     * every instance.
     */
    private boolean mIsShow = false;
    private String mNoteAutoValue;

    public ShowEditNoteEvent(int chapterNum, int noteId,
            String altTag, int startPos,
            int endPos, String noteColor, String autoNoteValue) {
        mChapterNum = chapterNum;
        mNoteId = noteId;
        mNoteAltTag = altTag;
        mNoteStartPos = startPos;
        mNoteEndPos = endPos;
        mNoteColor = noteColor;
        mIsShow = true;
        mNoteAutoValue = autoNoteValue;
    }

    public int getChapterNum() {
        return mChapterNum;
    }

    public int getNoteId() {
        return mNoteId;
    }

    /**
     * Returns the alt tag passed to the constructor; no separate position id is stored.
     */
    public String getPositionId() {
        return mNoteAltTag;
    }

    public int getNoteStartPos() {
        return mNoteStartPos;
    }

    public int getNoteEndPos() {
        return mNoteEndPos;
    }

    public String getNoteColor() {
        return mNoteColor;
    }

    public boolean getShowStatus() {
        return mIsShow;
    }

    public String getAutoNoteValue() {
        return mNoteAutoValue;
    }
}
