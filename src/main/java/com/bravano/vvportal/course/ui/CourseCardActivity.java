/*
 * Shows the cards of one course lesson, or the member's favourite cards for a book when isFav is
 * set, in a swipeable stacked pager. onCreate reads the intent extras and calls getLocalData,
 * which loads the course and book on an io thread and finds the lesson's card group. When no local
 * group exists, it asks the server and reloads locally. When a group exists, items come from the
 * database or from a parsed index zip, and onCardDataReady passes them to refreshUI on the main
 * thread. Each page change updates the progress bar, the turn and favourite buttons and the saved
 * card record. Favourite toggles return as EventBus events. Statistic calls that arrive before the
 * book is loaded are held in pending flags that survive recreation.
 */
package com.bravano.vvportal.course.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPADBaseActivity;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.course.CardPageState;
import com.bravano.vvportal.course.CourseCardWorker;
import com.bravano.vvportal.course.datasource.local.CourseCardCollect;
import com.bravano.vvportal.course.datasource.local.CourseCardGroup;
import com.bravano.vvportal.course.datasource.local.CourseCardItem;
import com.bravano.vvportal.course.datasource.local.CourseCardRecord;
import com.bravano.vvportal.course.datasource.local.RelCourseItemGroup;
import com.bravano.vvportal.course.datasource.local.RelCourseItemGroupDao;
import com.bravano.vvportal.course.datasource.local.RelCourseLessonGroup;
import com.bravano.vvportal.course.datasource.local.RelCourseLessonGroupDao;
import com.bravano.vvportal.course.event.CardPageSelectEvent;
import com.bravano.vvportal.course.event.CourseCardTurnEvent;
import com.bravano.vvportal.course.event.OnCourseCardActFinish;
import com.bravano.vvportal.course.event.OnDelCardCollectEvent;
import com.bravano.vvportal.course.event.OnSaveCardCollectEvent;
import com.bravano.vvportal.course.event.PageStateChangeEvent;
import com.bravano.vvportal.customview.CourseCardWebView;
import com.bravano.vvportal.customview.FlexibleViewPager;
import com.bravano.vvportal.customview.RoundRectProgressBar;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.fragment.dialog.VVPAlertDialog;
import com.bravano.vvportal.helper.FileHelper;
import com.bravano.vvportal.interfaces.AlertBtnClickAdapter;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.multimedia.course.Course;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.network.framework.NetworkTool;
import com.bravano.vvportal.statistic.StatisticService;
import com.bravano.vvportal.util.CommonUtil;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.util.FragmentWorker;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the CourseCardFragment.CourseCardCallback for its card fragments, giving them the card
 * group and hide state and running detail-zip downloads and parsing through the retained
 * CardDataFragment.
 */
public class CourseCardActivity extends VVPADBaseActivity implements CourseCardFragment.CourseCardCallback {
    /**
     * Tag for the headless CardDataFragment, so that onCreate finds the same instance again after
     * recreation instead of adding a second one.
     */
    private static final String KEY_DATA_FRAG = "b1";
    /**
     * Keys for onSaveInstanceState. The four KEY_STA_ keys carry the pending statistic flags, so
     * statistics deferred before the book loaded are not lost on recreation.
     */
    private static final String KEY_PAGE_STATE = "b2";
    private static final String KEY_STA_BOOK_OPEN = "b3";
    private static final String KEY_STA_BOOK_CLOSE = "b4";
    private static final String KEY_STA_STUDY_START = "b5";
    private static final String KEY_STA_STUDY_STOP = "b6";
    /**
     * Tag for the quit dialog. It lets showQuitDialog avoid a duplicate and lets initFrag reattach
     * the listener after recreation.
     */
    private static final String FRAG_TAG_ALERT = "b7";
    /**
     * KEY_CUR_PAGE is used only as a saved-state key for currentPos. The other public keys are
     * intent extras read in onCreate.
     */
    public static final String KEY_CUR_PAGE = "a5";
    public static final String KEY_BV = "a1";
    public static final String KEY_POS = "a2";
    public static final String KEY_REVEAL_X = "a3";
    public static final String KEY_REVEAL_Y = "a4";
    public static final String KEY_BOOK_ID = "a6";
    public static final String KEY_LESSON = "a7";
    public static final String KEY_COLOR_BG = "a8";
    public static final String KEY_BOOK_COMPANY_ID = "a9";
    public static final String KEY_BOOK_COMPANY_IDF = "a10";
    public static final String KEY_BOOK_IDF = "a11";
    public static final String KEY_IS_FAV = "a12";
    public static final String KEY_LESSON_POSITION = "a13";
    public static final String KEY_TITLE_NAME = "a14";
    /**
     * Intent extra holding the card index to open on a fresh start. onCardDataReady clamps it to
     * the last card in lesson mode.
     */
    public static final String KEY_RECORD_INDEX = "a15";
    /**
     * Views are bound by ButterKnife.bind in onCreate, so they are null until setContentView and
     * the bind have both run.
     */
    @BindView(R.id.root_view)
    ViewGroup rootView;
    @BindView(R.id.course_card_puppet)
    View mPuppet;
    @BindView(R.id.pb_course_card)
    RoundRectProgressBar rpb;
    @BindView(R.id.tv_course_card_top)
    TextView tvTop;
    @BindView(R.id.tv_course_card_hide)
    TextView tvHide;
    @BindView(R.id.tv_course_card_turn)
    TextView tvTurn;
    @BindView(R.id.tv_course_card_fav)
    TextView tvFav;
    /**
     * Pull-to-refresh wrapper around the pager. It is enabled only in favourite mode, where a
     * refresh re-fetches the favourites from the server.
     */
    @BindView(R.id.srl_course_card)
    SmartRefreshLayout srl;
    @BindView(R.id.vp_course_card)
    FlexibleViewPager pager;
    /**
     * Transparent tap layer whose left and right taps call onPrevClick and onNextClick (see
     * setGestureView).
     */
    @BindView(R.id.gesture_course_card)
    GestureViewCourseCard gestureView;
    @BindView(R.id.tv_course_card_load_left)
    TextView tvLoadLeft;
    @BindView(R.id.tv_course_card_load_right)
    TextView tvLoadRight;
    /**
     * Loading spinner. getLocalData shows it and hideProgress removes it.
     */
    @BindView(R.id.course_card_pb)
    ProgressBar progressBar;
    /**
     * Favourite toggle. It is made unclickable while a favourite lookup or request is pending and
     * clickable again by setFavBtn or the collect event handlers.
     */
    @BindView(R.id.btn_course_card_fav)
    View btnFav2;
    @BindView(R.id.iv_course_card_fav)
    ImageView ivFav;

    @BindView(R.id.btn_course_card_hide)
    View btnHide;

    @BindView(R.id.btn_course_card_turn)
    View btnTurn;

    /**
     * Placeholder shown only when favourite mode finds no favourite cards, even after the remote
     * fetch.
     */
    @BindView(R.id.tv_card_no_fav)
    View tvNoFav;

    /**
     * Colours for the pull-to-refresh header, applied in setViews.
     */
    @BindColor(R.color.c_f3f3f3)
    int headerBgColor;
    @BindColor(R.color.common_title_color)
    int headerTextColor;

    /**
     * Front/back state reported by setCurrentFrontShow and returned by the two getters at the end
     * of the class.
     */
    private boolean isCurPosFrontShow = true;
    /**
     * Switches the activity into favourite mode: the card list comes from favourites,
     * pull-to-refresh is on, and there is no progress record, reveal animation, finish page or
     * quit dialog.
     */
    private boolean isFav;
    /**
     * Passed back unchanged in OnCourseCardActFinish when the activity closes in lesson mode.
     */
    private int selectPagePosition;
    /**
     * Centre of the circular reveal used on entry and exit.
     */
    private int revealX;
    private int revealY;
    /**
     * Index of the shown card. It starts at recordIndex or the saved value and is moved by page
     * selection and by prev/next taps. It is saved in onSaveInstanceState.
     */
    private int currentPos;
    private int bgColor;
    private int recordIndex;
    /**
     * Fragment tag of the finish page, used to add it at most once and to find it again when back
     * is pressed.
     */
    private static final String TAG_FINISH = "TAG_1";
    private String bv;
    private String bookIdf;
    private int bookId;
    private String bookCompanyId;
    private String bookCompanyIdf;
    /**
     * Lesson whose cards are shown. When it is null the group lookup, remote group fetch and
     * record handling are skipped.
     */
    private Lesson lesson;
    /**
     * Entry and exit reveal animations run only when this extra equals 1.
     */
    private int lessonPosition;
    /**
     * Set by pull-to-refresh so that refreshUI jumps to the page without animation. refreshUI
     * clears it again.
     */
    private boolean isRefresh;
    /**
     * Web view of the visible card, supplied through setCurrentWeb. Its scroll offset decides
     * whether pull-to-refresh may start.
     */
    private CourseCardWebView curWeb;
    /**
     * Hide mode for the card content. It cycles SHOW_ALL, HIDE_TOP, HIDE_BOT and is saved across
     * recreation.
     */
    private CardPageState pageState;
    private int frontShowRelPos = 0;
    /**
     * Lesson progress: the last card index and the card count. It is taken from the lesson or the
     * database, then created or updated on every page selection.
     */
    private CourseCardRecord record;
    private String titleName;
    /**
     * Holds the Rx subscriptions started here, so onDestroy can drop them all.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Positive button of the quit dialog, which starts the real close path. Kept as a field so
     * initFrag can reattach it to a restored dialog.
     */
    private VVPAlertDialog.OnAlertBtnClickListener dialogListener = new AlertBtnClickAdapter() {
        @Override
        public void onAlertPosClick(String tag, View view) {
            realBackWork();
        }
    };
    /**
     * Posts the delayed page jump in refreshUI. onDestroy removes its callbacks so the jump cannot
     * run after the activity is gone.
     */
    private Handler handler;
    private Course course;
    private Book book;
    /**
     * Lesson card group found by getCCG. It stays null in favourite mode.
     */
    private CourseCardGroup courseCardGroup;

    private CourseCardAdapter adapter;
    /**
     * Cards backing the pager. It is assigned only on the main thread, in onCardDataReady.
     */
    private List<CourseCardItem> cardItemList;
    /**
     * Statistic calls requested before book was loaded. staPendingCheck replays them once book is
     * non-null.
     */
    private boolean pendingBookOpen;
    private boolean pendingBookClose;
    private boolean pendingStudyStaStart;
    private boolean pendingStudyStaStop;
    private CardDataFragment dataFragment;
    /**
     * Duration in milliseconds of both circular reveals.
     */
    public static final long CARD_ACT_REVEAL_TIME = 700L;
    /**
     * Suffixes passed to FileTool.getCourseCardZipFile to tell the zip kinds apart. This class
     * itself uses only indexZipSuffix.
     */
    public static final String headerZipSuffix = "h";
    public static final String indexZipSuffix = "i";
    public static final String footerZipSuffix = "f";
    public static final String detailZipSuffix = "d";
    private boolean init;

    /**
     * Left empty. initCourse opens and closes its own database managers around each load.
     */
    @Override
    protected void openDB() {

    }

    @Override
    protected void closeDB() {

    }

    /**
     * Unregisters from EventBus, drops pending Rx work and removes the delayed page jump before
     * the base teardown, so no callback touches the views of a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        compositeDisposable.clear();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Saves only the page index, the hide mode and the pending statistic flags. onCreate restores
     * them, and the card data itself is reloaded.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CUR_PAGE, currentPos);
        outState.putSerializable(KEY_PAGE_STATE, pageState);

        outState.putBoolean(KEY_STA_BOOK_OPEN, pendingBookOpen);
        outState.putBoolean(KEY_STA_BOOK_CLOSE, pendingBookClose);
        outState.putBoolean(KEY_STA_STUDY_START, pendingStudyStaStart);
        outState.putBoolean(KEY_STA_STUDY_STOP, pendingStudyStaStop);
    }

    /**
     * Order matters here. The layout is set and bound before any view is used, the extras are read
     * before startAnim and setViews check isFav and lessonPosition, and compositeDisposable and
     * handler exist before getLocalData uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_card);
        //init data fragment
        initDataFragment();
        //view binding
        ButterKnife.bind(this);
        //get extras
        Intent intent = getIntent();
        bv = intent.getStringExtra(KEY_BV);
        // Defaults to -1 when absent. The value is only handed back in OnCourseCardActFinish.
        selectPagePosition = intent.getIntExtra(KEY_POS, -1);
        revealX = intent.getIntExtra(KEY_REVEAL_X, 0);
        revealY = intent.getIntExtra(KEY_REVEAL_Y, 0);
        bgColor = intent.getIntExtra(KEY_COLOR_BG, Color.WHITE);
        lessonPosition = intent.getIntExtra(KEY_LESSON_POSITION, -1);
        bookId = intent.getIntExtra(KEY_BOOK_ID, -1);
        bookIdf = intent.getStringExtra(KEY_BOOK_IDF);
        bookCompanyId = intent.getStringExtra(KEY_BOOK_COMPANY_ID);
        bookCompanyIdf = intent.getStringExtra(KEY_BOOK_COMPANY_IDF);
        isFav = intent.getBooleanExtra(KEY_IS_FAV, false);
        // May be null. getCCG, getRemoteGroupData and the record logic all check for that.
        lesson = (Lesson) intent.getSerializableExtra(KEY_LESSON);
        titleName = intent.getStringExtra(KEY_TITLE_NAME);
        recordIndex = intent.getIntExtra(KEY_RECORD_INDEX, 0);

        // Created before getLocalData, which adds its subscription to it.
        compositeDisposable = new CompositeDisposable();
        handler = new Handler();
        //start reveal anim
        startAnim(savedInstanceState);
        //init
        init = savedInstanceState == null;
        // A fresh start opens at recordIndex with all content shown. A recreation restores the
        // saved page, hide mode and pending flags instead.
        if (savedInstanceState == null) {
            doBookOpenSta();
            currentPos = recordIndex;
            pageState = CardPageState.SHOW_ALL;
        } else {
            currentPos = savedInstanceState.getInt(KEY_CUR_PAGE);
            pageState = (CardPageState) savedInstanceState.getSerializable(KEY_PAGE_STATE);

            pendingBookOpen = savedInstanceState.getBoolean(KEY_STA_BOOK_OPEN, false);
            pendingBookClose = savedInstanceState.getBoolean(KEY_STA_BOOK_CLOSE, false);
            pendingStudyStaStart = savedInstanceState.getBoolean(KEY_STA_STUDY_START, false);
            pendingStudyStaStop = savedInstanceState.getBoolean(KEY_STA_STUDY_STOP, false);
        }

        // A quit dialog restored by the fragment manager does not keep its listener, so initFrag
        // sets it again before the user can tap it.
        initFrag();
        //init ui
        setViews();
        //get data
        getLocalData(true);

        // Collect events are received from here until onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Looks up the retained CardDataFragment by tag and adds a new one only when none exists.
     * commitAllowingStateLoss lets the add go through even if state was already saved.
     */
    private void initDataFragment() {
        FragmentManager manager = getSupportFragmentManager();

        dataFragment = (CardDataFragment) manager.findFragmentByTag(KEY_DATA_FRAG);
        if (dataFragment == null) {
            dataFragment = new CardDataFragment();
            manager.beginTransaction().add(dataFragment, KEY_DATA_FRAG).commitAllowingStateLoss();
        }
    }

    /**
     * Runs the local load on an io thread: initCourse, then getCCG, then a choice of source. If
     * course ends up null, no source runs and the Completable just completes. On completion
     * updateDataCardGroup runs on the same io thread and refreshes the group from the server.
     */
    private void getLocalData(boolean isFirstTime) {
        progressBar.setVisibility(View.VISIBLE);

        compositeDisposable.add(Completable.create(emitter -> {
            initCourse();

            getCCG();

            if (course != null) {
                // In lesson mode with no local group, the first call asks the server, and
                // getRemoteGroupData calls back here with isFirstTime false. The second call shows
                // a network error instead of requesting again, so a missing group costs at most
                // one remote attempt.
                if (courseCardGroup == null && !isFav) {
                    //remote
                    if (isFirstTime) getRemoteGroupData(false);
                    else {
                        errToastNetwork();
                    }
                } else {
                    onGetLocalCardGroup();
                }
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).subscribe(this::updateDataCardGroup, LogTool::error));
    }

    /**
     * Opens both database managers, loads course and book for bookId, and then runs
     * staPendingCheck because book may now be available. The finally block closes both managers
     * even when a query throws. An exception is printed and leaves course or book null.
     */
    private void initCourse() {
        ViewerDBMP viewerDBMP = ViewerDBM.getInstance().openDatabase();
        BookshelfDBMP bookshelfDBMP = BookshelfDBM.getInstance().openDatabase();
        try {
            course = ViewerDAO.getInstance().getCourseInfoById(viewerDBMP, bookId, 10, false, false, false);
            book = BookStoreAndSetDAO.getInstance().getMyBookForViewer(bookshelfDBMP, viewerDBMP, bookId);
            staPendingCheck();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ViewerDBM.getInstance().closeDatabase();
            BookshelfDBM.getInstance().closeDatabase();
        }
    }

    /**
     * Loads the member's favourite items and the collect rows for this book. Each item is linked
     * to the collect with the same libraryId and itemId. For example, items (1,5) and (1,6) with
     * one collect (1,6) leave only the second item linked.
     */
    private void getFavCardData(boolean isFirstTime) {
        CourseCardDatabase database = CourseCardDatabase.getInstance(VVPApplication.instance);
        List<CourseCardItem> localFavList = database.getCourseCardItemDao().findByFav(bookId, VVPApplication.instance.member.id);
        List<CourseCardCollect> localCollectList = database.getCourseCardCollectDao().findAllById(bookId, VVPApplication.instance.member.id);

        for (CourseCardItem item : localFavList) {
            for (CourseCardCollect collect : localCollectList) {
                if (item.libraryId == collect.libraryId && item.itemId == collect.itemId) {
                    item.collect = collect;
                    break;
                }
            }

            // Removes the matched collect from the candidates, so it cannot be attached to a later
            // item and later searches get shorter.
            if (item.collect != null) localCollectList.remove(item.collect);
        }

        // A non-empty list is shown. An empty first attempt fetches the favourites remotely, and
        // getRemoteFav calls back with false. An empty second attempt shows the placeholder and
        // stops loading.
        if (CommonUtil.listIsValid(localFavList)) {
            runOnUiThread(() -> tvNoFav.setVisibility(View.GONE));
            onCardDataReady(localFavList);
        }
        else {
            if (isFirstTime) getRemoteFav();
            else runOnUiThread(() -> {
                tvNoFav.setVisibility(View.VISIBLE);
                hideProgress();
            });
        }
    }

    /**
     * srl is checked for null because it is called after background work. It ends the
     * pull-to-refresh animation and hides the spinner.
     */
    private void hideProgress() {
        if (srl != null)
            srl.finishRefresh();

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Lesson mode only. It takes the first relation row for this course and lesson and loads the
     * group with that groupId and libraryId. With no relation row, courseCardGroup keeps its
     * previous value.
     */
    private void getCCG() {
        if (!isFav && lesson != null) {
            CourseCardDatabase database = CourseCardDatabase.getInstance(VVPApplication.instance);
            List<RelCourseLessonGroup> relInfoList = database.getRelCourseLessonGroupDao().findById(course.courseId, lesson.lessonId);
            if (CommonUtil.listIsValid(relInfoList)) {
                RelCourseLessonGroup relInfo = relInfoList.get(0);
                courseCardGroup = database.getCourseCardGroupDao().findById(relInfo.groupId, relInfo.libraryId);
            }
        }
    }

    /**
     * Background refresh after the local load, in lesson mode only. isUpdate true means the server
     * group is only stored, with no reload or UI change.
     */
    private void updateDataCardGroup() {
        if (!isFav) getRemoteGroupData(true);
    }

    /**
     * Chooses the item source: favourites, or the cards of the resolved lesson group.
     */
    private void onGetLocalCardGroup() {
        if (isFav) getFavCardData(true);
        else getItemCardData();
    }

    public CardDataFragment getDataFragment() {
        return dataFragment;
    }

    /**
     * The index zip URL is the group's ossPath followed by cardIndexZip. The local file is derived
     * from the course id, that URL and the index suffix. Stored items are used only when the file
     * exists and the database has items for the group. Otherwise prepareIndexZip downloads and/or
     * parses the zip.
     */
    private void getItemCardData() {
        String indexZipUrl = courseCardGroup.ossPath + courseCardGroup.cardIndexZip;
        File indexZipFile = FileTool.getCourseCardZipFile(course.courseId, indexZipUrl, indexZipSuffix);

        if (indexZipFile.exists()) {
            List<CourseCardItem> list = CourseCardDatabase.getInstance(VVPApplication.instance)
                    .getCourseCardItemDao().findListById(courseCardGroup.libraryId, courseCardGroup.groupId);

            if (CommonUtil.listIsValid(list)) onCardDataReady(list);
            else {
                prepareIndexZip(indexZipUrl, indexZipFile);
            }
        } else {
            prepareIndexZip(indexZipUrl, indexZipFile);
        }
    }

    /**
     * Downloads the index zip when it is missing and parses it when the result string is "OK". A
     * file that is already present, with no stored items, is parsed directly. No network or a
     * failed download shows the network error.
     */
    private void prepareIndexZip(String zipUrl, File indexZipFile) {
        //下载zip
        if (!indexZipFile.exists()) {
            if (RequestWorker.networkIsAvailable()) {
                compositeDisposable.add(NetworkTool.getRx(zipUrl, indexZipFile.getAbsolutePath())
                        .subscribe((result, throwable) -> {
                            if (result != null && result.equals("OK")) {
                                handleIndexZipFile(indexZipFile);
                            } else {
                                errToastNetwork();
                            }
                        }));
            } else {
                errToastNetwork();
            }
        } else {
            handleIndexZipFile(indexZipFile);
        }
    }

    /**
     * Gets the index text from the zip through CourseCardWorker and parses it as a JSON array.
     * Each entry becomes one CourseCardItem plus one item-group relation, both tied to the current
     * group's libraryId and groupId.
     */
    private void handleIndexZipFile(File indexZipFile) {
        String indexZipContent = CourseCardWorker.getZipEncContent(courseCardGroup, indexZipFile, true);

        List<CourseCardItem> list = new ArrayList<>();
        List<RelCourseItemGroup> relList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(indexZipContent);
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                JSONObject posObj = obj.optJSONObject("position");
                JSONObject posFront = posObj.optJSONObject("front");
                JSONObject posReverse = posObj.optJSONObject("reverse");
                // Packs the front and reverse ranges as "start,length;start,length". For example,
                // front {start 0, length 120} and reverse {start 120, length 80} give
                // "0,120;120,80". If either side is missing, the string stays empty.
                String pos = "";
                if (posFront != null && posReverse != null && posFront != null && posReverse != null) {
                    pos = posFront.optLong("start") + "," + posFront.optLong("length")
                            + ";" + posReverse.optLong("start") + "," + posReverse.optLong("length");
                }

                int itemId = obj.optInt("item_id");
                list.add(new CourseCardItem(courseCardGroup.libraryId, itemId, obj.optString("item_name")
                        , obj.optString("item_identify"), obj.optString("sign_idf"), pos, obj.optString("zip_url"),
                        obj.optInt("front_listen_status"), obj.optInt("front_record_time"), obj.optString("front_listen_file"),
                        obj.optInt("reverse_listen_status"), obj.optInt("reverse_record_time"), obj.optString("reverse_listen_file"),
                        obj.optInt("front"), obj.optInt("reverse"), courseCardGroup.ossPath));

                relList.add(new RelCourseItemGroup(courseCardGroup.libraryId, courseCardGroup.groupId, itemId));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only a non-empty result is stored. The group's old item relations are deleted before the
        // new ones are inserted, so the relation set matches this index exactly.
        if (CommonUtil.listIsValid(list)) {
            CourseCardDatabase database = CourseCardDatabase.getInstance(VVPApplication.instance);
            database.getCourseCardItemDao().insertAll(list);

            RelCourseItemGroupDao iGDao = database.getRelCourseItemGroupDao();
            iGDao.deleteById(courseCardGroup.groupId, courseCardGroup.libraryId);
            iGDao.insertAll(relList);

            onCardDataReady(list);
        }
    }

    /**
     * In lesson mode it loads the progress record, preferring the one already on the lesson. It
     * then clamps currentPos to the last card: recordIndex 12 with 10 cards gives 9. The list is
     * assigned and shown on the main thread.
     */
    private void onCardDataReady(List<CourseCardItem> list) {
        if (!isFav && lesson != null) {
            record = lesson.cardRecord;
            if (record == null) {
                record = CourseCardDatabase.getInstance(VVPApplication.instance).getCCRDao()
                        .findById(course.courseId, VVPApplication.instance.member.id, lesson.lessonId);
            }

            int lastIndex = list.size() - 1;
            if (currentPos > lastIndex) {
                currentPos = lastIndex;
            }
        }

        runOnUiThread(() -> {
            cardItemList = list;
            refreshUI();
            hideProgress();
        });
    }

    /**
     * Runs on the app executor and needs both network and a lesson. With isUpdate false the group
     * is stored with its lesson relation, and the local load is retried. With isUpdate true only
     * the group row is stored. whetherGetLocal is reached on every path, including no network, a
     * null response and an exception.
     */
    private void getRemoteGroupData(boolean isUpdate) {
        VVPApplication.instance.executorService.execute(() -> {
            if (RequestWorker.networkIsAvailable() && lesson != null) {
                try {
                    compositeDisposable.add(RequestWorker.getGroupCard(String.valueOf(lesson.subBookId),
                            String.valueOf(course.courseId), bookIdf, String.valueOf(lesson.serviceId), bookCompanyId, bookCompanyIdf)
                            .subscribeOn(Schedulers.io())
                            .subscribe((jsonObject, throwable) -> {
                                if (jsonObject != null) {
                                    try {
                                        CourseCardGroup group = ResponseWorker.parseGetGroupCard(jsonObject);
                                        if (group != null) {
                                            if (!isUpdate) onGetRemoteCardGroup(group);
                                            else {
                                                CourseCardDatabase.getInstance(VVPApplication.instance)
                                                        .getCourseCardGroupDao().insertAll(group);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                whetherGetLocal(isUpdate);
                            }));
                } catch (Exception e) {
                    LogTool.error(e);
                    whetherGetLocal(isUpdate);
                }
            } else {
                whetherGetLocal(isUpdate);
            }
        });
    }

    /**
     * Only a first-load request leads back to getLocalData. isFirstTime false there turns a
     * still-missing group into a network error, not another request.
     */
    private void whetherGetLocal(boolean isUpdate) {
        if (!isUpdate) getLocalData(false);
    }

    /**
     * Stores the group and replaces this lesson's relation row with one pointing at it, so the
     * next getCCG finds the new group.
     */
    private void onGetRemoteCardGroup(CourseCardGroup group) {
        CourseCardDatabase database = CourseCardDatabase.getInstance(VVPApplication.instance);
        database.getCourseCardGroupDao().insertAll(group);

        RelCourseLessonGroupDao dao = database.getRelCourseLessonGroupDao();
        dao.deleteById(course.courseId, lesson.lessonId);
        dao.insertAll(new RelCourseLessonGroup(course.courseId, lesson.lessonId, group.groupId, group.libraryId));
    }

    /**
     * Fetches the favourite collects for the book, stores them, and then rebuilds the favourite
     * list with getFavCardData(false). Every path ends there, including no network and parse
     * failures, so loading always finishes. Pull-to-refresh also uses this method.
     */
    private void getRemoteFav() {
        VVPApplication.instance.executorService.execute(() -> {
            if (RequestWorker.networkIsAvailable()) {
                try {
                    compositeDisposable.add(RequestWorker.getCardCollect(bookId)
                            .subscribeOn(Schedulers.io())
                            .subscribe((jsonObject, throwable) -> {
                                try {
                                    if (jsonObject != null) {
                                        List<CourseCardCollect> list = ResponseWorker.parseCardCollect(jsonObject, bookId);
                                        CourseCardDatabase.getInstance(VVPApplication.instance).getCourseCardCollectDao().insertAll(list);
                                    }
                                    getFavCardData(false);
                                } catch (JSONException e) {
                                    getFavCardData(false);
                                    e.printStackTrace();
                                }
                            }));
                } catch (Exception e) {
                    LogTool.error(e);
                    getFavCardData(false);
                }
            } else {
                getFavCardData(false);
            }
        });
    }

    /**
     * The reveal runs only on a fresh start in lesson mode, with lessonPosition 1, on Lollipop or
     * newer. It waits for the first global layout because the radius needs the root view's size.
     * The listener removes itself, so the reveal starts once.
     */
    private void startAnim(Bundle savedInstanceState) {
        if (!isFav && savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && lessonPosition == 1) {
            ViewTreeObserver vto = rootView.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        revealEnterActivity(revealX, revealY);
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
    }

    /**
     * Grows a circle from (x, y) to 1.1 times the larger side of the root. For 1080 by 1920 that
     * is 2112, enough to cover the corners. The puppet view in bgColor is shown during the reveal
     * and fades out at the end.
     */
    private void revealEnterActivity(int x, int y) {
        float finalRadius = (float) (Math.max(rootView.getWidth(), rootView.getHeight()) * 1.1);

        Animator anim = ViewAnimationUtils.createCircularReveal(rootView, x, y, 0, finalRadius);
        anim.setDuration(CARD_ACT_REVEAL_TIME);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mPuppet.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The fade is started before the view is marked invisible, so it fades out and
                // then stays hidden.
                mPuppet.startAnimation(createAlphaAnimation());
                mPuppet.setVisibility(View.INVISIBLE);
            }
        });
        anim.start();
    }

    /**
     * Mirrors the entry reveal, shrinking from the same radius to 0. Closing waits for the
     * animation end, where the root is hidden and closeActWork finishes the activity.
     */
    private void revealExitActivity(int x, int y) {
        float finalRadius = (float) (Math.max(rootView.getWidth(), rootView.getHeight()) * 1.1);

        Animator anim = ViewAnimationUtils.createCircularReveal(rootView, x, y, finalRadius, 0);
        anim.setDuration(CARD_ACT_REVEAL_TIME);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rootView.setVisibility(View.GONE);
                closeActWork();
            }
        });
        anim.start();
    }

    /**
     * Fades from fully opaque to transparent over 300 ms.
     */
    private AlphaAnimation createAlphaAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(300);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        return alphaAnimation;
    }

    /**
     * Sets up the refresh header, pull-to-refresh, the stacked pager with its page listener and
     * edge-drag handling, and the tap layer. It runs once in onCreate, before any data arrives.
     */
    private void setViews() {
        ClassicsHeader header = new ClassicsHeader(this)
                .setTextSizeTitle(14)
                .setTextSizeTime(12)
                .setDrawableSize(14)
                .setEnableLastTime(false)
                .setSpinnerStyle(SpinnerStyle.FixedBehind);
        header.setPrimaryColors(headerBgColor, headerTextColor);
        srl.setRefreshHeader(header);
        srl.setEnableLoadMore(false);
        srl.setScrollBoundaryDecider(new ScrollBoundaryDecider() {
            @Override
            public boolean canRefresh(View content) {
                // A pull starts a refresh only when the current card's web view is scrolled to the
                // top. Otherwise the drag scrolls the card content.
                return getCurrentWebScrollY() <= 0;
            }

            @Override
            public boolean canLoadMore(View content) {
                return false;
            }
        });

        // Pull-to-refresh starts enabled only in favourite mode. disableSRL and enableSRL can
        // change this later.
        if (isFav) {
            srl.setEnableRefresh(true);
        } else srl.setEnableRefresh(false);

        // isRefresh makes the following refreshUI jump to the page without animation.
        srl.setOnRefreshListener(refreshLayout -> {
            isRefresh = true;
            getRemoteFav();
        });

        mPuppet.setBackgroundColor(bgColor);
        rootView.setBackgroundColor(bgColor);

        pager.setPageTransformer(true, new StackPageTransformer(pager, 0.9f, 1f, 3));
        // Keeps currentPos in step with swipes and programmatic jumps, then updates progress,
        // buttons, the record and the page event.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPos = position;
                setPro();
                onCardPageSelect(currentPos);
            }
        });

        pager.setRefreshViews(tvLoadLeft, tvLoadRight);
        pager.setOnRefreshListener(new FlexibleViewPager.OnRefreshListener() {
            @Override
            public boolean onLoadRight() {
                // Dragging past the last card opens the finish page in lesson mode. Returning
                // false in both directions leaves the pager's own handling unchanged.
                if (!isFav && currentPos == adapter.getCount() - 1) {
                    openCourseCardFinishPage();
                }
                return false;
            }

            @Override
            public void releaseToRefreshState(boolean loadLeft, boolean hasJumpLeftPage) {
                // The right-edge label says there is nothing more in favourite mode and invites
                // release in lesson mode.
                if (isFav) tvLoadRight.setText(R.string.course_no_more_data);
                else tvLoadRight.setText(R.string.course_card_release_right);
            }

            @Override
            public void pullToRefreshState() {
                if (isFav) tvLoadRight.setText(R.string.course_no_more_data);
                else tvLoadRight.setText(R.string.course_card_release_right);
            }

            @Override
            public boolean onLoadLeft() {
                return false;
            }
        });

        setGestureView();
    }

    /**
     * Returns 0 when no web view is known yet, which lets pull-to-refresh start.
     */
    private float getCurrentWebScrollY() {
        if (curWeb != null) {
            return curWeb.getWebScrollY();
        }
        return 0;
    }

    /**
     * Let other code turn pull-to-refresh off and on, overriding the mode-based setting from
     * setViews.
     */
    public void disableSRL() {
        srl.setEnableRefresh(false);
    }

    public void enableSRL() {
        srl.setEnableRefresh(true);
    }

    /**
     * Records the web view of the current card for the pull-to-refresh boundary check.
     */
    public void setCurrentWeb(CourseCardWebView curWeb) {
        this.curWeb = curWeb;
    }

    /**
     * Posts CardPageSelectEvent and updates the turn and favourite buttons for the card at
     * position. In lesson mode it then stores the progress record on the executor. An out-of-range
     * index or other exception in the button part is only printed.
     */
    private void onCardPageSelect(int position) {
        EventBus.getDefault().post(new CardPageSelectEvent(position));

        try {
            if (cardItemList != null) {
                CourseCardItem currentItem = cardItemList.get(position);
                setTurnBtn(currentItem);
                // In favourite mode each item already holds its collect from getFavCardData. In
                // lesson mode the collect is read on an io thread, and the button is refreshed on
                // the main thread.
                if (isFav) {
                    setFavBtn(currentItem);
                } else {
                    // Keeps the favourite button unclickable until the collect lookup has
                    // finished, so a tap does not act on an old collect state.
                    disableFavBtn();
                    compositeDisposable.add(Single.<Boolean>create(emitter -> {
                        currentItem.collect = CourseCardDatabase.getInstance(VVPApplication.instance).getCourseCardCollectDao()
                                .findById(bookId, VVPApplication.instance.member.id, currentItem.libraryId, currentItem.itemId);
                        emitter.onSuccess(true);
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe((result, t) -> {
                                if (result != null && result) {
                                    setFavBtn(currentItem);
                                }
                            }));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!isFav) {
            //try update record
            VVPApplication.instance.executorService.execute(() -> {
                try {
                    // The first selection creates the record and also stores it on the lesson.
                    // Later selections update the index and size. Moving to card 4 of 20 stores
                    // cardIndex 4 and cardSize 20.
                    if (record == null) {
                        if (course != null && lesson != null) {
                            record = new CourseCardRecord(course.courseId, VVPApplication.instance.member.id,
                                    lesson.lessonId, currentPos, adapter.getCount());
                            lesson.cardRecord = record;
                        }
                    } else {
                        record.cardIndex = currentPos;
                        record.cardSize = adapter.getCount();
                    }

                    if (record != null)
                        CourseCardDatabase.getInstance(VVPApplication.instance).getCCRDao().insertOne(record);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * The turn button appears only for cards whose isBackEnable reports a back side.
     */
    private void setTurnBtn(CourseCardItem currentItem) {
        if (currentItem.isBackEnable()) {
            btnTurn.setVisibility(View.VISIBLE);
            setTurnText();
        } else {
            btnTurn.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the turn button label to its default text.
     */
    public void setTurnText() {
        tvTurn.setText(getString(R.string.card_turn));
    }

    private void disableFavBtn() {
        btnFav2.setClickable(false);
    }

    private void enableFavBtn() {
        btnFav2.setClickable(true);
    }

    /**
     * Shown only when the course's expand settings allow card favourites. The icon and label
     * follow isCollect, and the button is made clickable again.
     */
    private void setFavBtn(CourseCardItem currentItem) {
        if (course.courseExpand != null && course.courseExpand.showCardFav()) {
            btnFav2.setClickable(true);
            btnFav2.setVisibility(View.VISIBLE);
            if (currentItem.isCollect()) {
                ivFav.setImageResource(R.mipmap.ic_course_select_fav_selected);
                tvFav.setText(R.string.sts_15048);
            } else {
                ivFav.setImageResource(R.mipmap.ic_course_select_fav2);
                tvFav.setText(R.string.sts_15047);
            }
        } else btnFav2.setVisibility(View.GONE);
    }

    /**
     * Builds a new adapter for the whole list, then updates the progress and hide-button label.
     * After 300 ms it moves to currentPos, without animation after a favourite refresh.
     * onCardPageSelect is also called directly because the pager reports no selection when the
     * target is the page it is already on, such as 0.
     */
    private void refreshUI() {
        if (CommonUtil.listIsValid(cardItemList)) {
            adapter = new CourseCardAdapter(getSupportFragmentManager(), cardItemList, course.courseId, isFav);
            pager.setAdapter(adapter);
            setPro();
            setSwitchBtn();

            handler.postDelayed(() -> {
                if (isFav && isRefresh) pager.setCurrentItem(currentPos, false);
                else pager.setCurrentItem(currentPos);
                onCardPageSelect(currentPos);
                isRefresh = false;
            }, 300L);
        }
    }

    /**
     * The label names the mode the next tap switches to: SHOW_ALL shows the hide-top text. The
     * button is visible only when the course's expand settings enable hiding.
     */
    private void setSwitchBtn() {
        if ((course.courseExpand != null && course.courseExpand.isEnableHideFun())) {
            switch (pageState) {
                case SHOW_ALL:
                    tvHide.setText(R.string.hide_top);
                    break;
                case HIDE_TOP:
                    tvHide.setText(R.string.hide_bot);
                    break;
                case HIDE_BOT:
                    tvHide.setText(R.string.show_all);
                    break;
            }
            btnHide.setVisibility(View.VISIBLE);
        } else {
            btnHide.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the finish page, sliding in from the right, only if none is already attached under
     * TAG_FINISH.
     */
    private void openCourseCardFinishPage() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment finishFragment = manager.findFragmentByTag(TAG_FINISH);
        if (finishFragment == null) {
            finishFragment = CourseCardFinishFragment.newInstance(titleName, bookId, bv, bgColor);
            FragmentWorker.getTransactionWithAnimRightSlide(manager)
                    .add(R.id.container_course_card_act, finishFragment, TAG_FINISH)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Removes the finish page if present. It returns true only when one was removed, which
     * pressBackBtn uses to decide whether to show the quit dialog.
     */
    public boolean closeFinishFragment() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(TAG_FINISH);
        if (fragment != null) {
            FragmentWorker.getTransactionWithAnimRightSlide(manager)
                    .remove(fragment)
                    .commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    /**
     * Public entry for other code to close the activity through the same path as confirming the
     * quit dialog.
     */
    public void closeCardAct() {
        realBackWork();
    }

    /**
     * Fills the bar as a percentage of cards reached. With currentPos 4 of 20 the position is 5,
     * the progress is 0.25, the bar is set to 25, and the label gets 5 and 20. The adapter exists
     * only for a non-empty list, so total is at least 1.
     */
    private void setPro() {
        int total = adapter.getCount();
        float pos = (float) (currentPos + 1);
        float progress = pos * 1.0f / total;

        rpb.setProgress(progress * 100);
        tvTop.setText(String.format(getString(R.string.course_unit_progress), currentPos + 1, total));
    }

    /**
     * Null in favourite mode, and null until getCCG has found a lesson group.
     */
    @Override
    public CourseCardGroup getCardGroup() {
        return courseCardGroup;
    }

    @Override
    public void setTurnBtnClickable(boolean clickable) {
        btnTurn.setClickable(clickable);
    }

    /**
     * Passes the detail-zip download to the retained data fragment on the app executor. It does
     * nothing when dataFragment is null.
     */
    @Override
    public void downloadDetailZip(File zipFile, String zipUrl, int libraryId, int groupId, int itemId, CourseCardGroup gp) {
        VVPApplication.instance.executorService.execute(() -> {
            if (dataFragment != null)
                dataFragment.startDownloadCardDetailZip(zipFile, zipUrl, libraryId, groupId, gp, itemId);
        });
    }

    /**
     * Runs the detail parsing in the data fragment on an io thread. The returned Disposable lets
     * the calling fragment cancel the subscription.
     */
    @Override
    public Disposable getCardDetailContent(File zipFile, CourseCardGroup group, CourseCardItem item, int ossType) {

        return Completable.create(emitter -> {
            if (dataFragment != null) {
                dataFragment.handleCardDetailContent(zipFile, group, item, ossType);
            }
        }).subscribeOn(Schedulers.io()).subscribe();

    }

    /**
     * Lets card fragments read the current hide mode, for example when they are created after a
     * mode change.
     */
    @Override
    public CardPageState getPageState() {
        return pageState;
    }

    @Override
    public void showErrToastNetwork() {
        super.errToastNetwork();
    }

    /**
     * Disables the button and then removes or adds the current card's favourite, depending on its
     * current collect state. The request runs on apiService. The delete and save event handlers
     * below re-enable the button. Without network or a current item, only the network error is
     * shown.
     */
    @OnClick(R.id.btn_course_card_fav)
    public void onFavClick() {
        disableFavBtn();

        try {
            CourseCardItem currentItem = getCurrentItem();

            if (RequestWorker.networkIsAvailable() && currentItem != null) {
                if (currentItem.isCollect()) {
                    VVPApplication.instance.apiService.execute(() -> {
                        try {
                            CourseCardWorker.delCollect(bookId, currentItem.collect, currentPos);
                        } catch (Exception e) {
                            e.printStackTrace();
                            errToastNetwork();
                        }
                    });
                } else {
                    VVPApplication.instance.apiService.execute(() -> {
                        try {
                            CourseCardWorker.saveCollect(bookId, currentItem, courseCardGroup, VVPApplication.instance.member.id, currentPos, isFav);
                        } catch (Exception e) {
                            e.printStackTrace();
                            errToastNetwork();
                        }
                    });
                }
            } else {
                errToastNetwork();
            }
        } catch (Exception e) {
            e.printStackTrace();
            errToastNetwork();
        }
    }

    /**
     * A null collect means the delete failed. Otherwise the card is marked not collected only if
     * the user is still on the event's position and every id matches the current item's collect,
     * so a reply for a card already left is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelCollectEvent(OnDelCardCollectEvent event) {
        enableFavBtn();

        if (event.collect == null) {
            errToastNetwork();
        } else {
            CourseCardItem currentItem = getCurrentItem();

            if (event.position == currentPos && currentItem != null) {
                if (event.collect.bookId == bookId &&
                        event.collect.groupId == currentItem.collect.groupId &&
                        event.collect.libraryId == currentItem.collect.libraryId &&
                        event.collect.itemId == currentItem.collect.itemId &&
                        event.collect.userId == currentItem.collect.userId &&
                        event.collect.collectId == currentItem.collect.collectId) {
                    currentItem.collect.enable = false;
                    setFavBtn(currentItem);
                }
            }
        }
    }

    /**
     * A null list means the save failed. Otherwise it searches for the collect of this book, card
     * and member, attaches it to the current item as enabled, updates the button, and stops at the
     * first match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveCollectEvent(OnSaveCardCollectEvent event) {
        enableFavBtn();

        if (event.list == null) {
            errToastNetwork();
        } else {
            CourseCardItem currentItem = getCurrentItem();

            if (CommonUtil.listIsValid(event.list) && event.position == currentPos && currentItem != null) {
                for (CourseCardCollect collect : event.list) {
                    if (collect.bookId == bookId &&
                            collect.libraryId == currentItem.libraryId &&
                            collect.itemId == currentItem.itemId &&
                            collect.userId == VVPApplication.instance.member.id) {
                        currentItem.collect = collect;
                        currentItem.collect.enable = true;
                        setFavBtn(currentItem);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns null instead of throwing when the list is not loaded yet or currentPos is out of
     * range.
     */
    private CourseCardItem getCurrentItem() {
        CourseCardItem currentItem;
        try {
            currentItem = cardItemList.get(currentPos);
        } catch (Exception e) {
            e.printStackTrace();
            currentItem = null;
        }
        return currentItem;
    }

    /**
     * Ignored until cards are loaded. Each tap moves to the next hide mode, broadcasts it with the
     * current position to the card fragments, and relabels the button.
     */
    @OnClick(R.id.btn_course_card_hide)
    public void onSwitchPageClick() {
        if (CommonUtil.listIsValid(cardItemList)) {
            switch (pageState) {
                case SHOW_ALL:
                    pageState = CardPageState.HIDE_TOP;
                    break;
                case HIDE_TOP:
                    pageState = CardPageState.HIDE_BOT;
                    break;
                case HIDE_BOT:
                    pageState = CardPageState.SHOW_ALL;
                    break;
            }

            EventBus.getDefault().post(new PageStateChangeEvent(pageState, currentPos));
            setSwitchBtn();
        }
    }

    @OnClick(R.id.btn_course_card_return)
    public void onReturnClick() {
        pressBackBtn();
    }

    @OnClick(R.id.btn_course_card_turn)
    public void onTurnPageClick() {
        // Tells the card fragments to flip the card at the current position.
        EventBus.getDefault().post(new CourseCardTurnEvent(currentPos));
    }

    /**
     * Taps on the left or right part of the gesture layer act like previous and next.
     */
    private void setGestureView() {
        gestureView.setCallback(new GestureViewCourseCard.Callback() {
            @Override
            public void onLeftClick() {
                onPrevClick();
            }

            @Override
            public void onRightClick() {
                onNextClick();
            }
        });
    }

    /**
     * On the first card it only shows a toast. Otherwise it moves back one card with animation,
     * and the page listener then sets currentPos again and refreshes the buttons and record.
     */
    public void onPrevClick() {
        if (currentPos == 0) {
            showToast(R.string.course_no_more_data);
        } else {
            currentPos = currentPos - 1;
            if (currentPos <= 0) {
                currentPos = 0;
            }
            pager.setCurrentItem(currentPos, true);
        }
    }

    /**
     * On the last card, lesson mode opens the finish page and favourite mode shows a toast.
     * Otherwise it moves forward one card, clamped to the last index.
     */
    public void onNextClick() {
        int lastIndex = adapter.getCount() - 1;
        if (currentPos == lastIndex) {
            if (!isFav) {
                openCourseCardFinishPage();
            } else {
                showToast(R.string.course_no_more_data);
            }
        } else {
            currentPos = currentPos + 1;
            if (currentPos > lastIndex) {
                currentPos = lastIndex;
            }
            pager.setCurrentItem(currentPos, true);
        }
    }

    /**
     * Routes the system back key through the same logic as the on-screen return button.
     */
    @Override
    public void onBackPressed() {
        pressBackBtn();
    }

    /**
     * Favourite mode closes at once. In lesson mode, back first closes an open finish page, and
     * only when none is open does it ask through the quit dialog.
     */
    public void pressBackBtn() {
        if (isFav) {
            realBackWork();
        } else {
            //true when finish fragment has been shown and frag closed else false
            if (!closeFinishFragment()) {
                showQuitDialog();
            }
        }
    }

    /**
     * Uses the exit reveal under the same conditions as the entry reveal. Otherwise it closes
     * immediately.
     */
    private void realBackWork() {
        if (!isFav && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && lessonPosition == 1) {
            revealExitActivity(revealX, revealY);
        } else {
            closeActWork();
        }
    }

    /**
     * In lesson mode it posts OnCourseCardActFinish with the caller's page position, the lesson,
     * its latest record and lessonPosition. It then finishes with a fade transition and deletes
     * the book's record files through FileHelper.
     */
    private void closeActWork() {
        if (!isFav) {
            EventBus.getDefault().post(new OnCourseCardActFinish(selectPagePosition, lesson, record, lessonPosition));
        }
        doBookCloseSta();
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);

        FileHelper.delRecordFile(bookId);
    }

    /**
     * Lesson mode only. If book has not loaded yet, it sets a flag instead, and staPendingCheck
     * repeats the call after initCourse loads the book. The lesson scheduler starts only when a
     * lesson is present.
     */
    @Override
    protected void doStudyStaStart() {
        if (!isFav) {
            if (book != null) {
                StatisticService.startViewerScheduler(this, book, null, bv);
                if (lesson != null) StatisticService.startLessonScheduler(this, book, lesson, bv);
            } else pendingStudyStaStart = true;
        }
    }

    /**
     * Lesson mode only. It stops the viewer scheduler, or defers the call the same way as
     * doStudyStaStart.
     */
    @Override
    protected void doStudyStaStop() {
        if (!isFav) {
            if (book != null) {
                StatisticService.stopViewerScheduler(this, book, null, bv, lesson);
            } else pendingStudyStaStop = true;
        }
    }

    /**
     * Called from initCourse on the io thread once book may be set. Each flag is cleared before
     * its call is replayed, so the replayed call, now with a book, does not defer itself again.
     */
    private void staPendingCheck() {
        if (!isFav && book != null) {
            if (pendingStudyStaStart) {
                pendingStudyStaStart = false;
                doStudyStaStart();
            }

            if (pendingStudyStaStop) {
                pendingStudyStaStop = false;
                doStudyStaStop();
            }

            if (pendingBookOpen) {
                pendingBookOpen = false;
                doBookOpenSta();
            }

            if (pendingBookClose) {
                pendingBookClose = false;
                doBookCloseSta();
            }
        }
    }

    private void doBookOpenSta() {

    }

    private void doBookCloseSta() {

    }

    /**
     * Shows the quit confirmation only if none is already attached. Its positive button leads to
     * realBackWork through dialogListener.
     */
    private void showQuitDialog() {
        FragmentManager fm = getSupportFragmentManager();
        VVPAlertDialog fragAlertDialog = (VVPAlertDialog) fm.findFragmentByTag(FRAG_TAG_ALERT);

        if (fragAlertDialog == null) {
            fragAlertDialog = VVPAlertDialog.newInstance(FRAG_TAG_ALERT, null, getString(R.string.card_finish),
                    getString(R.string.card_quit), getString(R.string.card_cancel), true, true);
            fragAlertDialog.show(getSupportFragmentManager(), FRAG_TAG_ALERT);
            fragAlertDialog.setBtnListener(dialogListener);
        }
    }

    /**
     * Reattaches dialogListener to a quit dialog that survived recreation.
     */
    private void initFrag() {
        VVPAlertDialog fragAlertDialog = (VVPAlertDialog) getSupportFragmentManager().findFragmentByTag(FRAG_TAG_ALERT);
        if (fragAlertDialog != null) {
            fragAlertDialog.setBtnListener(dialogListener);
        }
    }

    /**
     * Stores which card position last reported its side and whether that side is the front. The
     * two getters below read the values back.
     */
    public void setCurrentFrontShow(int pos, boolean isFrontShow) {
        frontShowRelPos = pos;
        isCurPosFrontShow = isFrontShow;
    }

    public boolean getCurrentFrontShow() {
        return isCurPosFrontShow;
    }

    public int getCurrentFrontShowPos() {
        return frontShowRelPos;
    }
}
