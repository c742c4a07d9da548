/*
 * Implements the reader presenter as a thin layer over two engines: an EPubParser for file access,
 * content, decryption and the table of contents, and a Compute object that paginates sections in a
 * WebView. Almost every method checks its engine for null and returns a neutral default (null, "",
 * 0, false or 1). That lets callers use the presenter before initEpubParseLib or after a failed
 * setup without crashing. View-state queries are forwarded back to the view. The page-mapping
 * methods translate between 1-based section numbers used by callers and Compute's 0-based section
 * indices. They also translate between a whole-book page number and a page within a section, using
 * each section's start and end page numbers.
 */
package com.bravano.vvportal.epubx;

import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.bravano.vvportal.epubx.activity.entity.EPubXPageData;
import com.bravano.vvportal.epubx.activity.entity.EPubXPageParams;
import com.bravano.vvportal.epubx.activity.entity.EpubMenu;
import com.bravano.vvportal.epubx.activity.entity.EpubPageData;
import com.bravano.vvportal.epubx.activity.entity.EpubSectionInfo;
import com.bravano.vvportal.epubx.parser.Compute;
import com.bravano.vvportal.epubx.parser.EPubParser;
import com.bravano.vvportal.util.StringUtil;
import com.stsepub.EpubToc;
import com.stsepub.Metadata;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EPubXPresenter implements EPubXContract.Presenter {

    public static final String TAG = EPubXPresenter.class.getSimpleName();

    private final EPubXContract.View mDrawView;

    /**
     * Both engines are created together in initEpubParseLib, so code that checks only mEPubParse,
     * such as initCompute, relies on mCompute being set as well.
     */
    private EPubParser mEPubParse = null;
    private Compute mCompute = null;

    /**
     * Filled on the first initCompute call and reused afterwards, so later calls with a different
     * preload limit keep the first list.
     */
    private ArrayList<String> mChapterPaths = null;
    private String mFilePath = "";

    /**
     * Registers itself with the view immediately so the view can call back into the presenter from
     * the start.
     */
    public EPubXPresenter(EPubXContract.View view) {
        mDrawView = view;
        mDrawView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {

    }

    /**
     * Each engine is created only when absent, so a repeated call keeps the existing parser and
     * ignores new lineHeightRate and pageBoxLineNo values.
     */
    public void initEpubParseLib(int lineHeightRate, int pageBoxLineNo) {
        if (mEPubParse == null) {
            mEPubParse = new EPubParser(lineHeightRate, pageBoxLineNo);
        }
        if (mCompute == null) {
            mCompute = new Compute();
        }
    }

    /**
     * Frees native resources but leaves both fields set, so a later initEpubParseLib reuses these
     * same instances rather than creating new ones.
     */
    public void destoryEpubParseLib() {
        if (mEPubParse != null) {
            mEPubParse.freeEpubParseLib();
        }
        if (mCompute != null) {
            mCompute.freeComputeView();
        }
    }

    public void openEpubFile(String fileSrcFolderPath, String fileDstFolderAndTempServerPath, String specialFontPs, String fileNameAndfontList) {
        if (mEPubParse != null) {
            mEPubParse.openEpubFile(fileSrcFolderPath, fileDstFolderAndTempServerPath, specialFontPs, fileNameAndfontList);
        }
    }

    public void setSectionNumByPath(String htmlPath) {
        if (mEPubParse != null) {
            mEPubParse.setSectionNumByPath(htmlPath);
        }
    }

    public int getCurSectionNum() {
        return mEPubParse != null ? mEPubParse.getCurSectionNum() : 0;
    }

    public void setSectionNumByKind(int kind) {
        if (mEPubParse != null) {
            mEPubParse.setSectionNumByKind(kind);
        }
    }

    public void setSectionNum(int num) {
        if (mEPubParse != null) {
            mEPubParse.setSectionNum(num);
        }
    }

    public Metadata getBookMetadata(int kind) {
        return mEPubParse != null ? mEPubParse.getBookMetaData(kind) : null;
    }

    public int getBookReadDirection() {
        // Without a parser the reading direction defaults to 1.
        return mEPubParse != null ? mEPubParse.getReadingMode() : 1;
    }

    public boolean isRenditionLayout() {
        return mEPubParse != null && mEPubParse.isRenditionLayout();
    }

    public int getBookSectionSum() {
        int sectionSum = 0;
        if (mEPubParse != null) {
            sectionSum = mEPubParse.getChapterSum();
        }
        return sectionSum;
    }

    public boolean hasAudio(){
        return mEPubParse != null && mEPubParse.hasAudio();
    }


    public boolean hasVideo(){
        return mEPubParse != null && mEPubParse.hasVideo();
    }

    public ArrayList<EpubToc> getBookTocList() {
        if (mEPubParse != null) {
            return mEPubParse.getBookTocData();
        }
        return null;
    }

    public String getContent(int chapterIndex, int bookId, boolean isLand, String searchKeyword, EPubXPageParams param) {
        if (mEPubParse != null) {
            return mEPubParse.getEpubContentByChapterNum(chapterIndex, bookId, isLand, false, searchKeyword, param);
        }
        return null;
    }

    /**
     * Joins the parser's native base URL with the chapter's base directory; when that directory is
     * null or empty, the bare base URL is returned.
     */
    public String getNativeBaseUrl(int chapterIndex) {
        if (mEPubParse != null) {
            String chapterPath = mEPubParse.getBaseFileDir(chapterIndex);
            if (chapterPath != null && !chapterPath.isEmpty()) {
                return mEPubParse.getNativeBaseUrl() + chapterPath;
            } else {
                return mEPubParse.getNativeBaseUrl();
            }
        }
        return "";
    }

    public byte[] getHtmlContent(int chapterIndex) {
        if (mEPubParse != null) {
            return mEPubParse.getHtmlContent(chapterIndex);
        }
        return null;
    }

    public String getHtmlStrContent(int chapterIndex) {
        if (mEPubParse != null) {
            return mEPubParse.getHtmlStrContent(chapterIndex);
        }
        return "";
    }

    public byte[] getContentDeCryptData(byte[] cipherText) {
        if (mEPubParse != null) {
            return mEPubParse.getContentDeCryptData(cipherText);
        }
        return null;
    }

    public byte[] getContentDeCryptData(String fileName) {
        if (mEPubParse != null) {
            return mEPubParse.getContentDeCryptData(fileName);
        }
        return null;
    }

    public byte[] getDeCryptData(byte[] cipherText, String keyPath) {
        if (mEPubParse != null) {
            return mEPubParse.getDeCryptData(cipherText, keyPath);
        }
        return null;
    }

    public byte[] getDeCryptData(String fileAndDecryptKey, boolean encrypt) {
        if (mEPubParse != null) {
            return mEPubParse.getDeCryptData(fileAndDecryptKey, encrypt);
        }
        return null;
    }

    public byte[] getResourceData(String resourcePath) {
        if (mEPubParse != null) {
            return mEPubParse.getResourceData(resourcePath);
        }
        return null;
    }

    public WebResourceResponse getNativeData(String chapterPath, String resource, int os) {
        if (mEPubParse != null) {
            return mEPubParse.getNativeData(chapterPath, resource, os);
        }
        return null;
    }

    public Bitmap getNativeImageData(String resourcePath) {
        if (mEPubParse != null) {
            return mEPubParse.getNativeImageData(resourcePath);
        }
        return null;
    }

    public String getChapterPath(int chapterIndex) {
        if (mEPubParse != null) {
            return mEPubParse.getChapterPath(chapterIndex);
        }
        return "";
    }

    public String getEpubContentByChapterPath(int chapterIndex, String chapterPath, boolean isLand, String searchKeyword, EPubXPageParams param) {
        if (mEPubParse != null) {
            return mEPubParse.getEpubContentByChapterPath(chapterIndex, chapterPath, isLand, false, searchKeyword, param);
        }
        return "";
    }

    public String getEpubContentByChapterNum(int chapterIndex, int bookId, boolean isLand, String searchKeyword, EPubXPageParams param) {
        if (mEPubParse != null) {
            return mEPubParse.getEpubContentByChapterNum(chapterIndex, bookId, isLand, false, searchKeyword, param);
        }
        return "";
    }

    public String getEpubSavePath() {
        if (mEPubParse != null) {
            return mEPubParse.getEpubSavePath();
        }
        return "";
    }

    /**
     * Same joining rule as getNativeBaseUrl, but with the parser's server URL as the prefix.
     */
    public String getServerUrl(int chapterIndex) {
        if (mEPubParse != null) {
            String chapterPath = mEPubParse.getBaseFileDir(chapterIndex);
            if (chapterPath != null && !chapterPath.isEmpty()) {
                return mEPubParse.getEpubServerUrl() + chapterPath;
            } else {
                return mEPubParse.getEpubServerUrl();
            }
        }
        return "";
    }

    public String getTocText(int index) {
        if (mEPubParse != null) {
            return mEPubParse.getTocText(index);
        }
        return "";
    }

    public String getTocAnchor(int index) {
        if (mEPubParse != null) {
            return mEPubParse.getTocAnchor(index);
        }
        return "";
    }

    public boolean bookHasIframe() {
        return mEPubParse != null && mEPubParse.bookHasIframe();
    }

    /**
     * Page totals are taken from the view, not computed here.
     */
    public int getBookPageSum() {
        return mDrawView.getBookPageSum();
    }

    public int getChapterPageNum(int chapterIndex) {
        return mDrawView.getChapterPageNum(chapterIndex);
    }

    public int getChapterPageSum(int chapterIndex) {
        return mDrawView.getChapterPageSum(chapterIndex);
    }

    public int getTurnChapterKind() {
        return mDrawView.getTurnChapterKind();
    }

    public String getBackgroundColor() {
        return mDrawView.getBackgroundColor();
    }

    /**
     * Strips the listed HTML entities entirely instead of decoding them, e.g. "a&amp;b" becomes
     * "ab" and "&lt;p&gt;" becomes "p".
     */
    public String clearText(String text) {
        String regEx="&quot;|&amp;|&lt;|&gt;|&nbsp;";
        Pattern pattern=Pattern.compile(regEx);
        Matcher m= pattern.matcher(text);
        text = m.replaceAll("");
        return text;
    }

    /**
     * Rewrites the text of the parser's EpubToc objects in place, trimming blanks and applying
     * HTML replacement, before wrapping each one in an EpubMenu with the given chapter base
     * number.
     */
    @Override
    public void getMenuList(int chapterBaseNum, ArrayList<EpubMenu> tocArray) {
        if (mEPubParse != null) {
            ArrayList<EpubToc> allToc = mEPubParse.getMenuList();
            if (allToc == null) {
                return;
            }
            for (int i = 0; i < allToc.size(); i++) {
                EpubToc epubToc = allToc.get(i);
                if (epubToc.m_szText != null) {
                    epubToc.m_szText = mEPubParse.trimBlank(epubToc.m_szText);
                    epubToc.m_szText = StringUtil.htmlReplace(epubToc.m_szText);
                }else {
                    // Entries without text get a numbered chapter label from their 1-based
                    // position, so the third entry gets 3.
                    int index = i + 1;
                    epubToc.m_szText =  "第"+ index  +"章";
                }
                EpubMenu menu = new EpubMenu(chapterBaseNum,
                       epubToc. m_nPlayOrder,
                      epubToc.  m_nChapter,
                        epubToc.m_szText,
                       epubToc. m_szAnchor,
                       epubToc. m_nLevel);
                tocArray.add(menu);
            }
        }
    }

    /**
     * Has no effect unless the parser exists; the chapter path list is built once, then the
     * reading mode and parser are handed to Compute before its view is initialized.
     */
    public void initCompute(String bookKeyName, String bookKeyIndex, boolean enablePreload,
                            boolean computeFromBlack, android.webkit.WebView webview, int chapterSum,
                            int fontSizeKind, float lineHeight, String fontName,
                            boolean enableIgnorePreload, int preloadChapterSum,
                            final boolean inputNotFullscreen, final int enableReadingStyle, final int useLetterSpacing) {
        if (mEPubParse != null) {
            if (mChapterPaths == null) {
                mChapterPaths = new ArrayList<> ();
                final ArrayList<String> arrayList = mEPubParse.getAllSectionPaths();
                // only the first preloadChapterSum sections are taken into the computation
                if (enableIgnorePreload && arrayList != null && preloadChapterSum < arrayList.size()) {
                    // Copies only indices below preloadChapterSum, e.g. a limit of 3 with 10
                    // sections keeps indices 0 to 2; the loop breaks at the first index past the
                    // limit.
                    int tempChapterSum = (int)preloadChapterSum;
                    for(int i=0; i<arrayList.size(); i++){
                        if (i < tempChapterSum) {
                            String chapterPath = arrayList.get(i);
                            mChapterPaths.add(chapterPath);
                        }
                        else{
                            break;
                        }
                    }
                }
                else {
                    // Without the limit, the parser's own list is used directly, possibly null,
                    // rather than copied.
                    mChapterPaths = arrayList;
                }
            }
            mFilePath = bookKeyIndex;
            int readingMode = mEPubParse.getReadingMode();
            mCompute.setmFuncKind(inputNotFullscreen, mEPubParse);
            mCompute.initComputeView(webview, chapterSum, mChapterPaths, readingMode, enablePreload, computeFromBlack, fontSizeKind, lineHeight, fontName, enableReadingStyle, useLetterSpacing, bookKeyName);
        }
    }

    public void doCompute(boolean clear) {
        if (mCompute != null) {
            mCompute.computeBookPageSum(clear);
        }
    }

    /**
     * Converts the caller's 1-based section number to Compute's 0-based index.
     */
    public int getCurSectionSumByNum(int num) {
        if (mCompute != null) {
            return mCompute.getPageSumBySectionNum(num - 1);
        }
        return 0;
    }

    /**
     * Also shifts to 0-based, and returns Compute's end page number for that section.
     */
    public int getPervSectionSumBySectionNum(int num) {
        if (mCompute != null) {
            return mCompute.getEndPageNumBySectionNum(num - 1);
        }
        return 0;
    }

    public void doSaveComputeRecord() {
        if (mCompute != null) {
            mCompute.quitBookComputeRecord();
        }
    }

    public String getHtmlHead(int chapterIndex) {
        if (mEPubParse != null) {
            return mEPubParse.getHtmlHead(chapterIndex);
        }
        return "";
    }

    /**
     * Scans sections in order and returns the first whose inclusive start–end range holds pageNum.
     * For example, index 2 spanning pages 11 to 15 with pageNum 13 gives section 3, page 3.
     * Returns null when no section matches.
     */
    public EPubXPageData getPageDataByBookPageNum(int pageNum) {
        if (mCompute != null) {
            int sectionSum = mCompute.getSectionSum();
            for (int i = 0; i < sectionSum; i++) {
                EpubSectionInfo sectionInfo = mCompute.getSectionInfoByIndex(i);
                if (sectionInfo != null && sectionInfo.startPageNo <= pageNum && pageNum <= sectionInfo.endPageNo) {
                    return new EPubXPageData(sectionInfo.sectionNo + 1, pageNum - sectionInfo.startPageNo + 1, sectionInfo.pageSumInSection);
                }
            }
        }
        return null;
    }

    /**
     * Builds page data for the 1-based section with page 0 and the section's page count.
     */
    public EPubXPageData getPageDataByIndex(int index) {
        if (mCompute != null) {
            EpubSectionInfo sectionInfo = mCompute.getSectionInfoByIndex(index - 1);
            return sectionInfo != null ? new EPubXPageData(index, 0, sectionInfo.pageSumInSection) : null;
        }
        return null;
    }

    /**
     * Unlike the other builders, this fills the second and third values with the section's start
     * and end page numbers.
     */
    public EPubXPageData getPageDataByChapterNum(int chapterIndex) {
        if (mCompute != null) {
            EpubSectionInfo sectionInfo = mCompute.getSectionInfoByIndex(chapterIndex - 1);
            return sectionInfo != null ? new EPubXPageData(chapterIndex, sectionInfo.startPageNo, sectionInfo.endPageNo) : null;
        }
        return null;
    }

    /**
     * Maps a reading fraction within a section to a page. The arithmetic reduces to round(0.4 +
     * sum × rate), clamped to 1..sum. With 10 pages, rate 0.5 gives 27 / 5 = 5.4, so page 5; rate
     * 0 gives 0.4, which rounds to 0 and is clamped to page 1.
     */
    public EPubXPageData progressToPageData(int chapterIndex, float rate) {
        if (mCompute != null) {
            int sectionSum = mCompute.getPageSumBySectionNum(chapterIndex - 1);
            if (sectionSum > 0) {
                float f = 2.0f + sectionSum * rate * 5.0f;
                int pageNum = Math.round(f / 5.0f);

                if (pageNum < 1) {
                    pageNum = 1;
                }
                if (pageNum > sectionSum) {
                    pageNum = sectionSum;
                }
                return new EPubXPageData(chapterIndex, pageNum, sectionSum);
            }
        }
        return null;
    }

    /**
     * Adds the page counts of the first sectionNum sections, then the start page. For example,
     * sectionNum 2 with counts 5 and 7 and start page 3 gives 15. A null count stops the loop and
     * returns the partial sum without the start page.
     */
    public int pageDataToMapPageNo(EPubXPageData pageData) {
        if (mCompute != null) {
            int pageSum = 0;
            int sectionNum = pageData.getSectionNum();
            for (int i = 0; i < sectionNum; i++) {
                Integer sum = mCompute.getPageSumBySectionNum(i);
                if (sum == null) {
                    return pageSum;
                } else {
                    pageSum += sum;
                }
            }
            return pageSum + pageData.getStartPageNum();
        }
        return 0;
    }

    /**
     * Always returns an object; if no section range contains the page, or a missing section info
     * ends the scan first, the default-constructed page data is returned.
     */
    public EPubXPageData mapPageNoToPageData(int trailMapPageNo) {
        EPubXPageData pageData = new EPubXPageData ();
        if (mCompute != null) {
            int sectionSum = mCompute.getSectionSum();
            for (int i = 0; i < sectionSum; i++) {
                EpubSectionInfo sectionInfo = mCompute.getSectionInfoByIndex(i);
                if (sectionInfo == null) {
                    break;
                }
                if (trailMapPageNo >= sectionInfo.startPageNo && trailMapPageNo <= sectionInfo.endPageNo) {
                    pageData.setData(sectionInfo.sectionNo + 1, trailMapPageNo - sectionInfo.startPageNo + 1, sectionInfo.pageSumInSection);
                    break;
                }
            }
        }
        return pageData;
    }

    /**
     * Compares the section and page numbers with the page data Compute returns for kind 2 and
     * value 0; a null argument or a missing Compute gives false.
     */
    public boolean isLastPageData(EPubXPageData pageData) {
        if (mCompute != null && pageData != null) {
            EpubPageData lastPageData = mCompute.getSectionDataByKind(2, 0);
            int sectionNum = pageData.getSectionNum();
            int startPageNum = pageData.getStartPageNum();
            return (sectionNum == lastPageData.sectionNo
                    && startPageNum == lastPageData.pageNo);
        }
        return false;
    }

    /**
     * Returns 0 when Compute does not exist; otherwise Compute computes the total from the canvas
     * size and the text layout parameters.
     */
    public int getComputedBookPageSum(int canvasHeight, int canvasWidth, float lineHeightRate,
                                      String letterSpacing, boolean enableFullscreenCompute, int pageBoxLineNo) {

        if (mCompute != null) {
            return mCompute.getBookPageSum(canvasHeight, canvasWidth,lineHeightRate,
                    letterSpacing,enableFullscreenCompute,pageBoxLineNo);
        }
        return 0;
    }

    /**
     * These three font setters do nothing before initEpubParseLib, since each checks Compute
     * first.
     */
    public void changeFontSize(int kind, float rate) {
        if (mCompute != null) {
            mCompute.setFontSize(true, false, kind, rate);
        }
    }

    public void changeFontLineHeight(int kind, float lineHeight) {
        if (mCompute != null) {
            mCompute.setFontLineHeight(true, kind, lineHeight);
        }
    }

    public void changeFontFamily(String name) {
        if (mCompute != null) {
            // Passes -1 as the kind, so only the family name is supplied to Compute.
            mCompute.setFontFamily(true, -1, name);
        }
    }

    /**
     * Font load state comes from the parser, not from Compute.
     */
    public boolean isLoadedFont(String fontPs) {
        return mEPubParse != null && mEPubParse.isLoadedFont(fontPs);
    }
}
