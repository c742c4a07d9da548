/*
 * Runs the PDF reader screen. It takes a ViewerBookState from saved state or from the launching
 * intent, then sets up either a left-right or an up-down page-turning fragment, adds a toolbar
 * fragment and binds PDFMediaService. The turning fragments report through TurningCallBack, and
 * page media requests are passed on to the service; the latest request is held until the service
 * connects. The service's load-complete broadcast becomes a ShowLinkEvent that the fragments draw,
 * and link clicks come back here to turn pages, play audio or video, or open URLs. quitBook
 * records closing statistics, clears caches and finishes; onDestroy unbinds, and stops the service
 * only when finishing.
 */
package com.bravano.vvportal.pdf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.ViewerBaseActivity;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.download.DownloadManagerHelper;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.statistic.StatisticService;
import com.bravano.vvportal.statistic.StatisticWorker;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.ChargeUtil;
import com.bravano.vvportal.util.PDFUtil;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.viewer.fragment.AudioProgressFragment;
import com.bravano.vvportal.viewer.fragment.BookTurningLeftRightFragment;
import com.bravano.vvportal.viewer.fragment.BookTurningUpDownFragment;
import com.bravano.vvportal.viewer.fragment.ViewerToolBarBaseFragment;
import com.bravano.vvportal.viewer.interfaces.TurningCallBack;
import com.bravano.vvportal.viewer.pdf.GetPdfEpubBookTask;
import com.bravano.vvportal.viewer.pdf.constants.ViewerBookConstants;
import com.bravano.vvportal.viewer.pdf.event.ShowLinkEvent;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.PDFMediaService;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.LinkSetting;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.MediaBaseEntity;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.LinkDataManager;
import com.bravano.vvportal.viewer.pdf.mediacontroll.ui.PageBox;
import com.bravano.vvportal.viewer.pdf.mediacontroll.ui.PageLinkBox;
import com.bravano.vvportal.viewer.pdf.menu.ViewerMenuBookmarkFragment;
import com.bravano.vvportal.viewer.pdf.menu.ViewerMenuMenuFragment;
import com.bravano.vvportal.viewer.pdf.menu.ViewerMenuThumbnailFragment;
import com.bravano.vvportal.viewer.pdf.toolbar.BookToolBarFragment;
import com.bravano.vvportal.viewer.pdf.turning.BookRecyclerViewHolder;
import com.bravano.vvportal.viewer.pdf.turning.ClearVideoEvent;
import com.bravano.vvportal.viewer.pdf.turning.ViewerBookGestureDetectorView;
import com.bravano.vvportal.viewer.pdf.variables.ViewerBookState;
import com.bravano.vvportal.viewer.questionbank.QuestionPaperFragment;
import com.bravano.vvportal.viewer.questionbank.data.model.Question;
import com.bravano.vvportal.viewer.questionbank.event.ClickQuestionEvent;
import com.bravano.vvportal.viewer.questionbank.event.CloseQuestionPaperEvent;
import com.bravano.vvportal.viewer.video.view.FullScreenVideoView;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * PDF 阅读器
 */
public class BookActivity extends ViewerBaseActivity implements TurningCallBack, PageLinkBox.LinkEventListener,
        ViewerToolBarBaseFragment.BookToolBarBaseListener, PDFMediaService.MediaServiceCallBack,
        ViewerMenuMenuFragment.OnViewerMenuClickListener, ViewerMenuBookmarkFragment.OnBookmarkClickListener,
        ViewerMenuThumbnailFragment.OnThumbnailClickListener {

    /**
     * Bundle and intent key for the serialized ViewerBookState; onCreate reads it from saved state
     * first and from the launching intent second.
     */
    private static final String KEY_PDF_STATE_DATA = "KEY_PDF_STATE_DATA";
    /**
     * These tags let onCreate reuse fragments the FragmentManager restored instead of adding
     * duplicates; the turning tag is shared by both kinds of turning fragment.
     */
    private static final String TAG_FRAG_TURNING = "tag_frag_turning";
    private static final String TAG_FRAG_TOOL_BAR = "tag_frag_tool_bar";
    private static final String TAG_FRAG_QUESTION_PAPER = "tag_frag_question_paper";
    private static final String TAG_FRAG_AUDIO_PROGRESS = "tag_frag_audio_progress";

    // 课程中打开的PDF所属的书和课时
    public static Book lessonParentBook;
    /**
     * Both statics are read by the study statistic hooks; lesson is passed only when the scheduler
     * stops.
     */
    public static Lesson lesson;

    // 全屏视频与内嵌视频之间交接的视频控件
    private static FullScreenVideoView pdfVideoView;

    /**
     * One reading state shared with the gesture view, fragments and media service; it is
     * serialized in onSaveInstanceState and read back in onCreate.
     */
    public ViewerBookState bookState;
    public boolean isLand;
    public boolean isLandSingle;
    /**
     * True only when the saved Bundle actually held a book state, not merely when a Bundle exists.
     */
    public boolean saveInstanceStateNotNull;
    /**
     * Set to true in turnToPage before an up-down jump; this class never resets it.
     */
    public boolean isCreateForBookmark;

    private ViewerBookGestureDetectorView gestureDetectorView;
    /**
     * For a given bookState.isUpDownTurning only one of leftRightFragment and upDownFragment is
     * assigned, so callers null-check both and forward to whichever exists.
     */
    private BookTurningLeftRightFragment leftRightFragment;
    private BookTurningUpDownFragment upDownFragment;
    private BookToolBarFragment toolBarFragment;

    private PDFMediaService mediaService;
    private ServiceConnection mediaConnection;
    // 服务连接前请求的页面数据
    private HashSet<Integer> pendingPageSet;
    /**
     * Restore list paired with pendingPageSet; each call made before the service connects replaces
     * both, so only the latest request is replayed.
     */
    private ArrayList<Integer> pendingPlayPageList;
    /**
     * Both flags start true and are cleared after the first changePagesMedia call that reaches the
     * service, so only that call is sent as the initial one.
     */
    private boolean isCreateView = true;
    private boolean isFirstChangeMedia = true;

    /**
     * Page box supplied by the turning fragment; it travels in the next ShowLinkEvent and is
     * dropped once an event carrying this same instance has been handled.
     */
    private PageBox restorePageBox;
    /**
     * Link box that opened the question paper; it is deselected and cleared when the paper closes.
     */
    private PageLinkBox questionLinkBox;
    /**
     * Video entity now shown full screen; only an exit broadcast whose link id matches its objId
     * restores the embedded player.
     */
    private MediaBaseEntity zoomVideoEntity;
    /**
     * Screen-on mode passed to the turning fragments, starting at 1; onDispatchTouchEvent renews
     * mode 1 but leaves mode 2 alone.
     */
    private int keepScreenStatus = 1;

    private BookReceiver bookReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 先取书籍状态，恢复的 fragment 在 super.onCreate 中就会读取
        if (savedInstanceState != null) {
            // Saved state wins over the intent, so a recreated activity resumes the state it had
            // rather than the one it was launched with.
            bookState = (ViewerBookState) savedInstanceState.getSerializable(KEY_PDF_STATE_DATA);
            saveInstanceStateNotNull = bookState != null;
        }
        if (bookState == null) {
            bookState = (ViewerBookState) getIntent().getSerializableExtra(KEY_PDF_STATE_DATA);
        }

        super.onCreate(savedInstanceState);

        // With no state from either source there is nothing to show, so the activity closes before
        // any view is created.
        if (bookState == null) {
            finish();
            return;
        }

        bookId = bookState.bookId;
        bookType = bookState.book.type;

        setContentView(R.layout.activity_book);
        setBookScreenOrientation();

        // isLand and isLandSingle feed the spread calculation in getLeftPageNo and the double-page
        // flag in setPageNum.
        isLand = DimensionTool.isLandscape();
        isLandSingle = bookState.isLandSingle;

        gestureDetectorView = findViewById(R.id.gesture_view_book);
        gestureDetectorView.setBookState(bookState);

        // The turning and toolbar fragments are assigned before the receiver and service are set
        // up, so callbacks from those find fragments to forward to.
        initTurningFragment();
        initToolBarFragment();
        initBookReceiver();
        bindMediaService();

        // Opening statistics and the update check run only on a fresh start, not when the activity
        // is recreated from saved state.
        if (savedInstanceState == null) {
            StatisticWorker.openCloseBook(true, bookState.bookId, bookState.book.companyId, bookState.lastReadPage,
                    bookState.serialNo, bookState.book.periodAuthorized, bookState.book.type, bookState.book.itemType, bookState.book.getTct());
            // Update info is fetched only when reading online with a network available.
            if (!bookState.isOffLineRead && RequestWorker.networkIsAvailable()) {
                getUpdateInfo(bookState.book, bookState.bookUpdateTime);
            }
        }
    }

    @Override
    protected void initContainerId() {
        // Both full-screen container ids point to the same view.
        fullContainerId = R.id.fl_book_full_container;
        fullContainerIdTop = R.id.fl_book_full_container;
    }

    @Override
    protected void doStudyStaStart() {
        if (bookState != null) {
            // Study timing gets the lesson's parent book and the serial number as a string.
            StatisticService.startViewerScheduler(this, bookState.book, lessonParentBook, String.valueOf(bookState.serialNo));
        }
    }

    @Override
    protected void doStudyStaStop() {
        if (bookState != null) {
            StatisticService.stopViewerScheduler(this, bookState.book, lessonParentBook, String.valueOf(bookState.serialNo), lesson);
        }
    }

    @Override
    protected void shouldRegisterEventBus() {
        // Guarded because EventBus throws when a subscriber that is already registered registers
        // again.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    protected void shouldUnRegisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the remembered screen-on mode to the turning fragments each time the screen
        // returns to the foreground.
        resetScreenOnValue(keepScreenStatus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole state is serialized so that onCreate can restore it before super.onCreate
        // recreates the fragments.
        outState.putSerializable(KEY_PDF_STATE_DATA, bookState);
    }

    @Override
    protected void onDestroy() {
        BroadcastTool.unregisterLocalReceiver(bookReceiver);
        // The callback is cleared first so the service no longer calls into this destroyed
        // activity.
        if (mediaService != null) mediaService.setCallBack(null);
        if (mediaConnection != null) {
            try {
                // unbindService throws IllegalArgumentException when the connection is not bound;
                // the error is logged so teardown continues.
                unbindService(mediaConnection);
            } catch (IllegalArgumentException e) {
                LogTool.error(e);
            }
        }
        // On a configuration change the started service and the static video view stay for the
        // next instance; only a real finish stops the service and drops the view.
        if (isFinishing()) {
            stopService(new Intent(this, PDFMediaService.class));
            pdfVideoView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: an open question paper, then the fragment back stack,
        // then a visible search bar, and only then leaving the book.
        FragmentManager fm = getSupportFragmentManager();
        Fragment paper = fm.findFragmentByTag(TAG_FRAG_QUESTION_PAPER);
        if (paper instanceof QuestionPaperFragment) {
            ((QuestionPaperFragment) paper).closePaper();
        } else if (fm.getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (bookState.searchBarVisible && toolBarReady()) {
            toolBarFragment.hideSearchFragment();
        } else {
            quitBook();
        }
    }

    // ===== init =====

    /**
     * 按书籍设置的方向锁定屏幕
     */
    private void setBookScreenOrientation() {
        // Maps the book's orientation value: 1 leaves pads unlocked and locks phones to portrait,
        // 2 locks portrait, 3 uses sensor landscape, 4 uses sensor landscape only when
        // isRatioFitPPT and portrait otherwise, and any other value stays unlocked.
        switch (bookState.bookOrientation) {
            case 1:
                if (DimensionTool.isPad()) UITool.setScreenUnspecified(this);
                else UITool.setScreenPort(this);
                break;
            case 2:
                UITool.setScreenPort(this);
                break;
            case 3:
                UITool.setScreenSensorLandscape(this);
                break;
            case 4:
                if (bookState.isRatioFitPPT) UITool.setScreenSensorLandscape(this);
                else UITool.setScreenPort(this);
                break;
            default:
                UITool.setScreenUnspecified(this);
                break;
        }
    }

    private void initTurningFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // A fragment restored under the tag is reused if it is the right kind; otherwise replace
        // puts in a new one, which also removes a restored fragment of the other kind.
        Fragment fragment = fm.findFragmentByTag(TAG_FRAG_TURNING);

        if (bookState.isUpDownTurning) {
            if (fragment instanceof BookTurningUpDownFragment) {
                upDownFragment = (BookTurningUpDownFragment) fragment;
            } else {
                upDownFragment = BookTurningUpDownFragment.newInstance();
                fm.beginTransaction().replace(R.id.fl_book_turning, upDownFragment, TAG_FRAG_TURNING).commitAllowingStateLoss();
            }
            // The callback and gesture listener are set on every create, including for a reused
            // fragment, so this instance gets the turning events.
            upDownFragment.setTurningCallBack(this);
            gestureDetectorView.setGestureListener(upDownFragment.getUpDownGestureListener());
        } else {
            if (fragment instanceof BookTurningLeftRightFragment) {
                leftRightFragment = (BookTurningLeftRightFragment) fragment;
            } else {
                leftRightFragment = BookTurningLeftRightFragment.newInstance();
                fm.beginTransaction().replace(R.id.fl_book_turning, leftRightFragment, TAG_FRAG_TURNING).commitAllowingStateLoss();
            }
            leftRightFragment.setTurningCallBack(this);
            gestureDetectorView.setGestureListener(leftRightFragment.getLeftRightGestureListener());
        }
    }

    private void initToolBarFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // The cast is direct because this class adds only a BookToolBarFragment under this tag.
        toolBarFragment = (BookToolBarFragment) fm.findFragmentByTag(TAG_FRAG_TOOL_BAR);
        if (toolBarFragment == null) {
            toolBarFragment = BookToolBarFragment.newInstance();
            fm.beginTransaction().add(R.id.fl_book_tool_bar, toolBarFragment, TAG_FRAG_TOOL_BAR).commitAllowingStateLoss();
        }
        toolBarFragment.setToolBarBaseListener(this);
    }

    private void bindMediaService() {
        mediaConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The turning fragment may request page media before the connection arrives; that
                // queued request is replayed here and then cleared.
                mediaService = ((PDFMediaService.MediaBinder) service).getService();
                mediaService.setBookState(bookState);
                mediaService.setCallBack(BookActivity.this);
                // Syncs the toolbar's loop button with the service's loop state.
                if (toolBarReady()) toolBarFragment.setMediaControlSelected(mediaService.isLoopEnabled());
                if (pendingPageSet != null) {
                    changePagesMedia(pendingPageSet, pendingPlayPageList);
                    pendingPageSet = null;
                    pendingPlayPageList = null;
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mediaService = null;
            }
        };

        Intent intent = new Intent(this, PDFMediaService.class);
        // Starting the service as well as binding it keeps it alive beyond the binding; onDestroy
        // stops it explicitly when the activity finishes.
        startService(intent);
        bindService(intent, mediaConnection, Context.BIND_AUTO_CREATE);
    }

    private void initBookReceiver() {
        bookReceiver = new BookReceiver();
        // Local broadcasts handled by BookReceiver: media load complete, PDF and image download
        // jump-over, and exit from full-screen video; onDestroy unregisters the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ViewerBookConstants.BROADCAST_MEDIA_DATA_LOAD_COMPLETE);
        filter.addAction(ViewerBookConstants.BROADCAST_DOWNLOAD_PDF_JUMP_OVER);
        filter.addAction(ViewerBookConstants.BROADCAST_DOWNLOAD_IMG_JUMP_OVER);
        filter.addAction(ViewerBookConstants.BROADCAST_EXIST_FULLSCREEN_VIDEO);
        BroadcastTool.registerLocalReceiver(bookReceiver, filter);
    }

    // ===== 退出 =====

    private void quitBook() {
        // Media stops and embedded videos are cleared before the statistics and cache work.
        stopAllMediaPlay();
        EventBus.getDefault().post(new ClearVideoEvent());
        // Closing statistics report leftPageNo, while opening statistics reported lastReadPage.
        StatisticWorker.openCloseBook(false, bookState.bookId, bookState.book.companyId, bookState.leftPageNo,
                bookState.serialNo, bookState.book.periodAuthorized, bookState.book.type, bookState.book.itemType, bookState.book.getTct());
        // 停止本书下载，删除解密的媒体缓存；音频服务在 onDestroy 中停止
        DownloadManagerHelper.stopDownloadWhileExitViewer(bookState.bookId);
        ViewerWorker.getInstance().delCacheDirById(bookState.bookId);
        resetViewVar();
        sendQuitViewerBroadcast();
        finish();
    }

    // ===== ViewerBaseActivity =====

    @Override
    protected void onDispatchTouchEvent() {
        // Any touch renews the temporary screen-on mode unless it is pinned at 2, and restarts the
        // toolbar auto-hide timer while the toolbar is shown.
        if (keepScreenStatus != 2) resetScreenOnValue(1);
        if (bookState != null && bookState.toolBarVisible && toolBarReady()) {
            toolBarFragment.toolBarDelayHidden();
        }
    }

    private boolean toolBarReady() {
        // The fragment can exist before its view does or after its view is destroyed; toolbar
        // calls are skipped in both cases.
        return toolBarFragment != null && toolBarFragment.getView() != null;
    }

    @Override
    protected void loginSuccess() {
        reloadBookInfo();
    }

    @Override
    protected void buySuccess(int itemId, int itemType) {
        // Reloads when the purchase covers this book directly or the series it belongs to.
        if (itemId == bookState.bookId || (bookState.series != null && itemId == bookState.series.id)) {
            reloadBookInfo();
        }
    }

    private void reloadBookInfo() {
        // Any running fetch is cancelled so that only one result reaches bookGetNewBookInfo.
        if (getPdfEpubBookTask != null) getPdfEpubBookTask.cancel(true);
        getPdfEpubBookTask = new GetPdfEpubBookTask(this, bookState.bookId, bookState.book.type, true);
        getViewerDataFragment().setGetPdfEpubBookTask(getPdfEpubBookTask);
        // Runs on the application's shared executorService; the result comes back through
        // bookGetNewBookInfo.
        getPdfEpubBookTask.executeOnExecutor(VVPApplication.instance.executorService);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bookGetNewBookInfo(Book book, Object bookMarks, int bookType, boolean isLogin,
                                   HashMap<Integer, Boolean> questionCheckStatus, HashMap<String, Question> questionHashMap) {
        // Drops the finished task reference; a null book leaves the current state unchanged.
        setPdfEpubBookTaskNull();
        if (book == null) return;

        // Trial status is captured before the state is overwritten, so the change from trial to
        // full can be detected.
        boolean wasTrial = bookState.shidu;
        bookState.book = book;
        bookState.shidu = ChargeUtil.isTrail(book.periodAuthorized, book.chargeType);
        if (VVPApplication.instance.member != null) bookState.userId = VVPApplication.instance.member.id;
        // Bookmarks are replaced only when they arrive as an ArrayList; any other type keeps the
        // old list.
        if (bookMarks instanceof ArrayList) bookState.bookmarks = (ArrayList<Integer>) bookMarks;
        if (questionCheckStatus != null) bookState.bookQuestionCheckStatus = questionCheckStatus;
        if (questionHashMap != null) bookState.questionMap = questionHashMap;

        if (wasTrial && !bookState.shidu) {
            // 购买或登录后可读全书
            bookState.pageCounts = bookState.pdfTotalPages;
            if (toolBarReady()) toolBarFragment.hideBtnLogin();
            if (leftRightFragment != null) leftRightFragment.refreshViewPager();
            if (upDownFragment != null) upDownFragment.refreshRecyclerView();
            if (RequestWorker.networkIsAvailable()) getUpdateInfo(book, bookState.bookUpdateTime);
        } else {
            // Still a trial: for chargeType 3 the toolbar switches to its buy state, and whichever
            // turning view exists redraws its trial pages.
            if (bookState.shidu && book.chargeType == 3 && toolBarReady()) {
                toolBarFragment.refreshViewToBuyStatus();
            }
            if (leftRightFragment != null) leftRightFragment.refreshTrialView();
            if (upDownFragment != null) upDownFragment.refreshTrialView();
        }
    }

    @Override
    public int[] getSearchBtnPosition() {
        // When the toolbar has no view, an array of five zeros is returned.
        return toolBarReady() ? toolBarFragment.getSearchBtnPosition() : new int[5];
    }

    @Override
    public void enableToolbarDelayHidden() {
        if (toolBarReady()) toolBarFragment.toolBarDelayHidden();
    }

    // ===== 给页面/菜单/视频调用 =====

    public void stopAllMediaPlay() {
        // Stops service audio, unselects the loop button and pauses embedded videos in whichever
        // turning fragment exists.
        if (mediaService != null) mediaService.stopAll();
        if (toolBarReady()) toolBarFragment.setMediaControlSelected(false);
        pauseAllVideo();
    }

    public String[] getAudioPlayInfo() {
        // Null while the service is not connected.
        return mediaService != null ? mediaService.getAudioPlayInfo() : null;
    }

    public void changeTimePlay(int time, int linkObjId, int urlIndex) {
        if (mediaService != null) mediaService.changeTimePlay(time, linkObjId, urlIndex);
    }

    public void onMenuHide() {
        if (toolBarReady()) toolBarFragment.onMenuHide();
    }

    public void pauseAllVideo() {
        if (leftRightFragment != null) leftRightFragment.pauseAllVideo();
        if (upDownFragment != null) upDownFragment.pauseAllVideo();
    }

    /**
     * @param status 1 亮屏一段时间后恢复 2 常亮
     */
    public void resetScreenOnValue(int status) {
        // Stored first so that onResume and onDispatchTouchEvent can reapply it or respect it.
        keepScreenStatus = status;
        if (leftRightFragment != null) leftRightFragment.changeKeepScreen(status);
        if (upDownFragment != null) upDownFragment.changeKeepScreen(status);
    }

    public void setPdfVideoView(FullScreenVideoView videoView) {
        // Stored statically so that an instance recreated after a configuration change gets the
        // same view; onDestroy clears it when finishing.
        pdfVideoView = videoView;
    }

    public static FullScreenVideoView getPdfVideoView() {
        return pdfVideoView;
    }

    public void onTurnPage(int pageNo) {
        turnToPage(pageNo);
    }

    public void turnToSearchResultPage(int pageNo) {
        // When the result page maps to the spread already shown there is nothing to turn, so only
        // the highlight is drawn; otherwise the reader turns to that page.
        int leftPageNo = getLeftPageNo(pageNo);
        if (leftPageNo == bookState.leftPageNo) {
            showHighlightSearch();
        } else {
            turnToPage(pageNo);
        }
    }

    public void showHighlightSearch() {
        if (leftRightFragment != null) leftRightFragment.showHighlightSearch(bookState.leftPageNo);
        if (upDownFragment != null) upDownFragment.showHighlightSearch(bookState.leftPageNo);
    }

    public void hiddenHighlightSearch() {
        if (leftRightFragment != null) leftRightFragment.hiddenHighlightSearch();
        if (upDownFragment != null) upDownFragment.hiddenHighlightSearch();
    }

    // 左右翻页的页面观察者
    public void registerPageFragObserver(int leftPageNo, BookTurningLeftRightFragment.PageFragObserver observer) {
        // Observers are dropped without effect when left-right turning is not in use or its
        // manager does not exist yet.
        if (leftRightFragment != null && leftRightFragment.pageFragObserverManager != null) {
            leftRightFragment.pageFragObserverManager.registerPageFragObserver(leftPageNo, observer);
        }
    }

    public void unregisterPageFragObserver(int leftPageNo) {
        if (leftRightFragment != null && leftRightFragment.pageFragObserverManager != null) {
            leftRightFragment.pageFragObserverManager.unregisterPageFragObserver(leftPageNo);
        }
    }

    // 上下翻页的页面观察者
    public void registerLoadItemObserver(int pageNo) {
        // Likewise ignored unless up-down turning is in use and its observer manager exists.
        if (upDownFragment != null && upDownFragment.pageItemObserverManager != null) {
            upDownFragment.pageItemObserverManager.registerLoadItemObserver(pageNo);
        }
    }

    public void unregisterLoadItemObserver(int pageNo) {
        if (upDownFragment != null && upDownFragment.pageItemObserverManager != null) {
            upDownFragment.pageItemObserverManager.unregisterLoadItemObserver(pageNo);
        }
    }

    public void registerShowItemObserver(int pageNo) {
        if (upDownFragment != null && upDownFragment.pageItemObserverManager != null) {
            upDownFragment.pageItemObserverManager.registerShowItemObserver(pageNo);
        }
    }

    public void unregisterShowItemObserver(BookRecyclerViewHolder holder) {
        if (upDownFragment != null && upDownFragment.pageItemObserverManager != null) {
            upDownFragment.pageItemObserverManager.unregisterShowItemObserver(holder);
        }
    }

    // ===== 翻页 =====

    private int getLeftPageNo(int pageNo) {
        // In up-down mode the page number is used as it is; otherwise PDFUtil works out the spread
        // from orientation, the single-page setting, cover and page count, and element 0 is the
        // left page.
        if (bookState.isUpDownTurning) return pageNo;
        return PDFUtil.getLeftRightPageNo(isLand, isLandSingle, bookState.haveCover, bookState.pageCounts, pageNo)[0];
    }

    private void turnToPage(int pageNo) {
        // Page numbers that PDFUtil rejects for the current page count are ignored.
        if (!PDFUtil.isValidPageNo(bookState.pageCounts, pageNo)) return;

        if (upDownFragment != null) {
            // Up-down mode records the target as the last read page and sets isCreateForBookmark
            // before scrolling; left-right mode turns to the left page of the target's spread.
            bookState.lastReadPage = pageNo;
            isCreateForBookmark = true;
            upDownFragment.turnToPageByPageNo(pageNo);
        } else if (leftRightFragment != null) {
            leftRightFragment.turnPageNormal(getLeftPageNo(pageNo));
        }
    }

    private PageBox getCurrentPageBox(MediaBaseEntity entity) {
        // The left-right fragment is asked first; the result is null when there is no entity or no
        // turning fragment.
        if (entity == null) return null;
        if (leftRightFragment != null) return leftRightFragment.getCurrentPageBox(entity);
        if (upDownFragment != null) return upDownFragment.getCurrentPageBox(entity);
        return null;
    }

    private void dismissMenu() {
        Fragment menu = getSupportFragmentManager().findFragmentByTag(BookToolBarFragment.TAG_FRAG_PDF_MENU);
        // The menu is a dialog found by the toolbar's tag; dismissAllowingStateLoss avoids failing
        // after state has been saved.
        if (menu instanceof DialogFragment) ((DialogFragment) menu).dismissAllowingStateLoss();
    }

    // ===== 菜单 =====

    @Override
    public void onViewerMenuClick(int page) {
        // Each menu selection closes the menu and then jumps through turnToPage, which ignores
        // invalid pages.
        dismissMenu();
        turnToPage(page);
    }

    @Override
    public void onBookmarkClick(int page) {
        dismissMenu();
        turnToPage(page);
    }

    @Override
    public void onThumbnailClick(int page) {
        dismissMenu();
        turnToPage(page);
    }

    // ===== TurningCallBack =====

    @Override
    public void switchToolBar() {
        if (!toolBarReady()) return;
        // A visible search bar is closed first; otherwise the tap toggles the toolbar.
        if (bookState.searchBarVisible) {
            toolBarFragment.hideSearchFragment();
        } else {
            toolBarFragment.handleBtnSwitchToolClick();
        }
    }

    @Override
    public void setPageNum() {
        if (toolBarReady()) {
            // Two page numbers are shown only for left-right turning in landscape without the
            // single-page setting.
            boolean isDouble = !bookState.isUpDownTurning && isLand && !isLandSingle;
            toolBarFragment.setNavigatorPageNum(bookState.leftPageNo, bookState.rightPageNo, bookState.pageCounts, isDouble);
        }
    }

    @Override
    public void clearAllLinkData() {
        if (mediaService != null) mediaService.clearAllLinkData();
    }

    @Override
    public void delayHiddenSwitchBtn() {
        if (!toolBarReady()) return;
        // A visible toolbar has its hide timer restarted; a hidden one shows only the switch
        // button and hides it after a delay.
        if (bookState.toolBarVisible) {
            toolBarFragment.toolBarDelayHidden();
        } else {
            toolBarFragment.showSwitchBtnAndDelayHidden();
        }
    }

    @Override
    public void delPageDataExcept(HashSet<Integer> unDelPageList) {
        if (mediaService != null) mediaService.delPageDataExcept(unDelPageList);
    }

    @Override
    public void changePagesMedia(HashSet<Integer> allPageList, ArrayList<Integer> restorePageList) {
        // Before the service connects, the request is stored and replayed in onServiceConnected; a
        // later request overwrites an earlier one.
        if (mediaService == null) {
            pendingPageSet = allPageList;
            pendingPlayPageList = restorePageList;
            return;
        }
        mediaService.changePagesMedia(allPageList, restorePageList, isCreateView, isFirstChangeMedia);
        // Cleared after the first call, so the service sees both flags as true only once.
        isCreateView = false;
        isFirstChangeMedia = false;
    }

    @Override
    public void setRestorePageBox(PageBox pageBox) {
        restorePageBox = pageBox;
    }

    @Override
    public void pauseMediaAtTurnPage() {
        if (mediaService != null) mediaService.pauseAtTurnPage();
        pauseAllVideo();
    }

    @Override
    public void bookMarkSelect(boolean isMark) {
        if (toolBarReady()) toolBarFragment.setBtnBookMarkImage(isMark);
    }

    @Override
    public MediaBaseEntity getPlayMediaData() {
        return mediaService != null ? mediaService.getPlayingEntity() : null;
    }

    @Override
    public void showAudioProgressView() {
        // Shown only while audio plays and the audio control is not already visible; the tag
        // lookup avoids adding a second dialog.
        if (mediaService == null || !mediaService.isAudioPlaying() || bookState.isShowAudioControl) return;
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(TAG_FRAG_AUDIO_PROGRESS) == null) {
            AudioProgressFragment.newInstance().show(fm, TAG_FRAG_AUDIO_PROGRESS);
        }
    }

    // ===== 工具条 =====

    @Override
    public void onMediaControlButtonClicked(View view) {
        if (mediaService == null) return;
        // The service returns the new loop state; turning loop play on also pauses embedded
        // videos.
        boolean loop = mediaService.switchLoopPlay();
        if (toolBarReady()) toolBarFragment.setMediaControlSelected(loop);
        if (loop) pauseAllVideo();
    }

    @Override
    public void onQuitBookButtonClick() {
        quitBook();
    }

    @Override
    public void onSwitchBookMark() {
        if (leftRightFragment != null) leftRightFragment.switchBookMark();
        if (upDownFragment != null) upDownFragment.switchBookMark();
    }

    // ===== 链接 =====

    @Override
    public void switchAudioLoadInfo(boolean audioEnabled) {
        if (toolBarReady()) toolBarFragment.switchAudioInfoVisible(audioEnabled);
    }

    @Override
    public void onLinkClick(PageLinkBox pageLinkBox, MediaBaseEntity entity) {
        // Every link click is counted before being dispatched by event type; types not listed here
        // get only the count.
        StatisticWorker.clickLink(bookState.bookId, bookState.book.companyId, entity.pageNo, bookState.serialNo, entity.objId);

        switch (entity.eventType) {
            case ViewerBookConstants.EVENT_TO_PAGE:
                // The page target is stored as text; a non-numeric value is logged and no page
                // turns.
                try {
                    turnToPage(Integer.parseInt(entity.eventValue));
                } catch (NumberFormatException e) {
                    LogTool.error(e);
                }
                break;
            case ViewerBookConstants.EVENT_RECT_AUDIO:
                pauseAllVideo();
                if (mediaService != null) {
                    // 连续点读中点击则从该链接继续点读
                    int mode = mediaService.isLoopEnabled()
                            ? ViewerBookConstants.AUDIO_MODE_LOOP : ViewerBookConstants.AUDIO_MODE_RECT_AUDIO_CLICK;
                    mediaService.playLinkAudio(entity, mode);
                }
                break;
            case ViewerBookConstants.EVENT_FULL_AUDIO:
                pauseAllVideo();
                if (mediaService != null) {
                    // Image-button links and plain rect links play in different audio modes.
                    int mode = entity.showType == ViewerBookConstants.SHOW_EMBED_IMAGE
                            ? ViewerBookConstants.AUDIO_MODE_IMAGE_BUTTON : ViewerBookConstants.AUDIO_MODE_RECT_LINK_CLICK;
                    mediaService.playLinkAudio(entity, mode);
                }
                break;
            case ViewerBookConstants.EVENT_FULL_VIDEO:
                // Full-screen video stops audio and pauses embedded videos before the link opens
                // its full-screen view.
                if (mediaService != null) mediaService.stopAudio();
                pauseAllVideo();
                pageLinkBox.clickFullScreenMediaLink();
                break;
            case ViewerBookConstants.EVENT_FULL_IMAGE:
            case ViewerBookConstants.EVENT_FULL_TEXT:
                pageLinkBox.clickFullScreenMediaLink();
                break;
            case ViewerBookConstants.EVENT_FULL_WEB:
            case ViewerBookConstants.EVENT_TO_SERVICE:
                // An empty URL is ignored; otherwise all media stops before the URL opens.
                if (!TextUtils.isEmpty(entity.eventValue)) {
                    stopAllMediaPlay();
                    openUrl(entity.eventValue);
                }
                break;
        }
    }

    @Override
    public void onStartVideo(MediaBaseEntity entity) {
        // Starting one embedded video stops audio and pauses every other video, so only that one
        // plays.
        if (mediaService != null) mediaService.stopAudio();
        if (leftRightFragment != null) leftRightFragment.pauseVideoExcept(entity);
        if (upDownFragment != null) upDownFragment.pauseVideoExcept(entity);
    }

    @Override
    public void onZoomVideo(MediaBaseEntity entity) {
        // Remembered so that the exit broadcast can be matched to this video.
        zoomVideoEntity = entity;
        if (mediaService != null) mediaService.stopAudio();
    }

    @Override
    public void onChangeLoopWhenClickLink(MediaBaseEntity entity) {
        // 点击点读音频以外的链接时退出连续点读
        if (mediaService != null && mediaService.isLoopEnabled() && entity.eventType != ViewerBookConstants.EVENT_RECT_AUDIO) {
            // Stopping everything also ends loop play, so the toolbar button is unselected.
            mediaService.stopAll();
            if (toolBarReady()) toolBarFragment.setMediaControlSelected(false);
        }
    }

    // ===== 音频服务 =====

    @Override
    public void onShowAnimAudio(MediaBaseEntity entity, boolean withAnim) {
        if (entity == null) return;
        // The highlight style comes from the link's entry in bookState.linkSettingMap.
        LinkSetting linkSetting = LinkDataManager.getSettingByLink(entity, bookState.linkSettingMap);
        if (leftRightFragment != null) leftRightFragment.showAnimAudioRect(entity, withAnim, linkSetting);
        if (upDownFragment != null) upDownFragment.showAnimAudioRect(entity, withAnim, linkSetting);
    }

    @Override
    public void onHideAnimAudio() {
        if (leftRightFragment != null) leftRightFragment.hideAnimAudioRect();
        if (upDownFragment != null) upDownFragment.hideAnimAudioRect();
    }

    @Override
    public void onLoopPagesPlayEnd() {
        // turned stays false when no turning fragment exists or the fragment could not move on to
        // the next page.
        boolean turned = false;
        if (leftRightFragment != null) turned = leftRightFragment.mediaPlayEndTurnPage();
        if (upDownFragment != null) turned = upDownFragment.mediaPlayEndTurnPage();
        if (!turned) {
            // 最后一页，结束连续点读
            if (mediaService != null) mediaService.stopAll();
            if (toolBarReady()) toolBarFragment.setMediaControlSelected(false);
        }
    }

    @Override
    public void onSwitchAudioLoadInfo(boolean show) {
        switchAudioLoadInfo(show);
    }

    // ===== EventBus =====

    @Subscribe
    public void showLinkEvent(ShowLinkEvent event) {
        // The turning fragment draws the links for the pages in addSet, using the full page map.
        if (leftRightFragment != null) leftRightFragment.showMediaLink(event.pageLinkMap, event.addSet, event.restorePageBox);
        if (upDownFragment != null) upDownFragment.showMediaLink(event.pageLinkMap, event.addSet, event.restorePageBox);
        // Compared by reference: the pending restore box is used up once an event carrying it has
        // been shown.
        if (event.restorePageBox == restorePageBox) restorePageBox = null;

        MediaBaseEntity playing = getPlayMediaData();
        // The links were just redrawn, so a playing rect audio gets its highlight back without
        // animation.
        if (playing != null && playing.eventType == ViewerBookConstants.EVENT_RECT_AUDIO) {
            onShowAnimAudio(playing, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuestionClick(ClickQuestionEvent event) {
        // Ignored when the event is incomplete or a paper is already open, so one paper is shown
        // at a time.
        if (event.question == null || event.pageLinkBox == null) return;
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(TAG_FRAG_QUESTION_PAPER) != null) return;

        questionLinkBox = event.pageLinkBox;
        // The paper gets the left page of the spread that holds the question's link.
        int pageNo = getLeftPageNo(event.pageLinkBox.mMediaEntity.pageNo);
        fm.beginTransaction()
                .add(R.id.fl_question_paper, QuestionPaperFragment.newInstance(event.question.id, pageNo), TAG_FRAG_QUESTION_PAPER)
                .commitAllowingStateLoss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseQuestionPaper(CloseQuestionPaperEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment paper = fm.findFragmentByTag(TAG_FRAG_QUESTION_PAPER);
        // The link box is deselected and forgotten so that another question can be opened.
        if (paper != null) fm.beginTransaction().remove(paper).commitAllowingStateLoss();
        if (questionLinkBox != null) {
            questionLinkBox.setSelected(false);
            questionLinkBox = null;
        }
    }

    // ===== 广播 =====

    private class BookReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are ignored.
            if (action == null) return;

            switch (action) {
                case ViewerBookConstants.BROADCAST_MEDIA_DATA_LOAD_COMPLETE:
                    onMediaDataLoaded(intent.getBooleanExtra(ViewerBookConstants.KEY_MEDIA_CREATE_VIEW, false),
                            intent.getBooleanExtra(ViewerBookConstants.KEY_MEDIA_LOOP_CHANGE, false));
                    break;
                case ViewerBookConstants.BROADCAST_DOWNLOAD_PDF_JUMP_OVER: {
                    // A missing page or media id arrives as -1; left-right mode converts the page
                    // to its spread's left page, and up-down mode uses it as it is.
                    int pageNo = intent.getIntExtra("jumpPageNo", -1);
                    if (leftRightFragment != null) leftRightFragment.pdfJumpCompleteShowPage(getLeftPageNo(pageNo));
                    if (upDownFragment != null) upDownFragment.pdfJumpCompleteShowPage(pageNo);
                    break;
                }
                case ViewerBookConstants.BROADCAST_DOWNLOAD_IMG_JUMP_OVER: {
                    int pageNo = intent.getIntExtra("jumpPageNo", -1);
                    int mediaId = intent.getIntExtra("jumpMediaId", -1);
                    if (leftRightFragment != null) leftRightFragment.imgJumpOver(pageNo, mediaId);
                    if (upDownFragment != null) upDownFragment.imgJumpOver(pageNo, mediaId);
                    break;
                }
                case ViewerBookConstants.BROADCAST_EXIST_FULLSCREEN_VIDEO:
                    onExitFullScreenVideo(intent);
                    break;
            }
        }
    }

    private void onMediaDataLoaded(boolean isCreateView, boolean isLoopChange) {
        if (mediaService == null) return;
        // 新建的页面要显示所有已加载的页面数据，否则只显示新加载的
        HashSet<Integer> showSet = isCreateView ? new HashSet<>(mediaService.getPageLinkMap().keySet()) : mediaService.getAddSet();
        // The links reach the fragments through EventBus, together with any pending restore box.
        EventBus.getDefault().post(new ShowLinkEvent(mediaService.getPageLinkMap(), showSet, restorePageBox));

        // Loop play starts only when this load came from a loop change and loop is still on;
        // otherwise background music plays.
        if (isLoopChange && mediaService.isLoopEnabled()) {
            mediaService.startLoopPlay();
        } else {
            mediaService.playBgm();
        }
    }

    private void onExitFullScreenVideo(Intent intent) {
        // Broadcasts for other videos, or arriving when no video is zoomed, are ignored.
        int linkId = intent.getIntExtra("KEY_LINK_ID", -1);
        if (zoomVideoEntity == null || zoomVideoEntity.objId != linkId) return;

        PageBox box = getCurrentPageBox(zoomVideoEntity);
        if (box != null) {
            // Embedded playback resumes with the full-screen state, defaulting to state 2,
            // position 0 and a hidden toolbar.
            box.resetEmbedVideo(intent.getIntExtra(ViewerBookConstants.KEY_MEDIA_PLAY_STATE, 2),
                    intent.getIntExtra(ViewerBookConstants.KEY_MEDIA_PLAY_POSITION, 0),
                    intent.getBooleanExtra(ViewerBookConstants.KEY_MEDIA_SHOW_TOOL_BAR, false));
        }
        // Cleared so that a repeated broadcast does nothing.
        zoomVideoEntity = null;
    }
}
