package com.bravano.vvportal.epubx.event;

/**
 * Event carrying a note to save: its id, automatic and user text, alt tag, start and end
 * positions, kind and color. Every value is set by the constructor and exposed through a getter.
 */
public class SaveNoteEvent {

    private String mNoteAutoValue = "";
    private String mNoteValue = "";
    private String mNoteCurAltTag = "";

    private int mNoteId = 0;
    private int mNoteStartPos = 0;
    private int mNoteEndPos = 0;

    private int mNoteKind = -1;
    private String mNoteColor = "";

    public SaveNoteEvent(int noteId, String noteAutoValue, String noteValue, String noteCurAltTag, int noteStartPos, int noteEndPos, int noteKind, String noteColor) {
        this.mNoteId = noteId;
        this.mNoteAutoValue = noteAutoValue;
        this.mNoteValue = noteValue;
        this.mNoteCurAltTag = noteCurAltTag;
        this.mNoteStartPos = noteStartPos;
        this.mNoteEndPos = noteEndPos;
        this.mNoteKind = noteKind;
        this.mNoteColor = noteColor;
    }

    public int getNoteId() {
        return mNoteId;
    }

    /**
     * Returns the alt tag passed as noteCurAltTag; there is no separate position id field.
     */
    public String getPositionId() {
        return mNoteCurAltTag;
    }

    public int getNoteStartPos() {
        return mNoteStartPos;
    }

    public int getNoteEndPos() {
        return mNoteEndPos;
    }

    public String getNoteAutoValue() {
        return mNoteAutoValue;
    }

    public String getNoteValue() {
        return mNoteValue;
    }

    public int getNoteKind() {
        return mNoteKind;
    }

    public String getNoteColor() {
        return mNoteColor;
    }

}
