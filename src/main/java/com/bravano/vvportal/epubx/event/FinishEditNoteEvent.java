/*
 * Carries the details of a finished note edit as one object: its chapter, note id, alt tag, start
 * and end positions, color, auto and user values, and an update flag. The constructor sets every
 * field and the class has no setters, so the values stay fixed after construction.
 */
package com.bravano.vvportal.epubx.event;

public class FinishEditNoteEvent {

    /**
     * These initial values are never seen by callers, since the only constructor overwrites every
     * field.
     */
    private int mChapterNum = 0;
    private int mNoteId = -1;
    private String mNoteAltTag = "";
    private int mNoteStartPos = 0;
    private int mNoteEndPos = 0;

    private String mNoteAutoValue = "";
    private String mNoteUserValue = "";

    private String mNoteColor = "";

    /**
     * Reported by isUpdate(); the caller passes it in and the class does not check it against
     * mNoteId.
     */
    private boolean mIsUpdate = false;

    /**
     * Stores the arguments as given, without checks, so null strings or an end position before the
     * start position come back unchanged from the getters.
     */
    public FinishEditNoteEvent(int chapterNum, int noteId, String noteAltTag, int noteStartPos, int noteEndPos, String noteColor, String noteAutoValue, String noteUserValue, boolean isUpdate) {
        mChapterNum = chapterNum;
        mNoteId = noteId;
        mNoteAltTag = noteAltTag;
        mNoteStartPos = noteStartPos;
        mNoteEndPos = noteEndPos;
        mNoteColor = noteColor;
        mNoteAutoValue = noteAutoValue;
        mNoteUserValue = noteUserValue;
        mIsUpdate = isUpdate;
    }

    public int getChapterNum() {
        return mChapterNum;
    }

    public int getNoteId() {
        return mNoteId;
    }

    public String getNoteAltTag() {
        return mNoteAltTag;
    }

    public int getNoteEndPos() {
        return mNoteEndPos;
    }

    public int getNoteStartPos() {
        return mNoteStartPos;
    }

    public String getNoteColor() {
        return mNoteColor;
    }

    /**
     * Note the getter name order differs from the field: this returns mNoteAutoValue.
     */
    public String getAutoNoteValue() {
        return mNoteAutoValue;
    }

    public String getUserNoteValue() {
        return mNoteUserValue;
    }

    public boolean isUpdate() {
        return mIsUpdate;
    }

}
