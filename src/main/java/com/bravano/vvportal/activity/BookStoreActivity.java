/*
 * Hosts the store screen. It has a ViewPager of main pages (recommend, discover unless it is a
 * light store, bookshelf, personal) with a matching bottom bar, plus one child container where
 * FragmentWorker stacks detail, search, more, category and similar pages. The tag of each stacked
 * page is recorded in fragTags, so that after recreation resetFragmentListener can make this
 * activity the listener of the restored pages again. Every page change goes through
 * onMainPageSelected, which notifies the page listeners and hands a pending series to the
 * bookshelf. EventBus handlers drive the media control bar, background book-open checks,
 * course-content opening and course-card favourites.
 */
package com.bravano.vvportal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.baby.BabyGrowthRecordFragment;
import com.bravano.vvportal.baby.event.ShowBabyAbilibtyFragEvent;
import com.bravano.vvportal.baby.event.ShowBabyGRFragEvent;
import com.bravano.vvportal.course.CourseCardWorker;
import com.bravano.vvportal.course.datasource.local.ExamCollect;
import com.bravano.vvportal.course.event.CourseContentEvent;
import com.bravano.vvportal.course.ui.CourseCardActivity;
import com.bravano.vvportal.course.ui.CourseFavSelectFragment;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.database.DatabaseWorker;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.download.event.DownloadExceptionEvent;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.ClassroomBook;
import com.bravano.vvportal.entity.Goods;
import com.bravano.vvportal.entity.QRResult;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.entity.WebUrlEntity;
import com.bravano.vvportal.event.AddBookDetailFragEvent;
import com.bravano.vvportal.event.CardFavEvent;
import com.bravano.vvportal.event.CardFavSelectEvent;
import com.bravano.vvportal.event.ChannelSeriesMoreClickEvent;
import com.bravano.vvportal.event.ClassroomChooseEvent;
import com.bravano.vvportal.event.GetWebUrlEntityEvent;
import com.bravano.vvportal.event.OnCourseItemClickEvent;
import com.bravano.vvportal.event.OpenClassroomBookEvent;
import com.bravano.vvportal.event.SpecialColumnClickEvent;
import com.bravano.vvportal.event.SpecialColumnDetailEvent;
import com.bravano.vvportal.fragment.PersonalFragment;
import com.bravano.vvportal.fragment.RecommendFragment;
import com.bravano.vvportal.fragment.SeriesChannelFragment;
import com.bravano.vvportal.helper.AppTypeHelper;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.interfaces.BannerNewsClickListener;
import com.bravano.vvportal.interfaces.BannerSliderItemClickListener;
import com.bravano.vvportal.interfaces.CategoryClickListener;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.interfaces.FragReturnClickListener;
import com.bravano.vvportal.interfaces.StoreOpenBookDetailListener;
import com.bravano.vvportal.interfaces.StoreOpenMoreListener;
import com.bravano.vvportal.interfaces.StoreOpenSearchListener;
import com.bravano.vvportal.interfaces.StorePageBookshelfSelectedListener;
import com.bravano.vvportal.interfaces.StorePageDiscoverSelectedListener;
import com.bravano.vvportal.interfaces.StorePageRecommendSelectedListener;
import com.bravano.vvportal.loading.event.FinishLoadViewEvent;
import com.bravano.vvportal.loading.event.FinishLoadViewOpenBookEvent;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.multimedia.course.Course;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.multimedia.event.CreateMediaCtlEvent;
import com.bravano.vvportal.multimedia.event.CreateMediaSessionEvent;
import com.bravano.vvportal.multimedia.event.DestroyMediaCtlEvent;
import com.bravano.vvportal.multimedia.event.DestroyMediaSessionAndCTLEvent;
import com.bravano.vvportal.multimedia.event.RemoveCtlAllEvent;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.multimedia.video.MultimediaCtlFragment;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.personal.VVPWebLoginEvent;
import com.bravano.vvportal.personal.VVPWebSwitchMainPageEvent;
import com.bravano.vvportal.point.PointIncreaseCloseEvent;
import com.bravano.vvportal.point.PointIncreaseEvent;
import com.bravano.vvportal.task.CheckBookOpenTask;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.FragmentWorker;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.viewpager.adapter.AdapterPrimary;
import com.bravano.vvportal.worker.uiworker.DetailWorker;
import com.bravano.vvportal.worker.uiworker.DialogFragmentWorker;
import com.bravano.vvportal.worker.uiworker.ParseBookInfoForActivityEvent;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 书城主页（书城、轻书城应用）：推荐、发现、书架、我的四个页面，以及在其上打开的详情、搜索、更多等页面
 */
public class BookStoreActivity extends BookHouseActivity implements ChannelClickListener, StoreOpenMoreListener,
        BannerNewsClickListener, CategoryClickListener, BannerSliderItemClickListener, StoreOpenSearchListener,
        StoreOpenBookDetailListener, FragReturnClickListener, SeriesChannelFragment.SeriesChannelListener,
        CheckBookOpenTask.CheckBookOpenCallback {

    /**
     * Bundle keys for fragTags and curPage, and the tag under which the media control-bar fragment
     * is found.
     */
    private static final String KEY_FRAG_TAGS = "KEY_STORE_FRAG_TAGS";
    private static final String KEY_CUR_PAGE = "KEY_STORE_CUR_PAGE";
    private static final String TAG_MEDIA_CTL = "FRAG_MEDIA_CTL";

    private ViewPager vpStore;
    private View btnRecommend, btnDiscover, btnBookshelf, btnPersonal;
    private View ctlContainer;

    /**
     * A light store drops the discover page, which moves the bookshelf and personal pages down by
     * one index.
     */
    private boolean isLightStore;
    /**
     * Index of the page last passed to onMainPageSelected; that method reads it as the previous
     * page before overwriting it.
     */
    private int curPage;

    // 在书城上打开的页面的tag，页面重建后用来重设监听器
    private ArrayList<String> fragTags;

    /**
     * Each slot holds one listener; a later setter call replaces the earlier one.
     */
    private StorePageRecommendSelectedListener onRecommendPageSelectedListener;
    private StorePageDiscoverSelectedListener onDiscoverPageSelectedListener;
    private StorePageBookshelfSelectedListener onBookshelfPageSelectedListener;

    // 切换到书架后打开的系列
    private int pendingSeriesId = -1;
    /**
     * A pendingSeriesId of -1 means no pending series. Both values are sent and then reset the
     * next time the bookshelf page is selected.
     */
    private boolean pendingSeriesAuthorized;

    /**
     * At most one book-open check runs at a time; null means none. The task is also stored in the
     * data fragment, from which resetMyTaskCallback recovers it.
     */
    private CheckBookOpenTask checkBookOpenTask;

    // 课程卡片收藏对应的课程
    private Book favBook;
    /**
     * Kept from the CardFavEvent so that openFavCardActivity can read them when the FAV choice
     * arrives later as a separate event.
     */
    private Course favCourse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isLightStore = AppTypeHelper.isLightStoreApp();

        // The tag list and current page are restored before setViews runs, because setViews reads
        // curPage.
        if (savedInstanceState != null) {
            fragTags = savedInstanceState.getStringArrayList(KEY_FRAG_TAGS);
            curPage = savedInstanceState.getInt(KEY_CUR_PAGE, 0);
        }
        // A fresh start, or a bundle without the key, leaves an empty list, so fragTags is never
        // null after this line.
        if (fragTags == null) fragTags = new ArrayList<>();

        setContentView(R.layout.activity_book_store);
        setViews();
        // 首次显示的主页面也算被选中：推荐页在被选中时才向服务器取数据
        vpStore.post(() -> onMainPageSelected(vpStore.getCurrentItem()));

        if (savedInstanceState != null) {
            // Restored child pages exist only after recreation; their saved tags let
            // FragmentWorker attach this instance as their listener again.
            resetFragmentListener();
        }
        // Runs on every create: it picks up any task still held by the data fragment and makes
        // this activity its callback.
        resetMyTaskCallback();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(KEY_FRAG_TAGS, fragTags);
        outState.putInt(KEY_CUR_PAGE, curPage);
        // This activity is detached as the task's callback when state is saved; a recreated
        // instance reattaches in resetMyTaskCallback.
        releaseMyTaskCallback();
    }

    private void setViews() {
        vpStore = findViewById(R.id.vp_store);
        btnRecommend = findViewById(R.id.btn_recommend);
        btnDiscover = findViewById(R.id.btn_discover);
        btnBookshelf = findViewById(R.id.btn_bookshelf);
        btnPersonal = findViewById(R.id.btn_personal);
        ctlContainer = findViewById(R.id.container_store_ctl);

        // The discover button is hidden in the light store, matching its missing pager page.
        btnDiscover.setVisibility(isLightStore ? View.GONE : View.VISIBLE);

        View.OnClickListener bottomListener = v -> {
            if (!UITool.quickClick()) onBottomBarClick(v.getId());
        };
        btnRecommend.setOnClickListener(bottomListener);
        btnDiscover.setOnClickListener(bottomListener);
        btnBookshelf.setOnClickListener(bottomListener);
        btnPersonal.setOnClickListener(bottomListener);

        AdapterPrimary adapter = new AdapterPrimary(getSupportFragmentManager(), isLightStore);
        // The offscreen limit equals the page count, so every main page stays alive instead of
        // being rebuilt when it leaves the screen.
        vpStore.setOffscreenPageLimit(adapter.getCount());
        vpStore.setAdapter(adapter);
        vpStore.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onMainPageSelected(position);
            }
        });
        // The listener is attached first, so restoring a non-zero curPage fires onMainPageSelected
        // here as well. The bottom bar is set directly for the curPage 0 case, where no change
        // event fires.
        vpStore.setCurrentItem(curPage, false);
        setBottomBarState(curPage);
    }

    /**
     * 主页面 *************************************************************************************************************************************
     */

    private int getDiscoverIndex() {
        // The light store returns -1, which never matches a pager position, so the discover
        // branches are never taken there. Example: the full store has recommend 0, discover 1,
        // bookshelf 2, personal 3; the light store has recommend 0, bookshelf 1, personal 2.
        return isLightStore ? -1 : 1;
    }

    private int getBookshelfIndex() {
        return isLightStore ? 1 : 2;
    }

    private int getPersonalIndex() {
        return isLightStore ? 2 : 3;
    }

    private void onMainPageSelected(int position) {
        // last is captured before curPage is overwritten, so the leave notices below go to the
        // page being left.
        int last = curPage;
        curPage = position;
        setBottomBarState(position);

        // Leave notices are sent only on a real change; reselecting the current page skips them
        // and sends the select notice again.
        if (last == getBookshelfIndex() && position != last && onBookshelfPageSelectedListener != null) {
            onBookshelfPageSelectedListener.onBookshelfPageNotSelected();
        }
        if (last == getPersonalIndex() && position != last && storePagePersonalSelectedListener != null) {
            storePagePersonalSelectedListener.onPersonalPageNotSelected();
        }

        if (position == 0) {
            if (onRecommendPageSelectedListener != null) onRecommendPageSelectedListener.onRecommendPageSelected();
        } else if (position == getDiscoverIndex()) {
            if (onDiscoverPageSelectedListener != null) onDiscoverPageSelectedListener.onDiscoverPageSelected();
        } else if (position == getBookshelfIndex()) {
            if (onBookshelfPageSelectedListener != null) {
                // The first argument says whether a series is pending. Example: after
                // turnToBookshelfAndAddCollection(42, true, ...), the bookshelf receives (true,
                // 42, true).
                onBookshelfPageSelectedListener.onBookshelfPageSelected(pendingSeriesId != -1, pendingSeriesId, pendingSeriesAuthorized);
            }
            // Reset even when no listener is registered, so a pending series is delivered at most
            // once.
            pendingSeriesId = -1;
            pendingSeriesAuthorized = false;
        } else if (position == getPersonalIndex()) {
            if (storePagePersonalSelectedListener != null) storePagePersonalSelectedListener.onPersonalPageSelected();
        }
    }

    private void setBottomBarState(int position) {
        btnRecommend.setSelected(position == 0);
        btnDiscover.setSelected(position == getDiscoverIndex());
        btnBookshelf.setSelected(position == getBookshelfIndex());
        btnPersonal.setSelected(position == getPersonalIndex());
    }

    private void turnToPage(int position) {
        // The pager fires no change event for its current item, so the selection is run directly;
        // this way tapping the active tab still notifies the page.
        if (vpStore.getCurrentItem() == position) {
            onMainPageSelected(position);
        } else {
            vpStore.setCurrentItem(position, false);
        }
    }

    /**
     * 底部导航点击，关闭书城上打开的页面后切换主页面
     */
    public void onBottomBarClick(int viewId) {
        // Child pages are closed first so the chosen main page is visible underneath.
        closeAllChildPage();
        if (viewId == R.id.btn_recommend) {
            turnToPage(0);
        } else if (viewId == R.id.btn_discover) {
            turnToPage(getDiscoverIndex());
        } else if (viewId == R.id.btn_bookshelf) {
            turnToPage(getBookshelfIndex());
        } else if (viewId == R.id.btn_personal) {
            turnToPage(getPersonalIndex());
        }
    }

    public void setPagerIntercept(boolean intercept) {
        // The flag is inverted: false asks the pager's parent views not to intercept touches, and
        // true allows them to again.
        if (vpStore != null) vpStore.requestDisallowInterceptTouchEvent(!intercept);
    }

    public void setOnRecommendPageSelectedListener(StorePageRecommendSelectedListener listener) {
        this.onRecommendPageSelectedListener = listener;
    }

    public void setOnDiscoverPageSelectedListener(StorePageDiscoverSelectedListener listener) {
        this.onDiscoverPageSelectedListener = listener;
    }

    public void setOnBookshelfPageSelectedListener(StorePageBookshelfSelectedListener listener) {
        this.onBookshelfPageSelectedListener = listener;
    }

    /**
     * 已购系列加入书架并切换到书架，打开系列
     */
    public void turnToBookshelfAndAddCollection(int id, boolean periodAuthorized, String identifier, int companyId, String companyIdentifier) {
        if (VVPApplication.instance.member != null) {
            // The collection is saved only for a logged-in member; the pending series and the page
            // switch happen either way.
            DatabaseWorker.addCollAsync(VVPApplication.instance.member.id, id, 2, companyId, companyIdentifier, identifier, null);
        }
        // Stored before the switch so onMainPageSelected can pass it to the bookshelf listener.
        pendingSeriesId = id;
        pendingSeriesAuthorized = periodAuthorized;
        closeAllChildPage();
        turnToPage(getBookshelfIndex());
    }

    /**
     * 书城上打开的页面 *****************************************************************************************************************************
     */

    private int getChildContainerId() {
        return R.id.container_store_child;
    }

    /**
     * Null tags are not recorded; the same tag can appear more than once.
     */
    private void addTag(String tag) {
        if (tag != null) fragTags.add(tag);
    }

    private void resetFragmentListener() {
        FragmentWorker.resetFragmentListener(getSupportFragmentManager(), fragTags, this, this, this, this, this, this, this, this, this);
    }

    /**
     * 返回：先关闭书城上打开的页面，再回到推荐页，最后退出应用
     */
    public void pressBackBtn() {
        FragmentManager fm = getSupportFragmentManager();
        // Back order: pop one child page, then return to recommend from another main page, and
        // quit only from recommend.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
            // Tags of pages that are no longer in the fragment manager after the pop are dropped.
            removeClosedTags();
            // When the last child page closes, the control bar moves back above the bottom bar.
            if (fm.getBackStackEntryCount() == 0) setCTLContainerAbove();
        } else if (curPage != 0) {
            turnToPage(0);
        } else {
            checkQuitTime();
        }
    }

    @Override
    public void onBackPressed() {
        pressBackBtn();
    }

    private void closeAllChildPage() {
        // The tags are cleared together with the back stack, and the control bar is lifted back
        // above the bottom bar.
        FragmentWorker.popBackStackByManager(getSupportFragmentManager());
        fragTags.clear();
        setCTLContainerAbove();
    }

    private void removeClosedTags() {
        FragmentManager fm = getSupportFragmentManager();
        // Iterates from the end so that removing an entry does not shift the indexes still to be
        // checked.
        for (int i = fragTags.size() - 1; i >= 0; i--) {
            if (fm.findFragmentByTag(fragTags.get(i)) == null) fragTags.remove(i);
        }
    }

    @Override
    public void fragmentReturnClick() {
        pressBackBtn();
    }

    private void openBookDetail(Book book) {
        if (book == null) return;
        FragmentManager fm = getSupportFragmentManager();
        // All child pages share one container, stacked in the order they are added.
        int recId = getChildContainerId();
        String tag;
        // The book type picks the page: course detail, special-column detail (which gets no
        // listeners), or plain book detail.
        if (ItemTypeHelper.isCourse(book.type)) {
            tag = FragmentWorker.addCourseDetailFragment(fm, book.id, book.companyId, book.companyIdentifier, book.identifier, recId, this, this, this, this);
        } else if (ItemTypeHelper.isSpecialColumn(book.type)) {
            tag = FragmentWorker.addSpecialDetailFragment(fm, book.id, book.companyId, book.companyIdentifier, book.identifier, recId, false, true);
        } else {
            tag = FragmentWorker.addBookDetailFragment(fm, book.id, book.companyId, book.companyIdentifier, book.identifier, recId, this, this, this, this);
        }
        addTag(tag);
    }

    private void openSeriesDetail(Series series) {
        // The series detail page is opened with the series cover, and its returned tag is
        // recorded.
        addTag(FragmentWorker.addSeriesDetailFragment(getSupportFragmentManager(), series.id, series.identifier, series.companyId, series.companyIdentifier,
                series.cover, getChildContainerId(), this, this, this));
    }

    /**
     * 点击书籍：需要显示详情时打开详情，否则按可打开状态 付费/登录/阅读
     */
    private void clickBook(Book book) {
        if (book == null) return;
        // When no detail is needed, the open status decides: 0 opens payment, 1 opens login, and
        // any other value opens the viewer and adds the book to the bookcase.
        if (book.shouldShowDetail()) {
            openBookDetail(book);
        } else {
            int openStatus = UIHelper.getOpenStatus(book);
            if (openStatus == 0) {
                showPayFragment(book, "");
            } else if (openStatus == 1) {
                showLoginDialog();
            } else {
                ViewerWorker.getInstance().openBookLoadingAndAddBookcase(this, book);
            }
        }
    }

    private void openSearch(String keyword, int companyId) {
        addTag(FragmentWorker.addSearchFrag(getSupportFragmentManager(), keyword, getChildContainerId(), this, companyId));
    }

    public void titleBarMsgClick() {
        // Guests and users who are not logged in get the login dialog instead of the message page.
        if (VVPApplication.instance.member == null || VVPApplication.instance.member.isGuest()) {
            showLoginDialog();
        } else {
            addTag(FragmentWorker.addIndependentMsgFragment(getSupportFragmentManager(), getChildContainerId(), this));
        }
    }

    public void titleBarReturnClick() {
        pressBackBtn();
    }

    public void titleBarSearchClick(String query, int companyId) {
        openSearch(query, companyId);
    }

    public void titleBarSecondChannelClick() {
        // The second channel needs positive app and page ids in appInfo; otherwise the click does
        // nothing.
        int appId = VVPApplication.instance.appInfo.relOtherAppId;
        int pageId = VVPApplication.instance.appInfo.relOtherPageId;
        if (appId <= 0 || pageId <= 0) return;
        addTag(FragmentWorker.addSeriesChannelFragment(getSupportFragmentManager(), appId, pageId, 1, getChildContainerId(), this,
                this, this, this, this, this, this, true, VVPApplication.instance.appInfo.relOtherCompanyId));
    }

    @Override
    protected void showWebUrlFrag(Channel channel, Series series, boolean isWebUrl) {
        FragmentWorker.addWebUrlFrag(getSupportFragmentManager(), getChildContainerId(), this, this, channel, series, false);
        // This page is recorded under the fixed tag FRAG_WEB_URL_DETAIL.
        addTag("FRAG_WEB_URL_DETAIL");
    }

    /**
     * 扫码结果
     */
    public void qrAddShelf(QRResult qrResult) {
        // A scanned item is added to the bookshelf and opened there, the same way as a purchased
        // series.
        turnToBookshelfAndAddCollection(qrResult.itemId, qrResult.periodAuthorized, qrResult.itemIdentifier, qrResult.companyId, qrResult.companyIdentifier);
    }

    public void qrOpenDetail(QRResult qrResult) {
        // Existing child pages are closed so the scanned item's detail opens on its own.
        closeAllChildPage();
        // Only book-type items become a Book for openBookDetail; any other type opens as series
        // detail with an empty cover.
        if (ItemTypeHelper.isBook(qrResult.itemType)) {
            Book book = new Book();
            book.id = qrResult.itemId;
            book.type = qrResult.bookType;
            book.identifier = qrResult.itemIdentifier;
            book.companyId = qrResult.companyId;
            book.companyIdentifier = qrResult.companyIdentifier;
            openBookDetail(book);
        } else {
            addTag(FragmentWorker.addSeriesDetailFragment(getSupportFragmentManager(), qrResult.itemId, qrResult.itemIdentifier, qrResult.companyId,
                    qrResult.companyIdentifier, "", getChildContainerId(), this, this, this));
        }
    }

    /**
     * 多媒体控制条 *******************************************************************************************************************************
     */

    public void showMyMediaCtl() {
        // The bar is shown only when a control fragment exists, so an empty container is never
        // revealed.
        if (ctlContainer != null && getSupportFragmentManager().findFragmentByTag(TAG_MEDIA_CTL) != null) {
            ctlContainer.setVisibility(View.VISIBLE);
        }
    }

    public void hideMyMediaCtl() {
        if (ctlContainer != null) ctlContainer.setVisibility(View.GONE);
    }

    public void setCTLContainerAbove() {
        // Raises the bar by the bottom-bar height so it sits above the bar; setCTLContainerBottom
        // drops it to the bottom edge.
        setCtlBottomMargin(getResources().getDimensionPixelSize(R.dimen.main_store_bottom_bar_height));
    }

    public void setCTLContainerBottom() {
        setCtlBottomMargin(0);
    }

    private void setCtlBottomMargin(int margin) {
        if (ctlContainer == null) return;
        // The layout params are set again so that the changed margin triggers a new layout.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ctlContainer.getLayoutParams();
        lp.bottomMargin = margin;
        ctlContainer.setLayoutParams(lp);
    }

    public Lesson getCurrentPlayingLesson() {
        // With no book in the service there is no session, so null is returned instead of a
        // lesson.
        return MultimediaService.getBook() == null ? null : MultimediaService.getPlayingWebLesson();
    }

    /**
     * 任务 ****************************************************************************************************************************************
     */

    private void resetMyTaskCallback() {
        // The task is held by the data fragment; after recreation it is fetched back and this
        // activity becomes its callback again.
        if (getDataFragment() != null) {
            checkBookOpenTask = getDataFragment().getCheckBookOpenTask();
            if (checkBookOpenTask != null) checkBookOpenTask.resetCallback(this);
        }
    }

    public void releaseMyTaskCallback() {
        if (checkBookOpenTask != null) checkBookOpenTask.resetCallback(null);
    }

    public void setTaskNull() {
        // Both references are cleared so that finishViewOpenBook can start a new check.
        checkBookOpenTask = null;
        if (getDataFragment() != null) getDataFragment().setCheckBookOpenTask(null);
    }

    @Override
    public void checkBookOpenFinish(boolean couldOpen, int bookId, int bookType, int bookCompanyId, String bookCompanyIdentifier, String bookIdentifier) {
        // The task is cleared before the result is handled, so a later finish event can start
        // another check.
        setTaskNull();
        if (couldOpen) {
            // 后台下载的书籍已可打开，刷新页面上的状态
            BroadcastTool.updateItemSuccess(bookId, 1);
        }
    }

    /**
     * BookHouseActivity **************************************************************************************************************************
     */

    @Override
    protected void initContainerId() {
        // The store's full-screen container ids, stored in the inherited fields.
        fullContainerId = R.id.container_store_full;
        fullContainerIdTop = R.id.container_store_full_top;
    }

    @Override
    protected void initPersonalFragmentContainer() {
        // Personal sub-pages go into the same child container as the store's other stacked pages.
        setPersonalFragmentContainer(R.id.container_store_child);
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
    protected void openDB() {
        VVPApplication.instance.executorService.execute(() -> {
            BookshelfDBM.getInstance().openDatabase();
            ViewerDBM.getInstance().openDatabase();
        });
    }

    @Override
    protected void closeDB() {
        VVPApplication.instance.executorService.execute(() -> {
            BookshelfDBM.getInstance().closeDatabase();
            ViewerDBM.getInstance().closeDatabase();
        });
    }

    private PersonalFragment findPersonalFragment() {
        // Searched by type among this activity's fragments; the first match is returned, or null
        // if none is attached.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonalFragment) return (PersonalFragment) f;
        }
        return null;
    }

    @Override
    public boolean currentPersonalIsMessage() {
        return getSupportFragmentManager().findFragmentByTag(PersonalFragment.TAG_MESSAGE) != null;
    }

    @Override
    public boolean currentPersonalIsActivate() {
        return getSupportFragmentManager().findFragmentByTag(PersonalFragment.TAG_ACTIVATE) != null;
    }

    @Override
    public void getMessageAtOtherPage() {
        if (VVPApplication.instance.member != null) {
            getMsgCount();
        }
    }

    /**
     * 推荐页标题栏上的消息数
     */
    @Override
    public void setMessageCountAtOtherPage(int msgCount) {
        // Every attached RecommendFragment is updated; if none is attached, the count is not shown
        // anywhere.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof RecommendFragment) ((RecommendFragment) f).setTVMsgCount(msgCount);
        }
    }

    @Override
    protected void onCalculateCache(long size) {
        PersonalFragment personalFragment = findPersonalFragment();
        if (personalFragment != null) personalFragment.setCacheSize(size);
    }

    @Override
    protected void onGetMsgCount(int msgCount) {
        PersonalFragment personalFragment = findPersonalFragment();
        if (personalFragment != null) personalFragment.setMsgCount(msgCount);
        setMessageCountAtOtherPage(msgCount);
    }

    @Override
    protected void handleLoginAndLogout() {
        getMessageAtOtherPage();
    }

    @Override
    protected void openActivatePage() {
        // The activation page is tagged so it closes together with the other child pages.
        addTag(FragmentWorker.addIndependentActivateFrag(getSupportFragmentManager(), getChildContainerId(), this));
    }

    @Override
    public void turnToRec() {
        // All child pages are closed, then the recommend page is selected.
        closeAllChildPage();
        turnToPage(0);
    }

    @Override
    public void turnToPersonal(boolean clickPurchasedTab, boolean clickMsgTab, boolean clickClassroomTab) {
        // The personal page is selected first, then its tab is switched.
        turnToPage(getPersonalIndex());
        switchPersonalPage(clickPurchasedTab, clickMsgTab, clickClassroomTab);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_QR_SCAN && resultCode == RES_CODE_QR_ACTION && data != null) {
            handleQRStringResult(data.getStringExtra("data"), false);
        }
    }

    /**
     * 点击监听 ***********************************************************************************************************************************
     */

    @Override
    public void channelClickBook(Book book) {
        clickBook(book);
    }

    @Override
    public void channelClickToLogin() {
        showLoginDialog();
    }

    @Override
    public void channelClickSeries(Channel channel, Series series, boolean isFromRec, int recPos) {
        // Series routing: a URL series opens as a web page, a channel series opens a nested
        // channel page, an unpaid sell series opens payment, and everything else opens the series
        // detail.
        if (ItemTypeHelper.isUrlSeriesType(series.type)) {
            openUrlSeries(channel, series, false);
        } else if (ItemTypeHelper.isChannelSeriesType(series.type)) {
            addTag(FragmentWorker.addSeriesChannelFragment(getSupportFragmentManager(), series.seriesAppId, series.seriesPageId, channel.inPage,
                    getChildContainerId(), this, this, this, this, this, this, this, true, series.companyId));
        } else if (ItemTypeHelper.isSellSeriesType(series.type) && ItemTypeHelper.isSellSeriesUse(series.sellStatus) && !series.periodAuthorized) {
            showPayFragment(series, "");
        } else {
            openSeriesDetail(series);
        }
    }

    @Override
    public void channelClickToPay(Goods goods, String goodsIds) {
        showPayFragment(goods, goodsIds);
    }

    @Override
    public void storeOpenMore(int bookType, String bookTypeName, int categoryId, String categoryName, int subCategoryId, String subCategoryName, Channel channel) {
        addTag(FragmentWorker.addMoreFragment(getSupportFragmentManager(), bookType, bookTypeName, categoryId, categoryName, subCategoryId, subCategoryName,
                getChildContainerId(), this, this, this, channel));
    }

    @Override
    public void onCategoryClick(Channel channel, Category category) {
        addTag(FragmentWorker.addCategoryFrag(getSupportFragmentManager(), getChildContainerId(), category, this, this, this, channel));
    }

    @Override
    public void onSliderItemClick(Book book) {
        clickBook(book);
    }

    @Override
    public void storeOpenSearch(String keyWord, int position) {
        // The list position is not used; the search is always scoped to the app's own company id.
        openSearch(keyWord, VVPApplication.instance.appInfo.companyId);
    }

    @Override
    public void storeChildPageBookClick(Book book) {
        clickBook(book);
    }

    @Override
    public void onSeriesChannelSearchClick(int companyId) {
        // Opens the search page with an empty keyword for the channel's company.
        openSearch("", companyId);
    }

    @Override
    public boolean onNewsUpClick(WebUrlEntity webUrlEntity) {
        if (VVPApplication.instance.member == null || VVPApplication.instance.member.isGuest()) {
            showLoginDialog();
            return false;
        }
        return true;
    }

    @Override
    public void onNewsCommentClick(WebUrlEntity webUrlEntity) {
        openWebUrlEntity(webUrlEntity);
    }

    @Override
    public boolean onNewsShare(WebUrlEntity webUrlEntity) {
        if (webUrlEntity.book == null) return false;
        DialogFragmentWorker.showShareDialog(getSupportFragmentManager(), webUrlEntity.book);
        return true;
    }

    @Override
    public void onNewsContentClick(WebUrlEntity webUrlEntity) {
        openWebUrlEntity(webUrlEntity);
    }

    @Override
    public void onNewsMoreClick(Channel channel) {
        if (channel.seriesList != null && !channel.seriesList.isEmpty()) {
            showWebUrlFrag(channel, channel.seriesList.get(0), false);
        }
    }

    /**
     * EventBus ******************************************************************************************************************************
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpecialColumnClick(SpecialColumnClickEvent event) {
        if (event.book == null) return;
        // Same status rule as clickBook: 0 opens payment, 1 opens login, and any other value opens
        // the viewer.
        if (event.status == 0) {
            showPayFragment(event.book, "");
        } else if (event.status == 1) {
            showLoginDialog();
        } else {
            // -1 when the event carries no lesson.
            int lessonId = event.lesson == null ? -1 : event.lesson.lessonId;
            ViewerWorker.getInstance().openBookLoadingWithLessonIdAndAddBookcase(this, event.book, lessonId, event.playClick);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWebUrlEntityResponse(GetWebUrlEntityEvent event) {
        if (event.obj != null) openWebUrlEntity(event.obj);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishViewOpenBook(FinishLoadViewOpenBookEvent event) {
        // 加载页不在前台时（后台继续下载），检查书籍是否已可打开
        if (VVPApplication.instance.loadingActIsResume || event.downloadInfo == null) return;
        // When the event asks for it, RequestWorker.isMobileDenyAndSendNotify is called; its
        // result is not used here.
        if (event.checkWifi) RequestWorker.isMobileDenyAndSendNotify();
        // One check at a time: a finish event that arrives while a task exists is dropped, not
        // queued.
        if (checkBookOpenTask == null) {
            // The company id and identifiers are passed as -1 and empty strings; the task reports
            // back through checkBookOpenFinish.
            checkBookOpenTask = new CheckBookOpenTask(event.downloadInfo.bookId, event.downloadInfo.bookType, -1, "", "", this);
            // Stored in the data fragment before it runs, so a recreated activity can reattach to
            // it.
            if (getDataFragment() != null) getDataFragment().setCheckBookOpenTask(checkBookOpenTask);
            checkBookOpenTask.executeOnExecutor(VVPApplication.instance.executorService);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishViewNotOpenBook(FinishLoadViewEvent event) {
        // 加载页不在前台时，下载结束未能打开，刷新页面上的状态
        if (!VVPApplication.instance.loadingActIsResume) {
            BroadcastTool.updateItemListSuccess();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChannelSeriesMoreClick(ChannelSeriesMoreClickEvent event) {
        if (event.channel == null) return;
        // The channel and the isCourse flag are passed on; an event without a channel is ignored.
        addTag(FragmentWorker.addSeriesMoreFragment(getSupportFragmentManager(), getChildContainerId(), event.channel, event.isCourse));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpecialColumnDetailClick(SpecialColumnDetailEvent event) {
        openBookDetail(event.book);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseItemClick(OnCourseItemClickEvent event) {
        openBookDetail(event.book);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddBookDetail(AddBookDetailFragEvent event) {
        openBookDetail(event.book);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenClassroomBook(OpenClassroomBookEvent event) {
        // An invalid classroom stops here with a toast; an event without classroomData is let
        // through.
        if (event.classroomData != null && event.classroomData.isInvalid()) {
            showToast(R.string.main_classroom_invalid);
            return;
        }
        ClassroomBook cb = event.classroomBook;
        // Builds a minimal Book from the classroom fields so that openBookDetail can choose the
        // page by type.
        Book book = new Book();
        book.id = cb.id;
        book.identifier = cb.idf;
        book.companyId = cb.companyId;
        book.companyIdentifier = cb.companyIdf;
        book.name = cb.name;
        book.author = cb.author;
        book.cover = cb.coverUrl;
        book.type = cb.type;
        openBookDetail(book);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addCourseContentFragment(CourseContentEvent event) {
        if (event.book == null) return;
        // A card course gets the select page with the whole event; any other course gets the
        // content page at event.index.
        if (event.book.isCardCourse()) {
            addTag(FragmentWorker.addCourseSelectFragment(getSupportFragmentManager(), event.book, getChildContainerId(), event));
        } else {
            addTag(FragmentWorker.addCourseContentFragment(getSupportFragmentManager(), event.book, getChildContainerId(), event.index));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClassroomChoosed(ClassroomChooseEvent event) {
        // 选择班级后重新获取课程信息，再打开课程内容
        CourseContentEvent contentEvent = event.event;
        if (contentEvent == null || contentEvent.book == null) return;
        // Needs both a network connection and a member; otherwise the network-error toast is
        // shown.
        if (!RequestWorker.networkIsAvailable() || VVPApplication.instance.member == null) {
            errToastNetwork();
            return;
        }
        Book book = contentEvent.book;
        // The book is fetched from the server again, and the response is parsed together with the
        // original event so its course and indexes are kept.
        DetailWorker.getBookInfo(true, book.companyId, book.companyIdentifier, book.identifier, book.id, null, new VVPRequestCallback() {
            @Override
            public void onResponse(String response, Map<String, String> headers) {
                DetailWorker.parseForActivity(response, contentEvent);
            }

            @Override
            public void onError(Throwable throwable) {
                LogTool.error(throwable);
                // The toast is posted to the UI thread from the error callback.
                runOnUiThread(() -> errToastNetwork());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetRemoteBookInfo(ParseBookInfoForActivityEvent event) {
        if (event.event == null) return;
        // A missing detail or book is treated as a network failure.
        if (event.bookDetail == null || event.bookDetail.book == null) {
            errToastNetwork();
            return;
        }
        CourseContentEvent old = event.event;
        // Rebuilt with the newly fetched book but the old course, item and indexes, then routed
        // through the same card-or-content choice.
        addCourseContentFragment(new CourseContentEvent(event.bookDetail.book, old.course, old.item, old.unitIndex, old.lessonIndex, old.index));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showPoint(PointIncreaseEvent event) {
        showPointAlert(event.point);
    }

    /**
     * Overloads showPoint with a different event type; EventBus picks the handler by parameter
     * type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showPoint(PointIncreaseCloseEvent event) {
        closePointAlert();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removeAllCtl(RemoveCtlAllEvent event) {
        // Removing every control bar and removing the media control bar take the same path.
        removeMediaCtl();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateMediaCtl(CreateMediaCtlEvent event) {
        createMediaCtl();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDestroyMediaCtl(DestroyMediaCtlEvent event) {
        removeMediaCtl();
    }

    /**
     * No threadMode is given, so EventBus calls this on the posting thread. The models are set
     * before the service is started.
     */
    @Subscribe
    public void onCreateMultiMediaSession(CreateMediaSessionEvent event) {
        MultimediaService.setModels(event.mBook, event.mSeries, event.mCourse, event.mCourseState);
        MultimediaService.setInitLessonId(event.mLessonId);
        startService(new Intent(this, MultimediaService.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDestroyMediaSessionAndCTLEvent(DestroyMediaSessionAndCTLEvent event) {
        // The control bar is removed before the media session is destroyed.
        removeMediaCtl();
        MultimediaService.destroyMediaSession();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadErr(DownloadExceptionEvent event) {
        showToast(R.string.sts_18007);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void webSwitchMain(VVPWebSwitchMainPageEvent event) {
        turnToRec();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void webLogin(VVPWebLoginEvent event) {
        showLoginDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyGRShow(ShowBabyGRFragEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        // Only one growth-record page at a time. It goes on the back stack but is not recorded in
        // fragTags.
        if (fm.findFragmentByTag("FRAG_BABY_GROWTH_RECORD") == null) {
            FragmentWorker.getTransactionWithAnimAlpha(fm)
                    .add(getChildContainerId(), BabyGrowthRecordFragment.newInstance(), "FRAG_BABY_GROWTH_RECORD")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyAbilityShow(ShowBabyAbilibtyFragEvent event) {
        // Opened with no channel or series and with the last flag set to true, and recorded under
        // the fixed web tag.
        FragmentWorker.addWebUrlFrag(getSupportFragmentManager(), getChildContainerId(), this, this, null, null, true);
        addTag("FRAG_WEB_URL_DETAIL");
    }

    /**
     * 课程卡片的收藏：先选择查看收藏的卡片、考题或错题
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavCardActivity(CardFavEvent event) {
        // Needs a book and a logged-in member; otherwise the event is ignored.
        if (event.book == null || VVPApplication.instance.member == null) return;
        favBook = event.book;
        favCourse = event.course;
        final int bookId = event.book.id;
        final int userId = VVPApplication.instance.member.id;
        // The count is read from the database on the executor; if the query fails, the count stays
        // 0.
        VVPApplication.instance.executorService.execute(() -> {
            int count = 0;
            try {
                count = CourseCardDatabase.getInstance(VVPApplication.instance).getCourseCardCollectDao().getCount(bookId, userId);
            } catch (Exception e) {
                LogTool.error(e);
            }
            // An effectively final copy so the UI lambda can capture it.
            final int favCount = count;
            runOnUiThread(() -> {
                FragmentManager fm = getSupportFragmentManager();
                // Skipped when the activity is finishing or the dialog is already showing, for
                // example after a double tap.
                if (isFinishing() || fm.findFragmentByTag("FRAG_COURSE_FAV_SELECT") != null) return;
                // Only the card count is known here; the remaining ExamCollect arguments are
                // passed as 0 and null.
                ExamCollect examCollect = new ExamCollect(bookId, userId, favCount, 0, 0, null, null);
                CourseFavSelectFragment.newInstance(favCount, examCollect, true, false, false).show(fm, "FRAG_COURSE_FAV_SELECT");
            });
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavSelectAction(CardFavSelectEvent event) {
        // FAV opens the card activity for favBook. EXAM and ERR open the test or error URL,
        // passing null when the event has no examCollect.
        if (event.action == CourseFavSelectFragment.Action.FAV) {
            openFavCardActivity();
        } else if (event.action == CourseFavSelectFragment.Action.EXAM) {
            CourseCardWorker.openExam(this, event.examCollect == null ? null : event.examCollect.testUrl);
        } else if (event.action == CourseFavSelectFragment.Action.ERR) {
            CourseCardWorker.openExam(this, event.examCollect == null ? null : event.examCollect.errUrl);
        }
    }

    private void openFavCardActivity() {
        // Nothing opens if no CardFavEvent has set favBook.
        if (favBook == null) return;
        Intent intent = new Intent(this, CourseCardActivity.class);
        // KEY_BV is the current time in whole seconds as a string; for example, 12345678 ms gives
        // 12345.
        intent.putExtra(CourseCardActivity.KEY_BV, String.valueOf(System.currentTimeMillis() / 1000));
        intent.putExtra(CourseCardActivity.KEY_IS_FAV, true);
        intent.putExtra(CourseCardActivity.KEY_BOOK_ID, favBook.id);
        intent.putExtra(CourseCardActivity.KEY_BOOK_IDF, favBook.identifier);
        // The company id is passed as a string.
        intent.putExtra(CourseCardActivity.KEY_BOOK_COMPANY_ID, String.valueOf(favBook.companyId));
        intent.putExtra(CourseCardActivity.KEY_BOOK_COMPANY_IDF, favBook.companyIdentifier);
        intent.putExtra(CourseCardActivity.KEY_TITLE_NAME, getString(R.string.main_course_fav_title));
        // A background colour is added only when the course has expansion data.
        if (favCourse != null && favCourse.courseExpand != null) {
            intent.putExtra(CourseCardActivity.KEY_COLOR_BG, favCourse.courseExpand.colorBg);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * 有多媒体会话时在书城上显示播放控制条
     */
    private void createMediaCtl() {
        // With no book in the service there is no session, so no control bar is created.
        if (MultimediaService.getBook() == null) return;
        FragmentManager fm = getSupportFragmentManager();
        // Only one control fragment exists at a time; the container is shown even when the
        // fragment was already there.
        if (fm.findFragmentByTag(TAG_MEDIA_CTL) == null) {
            fm.beginTransaction().add(R.id.container_store_ctl, new MultimediaCtlFragment(), TAG_MEDIA_CTL).commitAllowingStateLoss();
        }
        ctlContainer.setVisibility(View.VISIBLE);
    }

    private void removeMediaCtl() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment ctl = fm.findFragmentByTag(TAG_MEDIA_CTL);
        if (ctl != null) {
            fm.beginTransaction().remove(ctl).commitAllowingStateLoss();
        }
        // The container is hidden even when no control fragment was found.
        if (ctlContainer != null) ctlContainer.setVisibility(View.GONE);
    }
}
