/*
 * Carries a menu switch flag with the CustomWebView it concerns and the selection context:
 * chapter, alt tag, selected text and top and left coordinates.
 */
package com.bravano.vvportal.epubx.event;

import com.bravano.vvportal.epubx.activity.view.CustomWebView;

public class SwitchMenuItemEvent {

    private boolean mIsSwitchMenu = false;
    /**
     * Holds the reference to the view that was passed in, not a copy, so a receiver acts on that
     * live view, and while this event stays reachable, so does the view.
     */
    private CustomWebView mEPubXDrawView;

    private int mChapterNum;
    private String mNoteAltTag;
    private String mSelectText;
    private int mTop;
    private int mLeft;

    public SwitchMenuItemEvent(boolean flag, CustomWebView view,
                               int position, String altTag,
                               String selectText, int top,
                               int left) {
        mIsSwitchMenu = flag;
        mEPubXDrawView = view;

        // The constructor's position parameter is stored here as the chapter number and returned
        // by getChapterNum.
        mChapterNum = position;
        mNoteAltTag = altTag;
        mSelectText = selectText;
        mTop = top;
        mLeft = left;
    }

    public boolean isIsSwitchMenu() {
        return mIsSwitchMenu;
    }

    public CustomWebView getEPubXDrawView() {
        return mEPubXDrawView;
    }

    public int getChapterNum() {
        return mChapterNum;
    }

    public String getNoteAltTag() {
        return mNoteAltTag;
    }

    public String getNoteSelectText() {
        return mSelectText;
    }

    public int getTop() {
        return mTop;
    }

    public int getLeft() {
        return mLeft;
    }

}
