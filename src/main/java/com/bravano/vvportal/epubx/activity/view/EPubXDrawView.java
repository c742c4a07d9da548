/*
 * Renders one EPUB chapter in a WebView and turns its pages by scrolling the WebView a whole page
 * width at a time, or a page height in vertical mode. Chapter HTML is built by the presenter and
 * loaded. When loading finishes, page scripts report the rendered width or height, and the
 * chapter's page count is derived from it. mTurnChapterKind then decides which page to scroll to.
 * Touches on the WebView become taps, swipes or drags, and a JavaScript bridge reports images,
 * notes and load state back. Position state (chapter page, chapter page count, book page) lives in
 * shared fields and goes out through EventBus posts, ActivityStatus and EPubXPageRefresh. Because
 * onPageStarted and gotoPage use the page refresher, setPageRefresh has to be called before those
 * callbacks run.
 */
package com.bravano.vvportal.epubx.activity.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.epubx.EPubXContract;
import com.bravano.vvportal.epubx.activity.ActivityStatus;
import com.bravano.vvportal.epubx.activity.entity.EPubXChapterNote;
import com.bravano.vvportal.epubx.activity.entity.EPubXNote;
import com.bravano.vvportal.epubx.activity.entity.EPubXPageData;
import com.bravano.vvportal.epubx.activity.entity.EPubXPageParams;
import com.bravano.vvportal.epubx.activity.fragment.EPubXPageRefresh;
import com.bravano.vvportal.epubx.activity.variables.ViewerEPubState;
import com.bravano.vvportal.epubx.event.CopyNoteEvent;
import com.bravano.vvportal.epubx.event.HideToolBarEvent;
import com.bravano.vvportal.epubx.event.PageEvent;
import com.bravano.vvportal.epubx.event.SaveNoteEvent;
import com.bravano.vvportal.epubx.event.ShareNoteEvent;
import com.bravano.vvportal.epubx.event.ShowAltDataEvent;
import com.bravano.vvportal.epubx.event.ShowEditNoteEvent;
import com.bravano.vvportal.epubx.event.ShowWebPageEvent;
import com.bravano.vvportal.epubx.event.SwitchMenuItemEvent;
import com.bravano.vvportal.epubx.event.SwitchProgressDialogEvent;
import com.bravano.vvportal.epubx.event.TurnChapterEvent;
import com.bravano.vvportal.epubx.util.DensityUtil;
import com.bravano.vvportal.epubx.util.PreTreamentFile;
import com.bravano.vvportal.statistic.StatisticWorker;
import com.bravano.vvportal.util.DigestUtil;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.util.StringUtil;
import com.bravano.vvportal.util.TextTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance owns one CustomWebView and one chapter number. It is not thread-safe: its fields
 * are read and written from UI callbacks, Handler runnables and the JavaScript bridge thread.
 */
public class EPubXDrawView {

    /**
     * Rendering settings handed to the presenter when chapter HTML is built. setFontSize,
     * setFontLineHeight, setFontFamily and gotoPageByTag update them in place.
     */
    private EPubXPageParams mPageParams;
    /**
     * Reader state shared with the activity: note list, reading progress, page size in pixels,
     * landscape flag and search keyword. Several methods here write to it, so other holders see
     * those changes.
     */
    public ViewerEPubState mEpubState;
    private ActivityStatus mActivityStatus;
    private EPubXContract.Presenter mPresenter;
    private Handler mHandler;
    private EPubXPageRefresh mPageRefresh;
    /**
     * Touch-down coordinates in pixels. ACTION_UP and ACTION_MOVE measure the gesture from these.
     */
    private float startX = 0;
    private float startY = 0;
    private float endX = 0;
    private float endY = 0;
    /**
     * Wall-clock time of the last ACTION_DOWN. A release within TIME_ALLOWED counts as a fast
     * flick.
     */
    private long time;
    /**
     * Horizontal scroll offset of the WebView at touch-down. Drags scroll relative to it so the
     * page follows the finger.
     */
    private int scrollX;
    /**
     * Milliseconds. A release within this window after touch-down, with more than MIN_SWIPE pixels
     * of travel, turns the page whatever the drag distance.
     */
    private final long TIME_ALLOWED = 300;
    /**
     * Pixels of horizontal travel that separate a tap from a swipe.
     */
    private final int MIN_SWIPE = 50;
    /**
     * Plain text of the loaded chapter as returned by the page script. Empty until
     * setChapterContent's delayed callback runs.
     */
    private String mChapterContent = "";
    private static final String FRAG_EPubX_PROGRESS = "FRAG_EPubX_PROGRESS";
    /**
     * 1 means tap or jump: gotoPage scrolls instantly and clickZoneHandle may turn pages. 2 means
     * swipe: horizontal modes animate. ACTION_UP overwrites it on each gesture.
     */
    private int mTurnPageKind;
    private final int PAGE_DOWN = 1; //下翻页
    private final int PAGE_UP = 0; //上翻页
    private final int HORIZONTAL_MODE = 1;//横版
    private final int VERTICAL_MODE = 2;//竖版
    private final int HORIZONTAL2_MODE = 3;//横排
    /**
     * True while animationPage's animator runs. Touch down/up and note clicks are ignored
     * meanwhile, so a second turn cannot start mid-scroll.
     */
    private boolean mIsDoAnimation = false;//是否正在翻页
    /**
     * setCurChapterSum reads it once the page count is known, to pick the page to show.
     */
    private int mTurnChapterKind = 3; //1下翻章节 2上翻章节 3不翻章节 4按阅读进度 5按标签
    /**
     * Set by the bridge's loadFinished. pageUp and pageDown do nothing until the page script has
     * reported it.
     */
    private boolean mIsFinishLoaded = false;
    /**
     * Set when doOnClear loads the blank page, so the next onPageFinished skips chapter layout
     * work and just clears the flag.
     */
    private boolean mIsOnPause = false;
    private float mIframeLeft = 0;
    private float mIframeTop = 0;
    private float mIframeWidth = 0;
    private float mIframeHeight = 0;
    /**
     * Whether the chapter has already been reloaded for the current search. gotoPageByTag reloads
     * only once and then jumps by tag.
     */
    private boolean mIsSearched = false;
    /**
     * True once a search jump is in progress. gotoPage then focuses mPageNumTag, and a font-family
     * change restores the search tag.
     */
    private boolean mIsSearchStatus = false;
    /**
     * Set once gotoPageByTag has loaded the chapter or the bridge reports load end. Later tag
     * jumps then reuse the loaded page.
     */
    private boolean mIsLoaded = false;
    /**
     * Tag of the element to jump to. gotoPageByTagNum clears it after scrolling, so a later count
     * callback does not jump again.
     */
    private String mPageNumTag = "";
    /**
     * Tag currently focused via addAltFocus. When a different tag arrives, clearAltFocus removes
     * its highlight first.
     */
    private String mLastPageNumTag = "";
    /**
     * In landscape it steps by two and names the right-hand page of a spread, so 2 is the first
     * spread. 0 and negative values mean "before this chapter". -1 and -2 are also used as markers
     * for progress-based positioning.
     */
    private int mCurPageNum = 0; //当前章节页码(Land:2,3,4...  Port:1,2,3...)
    /**
     * Never zero after reset, because getPageText divides by it.
     */
    private int mCurPageSum = 1; //当前章节总页数
    private int mChapterNum = 1; //当前章节号
    private int mChapterSum = 1; //总章节数
    private float mCurReadProgress = 0; //当前章节阅读进度
    private boolean mIsRefreshToolBar = true;
    private int mBookCurPageNum = 0; //横版当前页(land:1,3,5... port:1,2,3...)
    /**
     * True when a landscape page count was odd and got rounded up to even, so the last spread has
     * one empty side. The menu and image popup positions are corrected for that case.
     */
    private boolean isOddPageNum = false; //横版是否是奇数页
    /**
     * Which half of the screen the last link or image tap hit. It is only used with isOddPageNum
     * on the last page.
     */
    private boolean isClickRight = false; //横版时点击右屏 否则 左屏
    private int mBookPageSum = 0; //横版总页数
    private int mStartBookPageNum = 0; //横版当前章节起始页
    private int mEndBookPageNum = 0; //横版当前章节结束页
    private int mReadingMode = HORIZONTAL_MODE;//横版
    /**
     * Page size in dp, converted from the pixel values in mEpubState. gotoPage converts its scroll
     * offsets back to pixels.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Y of the last touch-down in pixels. onClickNote compares it with note coordinates to decide
     * where the menu goes, then resets it to zero.
     */
    private float mClickTop = 0;
    /**
     * Chooses how drawEpubFile loads the chapter: by file path through loadResource when true, or
     * by chapter number through loadResourceData.
     */
    private boolean mSwitchDraw = false;
    /**
     * Set by the long-click listener. The next tap then marks the selection menu as shown instead
     * of being handled as a page tap.
     */
    private boolean mIsOnLongClick = false;
    /**
     * Set when a move travels more than 50 px on either axis. The long-click listener then
     * consumes the press so dragging does not start a text selection.
     */
    private boolean mIsDragPage = false;
    private CustomWebView mDrawView = null;
    /**
     * Controls the progress dialog shown in onPageStarted. Audio/video books and font-family
     * changes turn it off.
     */
    private boolean mIsNeedShowProgress = true;
    /**
     * URL from the WebView hit test of the last image tap. openImage uses it to load the full
     * bitmap.
     */
    private String mImageUrl = "";
    /**
     * Set by a tap on a link or image, and checked by the bridge's showImageAlt and openImage. One
     * tap therefore yields at most one popup; each handler clears it after use.
     */
    private boolean mIsClickPageRes = false;

    /**
     * The order matters. initBookPageNum sets mChapterNum and mCurPageSum, which initPageParams
     * reads to build notes and page parameters. initWebView writes font settings into those
     * parameters. drawEpubFile comes last because it loads the chapter into the configured WebView
     * using them.
     */
    public EPubXDrawView(Context context, ActivityStatus activity, CustomWebView dView, ViewerEPubState state, boolean switchDraw, int chapterNum) {
        this.mActivityStatus = activity;
        this.mPresenter = activity.getPresenter();
        this.mEpubState = state;
        this.mTurnPageKind = state.turnPageKind;
        initHandler();
        initBookPageNum(chapterNum);
        initPageParams(context, chapterNum, state);
        initWebView(context, dView, switchDraw);
        drawEpubFile(chapterNum);
    }

    /**
     * Handler() binds to the looper of the constructing thread, so every delayed script call below
     * runs on that thread.
     */
    private void initHandler(){
        mHandler = new Handler();
    }

    /**
     * Collects the notes of one chapter into a JSON array of id, tag, color and start/end
     * positions. Only the first EPubXChapterNote group whose chapter matches is used, because of
     * the break. A JSONException stops that group, and the entries added so far are still
     * returned. For example, chapter 3 with groups for chapters 1 and 3 yields only group 3's
     * notes; with no match the result is "[]".
     */
    private static String getNoteJson(List<EPubXChapterNote> noteValue, int chapterNum) throws IOException {
        JSONArray array = new JSONArray();
        for (EPubXChapterNote list : noteValue) {
            if (list.noteChapterNum != chapterNum) {
                continue;
            }
            try {
                for (EPubXNote noteData : list.noteArray) {
                    JSONObject object = new JSONObject();
                    object.put("noteId", noteData.noteId);
                    object.put("noteAltTag", noteData.noteAltTag);
                    object.put("noteColor", noteData.noteColor);
                    object.put("noteStartPos", noteData.noteStartPos);
                    object.put("noteEndPos", noteData.noteEndPos);
                    array.put(object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        }
        return array.toString();
    }

    /**
     * Builds the same five-field note list as JSON text for mChapterNum by string concatenation.
     * Tag and color are written inside quotes, and id and positions as bare numbers. With no notes
     * for the chapter the result is "[]".
     */
    public String getNoteJson1() {
        String notes = "[";
        for (int i = 0; i < mEpubState.epubNoteArray.size(); i++) {
            EPubXChapterNote note = mEpubState.epubNoteArray.get(i);
            int nowNoteChapter = note.noteChapterNum;
            if (nowNoteChapter == mChapterNum) {
                for (int j = 0; j < note.noteArray.size(); j++) {
                    EPubXNote noteData = note.noteArray.get(j);
                    notes = notes + "{\"noteId\":" + noteData.noteId +
                            ",\"noteAltTag\":\"" + noteData.noteAltTag + "\"," +
                            "\"noteColor\":\"" + noteData.noteColor + "\"," +
                            "\"noteStartPos\":" + noteData.noteStartPos + "," +
                            "\"noteEndPos\":" + noteData.noteEndPos + "}";
                    if (j < note.noteArray.size() - 1) {
                        notes = notes + ",";
                    }
                }
            }
        }
        notes = notes + "]";
        return notes;
    }

    /**
     * The notes JSON uses mChapterNum, so initBookPageNum must already have run. Reading progress
     * selects the start position: the chapter equal to readSection uses the stored progress. The
     * chapter just before it gets 1, which means its end. For example, with readSection 5, chapter
     * 5 uses the stored fraction, chapter 4 uses 1, and any other chapter uses 0.
     */
    private void initPageParams(Context context, int chapterNum, ViewerEPubState state) {
        String notes = "";
        try {
            notes = getNoteJson(mEpubState.epubNoteArray, mChapterNum);
        } catch (IOException e) {
            e.printStackTrace();
            notes = "[]";
        }
        float readProgress = 0;
        if(chapterNum == state.readSection){
            readProgress = state.readProgressInSection;
        }else if(chapterNum == state.readSection - 1){
            readProgress = 1;
        }
        this.mPageParams = new EPubXPageParams(state.fontSize, state.fontLineHeight, state.fontFamily, state.isNightMode, readProgress, mCurPageSum, notes);
        mScreenWidth = state.epubPageWidth;
        // Screen size is kept in dp because the page scripts report widths and heights in CSS
        // pixels. gotoPage multiplies back to device pixels with dp2px.
        mScreenWidth = DensityUtil.px2dip(context, mScreenWidth);

        mScreenHeight = state.epubPageHeight;
        mScreenHeight = DensityUtil.px2dip(context, mScreenHeight);
        mReadingMode = mPresenter.getBookReadDirection();
        // Audio and video books skip the loading dialog.
        if (mPresenter.hasVideo() || mPresenter.hasAudio()) {
            mIsNeedShowProgress = false;
        }
    }

    /**
     * Adopts the given list only when the shared note list is still empty. An existing list is
     * never replaced or merged.
     */
    public void initPageNotes(List<EPubXChapterNote> epubNoteArray) {
        if (mEpubState.epubNoteArray.isEmpty()){
            mEpubState.epubNoteArray = epubNoteArray;
        }
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView(Context context, final CustomWebView dView, boolean switchDraw) {
        this.mDrawView = dView;
        this.mSwitchDraw = switchDraw;
        setFontSize(true, mEpubState.fontSize);
        if (mEpubState.isNightMode) {
            setViewColor("#000000");
            mPageParams.setDayMode(true);
        } else {
            setViewColor(mEpubState.pageColor);
            mPageParams.setDayMode(false);
        }

        mDrawView.setVerticalScrollBarEnabled(false);
        mDrawView.setHorizontalScrollBarEnabled(false);

        WebSettings webSettings = mDrawView.getSettings();
        // When the presenter reports a rendition layout, the page gets a wide viewport and is
        // zoomed out to fit. onPageFinished then also calls adjustRenditionLayout.
        if (mPresenter.isRenditionLayout()) {
            webSettings.setUseWideViewPort(true);                      //将图片调整到适合webView
            webSettings.setLoadWithOverviewMode(true);                 //缩放至屏幕的大小
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Audio/video books use a hardware layer, all others a software layer.
        if (mPresenter.hasVideo() || mPresenter.hasAudio()) {

            mDrawView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mDrawView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webSettings.setDomStorageEnabled(true);
        // Lets embedded media start without a user tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        registerWebClient();
        registerWebChromeClient();
        registerListeners();
        // Page scripts reach the JavascriptInterface methods below through the global name
        // "imagelistner", spelled exactly so.
        mDrawView.addJavascriptInterface(new JavascriptInterface(), "imagelistner");
        mDrawView.linkJSInterface();
        mDrawView.setActionSelectListener(new ActionSelectListener() {
            @Override
            public void onClickNote(String altTag, String value, String noteOrLinkStartTop, String noteOrLinkStartLeft, String clickNoteTop, String clickNoteLeft, String menuWidth, String menuHeight) {
                if (altTag.isEmpty() || mIsDoAnimation == true) {
                    return;
                }

                float density = DimensionTool.getDisplayMetrics().density;

                float clickNoteLeftF = Float.parseFloat(noteOrLinkStartLeft);
                clickNoteLeftF = clickNoteLeftF % mScreenWidth;
                clickNoteLeftF = clickNoteLeftF * density;

                float clickNoteTopF = Float.parseFloat(noteOrLinkStartTop);
                clickNoteTopF = clickNoteTopF * density;

                float endX = Float.parseFloat(clickNoteLeft);
                endX = endX % mScreenWidth;
                endX = endX * density;

                float endY = Float.parseFloat(clickNoteTop);
                endY = endY * density;
                float menuWidthF = Float.parseFloat(menuWidth);
                float menuHeightF = Float.parseFloat(menuHeight);

                int editMenuX = (int) clickNoteLeftF;
                int editMenuY = (int) clickNoteTopF;

                final float lineSpace = mPageParams.getFontLineSpace();
                final float fontSize = mPageParams.getFontSize();

                // Fixed pixel allowances: 88 for the menu buttons and 44 for the picture area. The
                // comparisons below mix these with dp and px values as written.
                float btnHeight = 88;
                int picAreaHeight = 44;
                // A menu taller than the screen moves below the tapped point only in the two
                // overlap cases tested here. A shorter menu moves there when the note starts
                // within one line plus the button height of the top, or overlaps the tap.
                if (menuHeightF + btnHeight > mScreenHeight) {
                    if ((clickNoteTopF > endY && endY + btnHeight - mClickTop > 0) || (clickNoteTopF < endY && mClickTop >= mScreenHeight * density / 2 && mClickTop - clickNoteTopF + btnHeight > 0)) {
                        mClickTop = 0;
                        editMenuX = (int) endX;
                        editMenuY = (int) endY + (int) (lineSpace * density + fontSize * density + picAreaHeight);
                    }
                } else if (clickNoteTopF < fontSize + lineSpace + btnHeight || (clickNoteTopF > endY && endY + btnHeight - mClickTop > 0)) {
                    editMenuX = (int) endX;
                    editMenuY = (int) endY + (int) (lineSpace * density + fontSize * density + picAreaHeight);
                }

                if (mEpubState.isLand) {
                    // 横版奇数页最后一页时按点击的左右屏修正菜单位置
                    if (isOddPageNum && isClickRight && mCurPageSum == mCurPageNum) {
                        editMenuX += mScreenWidth * density / 2;
                    } else if (isOddPageNum && !isClickRight && mCurPageSum == mCurPageNum) {
                        editMenuX -= mScreenWidth * density / 2;
                    }
                }

                mEpubState.isActionModeShow = true;
                // Note that y is passed before x in this event.
                EventBus.getDefault().post(new SwitchMenuItemEvent(true, mDrawView, mChapterNum, altTag, value, editMenuY, editMenuX));
            }

            @Override
            public void onLineOrNote(String chapterNum, String noteText, String altTag, String startAltTag, String endAltTag, String startPos, String endPos, String actionMode, String noteColor) {
                int noteChapterNum = mChapterNum;
                int altStart = Integer.parseInt(startPos);
                int altEnd = Integer.parseInt(endPos);
                List<EPubXChapterNote> epubArray = mEpubState.epubNoteArray;
                String oldNoteValue = "";
                for (int i = 0; i < epubArray.size(); i++) {
                    EPubXChapterNote note = epubArray.get(i);
                    // The loop runs over a copy, so removing from note.noteArray does not shift
                    // indices still to be visited.
                    List<EPubXNote> noteArray = new ArrayList<>(note.noteArray);
                    if (note.noteChapterNum == mChapterNum) {
                        for (int j = 0; j < noteArray.size(); j++) {
                            EPubXNote noteData = noteArray.get(j);
                            if (noteData.noteAltTag.equals(startAltTag) || noteData.noteAltTag.equals(endAltTag) || (noteData.noteStartPos > altStart && noteData.noteEndPos < altEnd)) {
                                if (!TextUtils.isEmpty(noteData.noteValue)) {
                                    oldNoteValue += noteData.noteValue;
                                }
                                note.noteArray.remove(noteData);
                            }
                        }
                    }
                }
                mEpubState.isActionModeShow = false;
                // "1" saves the note at once. "2" opens the note editor first. Any other mode only
                // closes the selection state.
                if (actionMode.equals("1")) {
                    EventBus.getDefault().post(new SaveNoteEvent(noteChapterNum, noteText, oldNoteValue, altTag, altStart, altEnd, 1, noteColor));
                } else if (actionMode.equals("2")) {
                    EventBus.getDefault().post(new ShowEditNoteEvent(mChapterNum, noteChapterNum, altTag, altStart, altEnd, noteColor, noteText));
                }
            }

            @Override
            public void onCopyOrShare(String copyValue, String action) {
                mEpubState.isActionModeShow = false;
                if (action.equals("1")) {

                    EventBus.getDefault().post(new CopyNoteEvent(copyValue));
                } else if (action.equals("2")) {

                    EventBus.getDefault().post(new ShareNoteEvent(copyValue, ""));
                }
            }
        });
    }

    /**
     * Within the current chapter, an empty tag repositions by reading progress (kind 3, page 0)
     * and a tag jumps to that element (kind 5). For any other chapter, the activity is asked to
     * open it with the same kind and data.
     */
    private void turnToPageByPageNum(int curChapterNum, String pageNumTag) {
        if (curChapterNum == mChapterNum) {
            if (pageNumTag.isEmpty()) {
                gotoLoadedPage(3, 0, false);
            } else {
                gotoPageByTag(5, pageNumTag, false);
            }
        } else {
            EPubXPageData pageData = new EPubXPageData();
            if (pageNumTag.isEmpty()) {
                pageData.setData(curChapterNum, 0);
                mActivityStatus.turnToPageByPageNum(3, pageData, false);
            } else {
                pageData.setData(curChapterNum, pageNumTag);
                mActivityStatus.turnToPageByPageNum(5, pageData, false);
            }
        }
    }

    /**
     * Splits a link at its last '#'; the anchor keeps the '#'. For example, "text/ch3.xhtml#n1"
     * gives path "text/ch3.xhtml" and anchor "#n1". A path that is not an HTML/XML document is
     * either a jump within this chapter, when there is an anchor, or an outside target shown
     * through ShowWebPageEvent. Otherwise the file name selects a chapter.
     */
    private void gotoChapterByAnchor(String pathWithAnchor) {
        if(pathWithAnchor.isEmpty()){
            return;
        }
        int anchorIndex = pathWithAnchor.lastIndexOf("#");
        String path = "";
        String pageAnchor = "";
        if (anchorIndex != -1) {
            pageAnchor = pathWithAnchor.substring(anchorIndex, pathWithAnchor.length());
            path = pathWithAnchor.substring(0, anchorIndex);
        } else {
            path = pathWithAnchor;
        }
        if (!(path.endsWith(".xhtml") || path.endsWith(".html") || path.endsWith(".xml") || path.endsWith(".htm"))) {
            if (!pageAnchor.isEmpty()) {
                turnToPageByPageNum(mChapterNum, pageAnchor);
            } else {
                boolean is_email = TextTool.checkAccount(path);
                String mailto = "";
                String httpPrefix = "";
                // TextTool.checkAccount decides whether the text is an account. Containing '@'
                // adds a "mailto:" prefix; otherwise "tel:" is added. Text that already has the
                // prefix is left alone. If checkAccount is false, the path is posted unchanged.
                if (is_email && path.contains("@") && !path.contains("mailto:")) {
                    mailto = "mailto:";
                } else if (is_email == true && !path.contains("tel:")) {
                    httpPrefix = "tel:";
                }
                path = httpPrefix + mailto + path;
                EventBus.getDefault().post(new ShowWebPageEvent(path));
            }
        } else {
            // Only the file name after the last '/' is matched, so folders in the link do not
            // matter.
            String targetPathData = path.substring(path.lastIndexOf('/') + 1, path.length());
            mPresenter.setSectionNumByPath(targetPathData);
            int targetChapterNum = mPresenter.getCurSectionNum();
            if(targetChapterNum == -1){
                return;
            }
            // The presenter's section index is one lower than the chapter numbers used here. A
            // result of -1 means the file was not found, and the link is ignored.
            targetChapterNum += 1;
            // While mEpubState.shidu is set, chapters beyond shiduSectionNum are not opened. The
            // activity shows the page from showShiDuPage instead.
            if ( mEpubState.shidu) {
                if (targetChapterNum <= mEpubState.shiduSectionNum) {
                    turnToPageByPageNum(targetChapterNum, pageAnchor);
                } else {
                    mActivityStatus.showShiDuPage(mEpubState.shiduSectionNum + 1);
                }
            } else {
                turnToPageByPageNum(targetChapterNum, pageAnchor);
            }
        }
    }

    private void registerWebClient() {
        mDrawView.setWebViewClient(new WebViewClient() {

            /*
             * WebView加载的所有url资源都会到这里
             * 有本地资源时返回本地资源，否则交给默认处理
             * */
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Below API 21 only this string overload is called. Local resources from the
                // presenter are served, and a null result falls back to normal loading.
                if (Build.VERSION.SDK_INT < 21) {
                    WebResourceResponse response = null;
                    response = mPresenter.getNativeData(mEpubState.epubJSPath, url, 1);
                    if(null != response){
                        return response;
                    }else{
                        return super.shouldInterceptRequest(view, url);
                    }
                } else {
                    return super.shouldInterceptRequest(view, url);
                }
            }

            /**
            * 拦截资源请求(Android 5.0及以上)
            */
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // API 21 and above route every request through this overload, with the same
                // presenter lookup and fallback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String url = request.getUrl().toString();
                    WebResourceResponse response = null;
                    response = mPresenter.getNativeData(mEpubState.epubJSPath,url, 1);
                    if(null != response){
                        return response;
                    }else{
                        return super.shouldInterceptRequest(view, request);
                    }
                } else {
                    return super.shouldInterceptRequest(view, request);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);
                }
                setChapterTitle(mChapterNum);
                if (mIsNeedShowProgress) {
                    EventBus.getDefault().post(new SwitchProgressDialogEvent(mChapterNum, true));
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if(mIsOnPause == false){
                    addImageClickListener();
                    if (mPresenter.isRenditionLayout()) {
                        if(!mEpubState.isLand && !mEpubState.isSpecialLand){
                            view.loadUrl("javascript:adjustRenditionLayout(" + 1 + ")");
                        }else{
                            view.loadUrl("javascript:adjustRenditionLayout(" + 0.8 + ")");
                        }
                    }
                    setChapterContent();
                    computeChapterPageSum(300);
                } else{
                    mIsOnPause = false;
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
    }

    private void getIframeArea() {
        if (!mEpubState.isLand && !mEpubState.isSpecialLand) {
            mDrawView.evaluateJavascript("javascript:getIframeArea(" + 1 + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (!value.equals("null")) {
                        value = value.replace("\"", "");
                        String[] posArray = value.split(";");
                        float left = Float.parseFloat(posArray[0]);

                        float top = Float.parseFloat(posArray[1]);

                        float width = Float.parseFloat(posArray[2]);

                        float height = Float.parseFloat(posArray[3]);

                        float density = DimensionTool.getDisplayMetrics().density;

                        mIframeLeft = left * density;
                        mIframeTop = top * density;
                        mIframeWidth = width * density;
                        mIframeHeight = height * density;
                    }
                }
            });
        } else {
            mDrawView.evaluateJavascript("javascript:getIframeArea(" + 0.8 + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (!value.equals("null")) {
                        value = value.replace("\"", "");
                        String[] posArray = value.split(";");
                        float left = Float.parseFloat(posArray[0]);

                        float top = Float.parseFloat(posArray[1]);

                        float width = Float.parseFloat(posArray[2]);

                        float height = Float.parseFloat(posArray[3]);

                        float density = DimensionTool.getDisplayMetrics().density;

                        mIframeLeft = left * density;
                        mIframeTop = top * density;
                        mIframeWidth = width * density;
                        mIframeHeight = height * density;
                    }
                }
            });
        }
    }

    /**
     * Stores the new count and then chooses the page by mTurnChapterKind. Any other kind shows no
     * page, so the WebView stays hidden. Kind 2 shows the last page, for turning back into a
     * chapter. Kind 3 keeps the current page, except that the chapter just before the reading
     * section opens at its end.
     */
    private void setCurChapterSum(int pageSum) {
        mCurPageSum = pageSum;
        if (mTurnChapterKind == 1) {
            gotoPage(mCurPageNum);
        } else if (mTurnChapterKind == 2) {//当前章节最后页
            mCurPageNum = mCurPageSum;
            gotoPage(mCurPageNum);
        } else if (mTurnChapterKind == 3) { //不翻章节
            if (mChapterNum == mEpubState.readSection - 1) {
                mCurPageNum = mCurPageSum;
            }
            gotoPage(mCurPageNum);
        } else if (mTurnChapterKind == 4) { //按阅读进度定位
            // The formula equals round(progress * sum + 0.4). For example, progress 0.5 with 10
            // pages gives 5.4, so page 5; in landscape odd pages become the next even one, 6.
            // Progress 0 gives 0, so the first page (2 in landscape, 1 otherwise).
            if (mCurPageNum == -1 || mCurPageNum == -2 || mCurReadProgress != 0) {
                int curPageNum = (int) Math.round((mCurReadProgress * mCurPageSum * 5 + 2) / 5);
                if (curPageNum > 0) {
                    if (curPageNum % 2 == 1 && mEpubState.isLand == true) {
                        curPageNum += 1;
                    }
                    mCurPageNum = curPageNum;
                } else {
                    if (mEpubState.isLand == true) {
                        mCurPageNum = 2;
                    } else {
                        mCurPageNum = 1;
                    }
                }
            }
            gotoPage(mCurPageNum);
        } else if (mTurnChapterKind == 5) { //标签跳转翻页
            if (mChapterNum == mEpubState.readSection - 1) {
                mCurPageNum = mCurPageSum;
                gotoPage(mCurPageNum);
            } else {
                gotoPageByTagNum();
            }
        }
    }

    private void printComputeResult(int fontSize, float fontLineSpace, String fontFamily, int chapterNum, int contentHeightOrWidth, int pageHeightOrWidth, int curAllPageNum){
        Log.i("DView:",("\tisland==" + mEpubState.isLand + "\tFSize==" + fontSize + "\tline==" + fontLineSpace + "\tFName==" + fontFamily + "\tchapterNum==" + chapterNum + "\tpageCWH==" + contentHeightOrWidth + "\tpageWH==" + pageHeightOrWidth + "\tcsum==" + curAllPageNum));
    }

    /**
     * The delay lets the page layout settle before it is measured; font family changes use 3000
     * ms. Each mode asks the page script for its full length. It divides by the page size in dp
     * and rounds up, then rounds landscape counts to even. Saved notes are pushed to the page
     * before setCurChapterSum shows the target page. Nothing happens below KitKat, where
     * evaluateJavascript is not available.
     */
    public void computeChapterPageSum(int postDelayed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (mReadingMode == VERTICAL_MODE) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mDrawView != null) {
                            mDrawView.evaluateJavascript("javascript:getPageHeight()", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    int pageNum = 1;
                                    // In vertical mode, 20 dp of each screen height is left out of
                                    // the page step, and gotoPage scrolls by the same step. For
                                    // example, content 2500 on a 640 screen gives ceil(2500/620) =
                                    // 5 pages. In landscape, with a 310 step, that is 9, rounded
                                    // to 10 with isOddPageNum set.
                                    if (!value.equals("null") && mScreenHeight > 20) {
                                        int height = Integer.parseInt(value);
                                        int pageHeight = mScreenHeight - 20;
                                        if (mEpubState.isLand) {
                                            pageHeight = pageHeight / 2;
                                        }
                                        pageNum = (int) Math.ceil((float) height / pageHeight);
                                        if (pageNum % 2 == 1 && mEpubState.isLand) {
                                            isOddPageNum = true;
                                            pageNum += 1;
                                        } else {
                                            isOddPageNum = false;
                                        }
                                        printComputeResult(mPageParams.getFontSize(),mPageParams.getFontLineSpace(),mPageParams.getFontFamily(),mChapterNum,height,pageHeight,pageNum);
                                        String notes = "";
                                        try {
                                            notes = getNoteJson(mEpubState.epubNoteArray, mChapterNum);
                                            if (!notes.isEmpty() && !notes.equals("[]")) {
                                                mDrawView.loadUrl("javascript:initPageNote('" + notes + "')");
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        setCurChapterSum(pageNum);
                                    } else {
                                        // When the script returns null, the count falls back to
                                        // one page, or two in landscape. setCurChapterSum is not
                                        // called, so no page is shown.
                                        if (mEpubState.isLand) {
                                            pageNum = 2;
                                        }
                                        mCurPageSum = pageNum;
                                    }
                                }
                            });
                        }
                    }
                }, postDelayed);
            } else if (mReadingMode == HORIZONTAL_MODE || mReadingMode == HORIZONTAL2_MODE) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mDrawView != null) {
                            mDrawView.evaluateJavascript("javascript:getPageWidth()", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    int pageNum = 1;
                                    // Horizontal modes use whole screen widths, or half in
                                    // landscape. For example, width 3600 on a 360 dp screen gives
                                    // 10 pages. In landscape, with a 180 step, that is 20 pages.
                                    if (!value.equals("null") && mScreenWidth > 0) {
                                        int width = Integer.parseInt(value);
                                        int pageWidth = mScreenWidth;
                                        if (mEpubState.isLand) {
                                            pageWidth = pageWidth / 2;
                                        }
                                        pageNum = (int) Math.ceil((float) width / pageWidth);
                                        if (pageNum % 2 == 1 && mEpubState.isLand == true) {
                                            isOddPageNum = true;
                                            pageNum += 1;
                                        } else {
                                            isOddPageNum = false;
                                        }

                                        printComputeResult(mPageParams.getFontSize(),mPageParams.getFontLineSpace(),mPageParams.getFontFamily(),mChapterNum,width,pageWidth,pageNum);
                                        String notes = "";
                                        try {
                                            notes = getNoteJson(mEpubState.epubNoteArray, mChapterNum);
                                            if (!notes.isEmpty() && !notes.equals("[]")) {
                                                mDrawView.loadUrl("javascript:initPageNote('" + notes + "')");
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        setCurChapterSum(pageNum);
                                    } else {
                                        if (mEpubState.isLand) {
                                            pageNum = 2;
                                        }
                                        mCurPageSum = pageNum;
                                    }

                                }
                            });
                        }
                    }
                }, postDelayed);
            }
        }
    }

    /**
     * Fetches the chapter's plain text 300 ms after load and decodes it with PreTreamentFile. A
     * null script result leaves the text empty, and getPageText then falls back to the title and
     * time.
     */
    private void setChapterContent() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDrawView != null) {
                    mDrawView.evaluateJavascript("javascript:getChapterContent()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            if (!value.equals("null")) {
                                mChapterContent = PreTreamentFile.decodeContent(value);
                            } else {
                                mChapterContent = "";
                            }
                        }
                    });
                }
            }
        }, 300);
    }

    /**
     * The parameter is a chapter number. Without a table-of-contents entry, a numbered chapter
     * label is shown instead.
     */
    private void setChapterTitle(int pageNum) {
        String chapterTitle = mPresenter.getTocText(pageNum);
        if (chapterTitle.isEmpty()) {
            mPageRefresh.refreshPageTitle("第" + pageNum + "章");
        } else {
            mPageRefresh.refreshPageTitle(chapterTitle);
        }
    }

    /**
     * The chapter page count comes from its book-wide page range. For example, start 41 and end 52
     * give 12 pages. The stored page for the chapter selects the positioning: 0 opens the first
     * page, 2 in landscape. -1 with nonzero progress, or -2, switch to progress-based positioning
     * (kind 4). -2 also restores the pending search tag.
     */
    private void initBookPageNum(int chapterNum) {
        mChapterNum = chapterNum;
        mBookPageSum = mPresenter.getBookPageSum();//获取书的总页数
        if (mBookPageSum > 0) { //是否获取了总页数
            EPubXPageData pageData = mPresenter.getPageDataByChapterNum(chapterNum);//根据章节号获取书当前页数据
            if (pageData != null) { //获取数据是否正确
                mCurPageSum = pageData.getEndPageNum() - pageData.getStartPageNum() + 1;
            }
        }

        if (mChapterNum == mEpubState.readSection) {
            mCurReadProgress = mEpubState.readProgressInSection;
        } else {
            mCurReadProgress = 0;
        }

        mChapterSum = mEpubState.totalSection;
        mCurPageNum = mPresenter.getChapterPageNum(chapterNum);
        if (mCurPageNum == 0) {
            if (mEpubState.isLand == true) {
                mCurPageNum = 2;
            } else {
                mCurPageNum = 1;
            }
        } else if (mCurPageNum == -1 && mCurReadProgress != 0) {
            mTurnChapterKind = 4;
        } else if (mCurPageNum == -2) {
            mTurnChapterKind = 4;
            mIsSearchStatus = mIsSearched = !mEpubState.searchKeyWord.isEmpty();
            mPageNumTag = mEpubState.searchPageNum; //当前章节页码标签
            mLastPageNumTag = mPageNumTag;
        }
    }

    //设置当前章节起始页和结束页 如果已设置 不重设
    private void initPageNum(int pageSum) {
        // A range of 1..1 is used when the presenter has no page data. The chapter page count only
        // grows here, taking the larger of the measured count and the presenter's range.
        if (mStartBookPageNum == 0 && mEndBookPageNum == 0) {
            EPubXPageData pageData = mPresenter.getPageDataByChapterNum(mChapterNum);
            if (pageData != null) {
                mStartBookPageNum = pageData.getStartPageNum();
                mEndBookPageNum = pageData.getEndPageNum();
            } else {
                mStartBookPageNum = 1;
                mEndBookPageNum = 1;
            }
            mBookPageSum = pageSum;
            int curPageSum = mEndBookPageNum - mStartBookPageNum + 1;
            mCurPageSum = curPageSum > mCurPageSum ? curPageSum : mCurPageSum;
            resetCurBookPageNum();
        }
    }

    /**
     * Posts a PageEvent snapshot of the current position. Nothing is posted before a chapter
     * number is set.
     */
    private void syncActivityStatus(int turnChapterKind) {
        if (mChapterNum > 0) {
            int bookCurPageNum = mBookCurPageNum;
            int curPageNum = mCurPageNum;
            int curPageSum = mCurPageSum;
            int chapterNum = mChapterNum;
            String pageText = getPageText();
            boolean isRefreshToolBar = mIsRefreshToolBar;
            EventBus.getDefault().post(new PageEvent(bookCurPageNum, curPageNum, curPageSum, chapterNum, pageText, isRefreshToolBar,turnChapterKind));
        }
    }

    /**
     * With a known book total and a positive page, this fills in the chapter range, updates the
     * page label and posts a PageEvent. Otherwise it only posts the event. Either way, listeners
     * hear about every gotoPage.
     */
    public void showBookPageNum(int pageSum) { //设置显示横版当前页码和总页数
        if (pageSum > 0 && mCurPageNum > 0) {
            initPageNum(pageSum);
            mPageRefresh.refreshPageNum(mEpubState.isLand, mBookCurPageNum, pageSum);
            refreshMenuStatus(mTurnChapterKind);
        } else {
            syncActivityStatus(mTurnChapterKind);
        }
    }

    /**
     * Resets position state before the next layout. Kind 4 uses -1 as the page so setCurChapterSum
     * recomputes it from reading progress; every other kind starts at the first page.
     */
    public void updateTurnChapterKind(int kind) {
        clearChapterPageParams();
        mTurnChapterKind = kind;
        if (mTurnChapterKind == 4) {
            mCurPageNum = -1;
        } else {
            if (mEpubState.isLand) {
                mCurPageNum = 2;
            } else {
                mCurPageNum = 1;
            }
        }

        if (mChapterNum == mEpubState.readSection) {
            mCurReadProgress = mEpubState.readProgressInSection;
        } else {
            mCurReadProgress = 0;
        }
    }

    private void registerWebChromeClient() {
        // Alerts and confirms are confirmed at once, so page scripts never wait on a dialog.
        mDrawView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                Log.d("LOG_TAG1", "onJsAlert:" + message);
                result.confirm();
                return super.onJsConfirm(view, url, message, result);
            }

            @Override //页面标题
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }


            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                Log.d("LOG_TAG2", "onJsConfirm:" + message);
                result.confirm();
                return true;

            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                result.confirm("js调用了Android的方法成功啦");
                return super.onJsPrompt(view, url, message, defaultValue, result);

            }
        });
    }

    /**
     * Settles a released drag. A positive delta means the finger moved right, which is the
     * previous page. Counters are stepped first and stepped back if that leaves the chapter; no
     * chapter turn happens here. A drag beyond half the page width in pixels, or a fast flick,
     * commits the turn. Otherwise gotoPage scrolls back to the original page. For example, on a
     * 1080 px page, 600 px commits and 300 px snaps back.
     */
    private void animateMoveView(float startx, float mx, boolean b) {
        float finalx = mx - startx;
        if (finalx > 0) {
            setShowPageNum(PAGE_UP);
            if (mCurPageNum <= 0 || mCurPageNum > mCurPageSum) {
                //上翻章节
                setShowPageNum(PAGE_DOWN);
            } else {
                if ((int) Math.abs(finalx) > mEpubState.epubPageWidth / 2 || b) {
                    gotoPage(mCurPageNum);
                } else {
                    setShowPageNum(PAGE_DOWN);
                    gotoPage(mCurPageNum);
                }
            }
        } else if (finalx < 0) {
            setShowPageNum(PAGE_DOWN);
            if (mCurPageNum <= 0 || mCurPageNum > mCurPageSum) {
                setShowPageNum(PAGE_UP);
            } else {
                if ((int) Math.abs(finalx) > mEpubState.epubPageWidth / 2 || b) {
                    gotoPage(mCurPageNum);
                } else {
                    setShowPageNum(PAGE_UP);
                    gotoPage(mCurPageNum);
                }
            }
        }
    }

    //上一页
    private void pageUp() {
        if (mIsFinishLoaded) {
            setShowPageNum(PAGE_UP);
            if (mCurPageNum <= 0 || mCurPageNum > mCurPageSum) { //翻到上一章
                setShowPageNum(PAGE_DOWN);
                if (mChapterNum > 1) {
                    EventBus.getDefault().post(new TurnChapterEvent(mChapterNum, 2, mTurnPageKind));
                }
            } else {
                gotoPage(mCurPageNum);
            }
        }
    }

    //下一页
    private void pageDown() {
        if (mIsFinishLoaded) {
            setShowPageNum(PAGE_DOWN);
            if (mCurPageNum <= 0 || mCurPageNum > mCurPageSum) { //翻到下一章
                setShowPageNum(PAGE_UP);
                EventBus.getDefault().post(new TurnChapterEvent(mChapterNum, PAGE_DOWN, mTurnPageKind));

            } else {
                gotoPage(mCurPageNum);
            }
        }
    }

    /**
     * Uses the WebView hit test of the last touch. Phone, e-mail and anchor targets go to
     * gotoChapterByAnchor. An image only records its URL, for openImage to pick up when the page
     * script calls back. True means the tap was consumed; a link with no URL and all other content
     * return false.
     */
    private boolean dispatchViewByKind(View v) {
        WebView webView = (WebView) v;
        WebView.HitTestResult result = webView.getHitTestResult();
        String url = result.getExtra();
        int kind = result.getType();
        switch (kind) {
            case WebView.HitTestResult.PHONE_TYPE: // 电话
            case WebView.HitTestResult.EMAIL_TYPE: // 邮件
            case WebView.HitTestResult.SRC_ANCHOR_TYPE: // 超链接
                if (url != null) {
                    gotoChapterByAnchor(url);
                    return true;
                }
                break;
            case WebView.HitTestResult.IMAGE_TYPE: // 图片
                mImageUrl = url;
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Runs 300 ms later so a selection menu opened by the same touch can be detected first. If one
     * is shown or was just hidden, the tap only clears that state. Otherwise, with the toolbar
     * hidden and tap turning enabled, the right third turns forward and the left third back. For
     * example, on a 1080 px page, x > 720 goes forward and x < 360 goes back. Other taps toggle
     * the menu.
     */
    private void clickZoneHandle(final float startX, final float startY) {
        //停留确认为单击非长点击

        mDrawView.dismissActionMode(true);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDrawView.mIsShowActionMode || mDrawView.mIsHideActionMode) {
                    if (mDrawView.mIsHideActionMode) {
                        mEpubState.isActionModeShow = false;
                        mDrawView.mIsHideActionMode = false;
                    }
                } else {
                    if (startX > mEpubState.epubPageWidth * 2 / 3 && !mEpubState.toolBarVisible) {
                        if (mTurnPageKind == 1) {
                            pageDown();
                        }
                    } else if (startX < mEpubState.epubPageWidth / 3 && !mEpubState.toolBarVisible) {
                        if (mTurnPageKind == 1) {
                            pageUp();
                        }
                    } else {
                        mActivityStatus.switchMenuShow();
                    }
                }
            }
        }, 300);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void registerListeners() {
        // Every branch returns false except the move handling, so the WebView still gets down and
        // up events for selection, long press and hit tests.
        mDrawView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                //用户开始按下事件，刚按下的点的X坐标就是start_x
                mIsDragPage = false;
                if (mIsDoAnimation == true) {
                    return false;
                }
                startX = event.getX();
                startY = mClickTop = event.getY();
                time = System.currentTimeMillis();//记录用户按下屏幕的时间
                scrollX = mDrawView.getScrollX();

                mActivityStatus.onTouchDown();
                return false;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                mIsDragPage = false;

                if (mIsDoAnimation == true) {
                    return false;
                }

                endX = event.getX();
                endY = event.getY();
                int absDX = (int) Math.abs(startX - endX);
                int absDY = (int) Math.abs(startY - endY);
                // A mostly vertical gesture is still settled as a horizontal page drag, using only
                // its x travel.
                if (absDY > absDX) {
                    mIsClickPageRes = false;
                    mTurnPageKind = 2;

                    // Under 300 ms with more than 50 px of x travel counts as a flick, which turns
                    // the page regardless of distance.
                    if (System.currentTimeMillis() - time < TIME_ALLOWED && absDX > MIN_SWIPE) {
                        animateMoveView(startX, endX, true);
                    } else {
                        animateMoveView(startX, endX, false);
                    }

                    return false;
                } else {
                    // Under 50 px of x travel is a tap. Taps on fixed-layout pages are not handled
                    // here at all.
                    if (absDX >= 0 && absDX < MIN_SWIPE) { //点击事件
                        mTurnPageKind = 1;
                        //判定是否点击了链接或图片
                        if (!mPresenter.isRenditionLayout()) {
                            if (dispatchViewByKind(v)) {
                                mIsClickPageRes = true;
                                // Remembers which half was tapped, for the odd-last-page position
                                // fix in showImageAlt and onClickNote.
                                isClickRight = endX > mEpubState.epubPageWidth / 2;
                                if (mEpubState.isActionModeShow) {
                                    mDrawView.dismissActionMode(true);
                                    mEpubState.isActionModeShow = false;
                                }
                                return false;
                            }

                            if (mIsClickPageRes == false) {
                                if (!mIsOnLongClick) {
                                    clickZoneHandle(startX, startY);
                                } else {
                                    mEpubState.isActionModeShow = true;
                                    mIsOnLongClick = false;
                                }
                            } else {
                                mIsClickPageRes = false;
                            }
                        }
                    } else { //滑动事件 和触点移动事件一样
                        mIsClickPageRes = false;
                        mTurnPageKind = 2;
                        // While the toolbar is visible a swipe only hides it and does not turn the
                        // page.
                        if (mEpubState.toolBarVisible) {
                            mActivityStatus.switchMenuShow();
                        } else {
                            if (System.currentTimeMillis() - time < TIME_ALLOWED && absDX > MIN_SWIPE) {
                                animateMoveView(startX, endX, true);
                            } else {
                                animateMoveView(startX, endX, false);
                            }
                        }
                    }
                }
                return false;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mIsClickPageRes = false;
                // mTurnPageKind here still holds the value from the previous gesture's release.
                // After a tap, moves are consumed so the WebView does not scroll by itself. After
                // a swipe, the page follows the finger from the scroll offset recorded at
                // touch-down.
                if (mTurnPageKind == 1) {
                    return true;
                } else if (mTurnPageKind == 2) {
                    endX = event.getX();
                    endY = event.getY();
                    float mx = startX - endX;
                    int absDX = (int) Math.abs(startX - endX);
                    int absDY = (int) Math.abs(startY - endY);
                    if(absDX > 50 || absDY > 50){
                        mIsDragPage = true;
                    }
                    mDrawView.scrollTo((int) (scrollX + mx), 0);

                    return true;
                }
            }
            return false;
        });

        // A long press during a drag is consumed so no selection starts. Otherwise it returns
        // false so the WebView's own selection runs, and the flag routes the next tap away from
        // page turning.
        mDrawView.setOnLongClickListener(v -> {
            if (mIsDragPage) {
                mIsOnLongClick = false;
                return true;
            }
            mIsOnLongClick = true;
            return false;
        });
    }

    public void startActionMode(int menuId) {
        mDrawView.actionItemClicked(menuId);
    }

    /**
     * Jumps without animation; vertical mode scrolls along y.
     */
    private void translationalPage(int pageOffsetWidth) {
        if(mDrawView == null){
            return;
        }
        if (mReadingMode == HORIZONTAL_MODE || mReadingMode == HORIZONTAL2_MODE) {
            mDrawView.scrollTo(pageOffsetWidth, 0);
        } else if (mReadingMode == VERTICAL_MODE) {
            mDrawView.scrollTo(0, pageOffsetWidth);
        }
    }

    /**
     * Animates from the current scroll position to the target over 250 ms. mIsDoAnimation is true
     * from start to end, which blocks touches and note clicks. Modes other than the three known
     * ones do nothing.
     */
    private void animationPage(int pageOffsetWidth) {
        if(mDrawView == null){
            return;
        }
        ValueAnimator animator = null;
        if (mReadingMode == HORIZONTAL_MODE || mReadingMode == HORIZONTAL2_MODE) {
            animator = ValueAnimator.ofFloat(this.mDrawView.getScrollX(), pageOffsetWidth);
        } else if (mReadingMode == VERTICAL_MODE) {
            animator = ValueAnimator.ofFloat(this.mDrawView.getScrollY(), pageOffsetWidth);
        }

        if (animator == null) {
            return;
        }

        animator.setDuration(250);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        animator.addUpdateListener(animation -> {
            if(mDrawView != null){
                float value = (Float) animation.getAnimatedValue();
                if (mReadingMode == HORIZONTAL_MODE || mReadingMode == HORIZONTAL2_MODE) {
                    mDrawView.scrollTo((int) value, 0);
                } else if (mReadingMode == VERTICAL_MODE) {
                    mDrawView.scrollTo(0, (int) value);
                }
            }

        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mIsDoAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mIsDoAnimation = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    /**
     * Returns line height as spacing plus font size. basicSize uses integer division, so 19 gives
     * 2 and 13 gives 0. For example, size 18 at line height 1.5: basicSize 2, spacing 5 + 1.34 =
     * 6.34, result 24.34. Values other than 1.5, 2.0 and 2.5 use the default spacing of 8 +
     * basicSize.
     */
    private float getLineHeight(int fontSize) {
        int basicSize = (fontSize - 14) / 2;
        double space = 0;
        float mFontLineSpace;
        if (mEpubState.fontLineHeight == 1.5f) {
            space = 5 + basicSize * 0.67;
            mFontLineSpace = (float) space;
        } else if (mEpubState.fontLineHeight == 2.0f) {
            space = 11 + basicSize * 1.33;
            mFontLineSpace = (float) space;
        } else if (mEpubState.fontLineHeight == 2.5f) {
            space = 11 + basicSize * 1.33;
            mFontLineSpace = (float) space;
        } else {
            mFontLineSpace = 8 + basicSize * 1.0f;
        }

        mFontLineSpace += fontSize;

        return mFontLineSpace;
    }

    /**
     * Returns only the paragraph gap, without adding the font size. For example, size 18 at line
     * height 2.5 gives 19 + 2 * 2.5 = 24.
     */
    private float getPareHeight(int fontSize) {
        int basicSize = (fontSize - 14) / 2;
        double space = 0;
        float mFontParaSpace = 0;
        if (mEpubState.fontLineHeight == 1.5f) {
            space = 10 + basicSize * 0.92;
            mFontParaSpace = (float) space;
        } else if (mEpubState.fontLineHeight == 2.0f) {
            space = 10 + basicSize * 0.92;
            mFontParaSpace = (float) space;
        } else if (mEpubState.fontLineHeight == 2.5f) {
            space = 19 + basicSize * 2.5;
            mFontParaSpace = (float) space;
        } else {
            space = 10 + basicSize * 0.92;
            mFontParaSpace = (float) space;
        }
        return mFontParaSpace;
    }

    /**
     * Applies the same metrics at font size + 2 to the page's Hx settings. The flag again decides
     * whether scripts are called or only the parameters are stored.
     */
    private void setHxFontSize(boolean setParams, int fontSize) {
        if(mDrawView == null){
            return;
        }
        fontSize += 2;
        float lineHeight = getLineHeight(fontSize);
        float pareHeight = getPareHeight(fontSize);

        mPageParams.setHxFontSize(fontSize);
        mPageParams.setHxFontLineSpace(lineHeight);
        mPageParams.setHxFontParaSpace(pareHeight);

        // 仅设置参数时不通知页面
        if (!setParams) {
            mDrawView.loadUrl("javascript:setHxFontLineHeight('" + lineHeight + "')");

            mDrawView.loadUrl("javascript:setHxParagraphHeight('" + pareHeight + "')");

            mDrawView.loadUrl("javascript:setHxFontSize('" + fontSize + "')");
        }

    }

    /**
     * With fontSetParams true only mPageParams changes. With false, the loaded page also gets new
     * line height, paragraph gap and size through scripts. The page count is not recomputed here.
     */
    public void setFontSize(boolean fontSetParams, int fontSize) {
        if(mDrawView == null){
            return;
        }
        float lineHeight = getLineHeight(fontSize);
        float pareHeight = getPareHeight(fontSize);

        mPageParams.setFontSize(fontSize);
        mPageParams.setFontLineSpace(lineHeight);
        mPageParams.setFontParaSpace(pareHeight);

        // 仅设置参数时不通知页面
        if (!fontSetParams) {
            mDrawView.loadUrl("javascript:setFontLineHeight('" + lineHeight + "')");

            mDrawView.loadUrl("javascript:setParagraphHeight('" + pareHeight + "')");

            mDrawView.loadUrl("javascript:setFontSize('" + fontSize + "')");
        }
        setHxFontSize(fontSetParams, fontSize);
    }

    public void setFontColor(String fontColor) {
        if(mDrawView == null){
            return;
        }
        mDrawView.loadUrl("javascript:changeFontColor('" + fontColor + "')");
    }

    /**
     * Types 1 to 7 set a WebSettings family slot; 4 keeps the default. Any other type treats
     * fontName as a downloaded font. Position is reset to the first page and a pending search tag
     * restored. A CSS family is picked from the name, and pages are recounted after 3000 ms
     * because the text reflows. Names are matched only in all-lowercase or all-uppercase, so
     * "SimKai" selects no family.
     */
    public void setFontFamily(int fontType, String fontName) {
        if(mDrawView == null){
            return;
        }
        if (fontType == 1) {
            mDrawView.getSettings().setStandardFontFamily(fontName);
        } else if (fontType == 2) {
            mDrawView.getSettings().setFantasyFontFamily(fontName);
        } else if (fontType == 3) {
            mDrawView.getSettings().setFixedFontFamily(fontName);
        } else if (fontType == 4) {
            //默认字体
        } else if (fontType == 5) {
            mDrawView.getSettings().setCursiveFontFamily(fontName);
        } else if (fontType == 6) {
            mDrawView.getSettings().setSerifFontFamily(fontName);
        } else if (fontType == 7) {
            mDrawView.getSettings().setSerifFontFamily(fontName);
        } else {
            mIsNeedShowProgress = false;
            clearParams();
            if(mIsSearchStatus){
                mIsSearched = !mEpubState.searchKeyWord.isEmpty();
                mPageNumTag = mEpubState.searchPageNum; //当前章节页码标签
                mLastPageNumTag = mPageNumTag;
            }
            mPageParams.setFontFamily(fontName);
            String fontFamilyName = "";
            boolean isLoadedFont = mPresenter.isLoadedFont(fontName);
            if (isLoadedFont) {
                if (fontName.contains("simkai") || fontName.contains("SIMKAI")) {
                    fontFamilyName = "epubx_simkai";
                } else if (fontName.contains("ssjt") || fontName.contains("SSJT")) {
                    fontFamilyName = "epubx_simsun";
                } else if (fontName.contains("simyou") || fontName.contains("SIMYOU")) {
                    fontFamilyName = "epubx_simyou";
                } else {
                    fontFamilyName = "";
                }
                mDrawView.loadUrl("javascript:setFontFamily('" + fontFamilyName + "')");
                computeChapterPageSum(3000);
            } else {
                if (fontName.contains("simkai") || fontName.contains("SIMKAI")) {
                    fontFamilyName = "epubx_simkai";
                } else if (fontName.contains("ssjt") || fontName.contains("SSJT")) {
                    fontFamilyName = "epubx_simsun";
                } else if (fontName.contains("simyou") || fontName.contains("SIMYOU")) {
                    fontFamilyName = "epubx_simyou";
                } else {
                    fontFamilyName = "";
                }

                mDrawView.loadUrl("javascript:setFontFamily('" + fontFamilyName + "')");
                computeChapterPageSum(3000);
            }
        }
    }

    public void setFontWeight(String weight) {
        if(mDrawView == null){
            return;
        }
        mDrawView.loadUrl("javascript:setFontWeight('" + weight + "')");
    }

    public void setFontLineHeight(float lineHeight) {
        if(mDrawView == null){
            return;
        }
        int basicFontSize = mEpubState.fontSize;
        float fontLineSpace = 0;
        float fontParaSpace = 0;
        double tempSpace = 0;
        int basicSize = (basicFontSize - 14) / 2;
        if (lineHeight == 1.5f) {
            tempSpace = 5 + basicSize * 0.67;
            fontLineSpace = (float) tempSpace;
            tempSpace = 10 + basicSize * 0.92;
            fontParaSpace = (float) tempSpace;
        } else if (lineHeight == 2.0f) {
            tempSpace = 11 + basicSize * 1.33;
            fontLineSpace = (float) tempSpace;
            tempSpace = 10 + basicSize * 0.92;
            fontParaSpace = (float) tempSpace;
        } else if (lineHeight == 2.5f) {
            tempSpace = 11 + basicSize * 1.33;
            fontLineSpace = (float) tempSpace;
            tempSpace = 19 + basicSize * 2.5;
            fontParaSpace = (float) tempSpace;
        } else {
            fontLineSpace = 8 + basicSize * 1.0f;
            tempSpace = 10 + basicSize * 0.92;
            fontParaSpace = (float) tempSpace;
        }
        fontLineSpace += basicFontSize;

        mPageParams.setFontSize(basicFontSize);
        mPageParams.setFontLineSpace(fontLineSpace);
        mPageParams.setFontParaSpace(fontParaSpace);

        mDrawView.loadUrl("javascript:setFontLineHeight('" + fontLineSpace + "')");

        mDrawView.loadUrl("javascript:setParagraphHeight('" + fontParaSpace + "')");
    }

    public void setParagraphHeight(float paraHeight) {
        if(mDrawView == null){
            return;
        }
        mDrawView.loadUrl("javascript:setParagraphHeight('" + paraHeight + "')");
    }

    /**
     * Passes an asset-file URL to changeImage and the density string to resizeImg. False only when
     * the view has been freed.
     */
    public boolean resizeImg(String realDensity) {
        if(mDrawView == null){
            return false;
        }
        String bundleName = "sts.txt";
        String parentDir = "file:///android_asset/";
        String specialUrl = parentDir + bundleName;
        mDrawView.loadUrl("javascript:changeImage('" + specialUrl + "')");
        mDrawView.loadUrl("javascript:resizeImg('" + realDensity + "')");
        return true;
    }

    private void setViewColor(String bgColor) {
        if (mDrawView == null) {
            return;
        }
        setFontColor(mEpubState.fontColor);
        setBackgroundColor(bgColor);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for an unrecognised color string. The color
     * goes to the activity, not to the WebView.
     */
    public void setBackgroundColor(String bgColor) {
        int color = Color.parseColor(bgColor);
        mActivityStatus.setBackgroundColor(color);
    }

    public void setBackGroundPic(int resId) {
        if(mDrawView == null){
            return;
        }
        // Clears the background color to transparent so the drawable resource shows through.
        mDrawView.setBackgroundColor(0); //设置背景色
        mDrawView.setBackgroundResource(resId); //设置背景图
    }

    /**
     * True sets a black background with the stored font color. False only sets the text to black
     * and leaves the background as it was. The flag is mirrored into the page parameters.
     */
    public void setDayMode(boolean dayMode) {
        if (mDrawView == null) {
            return;
        }
        if (dayMode == true) {
            setViewColor("#000000");
            mPageParams.setDayMode(true);
        } else {
            setFontColor("#000000");
            mPageParams.setDayMode(false);
        }
    }

    /**
     * Same PageEvent as syncActivityStatus, but posted even when the chapter number is not
     * positive.
     */
    private void refreshMenuStatus(int turnChapterKind) {

        String text = getPageText();
        int chapterNum = mChapterNum;
        int bookCurPageNum = mBookCurPageNum;
        int curPageNum = mCurPageNum;
        int curPageSum = mCurPageSum;
        boolean isRefreshToolBar = mIsRefreshToolBar;

        EventBus.getDefault().post(new PageEvent(bookCurPageNum, curPageNum, curPageSum, chapterNum, text, isRefreshToolBar,turnChapterKind));
    }

    //取当前页位置附近的30个字符作为页面摘要，无正文时返回章节标题和当前时间
    private String getPageText() {
        // The script returns strings JSON-quoted, so an empty chapter may arrive as two quote
        // characters. The start is proportional to the page position. For example, 1000 characters
        // on page 3 of 10 start at 300 and take 300..330. Page 10 of 10 takes the last 30
        // characters. Text of 30 characters or fewer is returned whole. A negative page number, or
        // a start exactly 30 from the end, gives an empty string.
        String chapterText = mChapterContent.trim();
        if (chapterText.isEmpty() || chapterText.equals("\"\"")) {
            return mPresenter.getTocText(mChapterNum) + "\t\t" + PreTreamentFile.refFormatNowDate();
        }
        String text = chapterText;
        float percent = mCurPageNum / (float) mCurPageSum;
        int cTextLength = chapterText.length();
        int startPoint = Math.round(percent * cTextLength);
        if (chapterText.length() > 30) {
            if (startPoint >= 0 && startPoint + 30 < cTextLength) {
                text = chapterText.substring(startPoint, startPoint + 30);
            } else if (startPoint + 30 > cTextLength) {
                startPoint = cTextLength - 30;
                if (startPoint <= 0) {
                    startPoint = 0;
                }
                text = chapterText.substring(startPoint, cTextLength);
            } else {
                text = "";
            }
        }
        return text;
    }

    /**
     * Clears the stored search position and removes all search highlights in the page. The
     * argument is not used.
     */
    public void highLightSearchString(String value) {
        mEpubState.searchPageNum = "";
        mEpubState.searchCurChapterNum = 0;
        mDrawView.loadUrl("javascript:clearSearchHighLight()");
        mIsSearched = false;
    }

    /**
     * Removes the first note with this tag from each group of the chapter, stopping at the match
     * so the index loop stays valid. isNeedUpdateNote is raised only if something was removed. The
     * page style is removed in either case.
     */
    public void clearNote(int chapterNum, String noteTag) {
        List<EPubXChapterNote> epubArray = mEpubState.epubNoteArray;

        for (int i = 0; i < epubArray.size(); i++) {
            EPubXChapterNote note = epubArray.get(i);
            if (note.noteChapterNum == chapterNum) {
                for (int j = 0; j < note.noteArray.size(); j++) {
                    EPubXNote noteData = note.noteArray.get(j);
                    if (noteData.noteAltTag.equals(noteTag)) {
                        note.noteArray.remove(noteData);
                        mEpubState.isNeedUpdateNote = true;
                        break;
                    }
                }
            }
        }
        mEpubState.isActionModeShow = false;

        mDrawView.loadUrl("javascript:deleteNotesStyle('" + noteTag + "')");
    }

    public void addNoteColor(String noteTag) {
        mEpubState.isActionModeShow = false;

        mDrawView.loadUrl("javascript:addNotesStyle('" + noteTag + "')");
    }

    public void hideActionMode() {
        mDrawView.dismissActionMode(false);
    }

    /**
     * Forces tap mode so the jump is instant, then asks the page script for the tagged element's
     * offset after 300 ms. Vertical mode divides by screen height minus 20 and rounds up. For
     * example, offset 1300 on a 640 screen gives ceil(1300/620) = 3, so page 3, or 6 in landscape.
     * An empty result counts as 0, which is the first page. A null result leaves the position
     * unchanged.
     */
    private void gotoPageByTagNum() {
        if (mPageNumTag.isEmpty()) {
            return;
        }
        mTurnPageKind = 1;
        if (mReadingMode == VERTICAL_MODE) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mDrawView != null){
                        mDrawView.evaluateJavascript("javascript:gotoPageByAltV('" + mPageNumTag + "')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                if (!value.equals("null")) {
                                    if(value.equals("")){
                                        value = "0";
                                    }
                                    double doubleValue = Double.parseDouble(value);
                                    int height = (int) doubleValue;
                                    int allOffsetHeight = mScreenHeight - 20;
                                    int pageIndex = (int) Math.ceil((float) height / allOffsetHeight);

                                    mCurPageNum = 0;

                                    if (pageIndex > 0) {
                                        if (mEpubState.isLand) {
                                            mCurPageNum = pageIndex * 2;
                                        } else {
                                            mCurPageNum = pageIndex;
                                        }
                                    } else {
                                        if (mEpubState.isLand) {
                                            mCurPageNum = 2;
                                        } else {
                                            mCurPageNum = 1;
                                        }
                                    }
                                    resetCurBookPageNum();
                                    gotoPage(mCurPageNum);
                                    mPageNumTag = "";
                                }
                            }
                        });
                    }
                }
            }, 300);
        } else if (mReadingMode == HORIZONTAL_MODE || mReadingMode == HORIZONTAL2_MODE) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mDrawView != null){
                        mDrawView.evaluateJavascript("javascript:gotoPageByAltH('" + mPageNumTag + "')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                if (!value.equals("null")) {
                                    if(value.equals("")){
                                        value = "0";
                                    }
                                    double doubleValue = Double.parseDouble(value);
                                    int width = (int) doubleValue;
                                    // Horizontal mode divides by the full screen width. For
                                    // example, offset 1000 with width 360 gives ceil(2.78) = 3.
                                    int pageIndex = (int) Math.ceil((float) width / mScreenWidth);

                                    mCurPageNum = 0;
                                    if (pageIndex > 0) {
                                        if (mEpubState.isLand) {
                                            mCurPageNum = pageIndex * 2;
                                        } else {
                                            mCurPageNum = pageIndex;
                                        }
                                    } else {
                                        if (mEpubState.isLand) {
                                            mCurPageNum = 2;
                                        } else {
                                            mCurPageNum = 1;
                                        }
                                    }
                                    resetCurBookPageNum();
                                    gotoPage(mCurPageNum);
                                    mPageNumTag = "";
                                }
                            }
                        });
                    }
                }
            }, 300);
        }
    }

    public void gotoPageByTag(int kind, String pageNumTag, boolean isSearchStatus) {
        // The chapter start and end markers only reload the chapter, once per search, and let the
        // stored kind choose the page after counting.
        if (pageNumTag.equals("epubx_alt_end")) {
            mTurnChapterKind = kind;
            if (mIsSearched == false) {
                clearParams();
                drawEpubFile(mChapterNum);
                mIsSearched = true;
            }
        } else if (pageNumTag.equals("epubx_alt_start")) {
            mTurnChapterKind = kind;
            if (mIsSearched == false) {
                clearParams();
                drawEpubFile(mChapterNum);
                mIsSearched = true;
            }
        } else {
            // In search mode, the first call reloads the chapter from scroll 0 so it is rebuilt
            // with the keyword. Later calls move the focus highlight from the old tag to the new
            // one and jump directly. Outside search, the first call loads the chapter and later
            // calls just jump.
            mPageParams.setCurPageTagNum(pageNumTag);
            mPageNumTag = pageNumTag;
            mTurnChapterKind = kind;
            if (isSearchStatus) {
                mIsSearchStatus = isSearchStatus;
                if (!pageNumTag.isEmpty()) {
                    mEpubState.searchPageNum = pageNumTag;
                }
                if (mIsSearched == false) {
                    mDrawView.setScrollX(0);
                    mDrawView.setScrollY(0);
                    drawEpubFile(mChapterNum);
                    mIsSearched = true;
                    mLastPageNumTag = mPageNumTag;
                } else {
                    if (!pageNumTag.isEmpty() && !mLastPageNumTag.isEmpty() && !mLastPageNumTag.equals(pageNumTag)) {
                        mDrawView.loadUrl("javascript:clearAltFocus('" + mLastPageNumTag + "')");
                        mLastPageNumTag = mPageNumTag;
                    }
                    gotoPageByTagNum();
                }
            } else {
                if (mIsLoaded == false) {
                    drawEpubFile(mChapterNum);
                    mIsLoaded = true;
                } else {
                    gotoPageByTagNum();
                }
            }
        }
    }

    /**
     * Book page = chapter start page + offset within the chapter, plus one in landscape. For
     * example, portrait start 41 at page 3 gives 43; landscape start 41 at page 4 gives 41 + 2 + 1
     * = 44. Nothing changes while the book total is unknown.
     */
    private void resetCurBookPageNum() {
        if (mBookPageSum != 0) {
            int mCurBookOffset = 0;
            if(mCurPageNum > 0){
                if(mEpubState.isLand){
                    mCurBookOffset = mCurPageNum - 2;
                }else{
                    mCurBookOffset = mCurPageNum - 1;
                }
            }
            mBookCurPageNum = mStartBookPageNum + mCurBookOffset;
            if (mEpubState.isLand) {
                mBookCurPageNum++;
            }
        }
    }

    /**
     * 1 is the next page and 2 the previous page. Other values are ignored.
     */
    public void gotoPageByVolume(int kind) {
        if (kind == 1) {
            pageDown();
        } else if (kind == 2) {
            pageUp();
        }
    }

    /**
     * Audio/video chapters are always reloaded, at the given page if positive, or else the first
     * page. Other chapters are repositioned in place: page 0 means "by reading progress" with the
     * same rounding as setCurChapterSum, any other number is used directly.
     */
    public void gotoLoadedPage(int kind, int pageNum, boolean needProgress) {
        //音频或视频一定重新加载
        if (mPresenter.hasAudio() || mPresenter.hasVideo()) {
            clearParams();
            if (pageNum > 0) {
                mCurPageNum = pageNum;
            }
            drawEpubFile(mChapterNum);
        } else {
            mTurnChapterKind = kind;
            mIsNeedShowProgress = needProgress;
            if (pageNum == 0) {
                mCurReadProgress = mEpubState.readProgressInSection;
                int curPageNum = (int) Math.round((mCurReadProgress * mCurPageSum * 5 + 2) / 5);
                if (curPageNum > 0) {
                    if (curPageNum % 2 == 1 && mEpubState.isLand == true) {
                        curPageNum += 1;
                    }
                    mCurPageNum = curPageNum;
                } else {
                    if (mEpubState.isLand == true) {
                        mCurPageNum = 2;
                    } else {
                        mCurPageNum = 1;
                    }
                }
            } else {
                mCurPageNum = pageNum;
            }

            resetCurBookPageNum();

            gotoPage(mCurPageNum);
        }
    }

    /**
     * Central page display: publishes the page number, hides the image overlay, closes the
     * selection, scrolls, then shows the WebView hidden since onPageStarted. Landscape numbers are
     * halved because each scroll step shows a two-page spread. For example, landscape page 6
     * becomes 3, so index 2 and an offset of 2 * 360 dp = 720 dp before dp2px.
     */
    private void gotoPage(int curPageNo) {
        if (mBookPageSum == 0) {
            mBookPageSum = mPresenter.getBookPageSum();
        }

        showBookPageNum(mBookPageSum);
        mPageRefresh.hideImage();
        mDrawView.dismissActionMode(false);
        mEpubState.isActionModeShow = false;
        if (mEpubState.isLand == true) {
            curPageNo /= 2;
        }
        int pageIndex = 0;
        if (curPageNo < 1) {
            pageIndex = 0;
        } else {
            pageIndex = curPageNo - 1;
        }
        int width = 0;
        int height = 0;
        int pageOffsetWidth = 0;
        if (pageIndex > 0) {
            if (mReadingMode == HORIZONTAL_MODE || mReadingMode == HORIZONTAL2_MODE) {
                width = mScreenWidth;
                pageOffsetWidth = pageIndex * width;
                pageOffsetWidth = DensityUtil.dp2px(VVPApplication.instance, pageOffsetWidth);
            } else if (mReadingMode == VERTICAL_MODE) {
                height = mScreenHeight;
                height -= 20;
                pageOffsetWidth = pageIndex * height;
                pageOffsetWidth = DensityUtil.dp2px(VVPApplication.instance, pageOffsetWidth);
            }
        }

        // Tap mode and vertical mode jump; horizontal swipes animate.
        if (mTurnPageKind == 1) {
            translationalPage(pageOffsetWidth);
        } else if (mReadingMode == VERTICAL_MODE) {
            translationalPage(pageOffsetWidth);
        } else if (mTurnPageKind == 2 || mReadingMode == HORIZONTAL_MODE) {
            animationPage(pageOffsetWidth);
        }
        if (mIsSearchStatus == true && mEpubState.searchCurChapterNum == mChapterNum && !mPageNumTag.isEmpty()) {
            mDrawView.loadUrl("javascript:addAltFocus('" + mPageNumTag + "')");
        }
        EventBus.getDefault().post(new SwitchProgressDialogEvent(mChapterNum, false));
        if(mDrawView != null){
            mDrawView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Steps the chapter page, and the book page once its total is known, by two in landscape and
     * one otherwise. Callers undo a step by calling again with the opposite direction.
     */
    private void setShowPageNum(int pageNum) {
        if (mBookPageSum != 0) {
            if (pageNum == PAGE_DOWN) {
                if (mEpubState.isLand == true) {
                    mBookCurPageNum = mBookCurPageNum + 2;
                } else {
                    mBookCurPageNum = mBookCurPageNum + 1;
                }
            } else if (pageNum == PAGE_UP) {
                if (mEpubState.isLand == true) {
                    mBookCurPageNum = mBookCurPageNum - 2;
                } else {
                    mBookCurPageNum = mBookCurPageNum - 1;
                }
            }
        }
        if (pageNum == PAGE_DOWN) {
            if (mEpubState.isLand == true) {
                mCurPageNum = mCurPageNum + 2;
            } else {
                mCurPageNum = mCurPageNum + 1;
            }
        } else if (pageNum == PAGE_UP) {
            if (mEpubState.isLand == true) {
                mCurPageNum = mCurPageNum - 2;
            } else {
                mCurPageNum = mCurPageNum - 1;
            }
        }
    }

    //按章节路径加载资源到WebView
    private void loadResource(int resId, String resPath, boolean isLand) {
        // The presenter builds the HTML with the page parameters and search keyword. If it returns
        // nothing, the file URL is loaded directly, with an "?isLand" query in landscape.
        if (mDrawView != null) {
            String baseUrl = mPresenter.getNativeBaseUrl(resId);
            String fullPath = baseUrl + resPath;
            String epubData = mPresenter.getEpubContentByChapterPath(resId, fullPath, mEpubState.isLand, mEpubState.searchKeyWord, mPageParams);
            if (!epubData.isEmpty()) {
                mDrawView.loadDataWithBaseURL(baseUrl, epubData, "text/html", "UTF-8", null);
            } else {
                String url = fullPath;
                if (isLand) {
                    url += "?isLand";
                }
                mDrawView.loadUrl(url);
            }
        }
    }

    /**
     * Books with audio or video load only the current reading section; for any other chapter
     * nothing is loaded. Books without media always load by chapter number.
     */
    private void loadResourceData(int resId, boolean isLand) {
        if (mDrawView != null) {
            if (resId == mEpubState.readSection &&( mPresenter.hasAudio() || mPresenter.hasVideo()) ) {
                String epubData = mPresenter.getEpubContentByChapterNum(resId, mEpubState.bookId, isLand, mEpubState.searchKeyWord, mPageParams);
                String baseUrl = mPresenter.getServerUrl(resId);
                mDrawView.loadDataWithBaseURL(baseUrl, epubData, "text/html", "UTF-8", null);
            } else if( !mPresenter.hasAudio() && !mPresenter.hasVideo()) {
                String epubData = mPresenter.getEpubContentByChapterNum(resId, mEpubState.bookId, isLand, mEpubState.searchKeyWord, mPageParams);
                String baseUrl = mPresenter.getServerUrl(resId);
                mDrawView.loadDataWithBaseURL(baseUrl, epubData, "text/html", "UTF-8", null);
            }
        }

    }

    //加载章节内容并记录阅读统计
    private void drawEpubFile(int resId) {
        if (mSwitchDraw == true) {
            String resPath = mPresenter.getChapterPath(resId);
            if (!resPath.equals("")) {
                loadResource(resId, resPath, mEpubState.isLand);
            }
        }else{
            loadResourceData(resId, mEpubState.isLand);
        }

        String chapterTitle = mPresenter.getTocText(resId);
        StatisticWorker.viewPage(mEpubState.book.id, mEpubState.book.companyId, resId, mEpubState.serialNo, mEpubState.book.periodAuthorized, mChapterSum, mEpubState.book.type,chapterTitle);
    }

    /**
     * Resets all page counters and puts the position at the first page, 2 in landscape.
     */
    private void clearParams(){
        clearChapterPageParams();
        if (mEpubState.isLand == true) {
            mCurPageNum = 2;
        } else {
            mCurPageNum = 1;
        }
    }

    /**
     * Only media books react, by loading a blank page so playback stops.
     */
    public void doOnPause() {
        if (mPresenter.hasAudio() || mPresenter.hasVideo()) {
            doOnClear();
        }
    }

    /**
     * Media books reload the current chapter from its first page.
     */
    public void doOnResume() {
        if (mPresenter.hasAudio() || mPresenter.hasVideo()) {
            clearParams();
            drawEpubFile(mChapterNum);
        }
    }

    /**
     * The blank page lives in epubJSPath under the MD5 of its file name. mIsOnPause makes its
     * onPageFinished skip chapter work.
     */
    public void doOnClear() {
        if (mPresenter.hasAudio() || mPresenter.hasVideo()) {
            //加载空白页以停止音视频
            clearParams();
            String md5Name = DigestUtil.md5("blank.html");
            String path = "file://" + mEpubState.epubJSPath + md5Name;
            mDrawView.loadUrl(path);
            mIsOnPause = true;
        }
    }

    private void addImageClickListener() {
        mDrawView.loadUrl("javascript:showImageAlt()");
    }

    private void addIFrameClickListener() {
        mDrawView.loadUrl("javascript:addIFrameEvent()");
    }

    /**
     * The bridge calls this off the UI thread, so the overlay update is posted to the Handler.
     * Nothing is shown if the presenter returns no bitmap.
     */
    private void bindBitmap(String url) {
        Bitmap bm = mPresenter.getNativeImageData(url);
        if (bm != null) {
            mHandler.post(() -> mPageRefresh.showImage(bm));
            EventBus.getDefault().post(new HideToolBarEvent(true));
        }
    }

    /**
     * Methods here are called by page scripts through "imagelistner" on a WebView thread, not the
     * UI thread.
     */
    public class JavascriptInterface {

        JavascriptInterface() {
        }

        @android.webkit.JavascriptInterface
        public void showImageAlt(String titleStr, String y, String x, String width, String height) {
            if (mIsClickPageRes == true) {
                float density = DimensionTool.getDisplayMetrics().density;
                float mx = Float.parseFloat(x);

                mx = mx % mScreenWidth;

                mx = mx * density;

                if (mEpubState.isLand) {
                    if (isOddPageNum && isClickRight && mCurPageSum == mCurPageNum){
                        mx += mScreenWidth * density / 2;
                    } else if (isOddPageNum && !isClickRight && mCurPageSum == mCurPageNum){
                        mx -= mScreenWidth * density / 2;
                    }
                }

                float my = Float.parseFloat(y);

                my = my * density;

                float imgW = Float.parseFloat(width);
                imgW = imgW * density;

                float imgH = Float.parseFloat(height);
                imgH = imgH * density;

                float extr = mPageParams.getFontLineSpace() / density;

                boolean checkHeight = my > (float) mScreenHeight / density;
                EventBus.getDefault().post(new ShowAltDataEvent(titleStr, my, mx, imgW, imgH, extr,checkHeight));
                mIsClickPageRes = false;
            }
        }

        @android.webkit.JavascriptInterface
        public void openImage(String imgSrc) {
            String imgSubName = StringUtil.getFileAllName(imgSrc);
            if (mIsClickPageRes == true && mImageUrl.contains(imgSubName)) {
                bindBitmap(mImageUrl);
                mIsClickPageRes = false;
            }
        }

        @android.webkit.JavascriptInterface
        public void turnPage(String page) {
            int turnPage = Integer.parseInt(page);
        }

        @android.webkit.JavascriptInterface
        public void requestEvent(boolean disallowIntercept) {
            mDrawView.requestDisallowInterceptTouchEvent(disallowIntercept);
        }

        @android.webkit.JavascriptInterface
        public void loadFinished(boolean value) {
            mIsFinishLoaded = value;
            mIsLoaded = true;
        }

        @android.webkit.JavascriptInterface
        public void saveHtmlPage(String htmlContent, String charsetStr) {
            String headStr = "<!--?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?-->\r\n" +
                    "<!DOCTYPE html>\r\n" +
                    "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"zh-CN\">\r\n" +
                    mPresenter.getHtmlHead(mChapterNum) +
                    "\r\n<body>";



            String bodyEndCode = "\r\n</body>\r\n</html>";
            String allConent = headStr + htmlContent + bodyEndCode;
            new WriteHtmlThread(mEpubState.bookId, mChapterNum, allConent, charsetStr).start();
        }
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {

        }
    }

    /**
     * Holds the values for one save so saveHtml runs off the bridge thread.
     */
    public class WriteHtmlThread extends Thread {

        int bookId;
        int chapterNum;
        String html;
        String characterSets;

        public WriteHtmlThread(int bookId, int chapterNum, String html, String characterSets) {

            this.bookId = bookId;
            this.chapterNum = chapterNum;
            this.html = html;
            this.characterSets = characterSets;
        }

        @Override
        public void run() {
            saveHtml(bookId, chapterNum, html, characterSets);
        }
    }

    /**
     * Replaces "epubx_<chapter>.html" in the book's note folder, written in the given charset. An
     * unknown charset or write error is only printed.
     */
    private void saveHtml(int bookId, int chapterNum, String html, String characterSets){
        try {
            File file = FileTool.getBookNoteDirFileByFileName(bookId, "epubx_" + chapterNum + ".html");
            if(file.exists()){
                file.delete();
            }
            file.createNewFile();
            Writer w = new OutputStreamWriter(new FileOutputStream(file.getAbsolutePath(), false), characterSets);
            w.write(html);
            w.close();
        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    private void clearBaseParams(){
        this.mCurPageNum = 0;
        // Count stays at 1 so it never sits at zero, since getPageText divides by it.
        this.mCurPageSum = 1;
        this.mBookCurPageNum = 0;
        this.mBookPageSum = 0;
        this.mStartBookPageNum = 0;
        this.mEndBookPageNum = 0;
    }

    private void clearChapterPageParams(){
        clearBaseParams();
    }

    /**
     * Resets chapter, search and load state to the constructor defaults before the view is
     * released.
     */
    private void clearInfo() {
        mIsSearched = false;
        mPageNumTag = "";
        mLastPageNumTag = "";
        clearChapterPageParams();
        this.mChapterNum = 1; //当前章节号
        this.mChapterSum = 1; //总章节数
        this.mReadingMode = HORIZONTAL_MODE;
        this.mTurnChapterKind = 3; //不翻章节
        mIsFinishLoaded = false;
        mChapterContent = "";
        mIsNeedShowProgress = true;
        mIsLoaded = false;
    }

    /**
     * Pending Handler work is cancelled first so delayed script calls do not reach a destroyed
     * view. The WebView is detached from its clients and its parent before destroy. Afterwards
     * mDrawView is null, and methods guarded by a null check do nothing.
     */
    public void freeDrawView() {
        mHandler.removeCallbacksAndMessages(null);
        clearInfo();
        if(mDrawView != null){
            mDrawView.dismissActionMode(false);
            mDrawView.setWebChromeClient(null);
            mDrawView.setWebViewClient(null);
            mDrawView.getSettings().setJavaScriptEnabled(false);
            mDrawView.clearCache(true);
            mDrawView.clearHistory();
            ViewGroup parent = ((ViewGroup) mDrawView.getParent());
            if (parent != null) {
                parent.removeView(mDrawView);
            }
            mDrawView.removeAllViews();
            mDrawView.destroy();
            mDrawView = null;
        }
    }

    public void clearWebViewCache() {
    }

    /**
     * Returns null after freeDrawView.
     */
    public WebView getView() {
        return mDrawView;
    }

    public int getCurPageNum() {
        return mCurPageNum;
    }

    public int getCurPageSum() {
        return mCurPageSum;
    }

    public int getCurChapterNum() {
        return mChapterNum;
    }

    public int getReadingMode() {
        return mReadingMode;
    }

    public int getCurBookPageNum() {
        return mBookCurPageNum;
    }

    public void setPageRefresh(EPubXPageRefresh refresh) {
        this.mPageRefresh = refresh;
    }

    public String getChapterContent() {
        return mChapterContent;
    }

    /**
     * 1 enables tap-zone turning and instant jumps; 2 makes horizontal turns animate.
     */
    public void switchTurnPageKind(int kind) {
        mTurnPageKind = kind;
    }

    private boolean isInIframe(float x, float y) {
        Log.i("isInIframe", "x=====" + x);
        Log.i("isInIframe", "y=====" + y);

        Log.i("isInIframe", "Left=====" + mIframeLeft);
        Log.i("isInIframe", "Width=====" + mIframeWidth);

        Log.i("isInIframe", "Top=====" + mIframeTop);
        Log.i("isInIframe", "Height=====" + mIframeHeight);

        if (x >= mIframeLeft && x <= mIframeLeft + mIframeWidth
                && y >= mIframeTop && y <= mIframeTop + mIframeHeight) {
            return true;
        } else {
            return false;
        }
    }

    public void test(){
    }

    private void cacheImages(String resPath){
    }
}
