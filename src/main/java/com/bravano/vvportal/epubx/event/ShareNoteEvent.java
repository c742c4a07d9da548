package com.bravano.vvportal.epubx.event;

/**
 * Event carrying a note's automatic text and user text for sharing, each fixed at construction and
 * returned unchanged.
 */
public class ShareNoteEvent {

    private String mAutoNoteValue = "";
    private String mUserNoteValue = "";

    public ShareNoteEvent(String autoNoteValue, String userNoteValue) {
        mAutoNoteValue = autoNoteValue;
        mUserNoteValue = userNoteValue;
    }

    public String getAutoNoteValue() {
        return mAutoNoteValue;
    }

    public String getUserNoteValue() {
        return mUserNoteValue;
    }

}
