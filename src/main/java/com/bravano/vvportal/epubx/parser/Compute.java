/*
 * Paginates an EPUB book by loading each section in turn into an off-screen WebView, measuring its
 * rendered width or height through page script, and turning that size into a page range for each
 * section. Callers supply the parser with setmFuncKind, then call initComputeView, then
 * getBookPageSum to restore a stored record for the current font and orientation, and
 * computeBookPageSum to measure the sections still missing. Each load ends in onPageFinished,
 * which measures the section after a 300 ms delay and calls compute. compute records the range and
 * loads the next section; after the last one it stores the record in the background and posts a
 * ComputeEvent with the book total.
 */
package com.bravano.vvportal.epubx.parser;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.epubx.activity.entity.EPubXPageParams;
import com.bravano.vvportal.epubx.activity.entity.EpubPageData;
import com.bravano.vvportal.epubx.activity.entity.EpubSectionInfo;
import com.bravano.vvportal.epubx.event.ComputeEvent;
import com.bravano.vvportal.helper.FontHelper;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Compute {
    /**
     * Set only when getBookPageSum resumes from a partial stored record, and handed to
     * ComputeRecordTask so it can tell an existing record from a new one; saveComputeRecord clears
     * it.
     */
    private boolean mIsUpdate = false;
    private boolean mIsLand = false;
    private boolean mIsSpecialLand = false;
    /**
     * A value of 2 makes getChapterPageSum paginate by content height; any other value paginates
     * by content width.
     */
    private int mReadingMode = 1;
    private ArrayList<String> mSectionPaths = null;
    private int mSectionSum = 0;
    /**
     * 0-based index of the section being measured, and after a restore the first section not yet
     * measured; loadSectionResource adds 1 when asking the parser for content.
     */
    private int mSectionNum = 0;
    private int mBookPageSum = 0;

    /**
     * Page range per section, keyed by the 0-based section index; the getters below read it by
     * position with valueAt, which matches the key only while keys run from 0 without gaps.
     */
    private SparseArray<EpubSectionInfo> mSectionPageNums = new SparseArray<>();

    /**
     * Comma-joined JSON-style objects, one per measured section, wrapped into a computeRecord
     * array by saveComputeRecord before storage.
     */
    private String mComputeRecord = "";
    /**
     * While true, compute moves on to the next section after recording one; quitBookComputeRecord
     * clears it so an in-flight measurement is recorded without loading more.
     */
    private boolean mIsLock = true;
    private boolean mIsComputeEnd = false;
    private int mBookId = 0;
    private WebView mComputeView = null;
    private EPubXPageParams mPageParams;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    final int mAndroidVersion = Build.VERSION.SDK_INT;
    private String mJsPath;
    private boolean mFuncKind = false;
    private EPubParser mEPubParse = null;

    private boolean mIsFinishLoaded = false;

    /**
     * Returns at once for a null view, leaving every field unset. The rendition-layout settings
     * below depend on mEPubParse, so setmFuncKind must run first for them to apply. setFontSize is
     * called with reload true because no page is loaded yet: it only fills mPageParams, which
     * loadSectionResource later hands to the parser.
     */
    public void initComputeView(WebView computeView, int pBookId, ArrayList<String> sectionPaths, int readingMode, boolean isLand, boolean isSpecialLand,
                                int defFontSize, float fontLineSpace, String fontFamily, int screenWidth, int screenHeight, String jsPath) {

        if (computeView == null)
            return;

        mComputeView = computeView;
        mBookId = pBookId;
        mReadingMode = readingMode;
        mIsLand = isLand;
        mIsSpecialLand = isSpecialLand;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mJsPath = jsPath;

        mPageParams = new EPubXPageParams(defFontSize, fontLineSpace, fontFamily,
                false,
                0f,
                1,
                ""
        );

        setFontSize(false, true, defFontSize, fontLineSpace);

        WebSettings webSettings = mComputeView.getSettings();


        if (mEPubParse != null && mEPubParse.isRenditionLayout()) {
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
        }
        //自适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // A null list keeps the previous paths; the list is held by reference, and freeComputeView
        // clears it.
        if (sectionPaths != null) {
            mSectionPaths = sectionPaths;
        }

        registerWebClient();

        // Page script reaches the inner class under the name imagelistner.
        mComputeView.addJavascriptInterface(new JavascriptInterface(), "imagelistner");
    }

    public class JavascriptInterface {

        JavascriptInterface() {

        }

        /**
         * Lets page script report whether loading finished; the result is kept in mIsFinishLoaded.
         */
        @android.webkit.JavascriptInterface
        public void loadFinished(boolean b) {
            mIsFinishLoaded = b;
        }
    }

    private void registerWebClient() {
        if (mComputeView != null) {
            mComputeView.setWebViewClient(new WebViewClient() {
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                    if (mAndroidVersion < 21) {

                        WebResourceResponse webResourceResponse = null;

                        if (mEPubParse != null) {
                            // The parser may answer with book content for the URL; a null answer
                            // falls back to the default network handling.
                            webResourceResponse = mEPubParse.getNativeData(mJsPath, url, 0);
                        } else {
                            return super.shouldInterceptRequest(view, url);
                        }

                        if (webResourceResponse != null)
                            return webResourceResponse;
                        else
                            return super.shouldInterceptRequest(view, url);
                    }
                    return super.shouldInterceptRequest(view, url);
                }

                // 拦截所有请求 获取页面所有资源(html、CSS、JS、图片)
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                    WebResourceResponse webResourceResponse = null;

                    if (mAndroidVersion >= 21) {
                        String url = request.getUrl().toString();

                        // Audio and video URLs get a one-byte text body instead of the real media,
                        // so measuring a section never streams it.
                        if (url.contains(".mp3") || url.contains(".mp4") || url.contains(".ogg")) {
                            webResourceResponse = new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[]{01}));//只加载一个字节

                            return webResourceResponse;
                        }

                        if (mEPubParse != null) {
                            webResourceResponse = mEPubParse.getNativeData(mJsPath, url, 0);
                        } else {
                            return super.shouldInterceptRequest(view, request);
                        }

                        if (webResourceResponse != null)
                            return webResourceResponse;
                        else
                            return super.shouldInterceptRequest(view, request);
                    } else
                        return super.shouldInterceptRequest(view, request);
                }


                @Override
                public void onPageFinished(WebView view, String url) {

                    // Fixed-layout books are scaled by page script: 0.8 in either landscape mode,
                    // 1 otherwise, before the section is measured.
                    if (mEPubParse != null && mEPubParse.isRenditionLayout()) {
                        if (mIsLand || mIsSpecialLand) {
                            view.loadUrl("javascript:adjustRenditionLayout(" + 0.8 + ")");
                        } else {
                            view.loadUrl("javascript:adjustRenditionLayout(" + 1 + ")");
                        }
                    }

                    // Each completed load, including each section loaded by compute, leads here,
                    // which keeps the section-by-section loop going.
                    getChapterPageSum();
                }
            });
        }
    }

    /**
     * With mFuncKind and section paths, loads the section file by URL and appends isLand=1 in
     * landscape. Otherwise the parser builds the section HTML from the current mPageParams and
     * loads it under the book server base URL. The parser takes 1-based section numbers, so index
     * 0 is section 1.
     */
    private void loadSectionResource(int pSectionNum) {
        if (mEPubParse != null) {

            if (mFuncKind && mSectionPaths != null) {
                String sectionUrl = mSectionPaths.get(pSectionNum);
                String url = mEPubParse.getNativeBaseUrl() + mEPubParse.getBaseFileDir(pSectionNum + 1) + sectionUrl;

                if (mIsLand)
                    url = url + "?isLand=1";

                mComputeView.loadUrl(url);

            } else {
                int sectionNum = pSectionNum + 1;
                String contentStr = mEPubParse.getEpubContentByChapterNum(sectionNum, mBookId, mIsLand, true, "", mPageParams);
                String url = mEPubParse.getEpubServerUrl() + mEPubParse.getBaseFileDir(sectionNum);

                mComputeView.loadDataWithBaseURL(url, contentStr, "text/html", "utf-8", null);
            }
        }
    }

    private void compute(int pageSum) {
        // Once the book is complete, a repeated onPageFinished for a section that already has a
        // start page is ignored, so its pages are not added to the total twice.
        if (mIsComputeEnd && mSectionPageNums.get(mSectionNum) != null && mSectionPageNums.get(mSectionNum).startPageNo != 0)
            return;

        // Landscape shows two pages per spread, so odd counts are rounded up; the callers already
        // do this, so here it only guards other inputs.
        if (pageSum % 2 == 1 && mIsLand) {
            pageSum += 1;
        }

        int sectionNum = mSectionNum;

        // Pages are numbered from 1 across the whole book: with 10 pages before this section and
        // pageSum 4, the range is 11 to 14 and the running total becomes 14.
        int startPageNum = mBookPageSum + 1;
        int endPageNum = mBookPageSum + pageSum;

        EpubSectionInfo epubSectionInfo = new EpubSectionInfo(sectionNum, startPageNum, endPageNum, pageSum);

        mSectionPageNums.put(mSectionNum, epubSectionInfo);

        String str = "{sectionNum:" + sectionNum + ",startPageNum:" + startPageNum + ",endPageNum:" + endPageNum + ",pageSum:" + pageSum + "}";
        mComputeRecord = mComputeRecord + str;

        // No comma after the last section; saveComputeRecord also trims a trailing comma left by a
        // partial run.
        if (mSectionNum < mSectionSum - 1) {
            mComputeRecord = mComputeRecord + ",";
        }

        mBookPageSum = mBookPageSum + pageSum;

        if (mIsLock) {
            mSectionNum++;
            if (mSectionNum < mSectionSum) {
                loadSectionResource(mSectionNum);
            } else if (!mIsComputeEnd && mBookPageSum != 0 && mBookId > 0) {
                mSectionNum = mSectionNum - 1;
                mIsComputeEnd = true;

                saveComputeRecord();
                EventBus.getDefault().post(new ComputeEvent(mBookPageSum));
            }
        }
    }

    private void saveComputeRecord() {

        // Nothing is stored for an empty record or a book id of 0 or less; the record then stays
        // as it is.
        if (!mComputeRecord.isEmpty() && mBookId > 0) {
            String lastStr = mComputeRecord.substring(mComputeRecord.length() - 1, mComputeRecord.length());

            if (lastStr.equals(",")) {
                mComputeRecord = mComputeRecord.substring(0, mComputeRecord.length() - 1);
            }

            // The key stored with the record is the font size and line-space multiplier in
            // mFontSize and mFontLineSpace, the font family type and orientation, the same values
            // getBookPageSum looks up by.
            String strEPubXCompute = "{computeRecord:[" + mComputeRecord + "]}";

            int fontFamilyType = FontHelper.fontFamily2Type(mPageParams.getFontFamily());

            ComputeRecordTask computeRecordTask = new ComputeRecordTask(mBookId, mFontSize, mFontLineSpace, fontFamilyType, mIsLand, strEPubXCompute, mIsUpdate);

            // Runs on the application executor, so the database write happens off the calling
            // thread; the record string is cleared right after submitting.
            computeRecordTask.executeOnExecutor(VVPApplication.instance.executorService);

            mIsUpdate = false;
            mComputeRecord = "";//清空计算记录字符串
        }
    }

    /**
     * Stops the loop after any in-flight measurement and stores whatever sections were measured so
     * far; getBookPageSum can later resume from that partial record.
     */
    public void quitBookComputeRecord() {
        mIsLock = false;
        saveComputeRecord();
    }

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The 300 ms delay gives the page script time to lay out before it is measured. The callback
     * checks mComputeView because freeComputeView may have destroyed it meanwhile. When the script
     * returns null or the screen size is unusable, the section counts as one page, or two in
     * landscape.
     */
    private void getChapterPageSum() {

        if (mReadingMode == 2) {
            mHandler.postDelayed(() -> {
                if (mComputeView != null) {
                    mComputeView.evaluateJavascript("javascript:getPageHeight()", value -> {
                        // Requires a screen height over 20 because 20 is subtracted first; a
                        // height of 20 or less takes the fallback branch.
                        if (!value.equals("null") && mScreenHeight > 20) {
                            int contentHeight = Integer.parseInt(value);
                            // Example: mScreenHeight 1920 gives 1900 per page, or 950 in
                            // landscape; a content height of 4000 then gives ceil(2.105) = 3 pages
                            // in portrait.
                            int screenHeight = mScreenHeight - 20;
                            if (mIsLand) {
                                screenHeight = screenHeight / 2;
                            }

                            int pageSum1 = (int) Math.ceil((float) contentHeight / (float) screenHeight);

                            if (pageSum1 % 2 == 1 && mIsLand) {
                                pageSum1 += 1;
                            }

                            printComputeResult(mPageParams.getFontSize(), mPageParams.getFontLineSpace(), mPageParams.getFontFamily(), mSectionNum, contentHeight, screenHeight, pageSum1);

                            compute(pageSum1);
                        } else {
                            if (mIsLand)
                                compute(2);
                            else
                                compute(1);
                        }
                    });
                }
            }, 300);
        } else {
            mHandler.postDelayed(() -> {
                if (mComputeView != null) {
                    mComputeView.evaluateJavascript("javascript:getPageWidth()", value -> {
                        if (!value.equals("null") && mScreenWidth > 0) {
                            int contentWidth = Integer.parseInt(value);

                            // Example: a 2160 wide screen in landscape gives 1080 per page; a
                            // content width of 2500 gives ceil(2.31) = 3, rounded up to 4 below.
                            int screenWidth = mIsLand ? mScreenWidth / 2 : mScreenWidth;
                            //计算章节页码
                            int pageSum1 = (int) Math.ceil((float) contentWidth / (float) screenWidth);

                            //奇数向后增加一页
                            if (pageSum1 % 2 == 1 && mIsLand) {
                                pageSum1 += 1;
                            }

                            printComputeResult(mPageParams.getFontSize(), mPageParams.getFontLineSpace(), mPageParams.getFontFamily(), mSectionNum, contentWidth, screenWidth, pageSum1);

                            //保存计算结果
                            compute(pageSum1);
                        } else {
                            if (mIsLand)
                                compute(2);
                            else
                                compute(1);
                        }
                    });
                }
            }, 300);
        }
    }

    /**
     * The parser is kept only the first time; later calls change mFuncKind but keep the existing
     * parser until freeComputeView clears it.
     */
    public void setmFuncKind(boolean pFuncKind, EPubParser pEPubParse) {
        mFuncKind = pFuncKind;

        if (mEPubParse == null) mEPubParse = pEPubParse;
    }

    /**
     * Opens the shared viewer database, looks up the stored record for this book, size, spacing,
     * font type and orientation, and always closes it in finally. Any exception yields an empty
     * string, which callers treat as no record.
     */
    private String getComputeResult(int bookId, int fontSize, float lineSpace, String fontFamily, boolean isLand) {
        ViewerDBMP dbHelper = ViewerDBM.getInstance().openDatabase();
        try {
            int computeFontFamilyType = FontHelper.fontFamily2Type(fontFamily);
            return ViewerDAO.getInstance().getEPubXComputeByBookId(dbHelper, bookId, fontSize, lineSpace, computeFontFamilyType, isLand);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ViewerDBM.getInstance().closeDatabase();
        }
        return "";
    }

    /**
     * Restores page ranges from a stored record and returns the book total only when every section
     * is covered, else 0. With no stored record, the reset leaves the run incomplete and 0 is
     * returned. A book id of 0 or less skips the lookup and returns based on the current state.
     */
    public int getBookPageSum(int pBookId, int fontSize, float lineSpace, String fontFamily, boolean pIsLand, int pSectionSum) {
        mSectionSum = pSectionSum;

        if (pBookId > 0) {
            resetBookPageParams();
            String str = getComputeResult(pBookId, fontSize, lineSpace, fontFamily, pIsLand);
            if (!str.isEmpty()) {
                try {
                    final JSONObject object = new JSONObject(str);
                    final JSONArray arrayRecord = object.getJSONArray("computeRecord");
                    int pCount = arrayRecord.length();
                    // A record with more entries than the book has sections is read only up to
                    // pSectionSum entries.
                    if (pSectionSum <= pCount) {
                        pCount = pSectionSum;
                    }
                    for (int i = 0; i < pCount; i++) {
                        JSONObject tempObject = arrayRecord.getJSONObject(i);
                        if (tempObject == null) {
                            break;
                        }

                        final int tempSectionNum = tempObject.getInt("sectionNum");
                        final int tempStartPageNum = tempObject.getInt("startPageNum");
                        final int tempEndPageNum = tempObject.getInt("endPageNum");
                        final int tempPageSum = tempObject.getInt("pageSum");

                        mBookPageSum = mBookPageSum + tempPageSum;

                        mSectionNum = tempSectionNum;

                        String tempStr = tempObject.toString();
                        mComputeRecord = mComputeRecord + tempStr;

                        if (mSectionNum < mSectionSum - 1) {
                            mComputeRecord = mComputeRecord + ",";
                        }

                        EpubSectionInfo epubSectionInfo = new EpubSectionInfo(tempSectionNum, tempStartPageNum, tempEndPageNum, tempPageSum);
                        mSectionPageNums.put(tempSectionNum, epubSectionInfo);
                    }
                } catch (JSONException e) {
                    Log.i("getBookPageSum",e.toString());
                } finally {
                    if (mSectionNum == mSectionSum - 1) {
                        mIsComputeEnd = true;
                    } else {
                        mSectionNum++;
                        mIsComputeEnd = false;
                        mIsUpdate = true;
                    }
                }
            }
        }

        return mIsComputeEnd ? mBookPageSum : 0;
    }

    /**
     * With isEmpty, the WebView cache and history are cleared and JavaScript re-enabled before the
     * same call runs again without clearing. Loading starts only while mIsLock is set. When
     * resuming a partial record the section index is raised to at least 1.
     */
    public void computeBookPageSum(boolean isEmpty) {
        //判断是否清空缓存
        if (isEmpty) {
            mIsLock = false;
            mComputeView.clearCache(true);
            mComputeView.clearHistory();
            mComputeView.getSettings().setJavaScriptEnabled(true);

            mIsLock = true;

            computeBookPageSum(false);
        } else {
            if (mIsLock) {
                //加载本地资源文件
                if (mIsUpdate) {
                    loadSectionResource(mSectionNum < 1 ? 1 : mSectionNum);
                } else
                    loadSectionResource(mSectionNum);
            }
        }
    }

    /**
     * Line height in the same units as the font size: half the size above 14, using integer
     * division, is scaled by the line-space multiplier's factor and added to the size. Example:
     * size 18 at 1.5 gives offset 2, 2 * 0.67 + 5 = 6.34, result 24.34. Sizes below 14 give a
     * negative offset, for example 12 gives -1.
     */
    private float getLineHeight(int pFontSize, float pFontLineSpace) {
        int offsetSize = (pFontSize - 14) / 2;
        float lineHeight;
        if (pFontLineSpace == 1.5f) {
            lineHeight = (float) (offsetSize * 0.67 + 5);

        } else if (pFontLineSpace == 2.0f) {
            lineHeight = (float) (offsetSize * 1.33 + 11);
        } else if (pFontLineSpace == 2.5f) {
            lineHeight = (float) (offsetSize * 1.33 + 11);
        } else {
            lineHeight = offsetSize * 1.0f + 8;
        }

        return pFontSize + lineHeight;
    }

    /**
     * Paragraph spacing on its own, without the font size added. Example: size 18 at 2.5 gives 2 *
     * 2.5 + 19 = 24; any multiplier other than 2.5 gives 2 * 0.92 + 10 = 11.84.
     */
    private float getPareHeight(int pFontSize, float pFontLineSpace) {
        int offsetSize = (pFontSize - 14) / 2;
        float lineHeight;
        if (pFontLineSpace == 1.5f) {
            lineHeight = (float) (offsetSize * 0.92 + 10);
        } else if (pFontLineSpace == 2.0f) {
            lineHeight = (float) (offsetSize * 0.92 + 10);
        } else if (pFontLineSpace == 2.5f) {
            lineHeight = (float) (offsetSize * 2.5 + 19);
        } else {
            lineHeight = (float) (offsetSize * 0.92 + 10);
        }
        return lineHeight;
    }

    /**
     * Heading text is two sizes larger than body text, for example 16 becomes 18, and its spacing
     * comes from the same formulas. The script calls are skipped when reLoad is set, leaving the
     * values only in mPageParams for the next generated page.
     */
    private void setHxFontSize(boolean reLoad, int pFontSize, float pLineSpace) {
        if (mComputeView == null)
            return;


        int hxFontSize = pFontSize + 2;
        float fontLineHeight = getLineHeight(hxFontSize, pLineSpace);
        float fontParaHeight = getPareHeight(hxFontSize, pLineSpace);

        mPageParams.setHxFontSize(hxFontSize);
        mPageParams.setHxFontLineSpace(fontLineHeight);
        mPageParams.setHxFontParaSpace(fontParaHeight);

        if (!reLoad) {
            String exFunction1 = "javascript:setHxFontLineHeight('" + fontLineHeight + "')";
            mComputeView.loadUrl(exFunction1);

            String exFunction2 = "javascript:setHxParagraphHeight('" + fontParaHeight + "')";
            mComputeView.loadUrl(exFunction2);

            String exFunction3 = "javascript:setHxFontSize('" + hxFontSize + "')";
            mComputeView.loadUrl(exFunction3);

        }
    }

    private int mFontSize;
    private float mFontLineSpace;

    /**
     * With isEmpty, all measured progress and the WebView cache are dropped first, so the book
     * must be measured again. mFontSize and mFontLineSpace keep the raw multiplier for the record
     * key, while mPageParams receives the computed pixel heights.
     */
    public void setFontSize(boolean isEmpty, boolean reload, int pFontSize, float pFontLineSpace) {

        if (mComputeView == null)
            return;

        //判断是否清空缓存
        if (isEmpty)
            clearInfo();

        //字号高度界别
        float fontLineHeight = getLineHeight(pFontSize, pFontLineSpace);

        //段落高度
        float fontParaHeight = getPareHeight(pFontSize, pFontLineSpace);

        mFontSize = pFontSize;
        mFontLineSpace = pFontLineSpace;

        mPageParams.setFontSize(pFontSize);
        mPageParams.setFontLineSpace(fontLineHeight);
        mPageParams.setFontParaSpace(fontParaHeight);

        if (!reload) {
            //设置字体行间距
            String exFunction1 = "javascript:setFontLineHeight('" + fontLineHeight + "')";
            mComputeView.loadUrl(exFunction1);

            //设置段落间距
            String exFunction2 = "javascript:setParagraphHeight('" + fontParaHeight + "')";
            mComputeView.loadUrl(exFunction2);

            //设置字体大小
            String exFunction3 = "javascript:setFontSize('" + pFontSize + "')";
            mComputeView.loadUrl(exFunction3);
        }

        setHxFontSize(reload, pFontSize, pFontLineSpace);
    }

    /**
     * Applies the same formulas as getLineHeight and getPareHeight inline for body text only.
     * Unlike setFontSize, it always pushes to the page script and leaves the heading values in
     * mPageParams unchanged.
     */
    public void setFontLineHeight(boolean isEmpty, int pFontSize, float pLineSpace) {

        if (mComputeView == null)
            return;

        //判断是否清空缓存
        if (isEmpty)
            clearInfo();

        int offsetSize = (pFontSize - 14) / 2;
        //字号高度界别
        float fontLineHeight;
        //段落高度
        float fontParaHeight;
        if (pLineSpace == 1.5f) {
            fontLineHeight = (float) (offsetSize * 0.67 + 5) + pFontSize;

            fontParaHeight = (float) (offsetSize * 0.92 + 10);

        } else if (pLineSpace == 2.0f) {
            fontLineHeight = (float) (offsetSize * 1.33 + 11) + pFontSize;

            fontParaHeight = (float) (offsetSize * 0.92 + 10);
        } else if (pLineSpace == 2.5f) {
            fontLineHeight = (float) (offsetSize * 1.33 + 11) + pFontSize;

            fontParaHeight = (float) (offsetSize * 2.5 + 19);
        } else {
            fontLineHeight = offsetSize * 1.0f + 8 + pFontSize;

            fontParaHeight = (float) (offsetSize * 0.92 + 10);
        }

        mFontSize = pFontSize;
        mFontLineSpace = pLineSpace;


        mPageParams.setFontSize(pFontSize);
        mPageParams.setFontLineSpace(fontLineHeight);
        mPageParams.setFontParaSpace(fontParaHeight);

        //设置字体行间距
        String exFunction1 = "javascript:setFontLineHeight('" + fontLineHeight + "')";
        mComputeView.loadUrl(exFunction1);

        //设置段落间距
        String exFunction2 = "javascript:setParagraphHeight('" + fontParaHeight + "')";
        mComputeView.loadUrl(exFunction2);
    }

    /**
     * Maps the type code to a WebSettings font-family setter. Codes with no branch here still
     * update mPageParams, so they affect only content generated later by the parser.
     */
    public void setFontFamily(boolean isEmpty, int fontFamily, String fontFamilyUrl) {


        if (mComputeView == null)
            return;

        //判断是否重置缓存信息
        if (isEmpty)
            clearInfo();

        mPageParams.setFontFamily(fontFamilyUrl);

        if (fontFamily == 1) {
            mComputeView.getSettings().setStandardFontFamily(fontFamilyUrl);
        } else if (fontFamily == 2) {
            mComputeView.getSettings().setFantasyFontFamily(fontFamilyUrl);
        } else if (fontFamily == 3) {
            mComputeView.getSettings().setFixedFontFamily(fontFamilyUrl);
        } else if (fontFamily == 5) {
            mComputeView.getSettings().setCursiveFontFamily(fontFamilyUrl);
        } else if (fontFamily == 6) {
            mComputeView.getSettings().setSerifFontFamily(fontFamilyUrl);
        } else if (fontFamily == 7) {
            mComputeView.getSettings().setSerifFontFamily(fontFamilyUrl);
        }
    }

    /**
     * Passes the value straight to the page script, without the formulas or any mPageParams
     * update.
     */
    public void setParagraphHeight(float lineSpace) {

        if (mComputeView == null)
            return;

        //设置段落行间距
        String exFunction2 = "javascript:setParagraphHeight('" + lineSpace + "')";
        mComputeView.loadUrl(exFunction2);

    }

    /**
     * When a run is complete, reopens it for another pass by setting the lock and clearing the end
     * flag; otherwise the lock is released.
     */
    private void lock() {
        if (mIsComputeEnd) {
            mIsLock = true;
            mIsComputeEnd = false;
        } else
            mIsLock = false;
    }

    private void unlock() {
        if (!mIsComputeEnd)
            mIsLock = false;
        else
            mIsLock = true;
    }

    /**
     * Resets progress and the record without touching the WebView; clearInfo does the same and
     * also clears the view's cache and history.
     */
    private void resetBookPageParams() {
        mSectionNum = 0;
        mBookPageSum = 0;

        if (mSectionPageNums.size() != 0) {
            mSectionPageNums.clear();
        }

        if (!mComputeRecord.isEmpty()) {
            mComputeRecord = "";
        }

        mIsComputeEnd = false;
        mIsUpdate = false;
    }

    /**
     * Reads by position rather than by section key; out-of-range or empty input yields 0.
     */
    public int getPageSumBySectionNum(int pSectionNum) {
        int pageSum = 0;

        if (mSectionPageNums.size() != 0 && pSectionNum >= 0 && pSectionNum < mSectionPageNums.size()) {
            EpubSectionInfo epubSectionInfo = mSectionPageNums.valueAt(pSectionNum);
            pageSum = epubSectionInfo.pageSumInSection;
        }
        return pageSum;
    }

    public int getEndPageNumBySectionNum(int pSectionNum) {
        int endPageNum = 0;
        if (mSectionPageNums.size() != 0 && pSectionNum >= 0 && pSectionNum < mSectionPageNums.size()) {
            EpubSectionInfo epubSectionInfo = mSectionPageNums.valueAt(pSectionNum);
            endPageNum = epubSectionInfo.endPageNo;
        }
        return endPageNum;
    }

    //type 1 获取开始的配置信息
    //type 2 获取结束的配置信息
    public EpubPageData getSectionDataByKind(int type, int pos) {
        EpubSectionInfo epubSectionInfo;
        EpubPageData section = new EpubPageData();
        //标签集合长度为0或者取值超出范围 返回null
        if (mSectionPageNums.size() != 0 && pos >= 0 && pos < mSectionPageNums.size()) {
            //type 1 获取开始的配置信息 type 2 获取结束的配置信息 否则返回当前view的信息
            if (type == 1) {
                epubSectionInfo = mSectionPageNums.valueAt(pos);
            } else if (type == 2) {
                epubSectionInfo = mSectionPageNums.valueAt(mSectionPageNums.size() - 1);
            } else {
                epubSectionInfo = mSectionPageNums.valueAt(pos);
            }
            section.setData(epubSectionInfo.sectionNo, epubSectionInfo.startPageNo, epubSectionInfo.pageSumInSection);
            return section;
        }
        return null;
    }

    public int getSectionSum() {
        return mSectionSum;
    }

    /**
     * Position-based like the getters above; returns null outside 0 to size - 1.
     */
    public EpubSectionInfo getSectionInfoByIndex(int pos) {
        if (pos >= 0 && pos < mSectionPageNums.size()) {
            return mSectionPageNums.valueAt(pos);
        }
        return null;
    }

    private void clearInfo() {
        mSectionNum = 0;
        mBookPageSum = 0;
        if (mSectionPageNums != null && mSectionPageNums.size() != 0) {
            mSectionPageNums.clear();
        }

        if (!mComputeRecord.isEmpty()) {
            mComputeRecord = "";
        }

        mIsComputeEnd = false;
        mIsUpdate = false;

        if (mComputeView != null) {
            mComputeView.clearCache(true);    //清空资源缓存
            mComputeView.clearHistory();    //清空访问历史
        }
    }

    /**
     * Receives each section's measurement; its body is empty, so the call leaves all state
     * unchanged.
     */
    private void printComputeResult(int fontSize, float lineSpace, String fontFamily, int sectionNum,
                                    int contentWidth, int screenWidth, int pageSum){

    }

    /**
     * Pending delayed measurements are removed first so none runs against the destroyed view. The
     * WebView is then detached from its client, blanked, removed from its parent and destroyed.
     * After this every setter returns early until initComputeView is given a new view. mPageParams
     * must have been created by initComputeView before this call.
     */
    public void freeComputeView() {

        mHandler.removeCallbacksAndMessages(null);

        mBookId = 0;
        mIsLand = false;
        mSectionSum = 0;
        mReadingMode = 1;
        mScreenWidth = 0;
        mScreenHeight = 0;

        if (mSectionPaths != null && !mSectionPaths.isEmpty())
            mSectionPaths.clear();

        clearInfo();

        mPageParams.clearParams();

        mIsLock = true;
        mFuncKind = false;

        if (mEPubParse != null) {
            mEPubParse = null;
        }

        if (mComputeView != null) {
            mComputeView.setWebViewClient(null);
            mComputeView.getSettings().setJavaScriptEnabled(false);
            mComputeView.clearCache(true);
            mComputeView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mComputeView.clearHistory();

            ViewGroup mWebViewParent = (ViewGroup) mComputeView.getParent();
            if (null != mWebViewParent) {
                mWebViewParent.removeView(mComputeView);
            }

            mComputeView.removeAllViews();
            mComputeView.destroy();
            mComputeView = null;
        }
    }

}
