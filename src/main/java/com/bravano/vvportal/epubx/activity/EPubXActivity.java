/*
 * Hosts an EPUB reader in which each readable chapter is one page of a ViewPager that moves only
 * under program control, an invisible WebView lets the presenter compute the whole-book page
 * total, and a toolbar fragment with menu, bookmark, note and search panels sits on top. openBook
 * builds the presenter, which the code expects to register itself through setPresenter, then opens
 * the file, sizes the chapter range and creates the pages. Chapter pages report their position
 * through PageEvent. Each report is cached per chapter and mirrored into mEpubState's readSection
 * and readProgressInSection. Most UI actions arrive as EventBus events handled on the main thread.
 * Quitting saves notes and the compute record, then runs EpubRecordReadTask, and its callback
 * recordBook finishes the activity.
 */
package com.bravano.vvportal.epubx.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.ViewerBaseActivity;
import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.epubx.EPubXContract;
import com.bravano.vvportal.epubx.EPubXPresenter;
import com.bravano.vvportal.epubx.activity.constants.EpubConstants;
import com.bravano.vvportal.epubx.activity.entity.EPubXAltData;
import com.bravano.vvportal.epubx.activity.entity.EPubXChapterNote;
import com.bravano.vvportal.epubx.activity.entity.EPubXConstValue;
import com.bravano.vvportal.epubx.activity.entity.EPubXNote;
import com.bravano.vvportal.epubx.activity.entity.EPubXNoteItem;
import com.bravano.vvportal.epubx.activity.entity.EPubXPageData;
import com.bravano.vvportal.epubx.activity.entity.EpubBookmarkData;
import com.bravano.vvportal.epubx.activity.entity.EpubMenu;
import com.bravano.vvportal.epubx.activity.entity.EpubPageData;
import com.bravano.vvportal.epubx.activity.fragment.EPubXPagerAdapter;
import com.bravano.vvportal.epubx.activity.fragment.ShowAltFragment;
import com.bravano.vvportal.epubx.activity.variables.ViewerEPubState;
import com.bravano.vvportal.epubx.activity.view.EpubRecordReadTask;
import com.bravano.vvportal.epubx.event.ActivityEvent;
import com.bravano.vvportal.epubx.event.CancelEditNoteEvent;
import com.bravano.vvportal.epubx.event.CancelShareNoteEvent;
import com.bravano.vvportal.epubx.event.ComputeEvent;
import com.bravano.vvportal.epubx.event.CopyNoteEvent;
import com.bravano.vvportal.epubx.event.FinishEditNoteEvent;
import com.bravano.vvportal.epubx.event.HideActionModeEvent;
import com.bravano.vvportal.epubx.event.HideNotePopupMenuEvent;
import com.bravano.vvportal.epubx.event.HideToolBarEvent;
import com.bravano.vvportal.epubx.event.JumpNoteEvent;
import com.bravano.vvportal.epubx.event.PageEvent;
import com.bravano.vvportal.epubx.event.SaveNoteEvent;
import com.bravano.vvportal.epubx.event.SearchResultEvent;
import com.bravano.vvportal.epubx.event.ShareNoteEvent;
import com.bravano.vvportal.epubx.event.ShareNoteInFriendEvent;
import com.bravano.vvportal.epubx.event.ShareNoteInLifeEvent;
import com.bravano.vvportal.epubx.event.ShowAltDataEvent;
import com.bravano.vvportal.epubx.event.ShowBookPageEvent;
import com.bravano.vvportal.epubx.event.ShowEditNoteEvent;
import com.bravano.vvportal.epubx.event.ShowWebPageEvent;
import com.bravano.vvportal.epubx.event.SwitchFontEvent;
import com.bravano.vvportal.epubx.event.SwitchMenuItemEvent;
import com.bravano.vvportal.epubx.event.SwitchProgressDialogEvent;
import com.bravano.vvportal.epubx.event.SwitchWebviewAudioEvent;
import com.bravano.vvportal.epubx.event.TurnChapterEvent;
import com.bravano.vvportal.epubx.event.TurnPageEvent;
import com.bravano.vvportal.epubx.event.TurnSearchPageEvent;
import com.bravano.vvportal.epubx.event.VolumeTurnPageEvent;
import com.bravano.vvportal.epubx.menu.EPubXMenuFragment;
import com.bravano.vvportal.epubx.menu.ViewerEPubXMenuBookmarkFragment;
import com.bravano.vvportal.epubx.menu.ViewerEPubXMenuMenuFragment;
import com.bravano.vvportal.epubx.menu.ViewerEPubXMenuNoteFragment;
import com.bravano.vvportal.epubx.search.entity.SearchEPubXListItem;
import com.bravano.vvportal.epubx.toolbar.EPubXToolBarFragment;
import com.bravano.vvportal.epubx.util.DensityUtil;
import com.bravano.vvportal.epubx.util.PreTreamentFile;
import com.bravano.vvportal.epubx.util.SyncNote;
import com.bravano.vvportal.helper.DateHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.statistic.StatisticService;
import com.bravano.vvportal.statistic.StatisticWorker;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * EPUB 阅读器：每个章节一页（EPubXPageFragment），章节内用 WebView 分页；
 * 另有一个看不见的 WebView 计算全书页码，工具条、目录/书签/笔记、搜索、字体页挂在本页上
 */
public class EPubXActivity extends ViewerBaseActivity implements ActivityStatus, EPubXContract.View,
        EPubXToolBarFragment.OnEPubXToolBarListener, EpubRecordReadTask.EpubRecordTaskCallBack,
        ViewerEPubXMenuBookmarkFragment.OnEPubXBookmarkClickListener,
        ViewerEPubXMenuMenuFragment.OnViewerEPubXMenuClickListener,
        ViewerEPubXMenuNoteFragment.OnViewerEPubXNoteClickListener {

    /**
     * Bundle and intent key for the serialized ViewerEPubState; onCreate reads the saved instance
     * state first and falls back to the launching intent.
     */
    private static final String KEY_EPUBX_STATE_DATA = "KEY_EPUBX_STATE_DATA";
    /**
     * Used to find the toolbar fragment the fragment manager restored after recreation, so a
     * second one is not added.
     */
    private static final String TAG_FRAG_TOOL_BAR = "TAG_FRAG_EPUBX_TOOL_BAR";
    /**
     * Tag of the alt-text popup fragment; it is put on the back stack, so back press and
     * onTouchDown pop it, and onShowAltDataEvent removes an old one before adding a new one.
     */
    private static final String TAG_FRAG_ALT = "FRAG_EPUBX_ALT";

    // 章节内容从epub包中读取（true 时按章节路径读取解压后的文件）
    private static final boolean SWITCH_DRAW = false;
    // 搜索时每批至少取到的结果数
    private static final int SEARCH_RESULT_NUM = 20;
    /**
     * Text size given to ShowAltFragment.constructAltData for the alt popup, independent of the
     * reader's font size.
     */
    private static final int ALT_FONT_SIZE = 15;
    /**
     * Highlight color for notes made from a fresh selection: underlines saved through
     * SaveNoteEvent and new notes from the edit dialog.
     */
    private static final String NOTE_COLOR = "#b9d6f6";

    /**
     * Shared reading state, serialized into the instance state and handed to the pager adapter and
     * toolbar, so progress, notes, bookmarks and font settings written here are seen by those
     * pieces.
     */
    private ViewerEPubState mEpubState;
    /**
     * Set through setPresenter, not by assignment in openBook; every call on it assumes openBook
     * has run.
     */
    private EPubXContract.Presenter mPresenter;

    private FrameLayout mRootView;
    private ViewPager mPager;
    /**
     * Off-screen WebView handed to the presenter for computing the page total; initCompute creates
     * a new one each time the book is opened.
     */
    private WebView mComputeView;
    private View mProgressView;
    /**
     * Only called after toolBarReady confirms its view exists.
     */
    private EPubXToolBarFragment mToolBar;

    /**
     * True between a successful openBook and teardown; it gates audio events, volume-key paging,
     * note saving and destruction of the parse library.
     */
    private boolean mBookOpened = false;
    /**
     * Set once by quitBook, so repeated quit requests start only one record task.
     */
    private boolean mIsQuitting = false;
    /**
     * Lets onResume resume audio only after a real pause, not on the first resume after creation.
     */
    private boolean mIsPaused = false;
    /**
     * Last orientation seen; onConfigurationChanged compares against it so other configuration
     * changes do not relayout the book.
     */
    private int mOrientation;

    // 可阅读的章节数（试读时为试读章节数）
    private int mChapterCount = 0;
    /**
     * 1-based number of the chapter on screen; the pager position is this minus 1. It keeps naming
     * the last readable chapter while the page after it is shown.
     */
    private int mCurChapterNum = 1;
    /**
     * Whole-book page total; 0 means not computed yet, which hides the page number and makes
     * progress-bar moves ignored.
     */
    private int mBookPageSum = 0;
    /**
     * 1-based page number within the whole book, from the latest PageEvent of the current chapter.
     */
    private int mCurBookPageNum = 0;
    /**
     * Page number and page count inside the current chapter; both must be positive before progress
     * or bookmarks are derived from them.
     */
    private int mCurPageNum = 0;
    private int mCurPageSum = 0;
    /**
     * Used as bookmark text; when empty, the chapter's TOC text is used instead.
     */
    private String mCurPageText = "";
    /**
     * Kind of the last chapter turn requested; chapter pages read it through getTurnChapterKind to
     * decide where a newly shown chapter opens.
     */
    private int mTurnChapterKind = EPubXConstValue.TurnChapterKind.TURN_OUT_CHAPTER_DOWN_UP;

    // 各章节最近一次的页码信息
    private final SparseArray<PageEvent> mPageEvents = new SparseArray<>();

    /**
     * Kept so that a new dialog replaces an open one and onDestroy can dismiss both.
     */
    private AlertDialog mNoteDialog;
    private AlertDialog mShareDialog;
    /**
     * Holds the search subscriptions; onDestroy clears it so results that arrive later are not
     * posted.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    //------  life cycle  ------//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewer_activity_epubx);

        // Saved instance state wins over the intent, so a recreated activity keeps the progress
        // and settings changed since launch.
        if (savedInstanceState != null) {
            mEpubState = (ViewerEPubState) savedInstanceState.getSerializable(KEY_EPUBX_STATE_DATA);
        }
        if (mEpubState == null) {
            mEpubState = (ViewerEPubState) getIntent().getSerializableExtra(KEY_EPUBX_STATE_DATA);
        }
        // Without state there is no book to open, so the activity closes at once.
        if (mEpubState == null) {
            finish();
            return;
        }
        bookId = mEpubState.bookId;
        bookType = mEpubState.book.type;
        // A readSection below 1, such as 0 for a book never read, is raised to chapter 1.
        mCurChapterNum = Math.max(1, mEpubState.readSection);
        mOrientation = getResources().getConfiguration().orientation;

        mRootView = findViewById(R.id.root_epub_x2);
        mProgressView = findViewById(R.id.pb_epubx_loading);

        // Built in code with a fixed id so the pager can be the subclass that ignores swipes.
        mPager = new EPubXViewPager(this);
        mPager.setId(R.id.vp_epubx);
        mPager.setOffscreenPageLimit(EpubConstants.EPUB_CACHE_PAGE_LIMIT);
        // Pager position p is chapter p + 1; every setCurrentItem that changes the page ends in
        // onChapterSelected.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onChapterSelected(position + 1);
            }
        });
        ((FrameLayout) findViewById(R.id.fl_epubx_pager)).addView(mPager,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // openBook fails when the parser reports no sections; the user gets a toast and the
        // activity closes.
        if (!openBook()) {
            showToast(R.string.epubx_open_fail);
            finish();
            return;
        }
        // In night mode getBackgroundColor returns the night color; otherwise it returns the
        // chosen page color.
        setBackgroundColor(Color.parseColor(getBackgroundColor()));
        initToolBar();

        // The open statistic is sent only after a successful open; quitBook sends the matching
        // close.
        openCloseSta(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsPaused && mBookOpened) {
            mIsPaused = false;
            // The event carries the current chapter so that only that chapter's WebView resumes
            // its audio.
            EventBus.getDefault().post(new SwitchWebviewAudioEvent(EPubXConstValue.AVSwitchKind.ON_RESUME, mCurChapterNum));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBookOpened) {
            mIsPaused = true;
            EventBus.getDefault().post(new SwitchWebviewAudioEvent(EPubXConstValue.AVSwitchKind.ON_PAUSE, mCurChapterNum));
            // Notes are written on every pause, so edits survive if the process is killed in the
            // background.
            saveNotes();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_EPUBX_STATE_DATA, mEpubState);
    }

    @Override
    protected void onDestroy() {
        // Disposing first stops pending search callbacks from posting events into an activity that
        // is going away.
        mCompositeDisposable.clear();
        dismissDialog(mNoteDialog);
        dismissDialog(mShareDialog);
        // The parse library exists only after a successful openBook.
        if (mBookOpened) {
            mPresenter.destoryEpubParseLib();
            mBookOpened = false;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation changes the page size, so reopenBook runs the whole open sequence again with
        // the new dimensions.
        if (newConfig.orientation != mOrientation && mBookOpened) {
            mOrientation = newConfig.orientation;
            reopenBook();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: a back-stack fragment such as the alt popup closes first,
        // then an open search bar, and only then does the book quit.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (mEpubState != null && mEpubState.searchBarVisible && toolBarReady()) {
            mToolBar.hideSearchFragment();
            mEpubState.searchBarVisible = false;
        } else {
            quitBook();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys turn pages only while reading: the book is open, the toolbar is hidden and a
        // chapter is on screen rather than the page past the last readable chapter.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                && mBookOpened && !mEpubState.toolBarVisible && !isTrailPageShown()) {
            // 1 stands for volume down and 2 for volume up; returning true consumes the key, so
            // the volume does not change.
            int kind = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? 1 : 2;
            EventBus.getDefault().post(new VolumeTurnPageEvent(mCurChapterNum, kind));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void shouldRegisterEventBus() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void shouldUnRegisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initContainerId() {
        // Both full-screen container ids point at the reader root view.
        fullContainerId = R.id.root_epub_x2;
        fullContainerIdTop = R.id.root_epub_x2;
    }

    @Override
    protected void doStudyStaStart() {
        if (mEpubState != null) {
            // The scheduler is keyed by book and serial number; doStudyStaStop stops it with the
            // same values.
            StatisticService.startViewerScheduler(this, mEpubState.book, null, String.valueOf(mEpubState.serialNo));
        }
    }

    @Override
    protected void doStudyStaStop() {
        if (mEpubState != null) {
            StatisticService.stopViewerScheduler(this, mEpubState.book, null, String.valueOf(mEpubState.serialNo), null);
        }
    }

    //------  打开图书  ------//

    private boolean openBook() {
        // Page size must be known first, because the parse library is initialised with it
        // converted to dip.
        initPageSize();

        // The new presenter is not stored here; the next line relies on it having registered
        // itself through setPresenter.
        new EPubXPresenter(this);
        mPresenter.initEpubParseLib(DensityUtil.px2dip(this, mEpubState.epubPageWidth), DensityUtil.px2dip(this, mEpubState.epubPageHeight));
        mPresenter.openEpubFile(mEpubState.epubFilePath, mEpubState.epubJsonPath, mEpubState.epubServerUrl, mEpubState.epubIdentifier);

        // Example: a book with 30 sections gives mChapterCount 30. With shidu set and
        // shiduSectionNum 5, only 5 chapters are readable, and a shiduSectionNum of 0 or above 30
        // is replaced by 30.
        int sectionSum = mPresenter.getBookSectionSum();
        if (sectionSum <= 0) {
            return false;
        }
        mEpubState.totalSection = sectionSum;
        mChapterCount = sectionSum;
        if (mEpubState.shidu) {
            if (mEpubState.shiduSectionNum <= 0 || mEpubState.shiduSectionNum > sectionSum) {
                mEpubState.shiduSectionNum = sectionSum;
            }
            mChapterCount = mEpubState.shiduSectionNum;
        }

        // The menu list is cleared and refilled, so a reopen after rotation does not duplicate
        // entries.
        mEpubState.epubMenuArray.clear();
        mPresenter.getMenuList(mEpubState.bookId, mEpubState.epubMenuArray);

        // A saved chapter beyond the readable range, such as chapter 12 when only 5 are readable,
        // opens chapter 5 at its start.
        if (mCurChapterNum > mChapterCount) {
            mCurChapterNum = mChapterCount;
            mEpubState.readProgressInSection = 0;
        }
        mEpubState.readSection = mCurChapterNum;

        // The compute view and the page-total lookup are set up before the adapter creates any
        // chapter page.
        initCompute();
        mBookOpened = true;

        // The adapter gets the readable chapter count; isTrailPageShown treats any position at or
        // after mChapterCount as the page past the last readable chapter.
        mPager.setAdapter(new EPubXPagerAdapter(getSupportFragmentManager(), mEpubState, mChapterCount, SWITCH_DRAW));
        // Jumps without animation to the saved chapter, using the 0-based pager index.
        mPager.setCurrentItem(mCurChapterNum - 1, false);
        return true;
    }

    // 横竖屏切换后按新的页面大小重新排版
    private void reopenBook() {
        // The compute record is saved while the old parse library still exists.
        mPresenter.doSaveComputeRecord();
        // Removing the adapter detaches the chapter pages before the library they read from is
        // destroyed.
        mPager.setAdapter(null);
        mPresenter.destoryEpubParseLib();
        mBookOpened = false;
        // Cached page positions belong to the old page size, so they are dropped.
        mPageEvents.clear();
        if (!openBook()) {
            showToast(R.string.epubx_open_fail);
            finish();
        }
    }

    // 阅读区域：全屏减去页边距；平板横屏时双页
    private void initPageSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // isLand, the two-page spread, needs a tablet in landscape; a phone in landscape sets
        // isSpecialLand instead, and portrait clears both.
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        mEpubState.isLand = landscape && DimensionTool.isPad();
        mEpubState.isSpecialLand = landscape && !mEpubState.isLand;

        mEpubState.webViewMarginH = getResources().getDimensionPixelSize(R.dimen.epubx_page_margin_h);
        mEpubState.webViewMarginT = getResources().getDimensionPixelSize(R.dimen.epubx_page_margin_t);
        mEpubState.webViewMarginB = getResources().getDimensionPixelSize(R.dimen.epubx_page_margin_b);
        // Example: a 1080 x 1920 screen with a horizontal margin of 40 and top and bottom margins
        // of 60 and 80 gives a 1000 x 1780 page.
        mEpubState.epubPageWidth = dm.widthPixels - mEpubState.webViewMarginH * 2;
        mEpubState.epubPageHeight = dm.heightPixels - mEpubState.webViewMarginT - mEpubState.webViewMarginB;
    }

    // 计算全书页码用的 WebView，与阅读页同样大小，不显示
    private void initCompute() {
        mComputeView = new WebView(this);
        // INVISIBLE, unlike GONE, keeps the view in layout so it still measures at page size, and
        // index 0 places it under the other children.
        mComputeView.setVisibility(View.INVISIBLE);
        mRootView.addView(mComputeView, 0, new FrameLayout.LayoutParams(mEpubState.epubPageWidth, mEpubState.epubPageHeight));

        mPresenter.initCompute(mEpubState.epubJSPath, mEpubState.epubFilePath, mEpubState.isLand, mEpubState.isSpecialLand,
                mComputeView, mEpubState.bookId, mEpubState.fontSize, mEpubState.fontLineHeight, mEpubState.fontFamily,
                mEpubState.shidu, mChapterCount, SWITCH_DRAW,
                DensityUtil.px2dip(this, mEpubState.epubPageWidth), DensityUtil.px2dip(this, mEpubState.epubPageHeight));
        computeBookPageSum();
    }

    // 有计算记录时直接取全书页数，否则开始计算（结果由 ComputeEvent 返回）
    private void computeBookPageSum() {
        // Zero marks the total as unknown until onBookPageSumComputed runs; the seek bar stays
        // hidden in the meantime.
        mBookPageSum = 0;
        if (toolBarReady()) {
            mToolBar.hiddenProgressSeekBar();
        }
        // A stored total is reused only for the same book, font size, line height, font family,
        // orientation mode and readable chapter count.
        int bookPageSum = mPresenter.getComputedBookPageSum(mEpubState.bookId, mEpubState.fontSize, mEpubState.fontLineHeight,
                mEpubState.fontFamily, mEpubState.isLand, mChapterCount);
        if (bookPageSum > 0) {
            onBookPageSumComputed(bookPageSum);
        } else {
            // Loading in the compute view is stopped before a fresh computation starts; the result
            // arrives later through onComputeEvent.
            mComputeView.stopLoading();
            mPresenter.doCompute(false);
        }
    }

    private void onBookPageSumComputed(int bookPageSum) {
        mBookPageSum = bookPageSum;
        // Tells the current chapter's page the book total so it can number its pages.
        EventBus.getDefault().post(new ShowBookPageEvent(mCurChapterNum, bookPageSum));
        if (toolBarReady()) {
            // The seek bar runs from 0 to the last startable page. For 200 pages the maximum is
            // 199 in single-page mode and 198 in two-page mode, where the last spread starts one
            // page earlier. Its position is the current book page minus 1.
            int max = mEpubState.isLand ? bookPageSum - 2 : bookPageSum - 1;
            mToolBar.showProgressSeekBar(Math.max(0, max), Math.max(0, mCurBookPageNum - 1));
        }
    }

    private void initToolBar() {
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager brings the toolbar back, so it is looked up by tag
        // before a new one is added.
        mToolBar = (EPubXToolBarFragment) fm.findFragmentByTag(TAG_FRAG_TOOL_BAR);
        if (mToolBar == null) {
            mToolBar = EPubXToolBarFragment.newInstance(mEpubState);
            fm.beginTransaction().add(R.id.rl_tool_bar, mToolBar, TAG_FRAG_TOOL_BAR).commitAllowingStateLoss();
        }
        // The listener is attached to both a restored and a new fragment.
        mToolBar.setToolBarBaseListener(this);
    }

    private boolean toolBarReady() {
        // A fragment has a view only between onCreateView and onDestroyView, so toolbar calls made
        // before it is laid out, or after its view is gone, are skipped.
        return mToolBar != null && mToolBar.getView() != null;
    }

    //------  退出  ------//

    private void quitBook() {
        // Back press and the quit button can both reach this method; only the first call proceeds.
        if (mIsQuitting) {
            return;
        }
        mIsQuitting = true;

        // When openBook failed, nothing of the presenter or the pages is touched.
        if (mBookOpened) {
            saveNotes();
            mPresenter.doSaveComputeRecord();
            EventBus.getDefault().post(new SwitchWebviewAudioEvent(EPubXConstValue.AVSwitchKind.ON_CLEAR, mCurChapterNum));
        }
        openCloseSta(false);

        // The logged-in flag, the book and the current chapter progress go to the record task;
        // finishing the activity is left to recordBook.
        EpubRecordReadTask task = new EpubRecordReadTask(this, VVPApplication.instance.member != null, bookType, bookId,
                mEpubState.readSection, mEpubState.readProgressInSection);
        // Kept on the viewer data fragment while the task runs; recordBook clears it.
        getViewerDataFragment().setEpubRecordReadTask(task);
        task.executeOnExecutor(VVPApplication.instance.executorService);
    }

    @Override
    public void recordBook() {
        // Runs as the EpubRecordTaskCallBack of the task quitBook started; only here does the
        // activity send the quit broadcast and finish.
        getViewerDataFragment().setEpubRecordReadTask(null);
        sendQuitViewerBroadcast();
        finish();
    }

    // 登录或购买后以完整版重新打开：先退出，书城页回到前台时按 reOpenEpubBookId 再打开；
    // 图书标记为需要更新，载入页重新取下载信息（试读时没有整本书的文件）
    private void reopenFullBook() {
        // The database is opened for this single flag write and closed right after.
        ViewerDAO.getInstance().setBookUpdateFlagNeedUpdate(ViewerDBM.getInstance().openDatabase(), mEpubState.book);
        ViewerDBM.getInstance().closeDatabase();
        VVPApplication.instance.reOpenEpubBookId = bookId;
        VVPApplication.instance.epubFakeQuitBook = true;
        quitBook();
    }

    private void openCloseSta(boolean open) {
        Book book = mEpubState.book;
        // Sends the open or close statistic with the chapter current at that moment.
        StatisticWorker.openCloseBook(open, book.id, book.companyId, mCurChapterNum, mEpubState.serialNo,
                book.periodAuthorized, book.type, book.itemType, book.getTct());
    }

    private void saveNotes() {
        // Runs only after a note was added or edited, since both set isNeedUpdateNote.
        if (!mEpubState.isNeedUpdateNote) {
            return;
        }
        mEpubState.isNeedUpdateNote = false;
        // The update time is Unix seconds as text, and the same value goes to the local file and
        // to the server sync.
        String updateTime = String.valueOf(System.currentTimeMillis() / 1000);
        SyncNote.writeNoteFile(bookId, mEpubState.epubNoteArray, updateTime);
        // Members who are guests, and readers not logged in, get only the local file.
        if (VVPApplication.instance.member != null && !VVPApplication.instance.member.isGuest()) {
            SyncNote.doSyncBookNote(VVPApplication.instance.member.id, bookId, mEpubState.epubNoteArray, updateTime);
        }
    }

    //------  翻页  ------//

    private int firstPageNum() {
        // In two-page mode the first spread is numbered 2; single-page mode starts at page 1.
        return mEpubState.isLand ? 2 : 1;
    }

    private boolean isTrailPageShown() {
        // Example: with 5 readable chapters, position 5 counts as the page past the last chapter
        // and positions 0 to 4 do not.
        return mPager.getCurrentItem() >= mChapterCount;
    }

    private void onChapterSelected(int chapterNum) {
        // mCurChapterNum is left unchanged here, so it still names the last readable chapter.
        if (chapterNum > mChapterCount) {
            // 试读结束页
            if (toolBarReady()) {
                mToolBar.hiddenNavigatorPageNum();
            }
            return;
        }
        int prevChapterNum = mCurChapterNum;
        mCurChapterNum = chapterNum;
        // The old chapter's selection mode and audio are cleared before the switch; the new
        // chapter's audio is resumed only after its page data is applied.
        if (prevChapterNum != chapterNum) {
            EventBus.getDefault().post(new HideActionModeEvent(prevChapterNum, true));
            EventBus.getDefault().post(new SwitchWebviewAudioEvent(EPubXConstValue.AVSwitchKind.ON_CLEAR, prevChapterNum));
        }

        // A chapter visited before gets its last page, progress and toolbar back. A new chapter
        // starts at progress 0 unless it is already the reading section, so a progress set by
        // turnToProgress survives.
        PageEvent pageEvent = mPageEvents.get(chapterNum);
        if (pageEvent != null) {
            applyPageEvent(pageEvent);
        } else if (mEpubState.readSection != chapterNum) {
            mEpubState.readSection = chapterNum;
            mEpubState.readProgressInSection = 0;
        }

        if (prevChapterNum != chapterNum) {
            EventBus.getDefault().post(new SwitchWebviewAudioEvent(EPubXConstValue.AVSwitchKind.ON_RESUME, chapterNum));
        }
    }

    private void applyPageEvent(PageEvent event) {
        mCurPageNum = event.getCurPageNum();
        mCurPageSum = event.getCurPageSum();
        mCurBookPageNum = event.getBookPageNum();
        mCurPageText = event.getCurPageContent();

        if (mCurPageNum > 0 && mCurPageSum > 0) {
            mEpubState.readSection = mCurChapterNum;
            // Progress is (p - 0.4) / s, a point inside page p: page 3 of 10 gives 13/50 = 0.26,
            // page 10 of 10 gives 0.96, and the clamp keeps it at most 1.
            mEpubState.readProgressInSection = Math.min(1f, (5f * mCurPageNum - 2) / (5f * mCurPageSum));
        }

        // The toolbar is refreshed only when the event asks for it; the page number shows only
        // once both the book total and the book page are known.
        if (event.getIsRefreshToolBar() && toolBarReady()) {
            if (mBookPageSum > 0 && mCurBookPageNum > 0) {
                mToolBar.setNavigatorPageNum(mCurBookPageNum, mBookPageSum);
                mToolBar.setProgressValue(mCurBookPageNum - 1);
            } else {
                mToolBar.hiddenNavigatorPageNum();
            }
            // The bookmark button follows whether the page now shown carries a bookmark.
            mToolBar.setBtnBookMarkImage(findBookmark() != null);
        }
    }

    /**
     * 跳到某章节的某页
     *
     * @param pageNum 章节内页码，0 为按阅读进度
     * @param tag     页内标签（锚点、搜索结果、笔记），不为空时按标签跳转
     */
    private void turnToPage(int chapterNum, int pageNum, String tag, int kind, boolean isSearch) {
        // Requests made while the book is closed, or with chapter numbers below 1, are ignored.
        if (!mBookOpened || chapterNum < 1) {
            return;
        }
        // A chapter past the readable range leads to the page after the last readable chapter in
        // shidu mode and is ignored otherwise.
        if (chapterNum > mChapterCount) {
            if (mEpubState.shidu) {
                showShiDuPage();
            }
            return;
        }
        // Stored before the pager moves, so the chapter page reads the new kind when it is
        // selected.
        mTurnChapterKind = kind;
        // The pager also moves when the same chapter is requested from the page past the last
        // readable chapter, because mCurChapterNum still names that chapter.
        if (chapterNum != mCurChapterNum || isTrailPageShown()) {
            // For a percent turn the caller has already set readSection and readProgressInSection.
            // Every other kind resets the target chapter's progress to 0, so getChapterPageNum
            // does not reuse an old progress.
            if (kind != EPubXConstValue.TurnChapterKind.TURN_OUT_CHAPTER_PERCENT) {
                mEpubState.readSection = chapterNum;
                mEpubState.readProgressInSection = 0;
            }
            mPager.setCurrentItem(chapterNum - 1, false);
        }
        // Posted even when the chapter did not change, so turns inside the current chapter reach
        // its page; a null tag becomes "" and the current book total travels with the event.
        EventBus.getDefault().post(new TurnPageEvent(chapterNum, pageNum, tag == null ? "" : tag, mBookPageSum, kind, true, isSearch));
    }

    // 按章节内的阅读进度跳转
    private void turnToProgress(int chapterNum, float progress) {
        // Progress is set before turnToPage, whose percent kind leaves it in place; a progress of
        // 0.5 opens the chapter near its middle.
        mEpubState.readSection = chapterNum;
        mEpubState.readProgressInSection = progress;
        turnToPage(chapterNum, 0, "", EPubXConstValue.TurnChapterKind.TURN_OUT_CHAPTER_PERCENT, false);
    }

    private void dismissMenu() {
        // Closes the note panel and the menu dialog fragment, using the state-loss-tolerant
        // dismiss, then hides the toolbar if it is showing.
        FragmentManager fm = getSupportFragmentManager();
        ViewerEPubXMenuNoteFragment.hide(fm);
        Fragment menu = fm.findFragmentByTag(EPubXToolBarFragment.TAG_FRAG_EPUB_MENU);
        if (menu instanceof EPubXMenuFragment) {
            ((EPubXMenuFragment) menu).dismissAllowingStateLoss();
        }
        if (toolBarReady() && mEpubState.toolBarVisible) {
            mToolBar.hideToolBar();
        }
    }

    //------  书签  ------//

    private static int bookmarkPercent(int pageNum, int pageSum) {
        // Keeps the same in-page point as the reading progress, scaled by EPUB_BOOKMARK_RATE and
        // truncated to int: page 3 of 10 stores 0.26 times the rate.
        return (int) ((5f * pageNum - 2) / (5f * pageSum) * EpubConstants.EPUB_BOOKMARK_RATE);
    }

    private static int percentToPageNum(float percent, int pageSum) {
        // Inverse of bookmarkPercent. A progress of 0.26 over 10 pages gives (13 + 2) / 5 = 3, the
        // original page. After a relayout to 20 pages the same progress gives (26 + 2) / 5 = 5.6,
        // rounded to page 6.
        float progress = percent / EpubConstants.EPUB_BOOKMARK_RATE;
        return Math.round((progress * pageSum * 5 + 2) / 5);
    }

    private EpubBookmarkData findBookmark() {
        // No match is possible before the current chapter's page count is known.
        if (mEpubState.epubBookmarks == null || mCurPageSum <= 0) {
            return null;
        }
        for (EpubBookmarkData data : mEpubState.epubBookmarks) {
            // A bookmark matches when its chapter is current and its stored percent maps back to
            // the current page; the first match wins.
            if (data.sectionNo == mCurChapterNum && percentToPageNum(data.percent, mCurPageSum) == mCurPageNum) {
                return data;
            }
        }
        return null;
    }

    //------  笔记  ------//

    private EPubXChapterNote findChapterNote(int chapterNum) {
        // Notes are grouped by chapter, and addNote keeps one group per chapter number; null when
        // the chapter has no notes.
        for (EPubXChapterNote chapterNote : mEpubState.epubNoteArray) {
            if (chapterNote.noteChapterNum == chapterNum) {
                return chapterNote;
            }
        }
        return null;
    }

    private EPubXNote findNote(int chapterNum, String altTag) {
        EPubXChapterNote chapterNote = findChapterNote(chapterNum);
        // Within a chapter a note is identified by its alt tag; a null tag never matches.
        if (chapterNote != null && altTag != null) {
            for (EPubXNote note : chapterNote.noteArray) {
                if (altTag.equals(note.noteAltTag)) {
                    return note;
                }
            }
        }
        return null;
    }

    private void addNote(int chapterNum, String altTag, int start, int end, String autoValue, String value, int kind, String color) {
        EPubXChapterNote chapterNote = findChapterNote(chapterNum);
        int noteId = 0;
        if (chapterNote != null) {
            // The new id is one more than the largest id in the chapter, and 0 for the chapter's
            // first note: ids 0 and 3 give 4.
            for (EPubXNote note : chapterNote.noteArray) {
                noteId = Math.max(noteId, note.noteId + 1);
            }
        }
        String time = DateHelper.getDateTimeFormat().format(new Date());
        EPubXNote note = new EPubXNote(noteId, altTag, start, end, autoValue, value, kind, color, time);
        if (chapterNote == null) {
            // A chapter's first note creates its group, titled with the chapter's TOC text.
            EPubXChapterNote newChapterNote = new EPubXChapterNote(bookId, chapterNum, mPresenter.getTocText(chapterNum), note);
            mEpubState.epubNoteArray.add(newChapterNote);
        } else {
            chapterNote.noteArray.add(note);
        }
        // Marks notes dirty so the next saveNotes writes them out.
        mEpubState.isNeedUpdateNote = true;
    }

    private void showEditNoteDialog(int chapterNum, String altTag, int start, int end, String autoValue) {
        dismissDialog(mNoteDialog);
        // An existing note with the same chapter and tag supplies its own range, quoted text and
        // color. The passed values are used only for a new note, which gets id -1 and NOTE_COLOR.
        EPubXNote note = findNote(chapterNum, altTag);
        final boolean isNew = note == null;
        final int noteId = isNew ? -1 : note.noteId;
        final int noteStart = isNew ? start : note.noteStartPos;
        final int noteEnd = isNew ? end : note.noteEndPos;
        final String noteAuto = isNew ? autoValue : note.noteAutoValue;
        final String noteColor = isNew ? NOTE_COLOR : note.noteColor;

        EditText etNote = new EditText(this);
        etNote.setMinLines(3);
        if (!isNew) {
            etNote.setText(note.noteValue);
        }

        // The dialog cannot be cancelled, so only its two buttons close it. They post
        // FinishEditNoteEvent and CancelEditNoteEvent, handled below on the main thread, instead
        // of changing notes directly. The title is the quoted text, or a default when that is
        // empty.
        mNoteDialog = new AlertDialog.Builder(this)
                .setTitle(TextUtils.isEmpty(noteAuto) ? getString(R.string.epubx_note_title) : noteAuto)
                .setView(etNote)
                .setCancelable(false)
                .setPositiveButton(R.string.sts_14028, (dialog, which) -> EventBus.getDefault().post(new FinishEditNoteEvent(chapterNum, noteId, altTag,
                        noteStart, noteEnd, noteColor, noteAuto, etNote.getText().toString(), !isNew)))
                .setNegativeButton(R.string.sts_14044, (dialog, which) -> EventBus.getDefault().post(new CancelEditNoteEvent(chapterNum, altTag, isNew)))
                .show();
    }

    private static void dismissDialog(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void shareNoteToWX(int scene, String autoValue, String userValue) {
        dismissDialog(mShareDialog);
        VVPApplication.instance.wxEntryType = 1;
        String appId = VVPApplication.instance.getWXAppId();
        IWXAPI api = WXAPIFactory.createWXAPI(VVPApplication.instance, appId, true);
        // Without the WeChat app installed, the share stops with a toast before the app id is
        // registered.
        if (!api.isWXAppInstalled()) {
            showToast(R.string.sts_13053);
            return;
        }
        api.registerApp(appId);

        // The quoted text comes first; the reader's own note follows on a new line only when it is
        // not empty.
        String text = TextUtils.isEmpty(userValue) ? autoValue : autoValue + "\n" + userValue;
        WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
        msg.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is made distinct per request from the current milliseconds.
        req.transaction = "text" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;

        // The flag is set just before the request leaves the app.
        VVPApplication.instance.toOtherAct = true;
        api.sendReq(req);
    }

    //------  搜索  ------//

    private void searchChapters(int startChapter, String keyWord, boolean forward, boolean init, int minCount) {
        // Copied into locals so the background callable uses the presenter and chapter count as
        // they were at call time.
        final EPubXContract.Presenter presenter = mPresenter;
        final int chapterCount = mChapterCount;
        mCompositeDisposable.add(Single.fromCallable(() -> {
            ArrayList<SearchEPubXListItem> results = new ArrayList<>();
            int chapterNum = startChapter;
            // Scans whole chapters until at least minCount results are collected or the chapters
            // run out, so a batch can exceed minCount: with minCount 20, a chapter with 15 hits
            // followed by one with 12 returns 27.
            while (chapterNum >= 1 && chapterNum <= chapterCount && results.size() < minCount) {
                ArrayList<SearchEPubXListItem> chapterResults = new ArrayList<>();
                PreTreamentFile.searchTreatment(chapterResults, chapterNum, presenter.getTocText(chapterNum),
                        presenter.getHtmlStrContent(chapterNum), keyWord);
                // The forward flag scans toward chapter 1 and prepends each chapter's hits, so the
                // batch stays in book order.
                if (forward) {
                    results.addAll(0, chapterResults);
                    chapterNum--;
                } else {
                    results.addAll(chapterResults);
                    chapterNum++;
                }
            }
            // Runs on the io scheduler and posts SearchResultEvent on the main thread, carrying
            // the new-search and direction flags; errors are only logged.
            return results;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                results -> EventBus.getDefault().post(new SearchResultEvent(results, init, forward)), LogTool::error));
    }

    //------  ActivityStatus  ------//

    @Override
    public EPubXContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public boolean isTotalCalculated() {
        return mBookPageSum > 0;
    }

    @Override
    public void onMenuHide() {
        if (toolBarReady()) {
            // Restarts the toolbar's delayed hide once a menu closes.
            mToolBar.onMenuHide();
            mToolBar.toolBarDelayHidden();
        }
    }

    @Override
    public void switchMenuShow() {
        if (toolBarReady()) {
            // Clears the current chapter's selection mode before the toolbar is toggled.
            EventBus.getDefault().post(new HideActionModeEvent(mCurChapterNum, true));
            mToolBar.handleBtnSwitchToolClick();
        }
    }

    @Override
    public void showShiDuPage(int page) {
        // Accepts 1-based positions up to mChapterCount + 1, the page past the last readable
        // chapter; outside shidu mode it does nothing.
        if (mEpubState.shidu && page >= 1 && page <= mChapterCount + 1) {
            mPager.setCurrentItem(page - 1, false);
        }
    }

    @Override
    public void showShiDuPage() {
        // After openBook in shidu mode, shiduSectionNum equals mChapterCount, so this targets the
        // page past the last readable chapter.
        showShiDuPage(mEpubState.shiduSectionNum + 1);
    }

    @Override
    public void onTouchDown() {
        // Any touch closes an open alt popup; the pop is skipped after the state is saved, because
        // the fragment manager rejects it then.
        Fragment alt = getSupportFragmentManager().findFragmentByTag(TAG_FRAG_ALT);
        if (alt != null && !getSupportFragmentManager().isStateSaved()) {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void turnToPageByPageNum(int pageEndNum, EPubXPageData pageData, boolean isOut) {
        if (pageData == null) {
            return;
        }
        // Turns requested from outside the page, such as from a menu, close the menus first.
        if (isOut) {
            dismissMenu();
        }
        String tag = pageData.getStringPageNum();
        int pageNum = pageData.getStartPageNum();
        // With neither a string tag nor a positive page, the chapter opens at its first page, 1 or
        // 2 depending on the page mode.
        if (TextUtils.isEmpty(tag) && pageNum <= 0) {
            pageNum = firstPageNum();
        }
        // pageEndNum is passed on as the turn kind.
        turnToPage(pageData.getSectionNum(), pageNum, tag, pageEndNum, false);
    }

    @Override
    public void setBackgroundColor(int newBgColor) {
        mRootView.setBackgroundColor(newBgColor);
    }

    @Override
    public ArrayList<String> searchString(String keyWord) {
        // Runs synchronously on the caller's thread over every readable chapter and collects plain
        // strings.
        ArrayList<String> record = new ArrayList<>();
        for (int i = 1; i <= mChapterCount; i++) {
            PreTreamentFile.searchTreatment(record, mPresenter.getHtmlStrContent(i), keyWord);
        }
        return record;
    }

    @Override
    public void searchString(int eachBookNum, String keyWord) {
        // 新的搜索：从第一章开始，至少取到 eachBookNum 个结果
        searchChapters(1, keyWord, false, true, eachBookNum);
    }

    /**
     * @param eachBookNum    开始搜索的章节
     * @param needUseR2L     向前（章节号递减）搜索，结果加在前面
     * @param useRightBitMap 是否为新的搜索
     */
    @Override
    public void searchChapterString(int eachBookNum, String keyWord, boolean needUseR2L, boolean useRightBitMap) {
        searchChapters(eachBookNum, keyWord, needUseR2L, useRightBitMap, SEARCH_RESULT_NUM);
    }

    @Override
    public ViewerEPubXMenuBookmarkFragment.OnEPubXBookmarkClickListener getBookmarkClickListener() {
        return this;
    }

    @Override
    public ViewerEPubXMenuMenuFragment.OnViewerEPubXMenuClickListener getMenuClickListener() {
        return this;
    }

    @Override
    public ViewerEPubXMenuNoteFragment.OnViewerEPubXNoteClickListener getNoteClickListener() {
        return this;
    }

    //------  EPubXContract.View  ------//

    @Override
    public void setPresenter(EPubXContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public int getBookPageSum() {
        return mBookPageSum;
    }

    /**
     * 章节页面创建时的起始页：0 默认（首页或上一章的末页），-1 按阅读进度，-2 按搜索结果
     */
    @Override
    public int getChapterPageNum(int chapterIndex) {
        // Checked in order: the pending search chapter, then the reading section with a nonzero
        // progress, else the default. A chapter that is both opens at the search result.
        if (!TextUtils.isEmpty(mEpubState.searchKeyWord) && !TextUtils.isEmpty(mEpubState.searchPageNum)
                && chapterIndex == mEpubState.searchCurChapterNum) {
            return EPubXConstValue.BookNumInitStatus.SEARCHING_STATUS;
        }
        if (chapterIndex == mEpubState.readSection && mEpubState.readProgressInSection != 0) {
            return EPubXConstValue.BookNumInitStatus.SWITCH_LAND_STATUS;
        }
        return EPubXConstValue.BookNumInitStatus.DEFAUT_STATUS;
    }

    @Override
    public int getChapterPageSum(int chapterIndex) {
        return mPresenter.getCurSectionSumByNum(chapterIndex);
    }

    @Override
    public int getTurnChapterKind() {
        return mTurnChapterKind;
    }

    @Override
    public String getBackgroundColor() {
        return mEpubState.isNightMode ? EpubConstants.PageColor.LIGHT_OFF : mEpubState.pageColor;
    }

    @Override
    public WebView getComputeView() {
        return mComputeView;
    }

    //------  ViewerBaseActivity  ------//

    @Override
    protected void onDispatchTouchEvent() {
        // While the toolbar is visible, each touch restarts its delayed hide.
        if (mEpubState != null && mEpubState.toolBarVisible && toolBarReady()) {
            mToolBar.toolBarDelayHidden();
        }
    }

    @Override
    protected void loginSuccess() {
        // Logging in changes nothing outside shidu mode.
        if (!mEpubState.shidu) {
            return;
        }
        // chargeType 2 reopens the book in full; other charge types only switch the toolbar to its
        // buy state.
        if (mEpubState.book.chargeType == 2) {
            reopenFullBook();
        } else if (toolBarReady()) {
            mToolBar.refreshViewToBuyStatus();
        }
    }

    @Override
    protected void buySuccess(int itemId, int itemType) {
        // Reopens only for a purchase of this book itself or of its series.
        if (mEpubState.shidu && (itemId == bookId || (mEpubState.series != null && itemId == mEpubState.series.id))) {
            reopenFullBook();
        }
    }

    @Override
    public int[] getSearchBtnPosition() {
        // Returns a zero-filled array of five when the toolbar is not ready.
        return toolBarReady() ? mToolBar.getSearchBtnPosition() : new int[5];
    }

    @Override
    public void enableToolbarDelayHidden() {
        if (toolBarReady()) {
            mToolBar.toolBarDelayHidden();
        }
    }

    //------  工具条  ------//

    @Override
    public void onMediaControlButtonClicked(View view) {
        // EPUB 工具条没有媒体控制按钮
    }

    @Override
    public void onQuitBookButtonClick() {
        quitBook();
    }

    @Override
    public void onSwitchBookMark() {
        // Requires a logged-in member, a known page position and a chapter page on screen.
        if (VVPApplication.instance.member == null || mCurPageNum <= 0 || mCurPageSum <= 0 || isTrailPageShown()) {
            return;
        }
        if (mEpubState.epubBookmarks == null) {
            mEpubState.epubBookmarks = new ArrayList<>();
        }
        int memberId = VVPApplication.instance.member.id;
        EpubBookmarkData data = findBookmark();
        // Works as a toggle. A bookmark on this page is removed locally, deleted through
        // ViewerWorker with the current page data, and counted with action 1. Otherwise a new one
        // is added and counted with action 2.
        if (data != null) {
            mEpubState.epubBookmarks.remove(data);
            EpubPageData pageData = new EpubPageData();
            pageData.setData(data.sectionNo, mCurPageNum, mCurPageSum, data.percent);
            ViewerWorker.getInstance().deleteMemberEpubBookmarkByBookId(pageData, bookId, memberId);
            StatisticWorker.bookmarkAction(bookId, mEpubState.book.companyId, mCurChapterNum, mEpubState.serialNo, 1);
        } else {
            String text = TextUtils.isEmpty(mCurPageText) ? mPresenter.getTocText(mCurChapterNum) : mCurPageText;
            // Stores the chapter, the scaled percent, the text, 1 for two-page mode or 0, and the
            // time in Unix seconds.
            data = new EpubBookmarkData(mCurChapterNum, bookmarkPercent(mCurPageNum, mCurPageSum), text,
                    mEpubState.isLand ? 1 : 0, (int) (System.currentTimeMillis() / 1000));
            mEpubState.epubBookmarks.add(data);
            // Passes the index of the bookmark just appended.
            ViewerWorker.getInstance().addMemberEPubXBookmark(mEpubState.epubBookmarks, mEpubState.epubBookmarks.size() - 1, text, bookId, memberId);
            StatisticWorker.bookmarkAction(bookId, mEpubState.book.companyId, mCurChapterNum, mEpubState.serialNo, 2);
        }
        if (toolBarReady()) {
            mToolBar.setBtnBookMarkImage(findBookmark() != null);
        }
    }

    @Override
    public void onProgressBarChange(int i) {
        if (mBookPageSum <= 0) {
            return;
        }
        // Seek positions are 0-based and book pages 1-based, so position 0 means book page 1.
        EPubXPageData pageData = mPresenter.mapPageNoToPageData(i + 1);
        // A book page that maps to no chapter is ignored.
        if (pageData.getSectionNum() < 1) {
            return;
        }
        int pageNum = pageData.getStartPageNum();
        // In two-page mode spreads start at even page numbers, so a start page of 3 becomes 4.
        if (mEpubState.isLand && pageNum % 2 == 1) {
            pageNum++;
        }
        turnToPage(pageData.getSectionNum(), pageNum, "", EPubXConstValue.TurnChapterKind.TURN_OUT_CHAPTER_DOWN_UP, false);
    }

    // 字号、行距、字体改变：通知各章节重新排版，重新计算全书页码
    private void relayoutBook(ActivityEvent event) {
        // Cached page events go first, because their page counts are stale after a relayout.
        mPageEvents.clear();
        EventBus.getDefault().post(event);
        // Recomputing resets the total to 0, so the page number and seek bar return only after the
        // new total arrives.
        computeBookPageSum();
    }

    @Override
    public void onChangeFontSize(int fontSize) {
        // The presenter gets the new size, with the current line height, before the pages
        // relayout.
        mPresenter.changeFontSize(fontSize, mEpubState.fontLineHeight);
        relayoutBook(new ActivityEvent(mCurChapterNum, fontSize, EPubXConstValue.ToolBarSettingKind.FONT_SIZE));
    }

    @Override
    public void onChangeFontLineHeight(float lineHeight) {
        // The presenter gets the new line height, with the current font size, before the pages
        // relayout.
        mPresenter.changeFontLineHeight(mEpubState.fontSize, lineHeight);
        relayoutBook(new ActivityEvent(mCurChapterNum, lineHeight, EPubXConstValue.ToolBarSettingKind.FONT_LINE_HEIGHT));
    }

    /**
     * @param type 1 夜间模式切换 2 背景色
     */
    @Override
    public void onPageColorChange(String pageColor, int type) {
        if (type == 1) {
            // Type 1 toggles night mode; any other type picks a background color and turns night
            // mode off.
            mEpubState.isNightMode = !mEpubState.isNightMode;
            EventBus.getDefault().post(new ActivityEvent(pageColor, mEpubState.isNightMode, EPubXConstValue.ToolBarSettingKind.DAY_MODE));
        } else {
            mEpubState.isNightMode = false;
            EventBus.getDefault().post(new ActivityEvent(pageColor, false, EPubXConstValue.ToolBarSettingKind.BACKGROUND_COLOR));
        }
        // The root background takes the passed color in both cases.
        setBackgroundColor(Color.parseColor(pageColor));
    }

    @Override
    public void onTurnToPrevSection() {
        // From the page past the last readable chapter, going back opens the last readable
        // chapter; chapter 1 has no previous chapter.
        if (isTrailPageShown()) {
            turnToPage(mChapterCount, firstPageNum(), "", EPubXConstValue.TurnChapterKind.TURN_OUT_CHAPTER_DOWN_UP, false);
        } else if (mCurChapterNum > 1) {
            turnToPage(mCurChapterNum - 1, firstPageNum(), "", EPubXConstValue.TurnChapterKind.TURN_OUT_CHAPTER_DOWN_UP, false);
        }
    }

    @Override
    public void onTurnToNextSection() {
        // At the last readable chapter, shidu mode shows the page after it; otherwise a toast says
        // this is the last chapter.
        if (mCurChapterNum < mChapterCount) {
            turnToPage(mCurChapterNum + 1, firstPageNum(), "", EPubXConstValue.TurnChapterKind.TURN_OUT_CHAPTER_DOWN_UP, false);
        } else if (mEpubState.shidu) {
            showShiDuPage();
        } else {
            showToast(R.string.epubx_last_chapter);
        }
    }

    //------  目录、书签、笔记  ------//

    @Override
    public void onViewerEPubXMenuClick(EpubMenu item) {
        dismissMenu();
        // Entries with an anchor jump to it by tag with a search-kind turn; the others open at the
        // chapter's first page.
        if (!TextUtils.isEmpty(item.menuAnchor)) {
            turnToPage(item.menuSection, 1, item.menuAnchor, EPubXConstValue.TurnChapterKind.TURN_OUT_CHAPTER_SEARCH, false);
        } else {
            turnToPage(item.menuSection, firstPageNum(), "", EPubXConstValue.TurnChapterKind.TURN_OUT_CHAPTER_DOWN_UP, false);
        }
    }

    @Override
    public void onEPubXBookmarkClick(int sectionNo, float percent, int isLand) {
        dismissMenu();
        // Dividing by EPUB_BOOKMARK_RATE turns the stored value back into a progress between 0 and
        // 1.
        turnToProgress(sectionNo, percent / EpubConstants.EPUB_BOOKMARK_RATE);
    }

    @Override
    public void onViewerEPubXNoteClick(EPubXNoteItem notes) {
        dismissMenu();
        // Jumps to the note by its alt tag, the same way search results are reached.
        turnToPage(notes.mChapterNum, 1, notes.mChapterNote.noteAltTag, EPubXConstValue.TurnChapterKind.TURN_OUT_CHAPTER_SEARCH, false);
    }

    //------  事件  ------//

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onComputeEvent(ComputeEvent event) {
        // A total of 0 or less is ignored, so a failed computation leaves the total unknown.
        if (event.getBookPageSum() > 0) {
            onBookPageSumComputed(event.getBookPageSum());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageEvent(PageEvent event) {
        // Every chapter's report is cached, including chapters the pager keeps off screen, but
        // only the current chapter's report updates state and toolbar.
        mPageEvents.put(event.getCurChapterNum(), event);
        if (event.getCurChapterNum() == mCurChapterNum && !isTrailPageShown()) {
            applyPageEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTurnSearchPage(TurnSearchPageEvent event) {
        if (toolBarReady()) {
            mToolBar.hideSearchFragment();
            mEpubState.searchBarVisible = false;
            if (mEpubState.toolBarVisible) {
                mToolBar.hideToolBar();
            }
        }
        // Stored so that getChapterPageNum reports the searching status when that chapter's page
        // is created.
        mEpubState.searchCurChapterNum = event.getChapterNum();
        mEpubState.searchPageNum = event.getStrPageNum();
        turnToPage(event.getChapterNum(), 1, event.getStrPageNum(), EPubXConstValue.TurnChapterKind.TURN_OUT_CHAPTER_SEARCH, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTurnChapterEvent(TurnChapterEvent event) {
        int chapterNum = event.getChapterNum();
        // The pager index is the chapter number minus 1. Turning down from chapter 3 selects index
        // 3, which is chapter 4, and turning up selects index 1, which is chapter 2.
        if (event.getTurnKind() == EPubXConstValue.TurnChapterKind.TURN_IN_CHAPTER_DOWN) {
            if (chapterNum < mChapterCount) {
                mTurnChapterKind = EPubXConstValue.TurnChapterKind.TURN_IN_CHAPTER_DOWN;
                mPager.setCurrentItem(chapterNum, true);
            } else if (mEpubState.shidu) {
                showShiDuPage();
            } else {
                showToast(R.string.epubx_last_chapter);
            }
        } else if (event.getTurnKind() == EPubXConstValue.TurnChapterKind.TURN_IN_CHAPTER_UP && chapterNum > 1) {
            mTurnChapterKind = EPubXConstValue.TurnChapterKind.TURN_IN_CHAPTER_UP;
            mPager.setCurrentItem(chapterNum - 2, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideToolBarEvent(HideToolBarEvent event) {
        if (event.getHideStatus() && mEpubState.toolBarVisible && toolBarReady()) {
            mToolBar.hideToolBar();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchFontEvent(SwitchFontEvent event) {
        // A null family becomes "", and it is stored in the state before the relayout, so the
        // page-total lookup uses the new family.
        String fontFamily = event.getFontFamily() == null ? "" : event.getFontFamily();
        mEpubState.fontFamily = fontFamily;
        mPresenter.changeFontFamily(fontFamily);
        relayoutBook(new ActivityEvent(mCurChapterNum, fontFamily, EPubXConstValue.ToolBarSettingKind.FONT_FAMILY));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowAltDataEvent(ShowAltDataEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        // A transaction committed after the state is saved could be lost, so the popup is skipped
        // then.
        if (fm.isStateSaved()) {
            return;
        }
        if (fm.findFragmentByTag(TAG_FRAG_ALT) != null) {
            // Removes an open popup at once, so only one alt popup is shown at a time.
            fm.popBackStackImmediate();
        }
        // 注释坐标相对于页面内的 WebView
        EPubXAltData altData = ShowAltFragment.constructAltData(event.getAltText(),
                event.getTopValue() + mEpubState.webViewMarginT, event.getLeftValue() + mEpubState.webViewMarginH,
                event.getWidthValue(), event.getHeightValue(), ALT_FONT_SIZE, event.getLineSpaceValue(),
                event.isUpPosition(), !mEpubState.isNightMode);
        // Going on the back stack lets back press and onTouchDown close it.
        fm.beginTransaction().addToBackStack(null)
                .add(R.id.fl_epubx_alt, ShowAltFragment.newInstance(altData, false), TAG_FRAG_ALT)
                .commitAllowingStateLoss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowEditNoteEvent(ShowEditNoteEvent event) {
        // 起止位置按大小取
        int start = Math.min(event.getNoteStartPos(), event.getNoteEndPos());
        int end = Math.max(event.getNoteStartPos(), event.getNoteEndPos());
        showEditNoteDialog(event.getChapterNum(), event.getPositionId(), start, end, event.getAutoNoteValue());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJumpNoteEvent(JumpNoteEvent event) {
        // The event's page value is used as the tag to jump to.
        dismissMenu();
        turnToPage(event.getChapterNum(), 1, event.getPageNum(), EPubXConstValue.TurnChapterKind.TURN_OUT_CHAPTER_SEARCH, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelEditNoteEvent(CancelEditNoteEvent event) {
        // Cancelling drops the dialog reference, and the next edit builds a new dialog.
        dismissDialog(mNoteDialog);
        mNoteDialog = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveNoteEvent(SaveNoteEvent event) {
        // 划线：发送方把章节号放在 noteId 里
        addNote(event.getNoteId(), event.getPositionId(), event.getNoteStartPos(), event.getNoteEndPos(),
                event.getNoteAutoValue(), event.getNoteValue(), event.getNoteKind(), NOTE_COLOR);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishNoteEvent(FinishEditNoteEvent event) {
        dismissDialog(mNoteDialog);
        mNoteDialog = null;
        // The note is looked up again by chapter and alt tag. An existing note gets the new text
        // and time, and a missing one is created with kind 2 and the dialog's color.
        EPubXNote note = findNote(event.getChapterNum(), event.getNoteAltTag());
        if (note != null) {
            note.noteValue = event.getUserNoteValue();
            note.noteTime = DateHelper.getDateTimeFormat().format(new Date());
            mEpubState.isNeedUpdateNote = true;
        } else {
            int start = Math.min(event.getNoteStartPos(), event.getNoteEndPos());
            int end = Math.max(event.getNoteStartPos(), event.getNoteEndPos());
            addNote(event.getChapterNum(), event.getNoteAltTag(), start, end, event.getAutoNoteValue(),
                    event.getUserNoteValue(), 2, event.getNoteColor());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCopyNoteEvent(CopyNoteEvent event) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Only non-empty text is copied, and only then does the toast appear.
        if (cm != null && !TextUtils.isEmpty(event.getNoteText())) {
            cm.setPrimaryClip(ClipData.newPlainText("epubx_note", event.getNoteText()));
            showToast(R.string.epubx_copy_success);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareNoteEvent(ShareNoteEvent event) {
        dismissDialog(mShareDialog);
        String[] items = {getString(R.string.epubx_share_friend), getString(R.string.epubx_share_timeline)};
        mShareDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.epubx_share_note)
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        EventBus.getDefault().post(new ShareNoteInFriendEvent(event.getAutoNoteValue(), event.getUserNoteValue()));
                    } else {
                        EventBus.getDefault().post(new ShareNoteInLifeEvent(event.getAutoNoteValue(), event.getUserNoteValue()));
                    }
                })
                .setNegativeButton(R.string.sts_14044, (dialog, which) -> EventBus.getDefault().post(new CancelShareNoteEvent(true)))
                .show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelShareNoteEvent(CancelShareNoteEvent event) {
        if (event.getShareStatus()) {
            dismissDialog(mShareDialog);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareNoteInFriendEvent(ShareNoteInFriendEvent event) {
        // Sends the note to a WeChat chat session.
        shareNoteToWX(SendMessageToWX.Req.WXSceneSession, event.getAutoNoteValue(), event.getUserNoteValue());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareNoteInLifeEvent(ShareNoteInLifeEvent event) {
        // Sends the note to the WeChat timeline.
        shareNoteToWX(SendMessageToWX.Req.WXSceneTimeline, event.getAutoNoteValue(), event.getUserNoteValue());
    }

    /**
     * This handler shares its name with the one above but takes HideNotePopupMenuEvent. EventBus
     * dispatches by parameter type, so it runs on that event and only closes the share dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareNoteInLifeEvent(HideNotePopupMenuEvent event) {
        if (event.getHideStatus()) {
            dismissDialog(mShareDialog);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchMenuItemEvent(SwitchMenuItemEvent event) {
        // Forwards the selection's chapter, tag, text and position to the draw view carried in the
        // event.
        if (event.isIsSwitchMenu() && event.getEPubXDrawView() != null) {
            event.getEPubXDrawView().switchMenuItem(event.getChapterNum(), event.getNoteAltTag(),
                    event.getNoteSelectText(), event.getTop(), event.getLeft());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowWebPageEvent(ShowWebPageEvent event) {
        String url = event.getWebPageUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Web links go through the inherited openUrl. Other schemes go to any app that handles
        // them, and a missing handler is only logged.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            openUrl(url);
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                LogTool.error(e);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchProgressDialogEvent(SwitchProgressDialogEvent event) {
        // Only the current chapter's loading state drives the shared spinner.
        if (event.getChapterNum() == mCurChapterNum) {
            mProgressView.setVisibility(event.getIsShowStatus() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 章节之间只由页面内的翻页切换，不响应手势滑动
     */
    private static class EPubXViewPager extends ViewPager {

        EPubXViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Returning false from both touch methods passes every gesture to the chapter page, so
            // chapters change only through setCurrentItem.
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return false;
        }
    }
}
