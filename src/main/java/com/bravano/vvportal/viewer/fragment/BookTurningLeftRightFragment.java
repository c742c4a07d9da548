/*
 * Hosts a left-right page-turning book viewer made of a ViewPager, a child zoom fragment that is
 * shown or hidden, and a shadow view that follows a page while it is dragged. Page numbers come
 * from PDFUtil and go into the shared ViewerBookState (leftPageNo, rightPageNo, lastReadPage,
 * isZoomState, disablePager), which the turning, zoom, bookmark and media code all read. Gestures
 * arrive through LeftRightGestureListener and zoom events through ZoomImageViewListener, and both
 * lead to turnPageByPageNo or to the zoom switch methods. Page fragments register with
 * PageFragObserverManager under their left page number, and page-level actions are routed to the
 * matching observer. onCreateView must run before onStart, because onStart and onStop use the
 * pager without a null check.
 */
package com.bravano.vvportal.viewer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.statistic.StatisticWorker;
import com.bravano.vvportal.util.ComputePageUtil;
import com.bravano.vvportal.util.PDFUtil;
import com.bravano.vvportal.viewer.interfaces.TurningCallBack;
import com.bravano.vvportal.viewer.pdf.event.PageScrollStateChangeEvent;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.LinkSetting;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.MediaBaseEntity;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.PageLinkData;
import com.bravano.vvportal.viewer.pdf.mediacontroll.ui.PageBox;
import com.bravano.vvportal.viewer.pdf.turning.BookPageTransformer;
import com.bravano.vvportal.viewer.pdf.turning.BookPagerAdapter;
import com.bravano.vvportal.viewer.pdf.turning.BookZoomFragment;
import com.bravano.vvportal.viewer.pdf.turning.ViewerBookGestureDetectorView;
import com.bravano.vvportal.viewer.pdf.turning.ViewerBookPager;
import com.bravano.vvportal.viewer.pdf.variables.ViewerBookState;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the transformer's page-move listener, which drives the shadow, and as the pager's
 * page-change listener, which refreshes the shared state after a turn.
 */
public class BookTurningLeftRightFragment extends VVPBaseFragment implements BookPageTransformer.PageMoveListener, ViewPager.OnPageChangeListener {
    /**
     * Tag used to find an existing zoom fragment in the child fragment manager after recreation,
     * so that a second one is not added.
     */
    private static final String TAG_FRAG_VIEWER_ZOOM = "tag_frag_viewer_zoom";
    /**
     * Passed to setOffscreenPageLimit, so the pager keeps two positions on each side of the
     * current one alive.
     */
    private static final int CACHE_PAGE_LIMIT = 2;

    /**
     * Created in onCreate for the delayed runnables below; onDestroy removes all of its callbacks
     * and messages.
     */
    private Handler mHandler;
    private BookActivity mActivity;
    private FragmentManager fragmentManager;
    private ViewerBookPager viewerBookPager;
    private ViewerBookState bookState;
    private View shadow;
    private BookZoomFragment bookZoomFragment;

    private int windowWidth;
    /**
     * Page rectangle copied from bookState in setViews; setShadowLP uses it to size and place the
     * shadow.
     */
    private float pageX, pageY, pageW, pageH;
    private float shadowWidth;
    /**
     * Distance from the page's right edge to the window's right edge, rounded up; onPageMoving
     * subtracts it from the shadow offset.
     */
    private float shadowTranslationRightMargin;

    private TurningCallBack turningCallBack;

    /**
     * isLand comes from the device orientation when the view is created, and isLandSingle comes
     * from bookState. isLand && !isLandSingle selects spread mode, where each position shows two
     * pages and turns move by two page numbers.
     */
    public boolean isLand, isLandSingle;
    private ZoomImageViewListener zoomImageViewListener;

    /**
     * Each holds the last scheduled runnable so it can be cancelled before a new one is posted:
     * the delayed clear of the keep-screen flag, and the delayed refresh after a page selection.
     */
    private Runnable keepScreenRunnable;
    private Runnable lowTurnPageRunnable;

    /**
     * Created in onCreate and public so that page fragments can register their observers with it.
     */
    public PageFragObserverManager pageFragObserverManager;
    public LeftRightGestureListener leftRightGestureListener;

    public static BookTurningLeftRightFragment newInstance() {
        return new BookTurningLeftRightFragment();
    }

    @Override
    protected void onAttachContext(Context context) {
        // Casts the host to BookActivity, so any other host throws ClassCastException;
        // onCreateView later reads bookState from it.
        mActivity = (BookActivity) getActivity();
    }

    @Override
    public void onDetach() {
        // Cleared on detach; changeKeepScreen checks it for null and skips its window work when it
        // is null.
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        turningCallBack = null;
        viewerBookPager = null;
        // Drops the pending initial turn, the delayed page refresh and the keep-screen timer so
        // that none of them runs after destruction.
        mHandler.removeCallbacksAndMessages(null);
        if (null != pageFragObserverManager) pageFragObserverManager.clearObserverMap();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child manager owns both the zoom fragment and the page fragments created by the
        // pager adapter.
        fragmentManager = getChildFragmentManager();
        mHandler = new Handler();
        pageFragObserverManager = new PageFragObserverManager();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart and onStop only toggle visibility, so the pager keeps its adapter and position
        // while the fragment is stopped.
        viewerBookPager.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        viewerBookPager.setVisibility(View.INVISIBLE);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.viewer_fragment_turning_left_right, container, false);

        // Uses the activity's own ViewerBookState object, so every change made here is also
        // visible to the activity.
        bookState = mActivity.bookState;
        windowWidth = DimensionTool.getDisplayMetrics().widthPixels;

        isLand = DimensionTool.isLandscape();
        // Both flags are set before initBookDisplayData, which passes them to PDFUtil to choose
        // page numbers for the current layout.
        isLandSingle = bookState.isLandSingle;

        //初始化书本显示信息
        int initPageNo = initBookDisplayData();
        //控件获取
        getViews(v);
        //控件init设置
        setViews(initPageNo);

        // initBookDisplayData runs before setViews, because it stores the page numbers and the
        // page rectangle in bookState, and setViews reads them from there.
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Serializes the whole shared state into the bundle under a fixed key.
        outState.putSerializable("KEY_BOOK_STATE", bookState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Derives the left and right page numbers for the current layout from lastReadPage and
     * currentMediaPageNo, stores them and the maximum display rectangle in bookState, and returns
     * the left page as the first turn target.
     */
    private int initBookDisplayData() {
        //初始化页码
        int[] pageNoList = PDFUtil.getLeftRightPageNoByMediaPageNo(isLand, isLandSingle, bookState.haveCover, bookState.pageCounts, bookState.lastReadPage, bookState.currentMediaPageNo);
        bookState.leftPageNo = pageNoList[0];
        bookState.rightPageNo = pageNoList[1];

        //初始化pdf最大显示范围
        float[] maxRect = PDFUtil.getLeftRightDisplayRect(bookState.pdfWidth, bookState.pdfHeight);
        bookState.setPageRect(maxRect);

        // setViewPager posts a turn to this left page once the pager is ready.
        return pageNoList[0];
    }

    public void setTurningCallBack(TurningCallBack turningCallBack) {
        this.turningCallBack = turningCallBack;
    }

    // ===== view part start =====
    //获取控件
    private void getViews(View v) {
        viewerBookPager = v.findViewById(R.id.vp_viewer_book);
        shadow = v.findViewById(R.id.iv_page_shadow);
    }

    //设置控件
    private void setViews(int initPageNo) {
        // The zoom fragment is set up first, because a restored or center-crop zoom state disables
        // and hides the pager before the adapter is attached.
        setZoomFragment();
        setViewPager(initPageNo);
        //影子设置
        shadow.setAlpha(0f);
        //设置全局 宽高
        pageX = bookState.pageX;
        pageY = bookState.pageY;
        pageW = bookState.pageW;
        pageH = bookState.pageH;

        // Must follow the assignments above, because setShadowLP reads pageX, pageY, pageW and
        // pageH.
        setShadowLP();
    }

    /**
     * setZoomScaleValueWhenCenterCrop may turn on isZoomState, so it runs before the zoom-state
     * check below. The fragment must exist before the listener is attached to it.
     */
    private void setZoomFragment() {
        setZoomScaleValueWhenCenterCrop();
        checkAddBookZoomFragment();
        zoomImageViewListener = new ZoomImageViewListener();
        bookZoomFragment.setBookZoomListener(zoomImageViewListener);
        // When zoom is already active, the pager is disabled and made invisible so that only the
        // zoomed view is drawn; getViews has already set the pager at this point.
        if (bookState.isZoomState) {
            showBookZoomFragment();
            if (viewerBookPager != null) {
                viewerBookPager.setEnabled(false);
                viewerBookPager.setVisibility(View.INVISIBLE);
            }
        } else {
            // Hiding in normal mode also clears the zoom image and returns the page attachments to
            // the page.
            hiddenBookZoomFragment();
        }
    }

    /**
     * Builds the adapter, attaches the transformer and listeners, then posts the first turn.
     */
    private void setViewPager(int initPageNo) {
        BookPagerAdapter bookPagerAdapter = new BookPagerAdapter(fragmentManager);
        // The position count is the position of the last page plus one. For example, if the last
        // page maps to position 5, the adapter gets 6 positions, 0 to 5.
        bookPagerAdapter.setPositionCount(PDFUtil.getPositionByPageNo(isLand, isLandSingle, bookState.haveCover, bookState.pageCounts, bookState.pageCounts) + 1);

        // The pager gets the shared state before its adapter is set.
        viewerBookPager.setBookState(bookState);
        viewerBookPager.setAdapter(bookPagerAdapter);

        BookPageTransformer bookPageTransformer = new BookPageTransformer();
        bookPageTransformer.registerPageMoveObserver(this);
        // The transformer reports page movement back to this fragment through onPageMoving and
        // onPageEndMove.
        viewerBookPager.setPageTransformer(true, bookPageTransformer);
        viewerBookPager.setOffscreenPageLimit(CACHE_PAGE_LIMIT);
        viewerBookPager.addOnPageChangeListener(this);

        // Posted so the first turn runs after the current layout pass. It uses the init flag so
        // that the selection refresh still happens when the target position does not change.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                turnPageWithInitFlag(initPageNo);
            }
        });
    }

    /**
     * Creates the listener lazily and returns the same instance on later calls.
     */
    public LeftRightGestureListener getLeftRightGestureListener() {
        if (leftRightGestureListener == null) {
            leftRightGestureListener = new LeftRightGestureListener();
        }
        return leftRightGestureListener;
    }

    /**
     * Maps gesture-detector callbacks to this fragment's turn, zoom, toolbar and hit-test actions;
     * each zoom call is skipped while bookZoomFragment is null.
     */
    public class LeftRightGestureListener implements ViewerBookGestureDetectorView.ViewerBookGestureListener {

        LeftRightGestureListener() {
        }

        @Override
        public void turnPageToPrevious() {
            turnToPrevious();
        }

        @Override
        public void turnPageToNext() {
            turnToNext();
        }

        @Override
        public void switchToolBar() {
            if (null != turningCallBack) turningCallBack.switchToolBar();
        }

        @Override
        public void onDownCallBack(float x, float y) {
            if (null != bookZoomFragment) bookZoomFragment.touchDown(x, y);

            // Each touch-down pushes back the delayed hiding of the switch button.
            if (null != turningCallBack) turningCallBack.delayHiddenSwitchBtn();
        }

        @Override
        public void zoomDraggingCallBack(float dx, float dy) {
            if (null != bookZoomFragment) bookZoomFragment.dragging(dx, dy);
        }

        @Override
        public void startShowZoomCallBack(float fw, float fh) {
            // Switches to zoom first, so the zoom fragment is shown and the attachment moved
            // before the zoom starts; the switch does nothing when zoom is already active.
            switchNormalToZoom();
            if (null != bookZoomFragment) bookZoomFragment.startZoom(fw, fh);
        }

        @Override
        public void zoomingCallBack(float scale, float fw, float fh) {
            if (null != bookZoomFragment) bookZoomFragment.zooming(scale, fw, fh);
        }

        @Override
        public void endZoomCallBack() {
            if (null != bookZoomFragment) bookZoomFragment.endZoom();
        }

        @Override
        public void doubleTapCallBack(float x, float y) {
            switchNormalToZoom();
            if (null != bookZoomFragment) bookZoomFragment.doubleTap(x, y);
        }

        @Override
        public void onUpCallBack() {
            if (null != bookZoomFragment) bookZoomFragment.touchUp();
        }

        @Override
        public void onLongPressCallBack(MotionEvent e) {
            if (null != turningCallBack) turningCallBack.showAudioProgressView();
        }

        @Override
        public boolean onCheckConfirmButton(float x, float y) {
            // In zoom mode the hit test goes to the zoom fragment; otherwise it goes to the
            // observer of the current left page.
            if (bookState.isZoomState) {
                if (null != bookZoomFragment) return bookZoomFragment.checkInConfirmButtonRect(x, y);
            } else {
                if (null != pageFragObserverManager)
                    return pageFragObserverManager.checkClickConfirmButton(bookState.leftPageNo, x, y);
            }
            return false;
        }

        @Override
        public boolean onCheckClickPageLink(float x, float y) {
            // Page-link hits are always tested against the left page's observer, whether or not
            // zoom is active.
            if (null != pageFragObserverManager)
                return pageFragObserverManager.checkClickPageLink(bookState.leftPageNo, x, y);
            return false;
        }
    }

    /**
     * 横屏单页 centerCrop 时，按 screenWidth/pageW 的倍率（限制在 1~4 之间）
     * 直接进入放大状态
     */
    private void setZoomScaleValueWhenCenterCrop() {
        // Needs all four conditions. The scale is screenWidth / pageW, clamped to between 1 and 4.
        // For example, 1920/960 gives 2.0, 1000/2000 gives 0.5, which is clamped to 1 so nothing
        // changes, and 4000/500 gives 8, which is clamped to 4.
        boolean check = checkCouldLandscape() && isLand && isLandSingle && bookState.isCenterCropWhenPhoneLandSingle;

        if (check) {
            float scale = Math.min(Math.max(bookState.screenWidth / bookState.pageW, 1.0f), 4.0f);
            if (scale > 1.0f) {
                if (!bookState.isZoomState) bookState.isZoomState = true;
                // Only raises zoomScale, so a larger scale that was already stored is kept.
                if (bookState.zoomScale < scale) bookState.zoomScale = scale;
            }
        }
    }

    //按书本方向判断是否允许横屏显示
    private boolean checkCouldLandscape() {
        // Traced by value: 1 allows landscape only on a pad, 2 never allows it, 3 allows it when
        // no dialog is showing, 4 allows it only when isRatioFitPPT is set and no dialog is
        // showing, and any other value always allows it.
        int orientation = bookState.bookOrientation;
        return orientation == 1 ? DimensionTool.isPad()
                : orientation != 2 && (orientation == 3 ? !mActivity.dialogIsShowing
                : orientation != 4 || (bookState.isRatioFitPPT && !mActivity.dialogIsShowing));
    }

    //设置阴影布局参数
    private void setShadowLP() {
        // The shadow is as tall as the page, and its top and bottom margins both equal pageY; the
        // layout params object is changed in place.
        shadowWidth = getResources().getDimension(R.dimen.viewer_page_shadow_width);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shadow.getLayoutParams();
        lp.height = (int) pageH;
        lp.topMargin = (int) pageY;
        lp.bottomMargin = (int) pageY;
        // Example: windowWidth 1080, pageX 40, pageW 1000 gives 40; ceil rounds a fractional gap
        // such as 39.5 up to 40.
        shadowTranslationRightMargin = (float) Math.ceil(windowWidth - pageX - pageW);
    }
    // ===== view part end =====

    // ===== view pager part start =====
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Selections made by the pager go through the restore check.
        pageSelected(position, true);
    }

    /**
     * After a state restore, when the activity's saveInstanceStateNotNull flag is set and the
     * check is on, the first selection is swallowed and only clears the flag. Otherwise the view
     * is refreshed. The flag ends up false in both branches, so at most one selection is skipped.
     */
    private void pageSelected(int position, boolean saveInstanceStateCheck) {
        if (mActivity.saveInstanceStateNotNull && saveInstanceStateCheck) {
            mActivity.saveInstanceStateNotNull = false;
        } else {
            pageSelectedRefreshView(position);
            // While zoom is active, the new left page's attachment is put into the zoom view.
            if (bookState.isZoomState) addAttachToZoom();
            mActivity.saveInstanceStateNotNull = false;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging and settling both count as moving. Only the current left page's observer is
        // told about it, while the event is posted to every EventBus subscriber.
        if (state == ViewPager.SCROLL_STATE_DRAGGING || state == ViewPager.SCROLL_STATE_SETTLING) {
            pageFragObserverManager.changeVideoViewZOrder(bookState.leftPageNo, true);
            EventBus.getDefault().post(new PageScrollStateChangeEvent(true));
        } else {
            pageFragObserverManager.changeVideoViewZOrder(bookState.leftPageNo, false);
            EventBus.getDefault().post(new PageScrollStateChangeEvent(false));
        }
    }

    private void pageSelectedRefreshView(int position) {
        // Maps the selected position back to its left and right page numbers.
        int[] pageNoList = PDFUtil.getLeftRightPageNoByPosition(isLand, isLandSingle, bookState.haveCover, position);
        // Computed before leftPageNo and lastReadPage are overwritten, so it compares against the
        // previous reading position.
        boolean isTurnPageAction = checkIsTurnPageAction(pageNoList);

        bookState.leftPageNo = pageNoList[0];
        bookState.rightPageNo = pageNoList[1];
        // Prefers the left page, and falls back to the right page when the left page number is
        // zero or negative.
        bookState.lastReadPage = bookState.leftPageNo > 0 ? bookState.leftPageNo : bookState.rightPageNo;

        // Records a view of the left page only, even in spread mode.
        StatisticWorker.viewPage(bookState.bookId, bookState.book.companyId, bookState.leftPageNo, bookState.serialNo, bookState.book.periodAuthorized, bookState.book.page, bookState.book.type, "");

        if (null != turningCallBack) {
            turningCallBack.setPageNum();
            turningCallBack.pauseMediaAtTurnPage();

            // Keeps data only for the visible pages that pass the media check, and asks the
            // callback to delete data for all other pages.
            HashSet<Integer> reserveDataSet = new HashSet<>();
            if (isLand && !isLandSingle) {
                if (PDFUtil.checkMediaValidPage(bookState.bookId, bookState.leftPageNo, bookState.shidu, bookState.pageCounts))
                    reserveDataSet.add(bookState.leftPageNo);
                if (PDFUtil.checkMediaValidPage(bookState.bookId, bookState.rightPageNo, bookState.shidu, bookState.pageCounts))
                    reserveDataSet.add(bookState.rightPageNo);
            } else {
                if (PDFUtil.checkMediaValidPage(bookState.bookId, bookState.leftPageNo, bookState.shidu, bookState.pageCounts))
                    reserveDataSet.add(bookState.leftPageNo);
            }

            turningCallBack.delPageDataExcept(reserveDataSet);
        }
        // Debounces quick turns: each selection cancels the pending refresh, so only the last one
        // runs, 500 ms later. The refresh reads bookState.leftPageNo when it runs, and uses the
        // isTurnPageAction value of its own selection.
        if (null != lowTurnPageRunnable) mHandler.removeCallbacks(lowTurnPageRunnable);
        lowTurnPageRunnable = new Runnable() {
            @Override
            public void run() {
                if (null != pageFragObserverManager)
                    pageFragObserverManager.onLowTurnPageCompleted(bookState.leftPageNo);
                refreshBookmarkIcon();
                refreshZoomPage();
                refreshMedia(bookState, isTurnPageAction);
            }
        };
        mHandler.postDelayed(lowTurnPageRunnable, 500L);
    }

    /**
     * Value 1 turns the keep-screen flag on and clears it after 240000 ms (4 minutes), restarting
     * that timer on each call. Value 2 turns the flag on and cancels any pending clear, so it
     * stays on. Other values, or a detached fragment, do nothing.
     */
    public void changeKeepScreen(int keepScreen) {
        if (null != mActivity) {
            Window window = mActivity.getWindow();
            switch (keepScreen) {
                case 1:
                    if (null != keepScreenRunnable) mHandler.removeCallbacks(keepScreenRunnable);
                    if (null != window) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        keepScreenRunnable = () -> window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        mHandler.postDelayed(keepScreenRunnable, 240000L);
                    }
                    break;
                case 2:
                    if (null != keepScreenRunnable) mHandler.removeCallbacks(keepScreenRunnable);
                    if (null != window)
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
            }
        }
    }

    /**
     * In spread mode, each visible media page is played, and both pages of every registered
     * observer's spread are preload candidates. In single mode, this happens only when the left
     * page is a media page; otherwise both sets stay empty and the callback still receives them.
     * Preload candidates are then filtered by the media check.
     */
    public void refreshMedia(ViewerBookState bookState, boolean isTurnPageAction) {
        HashSet<Integer> preLoadPage = new HashSet<>();
        ArrayList<Integer> playPage = new ArrayList<>();

        if (isLand && !isLandSingle) {
            //左页是否是media页
            if (PDFUtil.checkMediaValidPage(bookState.bookId, bookState.leftPageNo, bookState.shidu, bookState.pageCounts))
                playPage.add(bookState.leftPageNo);
            //右页是否是media页
            if (PDFUtil.checkMediaValidPage(bookState.bookId, bookState.rightPageNo, bookState.shidu, bookState.pageCounts))
                playPage.add(bookState.rightPageNo);
            //pre load中前后页是否是media页计算页码

            if (null != pageFragObserverManager) {
                // Observers are keyed by left page, so each key is expanded to its full spread to
                // include the right page as well.
                for (Integer pageNo : pageFragObserverManager.getRegisterPageNo()) {
                    int[] pageNoPair = PDFUtil.getLeftRightPageNo(isLand, isLandSingle, bookState.haveCover, bookState.pageCounts, pageNo);
                    if (null != pageNoPair && pageNoPair.length == 2) {
                        preLoadPage.add(pageNoPair[0]);
                        preLoadPage.add(pageNoPair[1]);
                    }
                }
            }
        } else if (PDFUtil.checkMediaValidPage(bookState.bookId, bookState.leftPageNo, bookState.shidu, bookState.pageCounts)) {
            playPage.add(bookState.leftPageNo);

            if (null != pageFragObserverManager) {
                // getRegisterPageNo returns a new set, so the later filtering never touches the
                // observer map.
                preLoadPage = pageFragObserverManager.getRegisterPageNo();
            }
        }

        if (null != turningCallBack) {
            HashSet<Integer> filterPreLoadPage = new HashSet<>();
            for (Integer pageNo : preLoadPage) {
                if (PDFUtil.checkMediaValidPage(bookState.bookId, pageNo, bookState.shidu, bookState.pageCounts))
                    filterPreLoadPage.add(pageNo);
            }
            turningCallBack.changePagesMedia(filterPreLoadPage, playPage);
        }
    }

    /**
     * Rebuilds the adapter with a recomputed position count, drops all link data, and jumps back
     * to the current left page. The init flag makes the refresh run even when the position stays
     * the same.
     */
    public void refreshViewPager() {
        if (viewerBookPager != null) {
            int newPositionCount = PDFUtil.getPositionByPageNo(isLand, isLandSingle, bookState.haveCover, bookState.pageCounts, bookState.pageCounts) + 1;

            BookPagerAdapter bookPagerAdapter = new BookPagerAdapter(fragmentManager);
            bookPagerAdapter.setPositionCount(newPositionCount);
            viewerBookPager.setAdapter(bookPagerAdapter);

            if (turningCallBack != null) turningCallBack.clearAllLinkData();

            turnPageWithInitFlag(bookState.leftPageNo);
        }
    }

    public void refreshTrialView() {
        if (null != pageFragObserverManager) pageFragObserverManager.refreshTrialView();
    }

    public void imgJumpOver(int jumpPage, int currentPage) {
        // Arguments are passed as (currentPage, jumpPage) to the manager's (pageNo, jumpPage).
        if (null != pageFragObserverManager) pageFragObserverManager.imgJumpOver(currentPage, jumpPage);
    }

    /**
     * In spread mode, a turn means the previous lastReadPage is neither of the new pages; in
     * single mode, it means lastReadPage differs from the new left page. For example, lastReadPage
     * 4 with new spread 4 and 5 is not a turn.
     */
    private boolean checkIsTurnPageAction(int[] pageArr) {
        return isLand && !isLandSingle ? (bookState.lastReadPage != pageArr[0] && bookState.lastReadPage != pageArr[1]) : bookState.lastReadPage != pageArr[0];
    }
    // ===== view pager part end =====

    // ===== turn page start =====
    public void turnToPrevious() {
        // Moves two page numbers in spread mode and one otherwise. For example, left page 6 in
        // spread mode goes back to 4; turnPageByPageNo ignores targets that are out of range.
        int leftNo = isLand && !isLandSingle ? bookState.leftPageNo - 2 : bookState.leftPageNo - 1;
        turnPageNormal(leftNo);
    }

    public void turnToNext() {
        int leftNo = isLand && !isLandSingle ? bookState.leftPageNo + 2 : bookState.leftPageNo + 1;
        turnPageNormal(leftNo);
    }

    public void turnPageNormal(int leftNo) {
        turnPageByPageNo(leftNo, false);
    }

    public void turnPageWithInitFlag(int leftNo) {
        turnPageByPageNo(leftNo, true);
    }

    /**
     * Ignores invalid page numbers, trims the registered observers to a window around the target,
     * converts the page to a position and moves the pager.
     */
    public void turnPageByPageNo(int leftNo, boolean initState) {
        if (PDFUtil.isValidPageNoLeftRight(isLand, isLandSingle, bookState.haveCover, bookState.pageCounts, leftNo)) {
            if (null != pageFragObserverManager)
                pageFragObserverManager.unregisterObserverWhileClickLink(leftNo);
            //翻页逻辑
            int position = PDFUtil.getPositionByPageNo(isLand, isLandSingle, bookState.haveCover, bookState.pageCounts, leftNo);
            int currentPosition = viewerBookPager.getCurrentItem();
            boolean positionChanged = currentPosition != position;

            if (positionChanged) {
                // disablePager is set only for a real position change outside zoom; onPageEndMove
                // or switchZoomToNormal clears it.
                if (!bookState.isZoomState) bookState.disablePager = true;
                // In zoom, the old page's attachment is returned before the turn, and pageSelected
                // later attaches the new page's attachment.
                if (bookState.isZoomState) removeAttachFromZoom();
            }

            viewPagerTurnPage(initState, position, currentPosition);
        }
    }

    /**
     * 滑动到对应的页码
     *
     * @param position        滑动到的position
     * @param currentPosition 当前position
     */
    private void viewPagerTurnPage(boolean initState, int position, int currentPosition) {
        // With initState, position 0 and an unchanged position call pageSelected directly, because
        // the pager raises no onPageSelected when the current item does not change. The restore
        // check is bypassed in that case.
        viewerBookPager.setCurrentItem(position);
        if (initState && (position == 0 || currentPosition == position)) pageSelected(position, false);

    }

    public void pdfJumpCompleteShowPage(int pageNo) {
        if (null != pageFragObserverManager) pageFragObserverManager.pdfJumpCompleteShowPage(pageNo);
    }

    public void checkPdfJump(int targetPageNo) {
        if (null != pageFragObserverManager) {
            pageFragObserverManager.checkPdfJump(targetPageNo);
        }
    }
    // ===== turn page end =====

    // ===== turning call back start =====
    @Override
    public void onPageMoving(View currentView, float x) {
        // The shadow becomes visible on each move and follows the page offset. For example, x
        // -300, shadowWidth 20 and margin 40 give -320.
        shadow.setAlpha(1f);
        shadow.setTranslationX(x + shadowWidth - shadowTranslationRightMargin);
    }

    @Override
    public void onPageEndMove() {
        shadow.setAlpha(0f);
        // The end of a move hides the shadow and clears the pager block set in turnPageByPageNo.
        bookState.disablePager = false;
    }
    // ===== turning call back end =====

    // ===== about zoom part start =====
    private void switchNormalToZoom() {
        // The guard makes repeated zoom gestures do nothing once zoom is active.
        if (!bookState.isZoomState) {
            bookState.isZoomState = true;
            showBookZoomFragment();
            refreshZoomPage();
            refreshBookmarkIcon();
            if (viewerBookPager != null) {
                // Here the pager is only disabled and stays visible, while the zoom-state path in
                // setZoomFragment also hides it.
                viewerBookPager.setEnabled(false);
                shadow.setAlpha(0f);
            }
        }
    }

    private void refreshZoomPage() {
        if (null != bookZoomFragment)
            bookZoomFragment.refreshZoomPage(bookState.leftPageNo);
    }

    /**
     * Resets the state without checking whether zoom was active.
     */
    private void switchZoomToNormal() {
        bookState.isZoomState = false;
        bookState.disablePager = false;
        // The zoom is hidden and the attachments returned before the pager is enabled again.
        hiddenBookZoomFragment();
        refreshBookmarkIcon();
        if (viewerBookPager != null) {
            viewerBookPager.setEnabled(true);
            viewerBookPager.setVisibility(View.VISIBLE);
        }
    }

    private void hiddenBookZoomFragment() {
        // commitAllowingStateLoss lets the transaction commit even after state has been saved; it
        // runs asynchronously, while the image clear and the attachment return run at once.
        fragmentManager.beginTransaction().hide(bookZoomFragment).commitAllowingStateLoss();
        bookZoomFragment.clearDrawRectImage();
        removeAttachFromZoom();
    }

    private void showBookZoomFragment() {
        fragmentManager.beginTransaction().show(bookZoomFragment).commitAllowingStateLoss();
        addAttachToZoom();
    }

    /**
     * Detaches the attachment from the zoom view, then lets the left page's observer put it back
     * on its page.
     */
    public void removeAttachFromZoom() {
        bookZoomFragment.removeAttachmentFromZoom();
        setAttachmentPage();
    }

    public void addAttachToZoom() {
        // May be null when no observer is registered for the left page; it is passed on as is.
        RelativeLayout att = getAttachmentPage();
        bookZoomFragment.addAttachmentToZoom(att);
    }

    /**
     * After recreation, the existing fragment is found by tag; only when none exists is a new one
     * added, and that commit is asynchronous.
     */
    private void checkAddBookZoomFragment() {
        if (null == bookZoomFragment) {
            bookZoomFragment = (BookZoomFragment) fragmentManager.findFragmentByTag(TAG_FRAG_VIEWER_ZOOM);
            if (null == bookZoomFragment) {
                bookZoomFragment = BookZoomFragment.newInstance();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(R.id.rl_viewer_page_zoom, bookZoomFragment, TAG_FRAG_VIEWER_ZOOM);
                ft.commitAllowingStateLoss();
            }
        }

    }

    /**
     * Forwards zoom-fragment events to this fragment's zoom-exit, attachment and turn methods.
     */
    class ZoomImageViewListener implements BookZoomFragment.BookZoomListener {

        @Override
        public void onSwitchZoomToNormal() {
            switchZoomToNormal();
        }

        @Override
        public void onChangePageScale(float scale, float x, float y) {
            changeAttachScale(scale, x, y);
        }

        @Override
        public void onChangePageTranslate(float x, float y) {
            changeAttachTranslate(x, y);
        }

        @Override
        public void onAttachTurnPageAnimation(int pageNo, int moveX, int duration) {
            attachTurnPageAnimation(pageNo, moveX, duration);
        }

        @Override
        public void onTurnPage(int leftNo) {
            // Turns requested by the zoom fragment go through the normal turn path using a left
            // page number.
            turnPageNormal(leftNo);
        }

    }
    // ===== about zoom part end =====

    // ===== bottom bar part start =====
    public void switchBookMark() {
        // The bookmark target is the right valid page from ComputePageUtil, not the left page.
        int rightPageNo = ComputePageUtil.getRightValidPage(bookState.isLandSingle, bookState);
        switchPageBookMark(rightPageNo);
    }

    private void switchPageBookMark(int rightPageNo) {
        // Pages that fail the content check are ignored, so the toggle does nothing for them.
        if (PDFUtil.checkContentValidPage(bookState.pageCounts, rightPageNo, bookState.shidu)) {

            // Toggles in this order: icon, then callback, then in-memory set, then the stored
            // record through ViewerWorker, then a statistic. Removal reports 1 and adding reports
            // 2.
            if (bookState.bookmarks.contains(rightPageNo)) {
                switchBookmarkIcon(bookState.leftPageNo, rightPageNo, false);

                if (null != turningCallBack) turningCallBack.bookMarkSelect(false);

                // Boxing makes this remove the element equal to rightPageNo; with a list, a plain
                // int would be taken as an index.
                bookState.bookmarks.remove(Integer.valueOf(rightPageNo));

                ViewerWorker.getInstance().deleteMemberBookmarkByBookId(rightPageNo, bookState.bookId, bookState.userId);

                StatisticWorker.bookmarkAction(bookState.bookId, bookState.book.companyId, rightPageNo, bookState.serialNo, 1);
            } else {
                switchBookmarkIcon(bookState.leftPageNo, rightPageNo, true);

                if (null != turningCallBack) turningCallBack.bookMarkSelect(true);

                bookState.bookmarks.add(rightPageNo);

                ViewerWorker.getInstance().insertMemberBookmark(rightPageNo, bookState.bookId, bookState.userId);

                StatisticWorker.bookmarkAction(bookState.bookId, bookState.book.companyId, rightPageNo, bookState.serialNo, 2);
            }
        }
    }

    /**
     * The icon on the left page's observer and the callback both reflect whether the right valid
     * page is bookmarked.
     */
    public void refreshBookmarkIcon() {
        int rightPageNo = ComputePageUtil.getRightValidPage(bookState.isLandSingle, bookState);
        boolean selected = refreshPageBookmark(rightPageNo);
        if (null != turningCallBack) turningCallBack.bookMarkSelect(selected);
    }

    private boolean refreshPageBookmark(int pageNo) {
        // An invalid page or a page that is not bookmarked hides the icon and returns false.
        if (PDFUtil.checkContentValidPage(bookState.pageCounts, pageNo, bookState.shidu)) {
            if (bookState.bookmarks.contains(pageNo)) {
                switchBookmarkIcon(bookState.leftPageNo, pageNo, true);
                return true;
            }
        }
        switchBookmarkIcon(bookState.leftPageNo, pageNo, false);

        return false;
    }

    /**
     * The observer is looked up by the left page and is given the right page number.
     */
    private void switchBookmarkIcon(int pageNo, int rightPageNo, boolean visible) {
        if (null != pageFragObserverManager)
            pageFragObserverManager.changePageBookmarkVisible(pageNo, rightPageNo, visible);
    }
    // ===== bottom bar part end =====

    // ===== play media part start =====
    public boolean mediaPlayEndTurnPage() {
        // Moves forward one step only when PDFUtil allows it, and returns whether it did.
        boolean canLeftRightTurnPage = PDFUtil.checkLeftRightCouldTurnPage(true, isLand, isLandSingle, bookState.haveCover, bookState.pageCounts, bookState.leftPageNo);
        if (canLeftRightTurnPage) {
            int nextPageNo = PDFUtil.getLeftRightWillLeftPageNo(true, isLand, isLandSingle, bookState.leftPageNo);
            turnPageNormal(nextPageNo);
        }
        return canLeftRightTurnPage;
    }
    // ===== play media part end =====

    // ===== page frag call start =====
    public void showHighlightSearch(int pageNo) {
        if (null != pageFragObserverManager) pageFragObserverManager.showHighlightSearch(pageNo);
    }

    public void hiddenHighlightSearch() {
        if (null != pageFragObserverManager) pageFragObserverManager.hiddenHighlightSearch();
    }

    public void showMediaLink(HashMap<Integer, PageLinkData> mapLinkData, HashSet<Integer> keySet, PageBox mediaPageBox) {
        if (null != pageFragObserverManager)
            pageFragObserverManager.showMediaLink(mapLinkData, keySet, mediaPageBox);
    }

    public void hideAnimAudioRect() {
        if (null != pageFragObserverManager) pageFragObserverManager.hideAnimAudioRect();
    }

    public void showAnimAudioRect(MediaBaseEntity mediaData, boolean animCenterScreen, LinkSetting linkSetting) {
        if (null != pageFragObserverManager)
            pageFragObserverManager.showAnimAudioRect(mediaData, animCenterScreen, linkSetting);
    }

    public void pauseAllVideo() {
        if (null != pageFragObserverManager) pageFragObserverManager.pauseAllVideo();
    }

    public void stopOnlineVideo() {
        if (null != pageFragObserverManager) pageFragObserverManager.stopOnlineVideo();
    }

    public PageBox getCurrentPageBox(MediaBaseEntity mediaData) {
        if (null != pageFragObserverManager) return pageFragObserverManager.getCurrentPageBox(mediaData);
        return null;
    }

    public void pauseVideoExcept(MediaBaseEntity currentMediaData) {
        if (null != pageFragObserverManager) pageFragObserverManager.pauseVideoExcept(currentMediaData);
    }

    public RelativeLayout getAttachmentPage() {
        // Returns null when there is no manager or no observer for the current left page.
        if (null != pageFragObserverManager) return pageFragObserverManager.getAttachmentPage(bookState.leftPageNo);
        return null;
    }

    public void setAttachmentPage() {
        if (null != pageFragObserverManager) pageFragObserverManager.setAttachmentPage(bookState.leftPageNo);
    }

    public void changeAttachScale(float scale, float fw, float fh) {
        if (null != pageFragObserverManager) pageFragObserverManager.changeAttachScale(scale, fw, fh);
    }

    public void changeAttachTranslate(float dx, float dy) {
        if (null != pageFragObserverManager) pageFragObserverManager.changeAttachTranslate(bookState.leftPageNo, dx, dy);
    }

    private void attachTurnPageAnimation(int pageNo, int moveX, int duration) {
        if (null != pageFragObserverManager)
            pageFragObserverManager.attachTurnPageAnimation(pageNo, moveX, duration);
    }

    /**
     * Map from left page number to page observer. Registering again under the same key replaces
     * the observer. Some methods are synchronized, and iteration over keySet happens in both
     * synchronized and unsynchronized methods.
     */
    public class PageFragObserverManager {

        /**
         * One observer per left page number.
         */
        private HashMap<Integer, PageFragObserver> mObserverMap = new HashMap<>();

        public void clearObserverMap() {
            mObserverMap.clear();
        }

        /**
         * Returns a copy of the keys, so callers can change it without touching the map.
         */
        public HashSet<Integer> getRegisterPageNo() {
            HashSet<Integer> pageNoSet = new HashSet<>();
            pageNoSet.addAll(mObserverMap.keySet());
            return pageNoSet;
        }

        /**
         * Keeps the target page and the pages n steps away on each side, with n 1 and 2 in single
         * mode and n 2 and 3 in spread mode. For example, in single mode a target of 10 keeps 8,
         * 9, 10, 11 and 12 when they are valid. Keys to delete are collected first and removed
         * after the loop, so the keySet is not changed while it is being iterated.
         */
        public synchronized void unregisterObserverWhileClickLink(int currentPageNo) {
            HashSet<Integer> keepPageSet = new HashSet<>();
            HashSet<Integer> delPageSet = new HashSet<>();

            keepPageSet.add(currentPageNo);
            for (int i = 0; i < 2; i++) {
                int n = isLand && !isLandSingle ? 2 + i : 1 + i;
                int behindPageNo = currentPageNo + n;
                if (PDFUtil.isValidPageNoLeftRight(isLand, isLandSingle, bookState.haveCover, bookState.pageCounts, behindPageNo)) {
                    keepPageSet.add(behindPageNo);
                }
                int aheadPageNo = currentPageNo - n;
                if (PDFUtil.isValidPageNoLeftRight(isLand, isLandSingle, bookState.haveCover, bookState.pageCounts, aheadPageNo)) {
                    keepPageSet.add(aheadPageNo);
                }
            }

            for (Integer mLeftPageNo : mObserverMap.keySet()) {
                if (!keepPageSet.contains(mLeftPageNo)) {
                    delPageSet.add(mLeftPageNo);
                }
            }

            for (Integer delPageNo : delPageSet) {
                unregisterPageFragObserver(delPageNo);
            }
        }

        public synchronized void registerPageFragObserver(int leftPageNo, PageFragObserver observer) {
            mObserverMap.put(leftPageNo, observer);
        }

        /**
         * Before removal, if the playing media is on a shown page (either spread page in spread
         * mode, otherwise the left page), the observer's box for it is passed to
         * setRestorePageBox. The observer's link boxes are then removed, followed by its entry.
         */
        public synchronized void unregisterPageFragObserver(int leftPageNo) {
            PageFragObserver observer = mObserverMap.get(leftPageNo);
            if (null != observer) {
                if (turningCallBack != null) {
                    MediaBaseEntity mediaEntity = turningCallBack.getPlayMediaData();
                    PageBox pageBox = null;
                    if (mediaEntity != null) {
                        if (isLand && !isLandSingle && (mediaEntity.pageNo == bookState.leftPageNo || mediaEntity.pageNo == bookState.rightPageNo)) {
                            pageBox = observer.getCurrentPageBox(mediaEntity);
                        } else if (mediaEntity.pageNo == bookState.leftPageNo) {
                            pageBox = observer.getCurrentPageBox(mediaEntity);
                        }
                        if (pageBox != null) turningCallBack.setRestorePageBox(pageBox);
                    }
                }

                observer.removeAllPageLinkBox();
                mObserverMap.remove(leftPageNo);
            }
        }

        /**
         * Only the observer of the given left page is notified.
         */
        public void onLowTurnPageCompleted(int leftPageNo) {
            PageFragObserver observer = mObserverMap.get(leftPageNo);
            if (null != observer) observer.onLowTurnPageCompleted();
        }

        public void refreshTrialView() {
            for (Integer leftPageNo : mObserverMap.keySet()) {
                PageFragObserver observerValue = mObserverMap.get(leftPageNo);
                if (null != observerValue)
                    observerValue.onRefreshTrialViewDisplay();
            }
        }

        public void changePageBookmarkVisible(int leftPageNo, int rightPageNo, boolean visible) {
            PageFragObserver observer = mObserverMap.get(leftPageNo);
            if (null != observer) observer.onChangePageBookmarkVisible(rightPageNo, visible);
        }

        public void checkPdfJump(int targetPageNo) {
            PageFragObserver observer = mObserverMap.get(targetPageNo);
            if (null != observer) observer.checkPdfJump();
        }

        public void pdfJumpCompleteShowPage(int pageNo) {
            PageFragObserver observer = mObserverMap.get(pageNo);
            if (null != observer) observer.pdfJumpCompleteShowPage();
        }

        public void showHighlightSearch(int leftPageNo) {
            PageFragObserver observer = mObserverMap.get(leftPageNo);
            if (null != observer) observer.showHighlightSearch();
        }

        public void hiddenHighlightSearch() {
            for (Integer leftPageNo : mObserverMap.keySet()) {
                PageFragObserver observer = mObserverMap.get(leftPageNo);
                if (null != observer) observer.hiddenHighlightSearch();
            }
        }

        public boolean checkClickConfirmButton(int leftPageNo, float x, float y) {
            PageFragObserver observer = mObserverMap.get(leftPageNo);
            if (null != observer) return observer.checkClickConfirmButton(x, y);

            return false;
        }

        public boolean checkClickPageLink(int leftPageNo, float x, float y) {
            PageFragObserver observer = mObserverMap.get(leftPageNo);
            if (null != observer) return observer.checkClickPageLink(x, y);
            return false;
        }

        // show media link data
        //media页的前后页都要添加 不管是不是mediaPage
        public void showMediaLink(HashMap<Integer, PageLinkData> mapLinkData, HashSet<Integer> keySet, PageBox mediaPageBox) {
            // Does nothing for an empty key set; the keys are copied into a list and sorted
            // ascending so they can be paired in order.
            if (keySet.isEmpty()) return;
            //set -> list ->sort
            ArrayList<Integer> pageNoSortList = new ArrayList<>();
            Iterator<Integer> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                pageNoSortList.add(iterator.next());
            }
            Collections.sort(pageNoSortList);

            //处理 返回的页面集合，填入满页面，最后成为 两页一对的集合
            ArrayList<Integer> fixedPageNoSortList = new ArrayList<>();

            // Spread pairing uses the activity's isLand and isLandSingle flags. If the first page
            // is not a left page, the page before it is prepended. If the count is then odd, the
            // page after the last one is appended. For example, keys 4, 5 and 6, with 4 a left
            // page, become 4, 5, 6 and 7.
            if (mActivity.isLand && !mActivity.isLandSingle) {
                int firstPageNo = pageNoSortList.get(0);
                int[] firstLeftRightPageNoArr = PDFUtil.getLeftRightPageNo(isLand, isLandSingle, bookState.haveCover, bookState.pageCounts, firstPageNo);
                //首页不是左页的情况，需要补偿一个页面
                if (firstPageNo != firstLeftRightPageNoArr[0]) pageNoSortList.add(0, firstPageNo - 1);

                int size = pageNoSortList.size();

                int lastPageNo = pageNoSortList.get(size - 1);
                //页数为奇数时，补偿一个页面
                if (size % 2 == 1) {
                    pageNoSortList.add(lastPageNo + 1);
                }
                fixedPageNoSortList = pageNoSortList;
            } else {
                // In single mode, each page is followed by -1, so every page becomes its own left
                // page with no right page.
                for (int i = 0; i < pageNoSortList.size(); i++) {
                    fixedPageNoSortList.add(pageNoSortList.get(i));
                    fixedPageNoSortList.add(-1);
                }
            }

            int size = fixedPageNoSortList.size();

            // Walks two entries at a time: the left page at i, and the right page at i+1, or -1
            // past the end. For example, 4, 5, 6, 7 give the pairs (4,5) and (6,7).
            for (int i = 0; i < size; ) {
                int leftPageNo = fixedPageNoSortList.get(i);
                int rightPageNo;

                if ((i + 1) < size) rightPageNo = fixedPageNoSortList.get(++i);
                else rightPageNo = -1;

                i++;

                PageFragObserver observer = mObserverMap.get(leftPageNo);
                // Only the observer whose pair contains the media's page receives mediaPageBox;
                // the other observers receive null.
                if (null != observer)
                    observer.initMediaData(mapLinkData.get(leftPageNo), mapLinkData.get(rightPageNo), mediaPageBox != null && mediaPageBox.mMediaEntity != null && (mediaPageBox.mMediaEntity.pageNo == leftPageNo || mediaPageBox.mMediaEntity.pageNo == rightPageNo) ? mediaPageBox : null);
            }
        }

        // hide anim audio rect on all pages
        public synchronized void hideAnimAudioRect() {
            for (Integer leftPageNo : mObserverMap.keySet()) {
                PageFragObserver observer = mObserverMap.get(leftPageNo);
                if (null != observer) observer.hideAnimAudioRect();
            }
        }

        // show anim audio rect on the page of the media
        public void showAnimAudioRect(MediaBaseEntity currentMediaData, boolean animCenterScreen, LinkSetting linkSetting) {
            if (currentMediaData != null) {
                // Maps the media page to its spread's left page, because observers are keyed by
                // left page.
                int leftPageNo = PDFUtil.getLeftRightPageNo(isLand, isLandSingle, bookState.haveCover, bookState.pageCounts, currentMediaData.pageNo)[0];
                PageFragObserver observer = mObserverMap.get(leftPageNo);
                if (null != observer)
                    observer.showAnimAudioRect(currentMediaData, animCenterScreen, linkSetting);
            }
        }

        public synchronized void pauseAllVideo() {
            for (Integer leftPageNo : mObserverMap.keySet()) {
                PageFragObserver observer = mObserverMap.get(leftPageNo);
                if (null != observer) observer.pauseAllVideo();
            }
        }

        public synchronized void stopOnlineVideo() {
            for (Integer leftPageNo : mObserverMap.keySet()) {
                PageFragObserver observer = mObserverMap.get(leftPageNo);
                if (null != observer) observer.stopOnlineVideo();
            }
        }

        public synchronized void changeVideoViewZOrder(int leftPageNo, boolean dragging) {
            PageFragObserver observer = mObserverMap.get(leftPageNo);
            if (null != observer) observer.setDraggingStatus(dragging);
        }

        public void imgJumpOver(int pageNo, int jumpPage) {
            // The observer is found by the left page of the jump target, and both page numbers are
            // passed to it.
            int[] leftRightPageNo = PDFUtil.getLeftRightPageNo(isLand, isLandSingle, bookState.haveCover, bookState.pageCounts, jumpPage);
            int leftPageNo = leftRightPageNo[0];

            PageFragObserver observer = mObserverMap.get(leftPageNo);
            if (null != observer) observer.imgJumpComplete(pageNo, jumpPage);
        }

        public PageBox getCurrentPageBox(MediaBaseEntity currentMediaData) {
            if (currentMediaData != null) {
                int leftPageNo = PDFUtil.getLeftRightPageNo(isLand, isLandSingle, bookState.haveCover, bookState.pageCounts, currentMediaData.pageNo)[0];

                PageFragObserver observer = mObserverMap.get(leftPageNo);
                if (null != observer) return observer.getCurrentPageBox(currentMediaData);
            }
            return null;
        }

        public synchronized void pauseVideoExcept(MediaBaseEntity currentMediaData) {
            for (Integer leftPageNo : mObserverMap.keySet()) {
                PageFragObserver observer = mObserverMap.get(leftPageNo);
                if (null != observer) observer.pauseVideoExcept(currentMediaData);
            }
        }

        public RelativeLayout getAttachmentPage(int leftPageNo) {
            PageFragObserver observer = mObserverMap.get(leftPageNo);
            if (null != observer) return observer.getAttachmentPage();
            return null;
        }

        public void setAttachmentPage(int leftPageNo) {
            PageFragObserver observer = mObserverMap.get(leftPageNo);
            if (null != observer) observer.setAttachmentPage();
        }

        public void changeAttachScale(float scale, float fw, float fh) {
            for (Integer leftPageNo : mObserverMap.keySet()) {
                PageFragObserver observer = mObserverMap.get(leftPageNo);
                // Unlike the translate call, the scale goes to every registered observer, not only
                // the left page's.
                if (null != observer) observer.changeAttackScale(scale, fw, fh);
            }
        }

        public void changeAttachTranslate(int leftPageNo, float dx, float dy) {
            PageFragObserver observer = mObserverMap.get(leftPageNo);
            if (null != observer) observer.changeAttachTranslate(dx, dy);
        }

        public void attachTurnPageAnimation(int pageNo, int moveX, int duration) {
            PageFragObserver observer = mObserverMap.get(pageNo);
            if (null != observer) observer.attachTurnPageAnimation(moveX, duration);
        }
    }

    /**
     * Contract that page fragments implement; each call reaches them through
     * PageFragObserverManager under their left page number.
     */
    public interface PageFragObserver {
        void removeAllPageLinkBox();

        void pdfJumpCompleteShowPage();

        void checkPdfJump();

        void onChangePageBookmarkVisible(int pageNo, boolean isVisible);

        void initMediaData(PageLinkData mediaDataLeft, PageLinkData mediaDataRight, PageBox mediaPageBox);

        void showAnimAudioRect(MediaBaseEntity mediaData, boolean animCenterScreen, LinkSetting linkSetting);

        void hideAnimAudioRect();

        void pauseAllVideo();

        void stopOnlineVideo();

        void setDraggingStatus(boolean isDragging);

        void imgJumpComplete(int pageNo, int jumpPage);

        PageBox getCurrentPageBox(MediaBaseEntity currentMediaData);

        void pauseVideoExcept(MediaBaseEntity currentMediaData);

        RelativeLayout getAttachmentPage();

        void setAttachmentPage();

        void changeAttackScale(float scale, float fw, float fh);

        void changeAttachTranslate(float dx, float dy);

        void attachTurnPageAnimation(int moveX, int duration);

        boolean checkClickConfirmButton(float x, float y);

        boolean checkClickPageLink(float x, float y);

        void onRefreshTrialViewDisplay();

        void onLowTurnPageCompleted();

        void showHighlightSearch();

        void hiddenHighlightSearch();
    }
    // ===== page frag call end =====

}
