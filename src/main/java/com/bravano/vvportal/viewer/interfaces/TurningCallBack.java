/*
 * Declares callbacks around page turning: toolbar and page-number updates, clearing link data,
 * dropping per-page data except a kept set of pages, swapping page media, pausing media, bookmark
 * selection, and returning the media entity being played.
 */
package com.bravano.vvportal.viewer.interfaces;

import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.MediaBaseEntity;
import com.bravano.vvportal.viewer.pdf.mediacontroll.ui.PageBox;

import java.util.ArrayList;
import java.util.HashSet;

public interface TurningCallBack {
    void switchToolBar();
    void setPageNum();
    void clearAllLinkData();
    void delayHiddenSwitchBtn();

    void delPageDataExcept(HashSet<Integer> unDelPageList);
    void changePagesMedia(HashSet<Integer> allPageList, ArrayList<Integer> restorePageList);
    void setRestorePageBox(PageBox pageBox);

    void pauseMediaAtTurnPage();
    void bookMarkSelect(boolean isMark);
    MediaBaseEntity getPlayMediaData();

    void showAudioProgressView();
}
