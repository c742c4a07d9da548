/*
 * Base for store detail screens of a book or special item: it reads the item's ids from the
 * fragment arguments, asks the server for book info and rebuilds its views from the result.
 * Request results, login and logout, collection, payment and download events all arrive as local
 * broadcasts, and the result actions embed this instance's volleyTag so that only its own replies
 * are matched. A successful fetch flows through handleGetBookInfoSuccess, doRefreshData,
 * setBookStatus and then setViews, with subclasses supplying the view hooks. bookDetail is parked
 * on the activity's DataFragment when state is saved and taken back when the view is created
 * again.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.course.ui.CourseDetailFragment;
import com.bravano.vvportal.customview.StickyHeaderLayout;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.customview.commontitlebar.TitleBarClickListenerAdapter;
import com.bravano.vvportal.entity.BookDetail;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.fragment.data.DataFragment;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.interfaces.FragReturnClickListener;
import com.bravano.vvportal.interfaces.StoreOpenBookDetailListener;
import com.bravano.vvportal.interfaces.StoreOpenMoreListener;
import com.bravano.vvportal.interfaces.StoreOpenSearchListener;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.multimedia.MultimediaWorker;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.statistic.StatisticWorker;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.worker.uiworker.DetailWorker;
import com.bravano.vvportal.worker.uiworker.DialogFragmentWorker;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

/**
 * Subclasses must implement the view hooks: networkNotOk for a failed fetch, setViews after data
 * changes, setBtnDownload and setBtnActionStatus for button states, and onMyBackPress for back
 * handling.
 */
public abstract class BookDetailBaseFragment extends RichTextWebFragment {

    protected static final int CUR_FRAG_INFO = 0;
    protected static final int CUR_FRAG_MENU = 1;

    /**
     * These short keys share bundles with KEY_LAST_RECORD_INDEX and the literal
     * "KEY_FRAG_VOLLEY_TAG", so each key must stay distinct within the saved-state bundle and
     * within the arguments bundle.
     */
    protected static final String KEY_BOOK_ID = "1";
    protected static final String KEY_BOOK_IDENTIFIER = "2";
    protected static final String KEY_BOOK_COMPANY_ID = "3";
    protected static final String KEY_BOOK_COMPANY_IDENTIFIER = "4";
    protected static final String KEY_VOLLEY_TAG_ARG = "5";
    protected static final String KEY_CUR_FRAG_INDEX = "6";
    protected static final String KEY_FLAG_INTRO_READ = "7";
    private static final String KEY_LAST_RECORD_INDEX = "KEY_LAST_RECORD_INDEX";
    protected static final String KEY_CUR_PAGE_INDEX = "9";
    private static final String KEY_SEND_STA = "10";

    /**
     * fragType is chosen in initFields: SpecialDetailFragment instances get FTAG_TYPE_SPECIAL and
     * every other subclass gets FTAG_TYPE_BOOK.
     */
    protected static final int FTAG_TYPE_BOOK = 1;
    protected static final int FTAG_TYPE_SPECIAL = 2;

    /**
     * Set in onAttachContext and cleared in onDetach, so code that runs later, such as the post in
     * setBookStatus, checks it for null first.
     */
    protected BookStoreActivity mActivity;

    /**
     * Null until a fetch succeeds or onCreateView restores it from the DataFragment; most handlers
     * check it before use.
     */
    protected BookDetail bookDetail;

    protected StoreOpenSearchListener mStoreOpenSearchListener;
    protected StoreOpenBookDetailListener mStoreOpenBookDetailListener;
    protected StoreOpenMoreListener mStoreOpenMoreListener;
    protected FragReturnClickListener mFragReturnClickListener;

    protected boolean isMedia;
    protected int fragType;

    /**
     * openStatus and freeType are recomputed from bookDetail.book in setBookStatus each time the
     * detail or the purchase or collection state changes.
     */
    protected int openStatus;
    protected int freeType;

    /**
     * Starts at 1 for BookDetailFragment and 0 for other subclasses on a fresh start, and is
     * restored from saved state after recreation.
     */
    protected int curPageIndex;

    private int bookId;
    private int bookCompanyId;
    private String bookIdentifier;
    private String bookCompanyIdentifier;
    private String volleyTag;
    private boolean flagIntroRead;

    /**
     * Ensures the view-detail statistic is sent only once per fragment; it is saved with the
     * instance state so that recreation does not send it again.
     */
    private boolean sendSta = false;

    protected int containerId;

    protected Handler mHandler;
    /**
     * Stays -1 until book info arrives, then takes book.lastPageNo.
     */
    protected int lastPlayRecordLessonNo = -1;
    protected boolean hasCourseMenuPage;

    /**
     * Created in onCreateView and cleared in onDestroyView, so a pending refresh is dropped once
     * the view is gone.
     */
    private CompositeDisposable compositeDisposable;
    private BookDetailBaseReceiver mReceiver;

    /**
     * Replaces any existing arguments. The volleyTagTime becomes part of the request tag: for
     * BookDetailFragment with time 1000 the tag is "BookDetailFragment1000".
     */
    public static void setFragmentInstanceArgs(int id, int companyId, String companyIdentifier, String identifier,
                                               long volleyTagTime, Fragment f) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_BOOK_ID, id);
        bundle.putString(KEY_BOOK_IDENTIFIER, identifier);
        bundle.putInt(KEY_BOOK_COMPANY_ID, companyId);
        bundle.putString(KEY_BOOK_COMPANY_IDENTIFIER, companyIdentifier);
        bundle.putLong(KEY_VOLLEY_TAG_ARG, volleyTagTime);
        f.setArguments(bundle);
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a BookStoreActivity; any other host makes this cast throw
        // ClassCastException.
        mActivity = (BookStoreActivity) context;
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CUR_PAGE_INDEX, curPageIndex);
        outState.putBoolean(KEY_FLAG_INTRO_READ, flagIntroRead);
        outState.putInt(KEY_LAST_RECORD_INDEX, lastPlayRecordLessonNo);
        outState.putString("KEY_FRAG_VOLLEY_TAG", volleyTag);
        outState.putBoolean(KEY_SEND_STA, sendSta);

        // bookDetail is not written into the bundle; it is handed to the activity's DataFragment,
        // and onCreateView reads it back from there.
        DataFragment df = mActivity.getDataFragment();
        if (df != null) {
            df.setBookDetail(bookDetail);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any queued requests carrying this fragment's tag, and clears pending Handler
        // posts such as the navigation queued by setBookStatus.
        VVPApplication.instance.cancelReqQueue(volleyTag);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initFields must run first because subclasses setting the container id may rely on fields
        // such as fragType.
        initFields(savedInstanceState);
        initCTLContainerId();
    }

    @Override
    public void onDestroyView() {
        // Clearing the disposables stops doRefreshData from running after the view is gone; the
        // receiver is unregistered here because onCreateView registers a new one.
        compositeDisposable.clear();
        BroadcastTool.unregisterLocalReceiver(mReceiver);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Takes back the detail parked in onSaveInstanceState before views are bound, so that
        // onSetViews can rebuild them without a new request.
        DataFragment df = mActivity.getDataFragment();
        if (df != null) {
            bookDetail = df.getBookDetail();
        }
        // Registered after onCreate has set volleyTag, because the detail_success and detail_fail
        // action names include that tag.
        initReceiver();
        compositeDisposable = new CompositeDisposable();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected abstract void networkNotOk();

    protected abstract void initCTLContainerId();

    /**
     * Without arguments bookId becomes -1, which makes onSetViews skip both fetching and view
     * setup. On a fresh start the tag is rebuilt and per-instance state is reset; after recreation
     * the tag and the saved flags are restored so that replies to requests still in flight still
     * match.
     */
    private void initFields(Bundle savedInstanceState) {
        long time;
        Bundle b = getArguments();
        if (b != null) {
            bookId = b.getInt(KEY_BOOK_ID);
            bookIdentifier = b.getString(KEY_BOOK_IDENTIFIER);
            bookCompanyId = b.getInt(KEY_BOOK_COMPANY_ID);
            bookCompanyIdentifier = b.getString(KEY_BOOK_COMPANY_IDENTIFIER);
            time = b.getLong(KEY_VOLLEY_TAG_ARG);
        } else {
            bookId = -1;
            bookCompanyId = -1;
            bookCompanyIdentifier = "";
            bookIdentifier = "";
            time = System.currentTimeMillis();
        }
        if (savedInstanceState == null) {
            // Example: SpecialDetailFragment with time 1700 yields "SpecialDetailFragment1700".
            volleyTag = this.getClass().getSimpleName() + time;
            flagIntroRead = false;
            bookDetail = null;
            lastPlayRecordLessonNo = -1;
            if (this instanceof SpecialDetailFragment) {
                curPageIndex = 0;
            } else if (this instanceof BookDetailFragment) {
                curPageIndex = 1;
            } else {
                curPageIndex = 0;
            }
        } else {
            volleyTag = savedInstanceState.getString("KEY_FRAG_VOLLEY_TAG");
            flagIntroRead = savedInstanceState.getBoolean(KEY_FLAG_INTRO_READ);
            lastPlayRecordLessonNo = savedInstanceState.getInt(KEY_LAST_RECORD_INDEX);
            curPageIndex = savedInstanceState.getInt(KEY_CUR_PAGE_INDEX);
            sendSta = savedInstanceState.getBoolean(KEY_SEND_STA);
        }
        // Created on the thread running onCreate, so posted tasks run on that thread's looper.
        mHandler = new Handler();
        if (this instanceof SpecialDetailFragment) {
            fragType = FTAG_TYPE_SPECIAL;
        } else {
            fragType = FTAG_TYPE_BOOK;
        }
    }

    /**
     * Must be called before the title return button is used, because clickTitleReturn calls
     * mFragReturnClickListener without a null check.
     */
    public void setFragClickListeners(
            StoreOpenSearchListener openSearchListener,
            StoreOpenBookDetailListener openBookDetailListener,
            StoreOpenMoreListener openMoreListener,
            FragReturnClickListener fragReturnClickListener) {
        mStoreOpenSearchListener = openSearchListener;
        mStoreOpenBookDetailListener = openBookDetailListener;
        mStoreOpenMoreListener = openMoreListener;
        mFragReturnClickListener = fragReturnClickListener;
    }

    /**
     * The four-argument form asks for the buy list (getBuyListFlag true); only the
     * has_got_purchase broadcast uses the five-argument form with false.
     */
    protected void getDataFromServer() {
        getDataFromServer(bookId, bookIdentifier, bookCompanyId, bookCompanyIdentifier);
    }

    private void getDataFromServer(int bookId,
                                   String bookIdentifier,
                                   int companyId,
                                   String companyIdentifier) {
        getDataFromServer(bookId, bookIdentifier, companyId, companyIdentifier, true);
    }

    private void getDataFromServer(int bookId,
                                   String bookIdentifier,
                                   int companyId,
                                   String companyIdentifier,
                                   boolean getBuyListFlag) {
        // With no logged-in member nothing happens at all, not even networkNotOk.
        if (VVPApplication.instance.member != null) {
            final int userId = VVPApplication.instance.member.id;
            if (RequestWorker.networkIsAvailable()) {
                DetailWorker.getBookInfo(false, companyId, companyIdentifier, bookIdentifier, bookId, volleyTag, new VVPRequestCallback() {
                    @Override
                    public void onResponse(String res, Map<String, String> otherResponse) {
                        // Flag 20 and volleyTag given here are the values the receiver matches on
                        // the detail_success and detail_fail actions.
                        DetailWorker.parseBookInfoInDetailFrag(volleyTag, 20, res, userId, getBuyListFlag);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        networkNotOk();
                    }
                });
            } else {
                networkNotOk();
            }
        }
    }

    /**
     * Wires the special layout's own buttons to the same handlers that the title bar uses in
     * onBindViews.
     */
    protected void setSpecialTitleBgBtn(View btnReturn, View btnShare) {
        btnReturn.setOnClickListener(v -> clickTitleReturn());
        btnShare.setOnClickListener(v -> clickTitleShare());
    }

    protected void onBindViews(SuperTitleBar stb, StickyHeaderLayout stickyHeaderLayout, View specialContainer) {
        stb.setTitleClickListener(new TitleBarClickListenerAdapter() {
            @Override
            public void titleReturnClick() {
                clickTitleReturn();
            }

            @Override
            public void titleShareClick() {
                clickTitleShare();
            }
        });

        // The header's scroll value is passed straight to setAlpha, so the special container fades
        // as the content scrolls.
        stickyHeaderLayout.setContentScrollListener(specialContainer::setAlpha);

        // Scrolling down shows the activity's media controls and scrolling up hides them.
        stickyHeaderLayout.setCallback(new StickyHeaderLayout.Callback() {
            @Override
            public void onNestedScrollDown() {
                mActivity.showMyMediaCtl();
            }

            @Override
            public void onNestedScrollUp() {
                mActivity.hideMyMediaCtl();
            }
        });
    }

    protected void clickTitleShare() {
        // Sharing does nothing until a book has been loaded.
        if (bookDetail != null && bookDetail.book != null) {
            DialogFragmentWorker.showShareDialog(getActivity().getSupportFragmentManager(), bookDetail.book);
        }
    }

    protected void clickTitleReturn() {
        // The subclass gets the back action first; the listener is called only when onMyBackPress
        // returns false.
        if (!onMyBackPress())
            mFragReturnClickListener.fragmentReturnClick();
    }

    /**
     * A restored instance rebuilds with setViews(true) from the bookDetail restored in
     * onCreateView, while a fresh one waits for the fetch, which later calls setViews(false).
     */
    protected void onSetViews(SuperTitleBar stb, Bundle savedInstanceState) {
        if (bookId != -1) {
            stb.enableBtnShare(true);
            if (savedInstanceState == null) {
                getDataFromServer();
            } else {
                setBookStatus();
                setViews(true);
            }
        }
    }

    public abstract boolean onMyBackPress();

    /**
     * The first two actions are per instance; the remaining actions are shared by every open
     * detail fragment, so handlers filter by item id where that matters.
     */
    private void initReceiver() {
        mReceiver = new BookDetailBaseReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("detail_success" + volleyTag);
        intentFilter.addAction("detail_fail" + volleyTag);
        intentFilter.addAction("global_login_notify");
        intentFilter.addAction("logout_success");
        intentFilter.addAction("book_detail_add_coll_success");
        intentFilter.addAction("book_detail_del_coll_success");
        intentFilter.addAction("book_pay_success");
        intentFilter.addAction("series_buy_success_for_book");
        intentFilter.addAction("pay_frag_get_book_success");
        intentFilter.addAction("has_got_purchase");
        intentFilter.addAction("quit_viewer");
        intentFilter.addAction("download_wait");
        intentFilter.addAction("download_start");
        intentFilter.addAction("download_stop");
        intentFilter.addAction("download_update_progress");
        intentFilter.addAction("download_ok");
        intentFilter.addAction("download_error");
        BroadcastTool.registerLocalReceiver(mReceiver, intentFilter);
    }

    /**
     * Dispatches on the action name; several actions share a handler, for example download wait,
     * start and progress all go to handleDownloadStart, and download error and stop both go to
     * handleDownloadStop.
     */
    class BookDetailBaseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // A missing flag defaults to -1, which matches neither 20 nor 22, so such
                // broadcasts are ignored.
                int errFlag = intent.getIntExtra("KEY_WORKER_FLAG", -1);
                if (action.equals("detail_success" + volleyTag)) {
                    if (errFlag == 20) {
                        // 获取图书详情
                        handleGetBookInfoSuccess(intent);
                    } else if (errFlag == 22) {
                        // 编辑收藏
                        if (intent.getBooleanExtra("IS_ADD", true)) {
                            // 22 is the flag addBookshelfClick and delBookshelfClick pass. IS_ADD
                            // defaults to true, so a missing extra is treated as an add.
                            mActivity.showToast(R.string.sts_11018);
                        } else {
                            mActivity.showToast(R.string.s0025);
                        }
                    }
                } else if (action.equals("detail_fail" + volleyTag)) {
                    if (errFlag == 20) {
                        // 获取图书详情
                        networkNotOk();
                    } else if (errFlag == 22) {
                        // 编辑收藏
                        if (intent.getBooleanExtra("IS_ADD", true)) {
                            mActivity.showToast(R.string.sts_11019);
                        } else {
                            mActivity.showToast(R.string.s0026);
                        }
                    }
                } else if (action.equals("global_login_notify")) {
                    // 登录
                    handleLoginAndLogout();
                } else if (action.equals("logout_success")) {
                    // 登出
                    handleLoginAndLogout();
                } else if (action.equals("book_detail_add_coll_success")) {
                    // 添加收藏
                    if (bookDetail != null && bookDetail.book != null && intent.getIntExtra("KEY_DETAIL_ITEM_ID", -1) == bookDetail.book.id) {
                        // Only applied when the broadcast's item id equals the loaded book's id; 1
                        // marks the book as collected and 0 as removed.
                        handleCollectChange(1);
                    }
                } else if (action.equals("book_detail_del_coll_success")) {
                    // 移除收藏
                    if (bookDetail != null && bookDetail.book != null && intent.getIntExtra("KEY_DETAIL_ITEM_ID", -1) == bookDetail.book.id) {
                        handleCollectChange(0);
                    }
                } else if (action.equals("series_buy_success_for_book")) {
                    // 系列购买成功
                    handleSeriesPaySuccess(intent);
                } else if (action.equals("book_pay_success")) {
                    // 支付成功
                    handleBookPaySuccess(intent);
                } else if (action.equals("pay_frag_get_book_success")) {
                    // Refetches only when the pay screen reports a price change for this book.
                    handlePayFragGetInfo(intent);
                } else if (action.equals("has_got_purchase")) {
                    // 购买成功刷新
                    getDataFromServer(bookId, bookIdentifier, bookCompanyId, bookCompanyIdentifier, false);
                } else if (action.equals("quit_viewer")) {
                    // 退出阅读器
                    handleQuitViewer();
                } else if (action.equals("download_start")) {
                    // 准备下载
                    handleDownloadStart(intent);
                } else if (action.equals("download_wait")) {
                    // 等待下载
                    handleDownloadStart(intent);
                } else if (action.equals("download_update_progress")) {
                    // 更新进度
                    handleDownloadStart(intent);
                } else if (action.equals("download_stop")) {
                    // 下载停止
                    handleDownloadStop(intent);
                } else if (action.equals("download_ok")) {
                    // 下载完成
                    handleDownloadOK(intent);
                } else if (action.equals("download_error")) {
                    // 下载出错
                    handleDownloadStop(intent);
                }
            }
        }
    }

    /**
     * Marks the matching book with dStatus 3 and refreshes the download button.
     */
    private void handleDownloadOK(Intent intent) {
        final int bookOrAppId = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        if (bookOrAppId != -1) {
            if (bookDetail != null && bookDetail.book != null && bookOrAppId == bookDetail.book.id) {
                bookDetail.book.dStatus = 3;
                setBtnDownload();
            }
        }
    }

    /**
     * Stop and error both set dStatus 2 for the matching book.
     */
    private void handleDownloadStop(Intent intent) {
        final int bookOrAppId = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        if (bookOrAppId != -1) {
            if (bookDetail != null && bookDetail.book != null && bookOrAppId == bookDetail.book.id) {
                bookDetail.book.dStatus = 2;
                setBtnDownload();
            }
        }
    }

    /**
     * Download wait, start and progress all land here. A progress of 0 is raised to 3 while any
     * nonzero progress is kept, and dStatus becomes 1.
     */
    private void handleDownloadStart(Intent intent) {
        final int bookOrAppId = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        if (bookOrAppId != -1) {
            if (bookDetail != null && bookDetail.book != null && bookOrAppId == bookDetail.book.id) {
                if (bookDetail.book.dProgress == 0) {
                    bookDetail.book.dProgress = 3;
                }
                bookDetail.book.dStatus = 1;
                setBtnDownload();
            }
        }
    }

    protected abstract void setBtnDownload();

    /**
     * Course detail fragments skip the refetch when the viewer closes; other subclasses reload the
     * book info.
     */
    private void handleQuitViewer() {
        if (!(this instanceof CourseDetailFragment))
            handleLoginAndLogout();
    }

    /**
     * Compares against the bookId from the arguments, not against the loaded book, so this works
     * even before bookDetail has arrived.
     */
    private void handlePayFragGetInfo(Intent intent) {
        BookDetail bookDetail = (BookDetail) intent.getSerializableExtra("KEY_WORKER_DATA");
        if (bookDetail != null) {
            if (bookDetail.book.id == bookId) {
                boolean priceChange = intent.getBooleanExtra("KEY_WORKER_DATA_2", false);
                if (priceChange) {
                    handleLoginAndLogout();
                }
            }
        }
    }

    /**
     * The local bookId hides the field; it is the paid item's id from the intent, defaulting to
     * -1.
     */
    private void handleBookPaySuccess(Intent intent) {
        int bookId = intent.getIntExtra("KEY_DETAIL_ITEM_ID", -1);
        PeriodGoods goods = (PeriodGoods) intent.getSerializableExtra("KEY_DETAIL_PERIOD_GOODS");
        if (bookDetail != null && bookDetail.book != null && bookId == bookDetail.book.id) {
            paySuccessStuff(goods);
        }
    }

    /**
     * Marks the book as collected, then re-derives the open status, the action buttons and the
     * playlist state in that order, since the later steps read the freshly computed status.
     */
    private void paySuccessStuff(PeriodGoods goods) {
        bookDetail.coll = 1;
        setBookStatus();
        setBtnActionStatus();
        resetPlaylistFragmentListenerAndState();
    }

    protected abstract void resetPlaylistFragmentListenerAndState();

    protected abstract void setBtnActionStatus();

    /**
     * Example: the book's chargeType and periodAuthorized give freeType, which together with the
     * book gives openStatus, and the type gives isMedia. With no detail loaded, navigation to the
     * recommend tab is posted rather than run at once, and the post re-checks mActivity because
     * the fragment may detach first.
     */
    protected void setBookStatus() {
        if (bookDetail != null) {
            // 免费类型
            freeType = UIHelper.getFreeType(bookDetail.book.chargeType, bookDetail.book.periodAuthorized);
            // 可打开状态
            openStatus = UIHelper.getOpenStatus(freeType, bookDetail.book);
            // 判断是不是多媒体
            isMedia = ItemTypeHelper.isMedia(bookDetail.book.type);
        } else {
            mHandler.post(() -> {
                if (mActivity != null) {
                    mActivity.onBottomBarClick(R.id.btn_recommend);
                }
            });
        }
    }

    protected abstract void setViews(boolean update);

    /**
     * Ids arrive as strings, so the book id is converted before lookup: id 42 is searched as "42".
     * A match triggers a full refetch.
     */
    private void handleSeriesPaySuccess(Intent intent) {
        ArrayList<String> buyBookIds = (ArrayList<String>) intent.getSerializableExtra("KEY_SERIES_BOOK_ID_LIST");
        if (!buyBookIds.isEmpty()) {
            if (bookDetail != null && bookDetail.book != null) {
                if (buyBookIds.contains(String.valueOf(bookDetail.book.id))) {
                    handleLoginAndLogout();
                }
            }
        }
    }

    /**
     * Login, logout and several purchase events all reload the book info with the buy list, since
     * access to the book may have changed.
     */
    private void handleLoginAndLogout() {
        getDataFromServer(bookId, bookIdentifier, bookCompanyId, bookCompanyIdentifier);
    }

    /**
     * Updates only the collect flag and the derived button states, without a server request.
     */
    private void handleCollectChange(int coll) {
        if (bookDetail != null) {
            bookDetail.coll = coll;
            setBookStatus();
            setBtnActionStatus();
        }
    }

    /**
     * Only serverStatus 1 is handled; every other status leaves the screen unchanged. The lesson
     * matching runs on the computation scheduler and the refresh is delivered on the main thread,
     * and errors are logged.
     */
    private void handleGetBookInfoSuccess(Intent intent) {
        final BookDetail bookDetail = (BookDetail) intent.getSerializableExtra("KEY_WORKER_DATA");
        if (bookDetail != null && bookDetail.book != null) {
            switch (bookDetail.serverStatus) {
                case 1:
                    compositeDisposable.add(Completable.create(e -> {
                        Lesson lesson = mActivity.getCurrentPlayingLesson();
                        if (lesson != null) {
                            // A lesson is marked as playing only when both its course id and its
                            // lesson id equal those of the activity's current lesson.
                            Lesson targetLesson = MultimediaWorker.getLessonByListAndId(bookDetail.book.lessonList, lesson.lessonId);
                            if (targetLesson != null && lesson.lessonCourseId == targetLesson.lessonCourseId &&
                                    lesson.lessonId == targetLesson.lessonId) {
                                targetLesson.playState = 1;
                            }
                        }
                        lastPlayRecordLessonNo = bookDetail.book.lastPageNo;
                        e.onComplete();
                    }).subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(() -> doRefreshData(bookDetail), LogTool::error));
                    break;
            }
        }
    }

    /**
     * Replaces the held detail and sends the view statistic at most once. It then refreshes the
     * info child fragment, announces that the detail was fetched, recomputes the status and
     * redraws with setViews(false).
     */
    private void doRefreshData(BookDetail bookDetail) {
        this.bookDetail = bookDetail;
        if (!sendSta) {
            int tct = this.bookDetail.book.getTct();
            // Passes the book id, company id, the constant 1, the book type and the tct value.
            StatisticWorker.viewDetail(this.bookDetail.book.id, this.bookDetail.book.companyId, 1, this.bookDetail.book.type, tct);
            sendSta = true;
        }
        // 图书描述详情
        GoodsDetailBookInfoFragment f = getGoodsDetailBookInfoFragment();
        if (f != null) {
            f.refreshData(this.bookDetail);
        }
        // Sent after the child fragment is refreshed and before the status is recomputed.
        BroadcastTool.sendHasGetBookDetail();
        // 可浏览状态
        setBookStatus();
        // 更新图书
        setViews(false);
    }

    protected abstract GoodsDetailBookInfoFragment getGoodsDetailBookInfoFragment();


    /**
     * Delegates to the activity's login dialog.
     */
    protected void login() {
        mActivity.showLoginDialog();
    }

    /**
     * All three pay entry points dereference bookDetail.book, so they must only be reached after a
     * successful fetch. This one uses the two-argument form; alipayOri passes false and
     * alipayTeamBuy passes true.
     */
    protected void alipay() {
        mActivity.showPayFragment(bookDetail.book, bookDetail.categoryName);
    }

    protected void alipayOri() {
        mActivity.showPayFragment(bookDetail.book, bookDetail.categoryName, false);
    }

    protected void alipayTeamBuy() {
        mActivity.showPayFragment(bookDetail.book, bookDetail.categoryName, true);
    }

    /**
     * Does nothing before the book info has loaded; otherwise the viewer opens the book and adds
     * it to the bookcase.
     */
    protected void openBook() {
        if (bookDetail != null && bookDetail.book != null) {
            ViewerWorker.getInstance().openBookLoadingAndAddBookcase(mActivity, bookDetail.book);
        }
    }

    /**
     * Same as openBook but starts the viewer at the given lesson, passing false as the final
     * argument.
     */
    protected void openBookByLessonId(int lessonId) {
        if (bookDetail != null && bookDetail.book != null) {
            ViewerWorker.getInstance().openBookLoadingWithLessonIdAndAddBookcase(mActivity, bookDetail.book, lessonId, false);
        }
    }

    /**
     * Needs a logged-in member and a loaded bookDetail. Uses the argument bookId with the loaded
     * book's company id and identifiers; flag 22 makes the reply show a toast, and the final true
     * marks an add.
     */
    protected void addBookshelfClick() {
        if (VVPApplication.instance.member != null) {
            // 收藏
            DetailWorker.addCollection(volleyTag,
                    22,
                    VVPApplication.instance.member.id,
                    bookId,
                    1,
                    bookDetail.book.companyId,
                    bookDetail.book.companyIdentifier,
                    bookDetail.book.identifier,
                    true);
        }
    }

    /**
     * The same call as addBookshelfClick with the final argument false, which the receiver's
     * IS_ADD check treats as a removal.
     */
    protected void delBookshelfClick() {
        if (VVPApplication.instance.member != null) {
            // 取消收藏
            DetailWorker.addCollection(volleyTag,
                    22,
                    VVPApplication.instance.member.id,
                    bookId,
                    1,
                    bookDetail.book.companyId,
                    bookDetail.book.companyIdentifier,
                    bookDetail.book.identifier,
                    false);
        }
    }
}
