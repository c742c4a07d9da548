package com.bravano.vvportal.epubx.event;

/**
 * Event carrying the text of a note to copy, fixed at construction.
 */
public class CopyNoteEvent {

    private String mNoteText = "";

    public CopyNoteEvent(String noteText) {
        mNoteText = noteText;
    }

    public String getNoteText() {
        return mNoteText;
    }

}
