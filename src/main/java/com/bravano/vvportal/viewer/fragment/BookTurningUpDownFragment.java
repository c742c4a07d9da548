/*
 * Shows a book's pages as a vertical RecyclerView list and keeps the current page in the shared
 * ViewerBookState in step with scrolling. onCreateView sets up the list. The scroll listener
 * tracks drag direction, and when scrolling stops it asks the inner PageItemObserverManager which
 * page is now current. The manager keeps sets of page numbers that are shown, loaded and
 * detail-loaded, registered through its observer methods. From these it updates bookState,
 * statistics and bookmark state, and notifies TurningCallBack. Most public fragment methods
 * forward to the manager, which finds each page's view holder by an item id one less than the page
 * number.
 */
package com.bravano.vvportal.viewer.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.statistic.StatisticWorker;
import com.bravano.vvportal.util.PDFUtil;
import com.bravano.vvportal.viewer.interfaces.TurningCallBack;
import com.bravano.vvportal.viewer.pdf.PDFPresenter;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.LinkSetting;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.MediaBaseEntity;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.PageLinkData;
import com.bravano.vvportal.viewer.pdf.mediacontroll.ui.PageBox;
import com.bravano.vvportal.viewer.pdf.turning.BookRecyclerAdapter;
import com.bravano.vvportal.viewer.pdf.turning.BookRecyclerViewHolder;
import com.bravano.vvportal.viewer.pdf.turning.ViewerBookGestureDetectorView;
import com.bravano.vvportal.viewer.pdf.variables.ViewerBookState;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * onCreateView reads mActivity and its bookState at once, so both must be ready before the view is
 * created.
 */
public class BookTurningUpDownFragment extends PageBaseFragment {

    /**
     * This is the fraction of screen height used as the threshold for choosing the current page.
     * With a screen height of 2000 it gives a scrollOverLimit of 400 pixels.
     */
    final float SCROLL_OVER_FOR_CHANG_PAGE = 0.2f;

    /**
     * Created in onCreate and used only to delay the keep-screen reset. onDestroy drops every
     * pending callback on it.
     */
    private Handler mHandler;

    /**
     * This is the same object as mActivity.bookState, so page numbers written here are seen by the
     * activity too.
     */
    private ViewerBookState bookState;

    private RecyclerView bookRecyclerView;
    private BookRecyclerAdapter bookRecyclerAdapter;
    private LinearLayoutManager bookLayoutManager;
    /**
     * Must exist before any page is registered as shown, because onFastTurnPageCompleted reads its
     * scrollOrientation.
     */
    private BookRecyclerViewScrollListener bookRecyclerViewScrollListener;

    private UpDownGestureListener upDownGestureListener;
    private TurningCallBack turningCallBack;

    /**
     * A pixel count, screenHeight times SCROLL_OVER_FOR_CHANG_PAGE, compared against page edges in
     * getPageNoWhenPageScroll.
     */
    private int scrollOverLimit;

    public PageItemObserverManager pageItemObserverManager;

    /**
     * Holds the last posted task that clears the keep-screen flag, so a later changeKeepScreen
     * call can cancel it before posting again.
     */
    private Runnable keepScreenRunnable;

    public static BookTurningUpDownFragment newInstance() {
        BookTurningUpDownFragment fragment = new BookTurningUpDownFragment();
        return fragment;
    }

    @Override
    public void onDestroy() {
        turningCallBack = null;
        if (pageItemObserverManager != null) {
            pageItemObserverManager.clearObserver();
        }
        // Removing all callbacks stops a pending keep-screen reset from touching the activity
        // window after the fragment is destroyed. mHandler is never null here because onCreate
        // sets it.
        mHandler.removeCallbacksAndMessages(null);
        if (bookRecyclerAdapter != null) {
            bookRecyclerAdapter.onFragmentDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument Handler binds to the Looper of the thread running onCreate.
        mHandler = new Handler();
        pageItemObserverManager = new PageItemObserverManager();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.viewer_fragment_turning_up_down, container, false);
        // bookState must be set before initBookDisplayData and setViews, since both read and write
        // it.
        bookState = mActivity.bookState;
        initBookDisplayData();
        getViews(rootView);
        setViews();
        setRootViewListener(rootView);
        return rootView;
    }

    private void initBookDisplayData() {
        // The first page to show comes from lastReadPage through PDFUtil. rightPageNo is always
        // kept one above leftPageNo.
        bookState.leftPageNo = PDFUtil.getUpDownPageNoByLastPageNo(bookState.lastReadPage, bookState.pageCounts);
        bookState.rightPageNo = bookState.leftPageNo + 1;

        //计算上下翻页模式下页面显示的坐标和大小
        float[] updownRect = PDFUtil.getUpDownDisplayRect(bookState.pdfWidth, bookState.pdfHeight, 4.0f);
        // The computed rectangle is stored on bookState so other code that shares the state can
        // lay out pages from it.
        bookState.setUpDownPageRect(updownRect);

        // Worked example: a screenHeight of 2000 gives (int)(2000 * 0.2) = 400.
        scrollOverLimit = (int) (bookState.screenHeight * SCROLL_OVER_FOR_CHANG_PAGE);
    }

    public void setTurningCallBack(TurningCallBack turningCallBack) {
        this.turningCallBack = turningCallBack;
    }

    private void getViews(View rootView) {
        bookRecyclerView = rootView.findViewById(R.id.rv_viewer_book);
    }

    private void setViews() {
        // recycler view layout set
        bookLayoutManager = new LinearLayoutManager(mActivity);
        // recycler view adapter set
        bookRecyclerAdapter = new BookRecyclerAdapter(mActivity, bookState);
        // The item count is set before the adapter is attached, so the first layout already covers
        // every page.
        bookRecyclerAdapter.setItemCount(bookState.pageCounts);

        bookRecyclerView.setLayoutManager(bookLayoutManager);
        bookRecyclerView.setAdapter(bookRecyclerAdapter);

        bookRecyclerViewScrollListener = new BookRecyclerViewScrollListener();
        // The listener is added before turnToPageByPageNo, so the first jump is already reported
        // to it.
        bookRecyclerView.addOnScrollListener(bookRecyclerViewScrollListener);

        setScrollRange();
        // Scrolls to the starting page. If that page is already the first visible item, this
        // settles the current page right away instead.
        turnToPageByPageNo(bookState.leftPageNo);
    }

    /**
     * 1 keeps the screen on for a limited time, and 2 keeps it on with no timeout. Any other value
     * changes nothing.
     */
    public void changeKeepScreen(int keepScreenStatus) {
        switch (keepScreenStatus) {

            // 亮屏一段时间后恢复
            case 1:

                // Cancelling the earlier reset means repeated calls restart the timer rather than
                // stacking several resets.
                if (keepScreenRunnable != null) mHandler.removeCallbacks(keepScreenRunnable);

                mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                keepScreenRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                };

                // 240000 ms is four minutes after the latest call.
                mHandler.postDelayed(keepScreenRunnable, 240000L);

                break;

            // 常亮
            case 2:

                // Cancelling the pending reset is what makes this mode permanent. Without it, a
                // timer started earlier by case 1 would still clear the flag.
                if (keepScreenRunnable != null) mHandler.removeCallbacks(keepScreenRunnable);

                mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                break;
        }
    }

    // 设置纵向拖动范围
    private void setScrollRange() {
        // The cast needs the RecyclerView's parent to give margin layout params; otherwise it
        // throws ClassCastException.
        ViewGroup.MarginLayoutParams bookLayoutParams = ((ViewGroup.MarginLayoutParams) bookRecyclerView.getLayoutParams());
        if (bookState.shidu && bookState.pageH > bookState.screenHeight) {
            // A negative margin lets the list extend below the screen. For example, a screenHeight
            // of 2000 with a pageH of 2400 gives a bottomMargin of -400.
            bookLayoutParams.bottomMargin = (int) (bookState.screenHeight - bookState.pageH);
        } else {
            bookLayoutParams.bottomMargin = 0;
        }
    }

    /**
     * Creates one listener lazily and returns that same instance on later calls.
     */
    public UpDownGestureListener getUpDownGestureListener() {
        if (upDownGestureListener == null) upDownGestureListener = new UpDownGestureListener();
        return upDownGestureListener;
    }

    /**
     * In this mode only the toolbar toggle, touch-down, long-press and the two hit tests do
     * anything. The turn and zoom callbacks are left empty.
     */
    public class UpDownGestureListener implements ViewerBookGestureDetectorView.ViewerBookGestureListener {

        UpDownGestureListener() {
        }

        @Override
        public void switchToolBar() {
            if (turningCallBack != null) {
                turningCallBack.switchToolBar();
            }
        }

        @Override
        public void turnPageToPrevious() {

        }

        @Override
        public void turnPageToNext() {

        }

        @Override
        public void startShowZoomCallBack(float scaleFactor, float bookmarkRatio) {

        }

        @Override
        public void zoomingCallBack(float scaleFactor, float previousScale, float currentScale) {

        }

        @Override
        public void zoomDraggingCallBack(float previousRatio, float currentRatio) {

        }

        @Override
        public void endZoomCallBack() {

        }

        @Override
        public void doubleTapCallBack(float previousScale, float currentScale) {

        }

        @Override
        public void onDownCallBack(float currentScale,float previousScale) {

            if (turningCallBack != null) {
                // Any touch-down postpones the hiding of the switch button through the callback.
                turningCallBack.delayHiddenSwitchBtn();
            }

        }

        @Override
        public void onUpCallBack() {

        }

        @Override
        public void onLongPressCallBack(MotionEvent e) {

            if (turningCallBack != null) turningCallBack.showAudioProgressView();

        }

        @Override
        public boolean onCheckConfirmButton(float x, float y) {

            // Returns false when no manager exists, so the gesture view treats the touch as not
            // hitting a button.
            if (pageItemObserverManager != null) {
                return pageItemObserverManager.checkConfirmButton(x, y);
            } else {
                return false;
            }
        }

        @Override
        public boolean onCheckClickPageLink(float x, float y) {

            if (pageItemObserverManager != null) {
                return pageItemObserverManager.checkClickPageLink(x, y);
            } else {
                return false;
            }
        }

    }

    /**
     * Tracks page numbers by state and turns scroll stops into current-page updates. Most methods
     * are synchronized on this instance.
     */
    public class PageItemObserverManager {

        /**
         * The page chosen at the previous scroll stop, or -1 before the first stop. It is used to
         * skip repeated bookmark refreshes.
         */
        private int lastLowPageNo = -1;
        //正在显示的页码
        private HashSet<Integer> showPages;
        //已经加载了的页面的页码
        private HashSet<Integer> loadPages;
        //已加载高清资源的页码
        private HashSet<Integer> detailPages;

        public PageItemObserverManager() {
            showPages = new HashSet<>();
            loadPages = new HashSet<>();
            detailPages = new HashSet<>();
        }

        /**
         * Called from onDestroy. It only empties the sets and leaves lastLowPageNo as it is.
         */
        public synchronized void clearObserver() {
            showPages.clear();
            loadPages.clear();
            detailPages.clear();
        }

        public synchronized void registerShowItemObserver(int pageNo) {
            showPages.add(pageNo);
            // Each newly shown page may change which page is current, so the current page is
            // recalculated on every registration.
            onFastTurnPageCompleted();
        }

        public synchronized void unregisterShowItemObserver(BookRecyclerViewHolder holder) {
            // The page leaves showPages before the recalculation, so the departing page can no
            // longer count as shown.
            showPages.remove(holder.pageNo);
            onFastTurnPageCompleted();

            if (turningCallBack != null) {
                MediaBaseEntity currentPlayEntity = turningCallBack.getPlayMediaData();
                // If the playing media belongs to the current page, its box is handed to the
                // callback to restore later. This has to happen before removeAllPageLinkBox below
                // clears the holder's boxes.
                if (currentPlayEntity != null && currentPlayEntity.pageNo == bookState.leftPageNo) {
                    PageBox box = holder.getCurrentPageBox(currentPlayEntity);
                    if (box != null) {
                        turningCallBack.setRestorePageBox(box);
                    }
                }
            }

            holder.removeAllPageLinkBox();
        }

        public synchronized void registerLoadItemObserver(int pageNo) {
            loadPages.add(pageNo);
        }

        public synchronized void unregisterLoadItemObserver(int pageNo) {
            loadPages.remove(pageNo);
            // The page is also dropped from detailPages, so after it loads again
            // onLowTurnPageCompleted will run lowTurnPageCompleted on it once more.
            detailPages.remove(pageNo);
        }

        private synchronized void onFastTurnPageCompleted() {
            // This uses the direction of the current or last drag, which the scroll listener
            // records.
            int pageNo = getPageNoWhenPageScroll(bookRecyclerViewScrollListener.scrollOrientation);

            // While the view is opening at a bookmark, the saved lastReadPage overrides the scroll
            // position until onLowTurnPageCompleted clears the flag.
            if (mActivity.isCreateForBookmark) {
                pageNo = bookState.lastReadPage;
            }

            if (pageNo == -1) return;

            // Outside bookmark opening, a page that is already current does no work. In bookmark
            // mode the page is refreshed even if unchanged.
            if (!mActivity.isCreateForBookmark && bookState.leftPageNo == pageNo) return;

            refreshPageNo(pageNo);
        }

        private void refreshPageNo(int toPage) {
            // This is measured before leftPageNo is overwritten. When it is false, only the page
            // number label and the statistics run.
            boolean isPageChange = bookState.leftPageNo != toPage;

            bookState.leftPageNo = toPage;
            bookState.rightPageNo = bookState.leftPageNo + 1;
            bookState.lastReadPage = toPage;

            // The page view is recorded on every call, including repeat calls for the same page in
            // bookmark mode.
            StatisticWorker.viewPage(bookState.bookId,
                    bookState.book.companyId,
                    bookState.leftPageNo,
                    bookState.serialNo,
                    bookState.book.periodAuthorized,
                    bookState.book.page,
                    bookState.book.type, "");

            if (turningCallBack != null) {
                turningCallBack.setPageNum();

                if (isPageChange) {
                    // On a real page change, media is paused and cached page data is deleted,
                    // except for pages still shown that PDFUtil accepts as media pages.
                    turningCallBack.pauseMediaAtTurnPage();
                    HashSet<Integer> flashPage = new HashSet<>();
                    for (Integer p : showPages) {
                        if (PDFUtil.checkMediaValidPage(bookState.bookId, p, bookState.shidu, bookState.pageCounts)) {
                            flashPage.add(p);
                        }
                    }
                    turningCallBack.delPageDataExcept(flashPage);
                }
            }
        }

        //链接跳转指定页码到 当前页码
        public synchronized void changeCurrentPageForLinkClicked(int toPageId) {

            // A link jump always refreshes the bookmark button and the presenter's page, with no
            // check that the page changed.
            refreshPageNo(toPageId);
            boolean bookMarkCheck = checkPageBookmark(bookState.leftPageNo);

            if (turningCallBack != null) {
                turningCallBack.bookMarkSelect(bookMarkCheck);
            }
            PDFPresenter.onRefreshPage(bookState.leftPageNo, bookState.leftPageNo);
        }

        // 慢速翻页（弹簧效果）完成
        public synchronized void onLowTurnPageCompleted(int scrollOrientation) {

            if (bookRecyclerView == null) return;

            // The pages in this set come from loadPages and detailPages. Each one only enters
            // detailPages once its holder is found, so a page whose holder is missing is tried
            // again at the next stop.
            HashSet<Integer> detailRequirePages = PDFUtil.subtractSet(loadPages, detailPages);

            if (!detailRequirePages.isEmpty()) {
                for (int p : detailRequirePages) {
                    // The holder is looked up by item id, which is one less than the page number.
                    BookRecyclerViewHolder nowHolder = (BookRecyclerViewHolder) bookRecyclerView.findViewHolderForItemId(p - 1);
                    if (nowHolder == null) continue;
                    nowHolder.lowTurnPageCompleted();
                    detailPages.add(p);
                }
            }

            //整个纵向拖动的页面平滑停止
            int pageNo = getPageNoWhenPageScroll(scrollOrientation);

            if (mActivity.isCreateForBookmark) {
                pageNo = bookState.lastReadPage;
            }

            // The page is refreshed only for a valid page that differs from the current one, or
            // when opening at a bookmark.
            if (pageNo != -1 && (mActivity.isCreateForBookmark || bookState.leftPageNo != pageNo)) {
                refreshPageNo(pageNo);
            }

            boolean sameAsLastPart = lastLowPageNo == pageNo;
            boolean notCreateForBookmark = !mActivity.isCreateForBookmark;
            // The bookmark and presenter refresh are skipped only when this stop lands on the same
            // page as the last stop and the view is not opening at a bookmark. For example, two
            // stops on page 7 refresh once.
            boolean bookMarkCheck = !(sameAsLastPart && notCreateForBookmark);

            lastLowPageNo = pageNo;
            if (bookMarkCheck) {
                boolean bookMarkSelectPage = checkPageBookmark(bookState.leftPageNo);
                if (turningCallBack != null) {
                    turningCallBack.bookMarkSelect(bookMarkSelectPage);
                }
                //刷新当前显示页
                PDFPresenter.onRefreshPage(bookState.leftPageNo, bookState.leftPageNo);
            }

            if (turningCallBack != null) {
                HashSet<Integer> pages = new HashSet<>();
                for (Integer p : showPages) {
                    //插入MediaEntity 的媒体索引对应页
                    if (PDFUtil.checkMediaValidPage(bookState.bookId, p, bookState.shidu, bookState.pageCounts)) {
                        pages.add(p);
                    }
                }
                ArrayList<Integer> currentPageList = new ArrayList<>();
                // The second list holds the current page only if PDFUtil accepts it as a media
                // page; otherwise it is passed empty.
                if (PDFUtil.checkMediaValidPage(bookState.bookId, bookState.leftPageNo, bookState.shidu, bookState.pageCounts)) {
                    currentPageList.add(bookState.leftPageNo);
                }

                turningCallBack.changePagesMedia(pages, currentPageList);
            }

            // Clearing the flag here limits the bookmark override to the first completed scroll
            // stop.
            mActivity.isCreateForBookmark = false;
        }

        /**
         * Returns a one-based page number, or -1 when no item is visible. It keeps lastReadPage
         * while that page is still visible, unless the page has scrolled within scrollOverLimit of
         * leaving.
         */
        private int getPageNoWhenPageScroll(int scrollOrientation) {
            int firstPosition = bookLayoutManager.findFirstVisibleItemPosition();
            int lastPosition = bookLayoutManager.findLastVisibleItemPosition();

            if (firstPosition == RecyclerView.NO_POSITION || lastPosition == RecyclerView.NO_POSITION) {
                return -1;
            }

            View firstView = bookLayoutManager.findViewByPosition(firstPosition);
            View lastView = bookLayoutManager.findViewByPosition(lastPosition);

            int firstViewBottom = bookLayoutManager.getDecoratedBottom(firstView);
            int lastViewTop = bookLayoutManager.getDecoratedTop(lastView);

            int pageNo;
            // Layout positions start at zero and page numbers start at one, so both are shifted.
            firstPosition++;
            lastPosition++;

            if (firstPosition <= bookState.lastReadPage && bookState.lastReadPage <= lastPosition) {
                pageNo = bookState.lastReadPage;
            } else {
                pageNo = firstPosition;
            }

            switch (scrollOrientation) {
                case BookRecyclerViewScrollListener.SCROLL_UP:
                case BookRecyclerViewScrollListener.SCROLL_NONE:
                    // Worked example with a limit of 400: pages 5 and 6 visible and page 5's
                    // bottom at 350 means page 5 shows only 350px. Scrolling up, page 6 becomes
                    // current.
                    if (firstViewBottom <= scrollOverLimit && lastPosition > firstPosition) {
                        pageNo = firstPosition + 1;
                    }
                    break;
                case BookRecyclerViewScrollListener.SCROLL_DOWN:
                    // Scrolling down, if the last page shows at most scrollOverLimit pixels at the
                    // bottom, the page before it is chosen. With pages 5 and 6 visible, that is
                    // page 5.
                    if (bookState.screenHeight - lastViewTop <= scrollOverLimit && lastPosition > firstPosition) {
                        pageNo = lastPosition - 1;
                    }
                    break;
            }
            return pageNo;
        }

        /**
         * Only loaded pages are looked up. Any other page number gives null, even if a holder
         * exists.
         */
        private synchronized BookRecyclerViewHolder getHolderByPageNo(int pageNo) {
            if (loadPages.contains(pageNo)) {
                return (BookRecyclerViewHolder) bookRecyclerView.findViewHolderForItemId(pageNo - 1);
            } else {
                return null;
            }
        }

        //刷新试读显示
        public void refreshTrialView() {
            for (int p : loadPages) {
                BookRecyclerViewHolder nowHolder = getHolderByPageNo(p);
                if (nowHolder != null) nowHolder.refreshTrialViewDisplay();
            }
        }

        //更改指定页码上 bookmark 图标显示
        public void switchBookmarkIcon(int pageNo, boolean isAdd) {
            BookRecyclerViewHolder nowHolder = getHolderByPageNo(pageNo);
            if (nowHolder != null) nowHolder.changePageBookmarkVisible(isAdd);
        }

        //pdfJumper 加载完成 刷新展示
        public void pdfJumpCompleteShowPage(int pageNo) {
            BookRecyclerViewHolder nowHolder = getHolderByPageNo(pageNo);
            if (nowHolder != null) nowHolder.pdfJumpCompleteShowPage();
        }

        //pdfJumper
        public void checkPdfJump(int pageNo) {
            BookRecyclerViewHolder nowHolder = getHolderByPageNo(pageNo);
            if (nowHolder != null) {
                nowHolder.checkPdfJump();
            }
        }

        //判断指定页是否是收藏页
        private boolean checkPageBookmark(int pageNo) {
             // A page counts as bookmarked only if it is a valid content page for the current
             // shidu setting and is in bookState.bookmarks.
             return PDFUtil.checkContentValidPage(bookState.pageCounts, pageNo, bookState.shidu) &&
                    bookState.bookmarks.contains(pageNo);
        }

        //搜索列表点击 指定页高亮搜索显示
        public synchronized void showHighlightSearch(int hilightPageNo) {
            BookRecyclerViewHolder nowHolder = getHolderByPageNo(hilightPageNo);
            if (nowHolder != null) {
                nowHolder.showHighlightSearch();
            }
        }

        //隐藏高亮搜索显示
        public synchronized void hiddenHighlightSearch() {
            for (int p : loadPages) {
                BookRecyclerViewHolder nowHolder = getHolderByPageNo(p);
                if (nowHolder != null) nowHolder.hiddenHighlightSearch();
            }
        }

        //item 内部按钮点击
        public synchronized boolean checkConfirmButton(float x, float y) {
            boolean confirm = false;
            // HashSet order is unspecified, so when holders overlap, whichever is checked first
            // and reports a hit wins. With no shown pages the result is false.
            for (int p : showPages) {
                BookRecyclerViewHolder nowHolder = getHolderByPageNo(p);
                if (nowHolder == null) continue;
                confirm = nowHolder.checkConfirmButton(x, y);
                if (confirm) break;
            }
            return confirm;
        }

        //item 内部点击跳转
        public synchronized boolean checkClickPageLink(float x, float y) {
            boolean clickLink = false;
            for (int p : showPages) {
                BookRecyclerViewHolder nowHolder = getHolderByPageNo(p);
                if (nowHolder == null) continue;
                clickLink = nowHolder.checkClickPageLink(x, y);
                if (clickLink) break;
            }
            return clickLink;
        }

        //获取正在显示的项目的pageId
        public HashSet<Integer> getShowPages() {
            // Returns the live set rather than a copy, so callers see later registrations.
            return showPages;
        }

        //判断PageNo 是否在展示范围内
        public boolean checkIsShowPages(int pageNo) {
            return showPages.contains(pageNo);
        }

        //在音视频初始化完成后刷新当前页音视频项展示
        public void showMediaLink(HashMap<Integer, PageLinkData> pageLinkDataHashMap, HashSet<Integer> mediaLinkPageIndex,
                                  PageBox currentPageBox) {
            // Unlike most methods here, this one skips getHolderByPageNo, so a visible holder is
            // updated even if its page is not in loadPages. The map may give null data for a page.
            if (mediaLinkPageIndex.isEmpty()) return;
            for (int pageId : mediaLinkPageIndex) {

                BookRecyclerViewHolder nowHolder = (BookRecyclerViewHolder) bookRecyclerView.findViewHolderForItemId(pageId - 1);
                PageLinkData data = pageLinkDataHashMap.get(pageId);

                if (nowHolder != null) {
                    PageBox box = null;
                    // The current box is passed only to the holder of the page its media belongs
                    // to. Every other page gets null.
                    if (currentPageBox != null && currentPageBox.mMediaEntity != null && currentPageBox.mMediaEntity.pageNo == pageId) {
                        box = currentPageBox;
                    }
                    nowHolder.initMediaData(data, box);
                }
            }
        }

        //隐藏音频播放动画
        public synchronized void hideAnimAudioRect() {
            for (int p : loadPages) {
                BookRecyclerViewHolder nowHolder = getHolderByPageNo(p);
                if (nowHolder != null) {
                    nowHolder.hideAnimAudioRect();
                }
            }
        }

        public void showAnimAudioRect(MediaBaseEntity mediaEntity, boolean isPlaying, LinkSetting linkSetting) {
            // A null entity is ignored.
            if (mediaEntity == null) return;
            //页码index
            BookRecyclerViewHolder holder = getHolderByPageNo(mediaEntity.pageNo);
            if (holder != null) {
                holder.showAnimAudioRect(mediaEntity, isPlaying, linkSetting);
            }
        }

        public synchronized void pauseAllVideo() {
            for (int p : loadPages) {
                BookRecyclerViewHolder nowHolder = getHolderByPageNo(p);
                if (nowHolder != null) {
                    nowHolder.pauseAllVideo();
                }
            }
        }

        public synchronized void stopOnlineVideo() {
            for (int p : loadPages) {
                BookRecyclerViewHolder nowHolder = getHolderByPageNo(p);
                if (nowHolder != null) {
                    nowHolder.stopOnlineVideo();
                }
            }
        }

        public void imgJumpOver(int pageNo, int mediaId) {
            BookRecyclerViewHolder nowHolder = getHolderByPageNo(pageNo);
            if (nowHolder != null) {
                nowHolder.refreshImageLinkByMediaIdPageNo(mediaId, pageNo);
            }
        }

        public synchronized void removeAllPageLinkBox() {
            for (int p : loadPages) {
                BookRecyclerViewHolder nowHolder = getHolderByPageNo(p);
                if (nowHolder != null) {
                    nowHolder.removeAllPageLinkBox();
                }
            }
        }

        public PageBox getCurrentPageBox(MediaBaseEntity playingMediaData) {
            // playingMediaData must not be null, because its pageNo is read before any check.
            BookRecyclerViewHolder nowHolder = getHolderByPageNo(playingMediaData.pageNo);
            if (nowHolder != null) {
                return nowHolder.getCurrentPageBox(playingMediaData);
            } else {
                return null;
            }
        }

        public synchronized void pauseVideoExcept(MediaBaseEntity mediaBaseEntity) {
            for (int p : loadPages) {
                BookRecyclerViewHolder nowHolder = getHolderByPageNo(p);
                if (nowHolder != null) {
                    nowHolder.pauseVideoExcept(mediaBaseEntity);
                }
            }
        }

    }

    /**
     * setScrollRange runs before notifyDataSetChanged, so the new margin is in place when the list
     * is bound again.
     */
    public void refreshRecyclerView() {
        setScrollRange();
        bookRecyclerAdapter.setItemCount(bookState.pageCounts);
        bookRecyclerAdapter.notifyDataSetChanged();
    }

    public void refreshTrialView() {
        if (pageItemObserverManager != null) {
            pageItemObserverManager.refreshTrialView();
        }
    }

    public void checkPdfJump(int pageId) {
        if (pageItemObserverManager != null) {
            pageItemObserverManager.checkPdfJump(pageId);
        }
    }

    public void pdfJumpCompleteShowPage(int pageId) {
        if (pageItemObserverManager != null) {
            pageItemObserverManager.pdfJumpCompleteShowPage(pageId);
        }
    }

    public void turnToPageByPageNo(int pageId) {
        // Page numbers that PDFUtil rejects are ignored without scrolling.
        if (!PDFUtil.isValidPageNo(bookState.pageCounts, pageId)) return;

        pageId --;
        // If the target page is already at the top, scrolling would not move the list, so no stop
        // event would follow. The page-completion step is run directly instead, as if scrolling
        // up.
        if (bookLayoutManager.findFirstVisibleItemPosition() == pageId) {
            if (pageItemObserverManager != null) {
                pageItemObserverManager.onLowTurnPageCompleted(BookRecyclerViewScrollListener.SCROLL_UP);
            }
        } else {
            // An offset of 0 aligns the target page's top edge with the top of the list.
            bookLayoutManager.scrollToPositionWithOffset(pageId, 0);
        }

    }

    /**
     * Returns the manager's own set when one exists, and a fresh empty set only when it is null.
     */
    public HashSet<Integer> getCurrentShowPages() {
        HashSet<Integer> currentPages = new HashSet<>();
        if (pageItemObserverManager != null) {
            return pageItemObserverManager.getShowPages();
        }
        return currentPages;
    }

    public boolean checkIsShowPage(int checkPageNo) {
        boolean check = false;
        if (pageItemObserverManager != null) {
            check = pageItemObserverManager.checkIsShowPages(checkPageNo);
        }
        return check;
    }

    /**
     * Records the net drag direction since the latest drag began and starts the page update once
     * the list stops.
     */
    private class BookRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

        public int currentScrollValue;

        private int scrollOrientation;

        public static final int SCROLL_NONE = 0;
        public static final int SCROLL_DOWN = 1;
        public static final int SCROLL_UP = 2;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // dy accumulates since the last drag start. A positive total means the list moved on
            // toward later pages.
            currentScrollValue += dy;

            if (currentScrollValue > 0) {
                scrollOrientation = SCROLL_UP;
            } else if (currentScrollValue < 0) {
                scrollOrientation = SCROLL_DOWN;
            } else {
                scrollOrientation = SCROLL_NONE;
            }

            // A zero dy comes from RecyclerView reporting a scroll after layout, such as after
            // scrollToPositionWithOffset, rather than from movement. The page is settled then,
            // because no idle state change may follow.
            if (dy == 0 && pageItemObserverManager != null) {
                pageItemObserverManager.onLowTurnPageCompleted(SCROLL_UP);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState){
                case RecyclerView.SCROLL_STATE_IDLE:
                    if (pageItemObserverManager != null) {
                        pageItemObserverManager.onLowTurnPageCompleted(scrollOrientation);
                    }
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:

                    // Resetting at each new drag makes the direction reflect only this gesture,
                    // not earlier flings.
                    currentScrollValue = 0;

                    break;
            }
        }
    }

    public void switchBookMark() {
        switchPageBookMark(bookState.leftPageNo);
    }

    /**
     * Toggles the bookmark on a valid content page. The page icon, the toolbar state, the
     * in-memory list, stored bookmarks and statistics are updated together.
     */
    private void switchPageBookMark(int pageNo) {
        if (!PDFUtil.checkContentValidPage(bookState.pageCounts, pageNo, bookState.shidu)) return;

        if (bookState.bookmarks.contains(pageNo)) {
            if (pageItemObserverManager != null) {
                pageItemObserverManager.switchBookmarkIcon(pageNo, false);
            }

            if (turningCallBack != null) turningCallBack.bookMarkSelect(false);

            // Passing a boxed Integer selects remove(Object), which removes the matching page
            // number.
            bookState.bookmarks.remove(Integer.valueOf(pageNo));
            ViewerWorker.getInstance().deleteMemberBookmarkByBookId(pageNo, bookState.bookId, bookState.userId);
            // The statistics action passes 1 on removal and 2 on addition.
            StatisticWorker.bookmarkAction(bookState.bookId, bookState.book.companyId, pageNo,
                    bookState.serialNo, 1);
        } else {
            if (pageItemObserverManager != null) {
                pageItemObserverManager.switchBookmarkIcon(pageNo, true);
            }

            if (turningCallBack != null) turningCallBack.bookMarkSelect(true);

            bookState.bookmarks.add(pageNo);

            ViewerWorker.getInstance().insertMemberBookmark(pageNo, bookState.bookId, bookState.userId);
            StatisticWorker.bookmarkAction(bookState.bookId, bookState.book.companyId, pageNo,
                    bookState.serialNo, 2);
        }
    }

    public boolean mediaPlayEndTurnPage() {

        // PDFUtil decides whether a forward turn from leftPageNo is possible. The activity is
        // asked to turn only when it is, and the result tells the caller whether a turn happened.
        boolean couldTurnPage = PDFUtil.checkUpDownCouldTurnPage(true, bookState.leftPageNo, bookState.pageCounts);

        if (couldTurnPage) {
            mActivity.onTurnPage(bookState.leftPageNo + 1);
        }

        return couldTurnPage;
    }

    public void showHighlightSearch(int pageNo) {
        if (pageItemObserverManager != null) {
            pageItemObserverManager.showHighlightSearch(pageNo);
        }
    }

    public void hiddenHighlightSearch() {
        if (pageItemObserverManager != null) {
            pageItemObserverManager.hiddenHighlightSearch();
        }
    }

    public void showMediaLink(HashMap<Integer, PageLinkData> pageLinkDataHashMap, HashSet<Integer> mediaLinkPageList, PageBox currentPageBox) {
        if (pageItemObserverManager != null) {
            pageItemObserverManager.showMediaLink(pageLinkDataHashMap, mediaLinkPageList, currentPageBox);
        }
    }

    public void hideAnimAudioRect() {
        if (pageItemObserverManager != null) {
            pageItemObserverManager.hideAnimAudioRect();
        }
    }

    public void showAnimAudioRect(MediaBaseEntity playingMediaData, boolean needImgAnim, LinkSetting linkSetting) {
        if (pageItemObserverManager != null) {
            pageItemObserverManager.showAnimAudioRect(playingMediaData, needImgAnim, linkSetting);
        }
    }

    public void pauseVideoExcept(MediaBaseEntity mediaBaseEntity) {
        if (pageItemObserverManager != null) {
            pageItemObserverManager.pauseVideoExcept(mediaBaseEntity);
        }
    }

    public void pauseAllVideo() {
        if (pageItemObserverManager != null) {
            pageItemObserverManager.pauseAllVideo();
        }
    }

    public void stopOnlineVideo() {
        if (pageItemObserverManager != null) {
            pageItemObserverManager.stopOnlineVideo();
        }
    }

    public void imgJumpOver(int pageNo, int mediaId) {
        if (pageItemObserverManager != null) {
            pageItemObserverManager.imgJumpOver(pageNo, mediaId);
        }
    }

    public PageBox getCurrentPageBox(MediaBaseEntity currentPlayEntity) {
        if (pageItemObserverManager != null) {
            return pageItemObserverManager.getCurrentPageBox(currentPlayEntity);
        }
        return null;
    }

    public void removeAllPageLinkBox() {
        if (pageItemObserverManager != null) {
            pageItemObserverManager.removeAllPageLinkBox();
        }
    }
}
