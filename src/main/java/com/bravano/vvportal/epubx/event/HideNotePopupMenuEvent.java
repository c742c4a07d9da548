package com.bravano.vvportal.epubx.event;

/**
 * Event carrying one hide flag for the note popup menu, read through getHideStatus.
 */
public class HideNotePopupMenuEvent {

    private boolean mIsHide = false;

    public HideNotePopupMenuEvent(boolean isHide) {
        mIsHide = isHide;
    }

    public boolean getHideStatus() {
        return mIsHide;
    }

}
