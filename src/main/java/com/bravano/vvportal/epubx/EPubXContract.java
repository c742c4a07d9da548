/*
 * Defines the two-sided contract between an EPUB reading screen and its presenter. The view
 * reports page counts, the chapter-turn kind and the background color, and it supplies a WebView
 * for layout computation. The presenter wraps the EPUB parsing library and the pagination
 * computation behind one API. That API covers opening files, reading chapter content and
 * resources, decrypting data, building the table of contents, and converting between book page
 * numbers and per-section page positions. The presenter must be initialized with initEpubParseLib
 * before other calls have any effect.
 */
package com.bravano.vvportal.epubx;

import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.bravano.vvportal.BasePresenter;
import com.bravano.vvportal.BaseView;
import com.bravano.vvportal.epubx.activity.entity.EPubXPageData;
import com.bravano.vvportal.epubx.activity.entity.EPubXPageParams;
import com.bravano.vvportal.epubx.activity.entity.EpubMenu;
import com.stsepub.EpubToc;
import com.stsepub.Metadata;

import java.util.ArrayList;

public interface EPubXContract {

    /**
     * Page counts, turn kind and background color come from the view, which holds the rendered
     * state; the presenter's methods of the same names forward to these.
     */
    interface View extends BaseView<Presenter> {

        int getBookPageSum();

        int getChapterPageNum(int chapterIndex);

        int getChapterPageSum(int chapterIndex);

        int getTurnChapterKind();

        String getBackgroundColor();

        /**
         * Returns the WebView used for off-screen page computation, as opposed to the one showing
         * the book.
         */
        WebView getComputeView();
    }

    /**
     * Chapter and section numbers passed across this interface are 1-based where the presenter
     * converts them to the computation's 0-based section indices.
     */
    interface Presenter extends BasePresenter {

        /**
         * Creates the parser and the computation engine; until this runs, getters return empty or
         * default values instead of failing.
         */
        void initEpubParseLib(int lineHeightRate, int pageBoxLineNo);

        void destoryEpubParseLib();

        void openEpubFile(String fileSrcFolderPath, String fileDstFolderAndTempServerPath, String specialFontPs, String fileNameAndfontList);

        void setSectionNumByPath(String htmlPath);

        int getCurSectionNum();

        void setSectionNumByKind(int kind);

        void setSectionNum(int num);

        Metadata getBookMetadata(int kind);

        int getBookReadDirection();

        boolean isRenditionLayout();

        int getBookSectionSum();

        boolean hasAudio();

        boolean hasVideo();

        ArrayList<EpubToc> getBookTocList();

        String getContent(int chapterIndex, int bookId, boolean isLand, String searchKeyword, EPubXPageParams param);

        String getNativeBaseUrl(int chapterIndex);

        byte[] getHtmlContent(int chapterIndex);

        String getHtmlStrContent(int chapterIndex);

        byte[] getContentDeCryptData(byte[] cipherText);

        byte[] getContentDeCryptData(String cipherText);

        byte[] getDeCryptData(byte[] cipherText, String keyPath);

        byte[] getDeCryptData(String cipherText, boolean encrypt);

        byte[] getResourceData(String resourcePath);

        WebResourceResponse getNativeData(String chapterPath, String resourcePath, int os);

        Bitmap getNativeImageData(String resourcePath);

        String getChapterPath(int chapterIndex);

        String getEpubContentByChapterPath(int chapterIndex, String chapterPath, boolean isLand, String searchKeyword, EPubXPageParams param);

        String getEpubContentByChapterNum(int chapterIndex, int bookId, boolean isLand, String searchKeyword, EPubXPageParams param);

        String getEpubSavePath();

        String getServerUrl(int chapterIndex);

        String getTocText(int index);

        String getTocAnchor(int index);

        boolean bookHasIframe();

        /**
         * Appends menu entries to the caller-supplied list rather than returning a new one, so the
         * caller owns and may pre-fill that list.
         */
        void getMenuList(int chapterBaseNum, ArrayList<EpubMenu> tocArray);

        /**
         * Prepares pagination on the given WebView for the current book; call after openEpubFile
         * so section paths are available, and before doCompute.
         */
        void initCompute(String bookKeyName, String bookKeyIndex, boolean enablePreload,
                         boolean computeFromBlack, android.webkit.WebView webview, int chapterSum,
                         int fontSizeKind, float lineHeight, String fontName,
                         boolean enableIgnorePreload, int preloadChapterSum,
                         final boolean inputNotFullscreen, final int enableReadingStyle, final int useLetterSpacing);

        void doCompute(boolean clear);

        int getCurSectionSumByNum(int num);

        int getPervSectionSumBySectionNum(int num);

        void doSaveComputeRecord();

        String getHtmlHead(int chapterIndex);

        EPubXPageData getPageDataByBookPageNum(int pageNum);

        EPubXPageData getPageDataByIndex(int index);

        EPubXPageData getPageDataByChapterNum(int chapterIndex);

        EPubXPageData progressToPageData(int chapterIndex, float rate);

        int pageDataToMapPageNo(EPubXPageData pageData);

        EPubXPageData mapPageNoToPageData(int trailMapPageNo);

        boolean isLastPageData(EPubXPageData pageData);

        int getComputedBookPageSum(int canvasHeight, int canvasWidth, float lineHeightRate,
                                   String letterSpacing, boolean enableFullscreenCompute, int pageBoxLineNo);

        void changeFontSize(int kind, float rate);

        void changeFontLineHeight(int kind, float lineHeight);

        void changeFontFamily(String name);

        boolean isLoadedFont(String fontPs);

        /**
         * These five mirror the View methods so that callers holding only the presenter can read
         * view state.
         */
        String getBackgroundColor();

        int getBookPageSum();

        int getChapterPageNum(int chapterIndex);

        int getChapterPageSum(int chapterIndex);

        int getTurnChapterKind();
    }
}
