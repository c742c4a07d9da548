package com.bravano.vvportal.epubx.event;

/**
 * Event carrying one flag, read back through getShareStatus, about cancelling a note share.
 */
public class CancelShareNoteEvent {

    private boolean mIsCancelShare = false;

    public CancelShareNoteEvent(boolean isCancelShare) {
        mIsCancelShare = isCancelShare;
    }

    public boolean getShareStatus() {
        return mIsCancelShare;
    }

}
