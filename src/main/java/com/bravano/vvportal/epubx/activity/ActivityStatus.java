/*
 * Contract that the reading screen exposes to its collaborators: the presenter, menu show and
 * hide, touch and page-jump callbacks, background color, keyword search and the click listeners
 * for the bookmark, menu and note panels.
 */
package com.bravano.vvportal.epubx.activity;

import com.bravano.vvportal.epubx.EPubXContract;
import com.bravano.vvportal.epubx.activity.entity.EPubXPageData;
import com.bravano.vvportal.epubx.menu.ViewerEPubXMenuBookmarkFragment;
import com.bravano.vvportal.epubx.menu.ViewerEPubXMenuMenuFragment;
import com.bravano.vvportal.epubx.menu.ViewerEPubXMenuNoteFragment;

import java.util.ArrayList;

public interface ActivityStatus {
    EPubXContract.Presenter getPresenter();

    boolean isTotalCalculated();

    void onMenuHide();

    void switchMenuShow();

    void showShiDuPage(int page);

    /**
     * The no-argument overload takes no page, unlike the int version above, so the page must come
     * from state held by the implementor.
     */
    void showShiDuPage();

    void onTouchDown();

    void turnToPageByPageNum(int pageEndNum, EPubXPageData pageData, boolean isOut);

    void setBackgroundColor(int newBgColor);

    /**
     * Unlike the void overload below, this one hands its results straight back as a list of
     * strings.
     */
    ArrayList<String> searchString(String keyWord);

    void searchString(int eachBookNum, String keyWord);

    void searchChapterString(int eachBookNum, String keyWord, boolean needUseR2L,
                             boolean useRightBitMap);

    ViewerEPubXMenuBookmarkFragment.OnEPubXBookmarkClickListener getBookmarkClickListener();

    ViewerEPubXMenuMenuFragment.OnViewerEPubXMenuClickListener getMenuClickListener();

    ViewerEPubXMenuNoteFragment.OnViewerEPubXNoteClickListener getNoteClickListener();
}
