package com.bravano.vvportal.epubx.event;

/**
 * Event carrying one hide flag for the toolbar, read through getHideStatus.
 */
public class HideToolBarEvent {

    private boolean mIsHide = false;

    public HideToolBarEvent(boolean isHide) {
        mIsHide = isHide;
    }

    public boolean getHideStatus() {
        return mIsHide;
    }


}
