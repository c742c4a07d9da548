/*
 * Displays one book's course as a pager of lesson pages, one unit at a time, with a progress bar,
 * unit jumps made by pulling past the pager's edges, a menu overlay and a favourite button. On
 * creation it reads the arguments and any saved indexes, then loads the course from the local
 * viewer database on an io thread. If the course is missing, it requests book info remotely and
 * loads locally again when the parsed result arrives as an event. Once data is ready it builds the
 * pager and loads per-lesson star data from the card database or the network. Page changes update
 * the progress and store the unit and page position, and EventBus events drive menu navigation,
 * star reloads and opening the card activity.
 */
package com.bravano.vvportal.course.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.alipay.PaySuccessEvent;
import com.bravano.vvportal.course.datasource.local.CourseAPITime;
import com.bravano.vvportal.course.datasource.local.CourseLessonRecord;
import com.bravano.vvportal.course.datasource.local.CourseLessonRecordDao;
import com.bravano.vvportal.course.datasource.local.LessonStar;
import com.bravano.vvportal.course.event.CourseDetailMenuReturnEvent;
import com.bravano.vvportal.course.event.CourseSelectChangeEvent;
import com.bravano.vvportal.course.event.LessonStarDataReady;
import com.bravano.vvportal.course.event.OpenCardActEvent;
import com.bravano.vvportal.customview.FlexibleViewPager;
import com.bravano.vvportal.customview.RoundRectProgressBar;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.event.CardFavEvent;
import com.bravano.vvportal.event.CourseCardRecordEvent;
import com.bravano.vvportal.event.ExamQuitEvent;
import com.bravano.vvportal.event.ParseBookInfoForCourseEvent;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.multimedia.course.Course;
import com.bravano.vvportal.multimedia.course.CourseMenu;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.multimedia.event.LoginNotifyEvent;
import com.bravano.vvportal.multimedia.playlist.MenuNodeHelper;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.point.PointIntentService;
import com.bravano.vvportal.statistic.StatisticWorker;
import com.bravano.vvportal.util.CommonUtil;
import com.bravano.vvportal.util.FragmentWorker;
import com.bravano.vvportal.worker.uiworker.DetailWorker;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * Implements CourseSelectPageFragment.Callback so that pages created by the adapter can pull the
 * current star data through getLessonStarData.
 */
public class CourseSelectFragment extends VVPBaseFragment implements CourseSelectPageFragment.Callback {

    /**
     * KEY_BOOK is used only in the arguments bundle. The other three keys are written by
     * onSaveInstanceState and read back by restoreFields.
     */
    protected static final String KEY_BOOK = "2";
    protected static final String KEY_CUR_FRAG_INDEX = "1";
    protected static final String KEY_CUR_UNIT_INDEX = "3";
    private static final String KEY_BV = "4";

    /**
     * Tag of the menu overlay in the child fragment manager, so openMenuFragment can avoid adding
     * it twice and closeMenuFragment can find it.
     */
    private static final String TAG_MENU = "MENU";
    private static final String TAG_OPT = "OPT";
    private static final String TAG_FAV = "FAV";

    /**
     * Tag of the continue dialog in the parent fragment manager. A dialog already showing under
     * this tag is reused, not shown again.
     */
    public static final String CONTINUE_TAG = "continue_tag";

    /**
     * Argument keys for an explicit unit and lesson chosen by the caller. initFields reads the
     * unit and lesson with a default of -1, which means no selection.
     */
    private static final String KEY_UESR_SELECT = "USER_SELECT";
    private static final String KEY_UESR_SELECT_UNIT = "USER_SELECT_UNIT";
    private static final String KEY_UESR_SELECT_LESSON = "USER_SELECT_LESSON";

    /**
     * Static flag checked by onExamExit. When it is true, the next ExamQuitEvent clears it and
     * reloads the star data once.
     */
    public static boolean refreshLessonStarData;

    private Book book;
    private Course course;
    /**
     * Second load of the same course with the last query flag set to true. Only the menu overlay
     * receives it; the pager works from course.
     */
    private Course courseForMenu;
    private CourseMenu userSelectMenu;
    private int userSelectUnit;
    private int userSelectLesson;
    /**
     * Card-open event held while the continue dialog is showing. onContinueClickEvent consumes it
     * and always resets it to null.
     */
    private OpenCardActEvent continueEvent;
    /**
     * Stored position for this course and member. It is read in startGetDetailFromLocal, created
     * on the first page change if none exists, and updated in place afterwards.
     */
    private CourseLessonRecord record;

    /**
     * Page count of the current unit: the child count for raw-folder menus, otherwise 1. It is the
     * denominator of the progress bar.
     */
    private int unitChildSize;

    /**
     * Number of units in the loaded course. hasNextUnit compares curUnitIndex against it.
     */
    private int unitSize;
    /**
     * Passed to the menu fragment and cleared after the first openMenuFragment call, so only the
     * first opening sees true.
     */
    private boolean firstOpenMenu = true;
    /**
     * True when the view was created without saved state. Only then may a user selection or the
     * stored record override the unit and page indexes.
     */
    public boolean init = true;

    /**
     * Star data keyed by lessonId. setStarData replaces it wholesale, and it stays null until the
     * first load succeeds.
     */
    public SparseArray<LessonStar> lessonStarSparseArray;
    @BindDimen(R.dimen.course_select_page_margin) public int pagerPadding;

    // 翻页动画
    private AnimatorSet inSet;
    /**
     * Sets of the unit transition currently running. resetAnimSet ends them before a new
     * transition builds replacements.
     */
    private AnimatorSet outSet;
    /**
     * Fade-in of 500 ms, played only when the pager is rebuilt without a slide transition.
     */
    private AlphaAnimation pagerAlphaAnim;
    @BindView(R.id.root_course_select) ConstraintLayout rootView;
    @BindView(R.id.vp_course_select) FlexibleViewPager pager;
    @BindView(R.id.btn_course_select_right) View btnFav;
    @BindView(R.id.tv_course_select_top) TextView tvTop;
    @BindView(R.id.pb_course_select) RoundRectProgressBar pb;
    @BindView(R.id.course_select_pb) View pbLoading;
    @BindView(R.id.course_card_puppet) View mPuppet;
    // 加载更多布局 文本
    @BindView(R.id.tv_course_select_load_left) TextView tvLoadLeft;
    @BindView(R.id.tv_course_select_load_right) TextView tvLoadRight;

    @BindView(R.id.group_course_select_load_left) View loadLeft;
    @BindView(R.id.group_course_select_load_right) View loadRight;

    /**
     * Created in onCreate, so it posts to the main thread. onDestroyView drops all of its pending
     * callbacks.
     */
    private Handler mHandler;
    private Unbinder unbinder;
    /**
     * Recreated by setViewsPager each time a new pager is configured, and removed and re-added
     * around every adapter rebuild.
     */
    private MPagerChangeListener mPagerChangeCallback;
    private CompositeDisposable compositeDisposable;

    /**
     * Open time in whole seconds, taken once on fresh creation and restored after recreation. Open
     * and close statistics therefore report the same value.
     */
    private long bv;

    // uni序列 & 页序列
    private int curPageIndex;
    private int curUnitIndex;

    /**
     * Assigned by casting the host activity, so any host other than a VVPTokenActivity fails with
     * a ClassCastException.
     */
    private VVPTokenActivity mActivity;

    public CourseSelectFragment() {
    }

    /**
     * The unit and lesson are stored as Serializable Integers. The getInt calls in initFields
     * still read them back because the stored objects are Integers.
     */
    public static CourseSelectFragment newInstance(Book book, CourseMenu userSelectMenu, int userSelectUnit, int userSelectLesson) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_BOOK, book);
        args.putSerializable(KEY_UESR_SELECT, userSelectMenu);
        args.putSerializable(KEY_UESR_SELECT_UNIT, userSelectUnit);
        args.putSerializable(KEY_UESR_SELECT_LESSON, userSelectLesson);
        CourseSelectFragment fragment = new CourseSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving both indexes and bv lets a recreated fragment return to the same page and keep
        // the same open time.
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CUR_FRAG_INDEX, curPageIndex);
        outState.putInt(KEY_CUR_UNIT_INDEX, curUnitIndex);
        outState.putLong(KEY_BV, bv);
    }

    @Override
    protected void onAttachContext(Context context) {
        // Runs on attach, before onCreate, so mActivity is set before any load uses it.
        mActivity = (VVPTokenActivity) getActivity();
    }

    @Override
    public void onDestroyView() {
        // Teardown order matters. Unregistering first stops events from reaching views. Removing
        // handler callbacks stops the delayed onDataReady and star notifications, and clearing the
        // disposables ends pending loads. Only then are the views unbound.
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        compositeDisposable.clear();
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initFields must run first because it creates mHandler and the book reference used later.
        initFields();
        restoreFields(savedInstanceState);
        // The open-book statistic is sent only on fresh creation, so a configuration change is not
        // counted as another open.
        if (savedInstanceState == null) doOpenBookSta();
    }

    private void doOpenBookSta() {
        if (book != null) {
            // Reports the book opening together with bv, then triggers a point action through
            // PointIntentService.
            StatisticWorker.openCloseBook(true, book.id, book.companyId, 0, bv, book.periodAuthorized, book.type, 1, book.getTct());
            PointIntentService.handleBPAction(12, 0L);
        }
    }

    /**
     * Sends the matching close statistic with the same bv used for the open. Nothing is sent when
     * no book was supplied.
     */
    public void doBookCloseSta() {
        if (book != null) {
            StatisticWorker.openCloseBook(false, book.id, book.companyId, 0, bv, book.periodAuthorized, book.type, 1, book.getTct());
        }
    }

    private void initAnim() {
        pagerAlphaAnim = new AlphaAnimation(0.0f, 1.0f);
        pagerAlphaAnim.setDuration(500);
    }

    /**
     * After recreation, the indexes and bv come from the saved state. On fresh creation only bv is
     * set, from milliseconds divided by 1000; for example, 1,700,000,000,123 ms becomes
     * 1,700,000,000.
     */
    private void restoreFields(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            curPageIndex = savedInstanceState.getInt(KEY_CUR_FRAG_INDEX);
            curUnitIndex = savedInstanceState.getInt(KEY_CUR_UNIT_INDEX);
            bv = savedInstanceState.getLong(KEY_BV);
        } else {
            bv = System.currentTimeMillis() / 1000;
        }
    }

    private void initFields() {
        Bundle bundle = getArguments();
        // Requires the arguments bundle built by newInstance. Without arguments, getArguments
        // returns null and this line throws.
        book = (Book) bundle.getSerializable(KEY_BOOK);
        userSelectMenu = (CourseMenu) bundle.getSerializable(KEY_UESR_SELECT);
        userSelectUnit = bundle.getInt(KEY_UESR_SELECT_UNIT, -1);
        userSelectLesson = bundle.getInt(KEY_UESR_SELECT_LESSON, -1);
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_select, container, false);
        unbinder = ButterKnife.bind(this, view);
        compositeDisposable = new CompositeDisposable();

        // Recomputed on every view creation and read later on the io thread by
        // startGetDetailFromLocal.
        init = savedInstanceState == null;

        // The load starts before the pager is configured. Its result is applied on the main thread
        // at least 300 ms later, after setViewsPager has run.
        startGetLocalData();

        initAnim();

        setViewsPager();

        // Consumes every touch that reaches the root, so touches do not fall through to views
        // underneath this fragment.
        view.setOnTouchListener((v, event) -> true);

        EventBus.getDefault().register(this);
        return view;
    }

    private void startGetLocalData() {
        // The spinner stays visible until onDataReady hides it, whether or not a course was found.
        pbLoading.setVisibility(View.VISIBLE);
        getLocalData(true);
    }

    /**
     * Runs the database read on an io thread, then posts onDataReady to the main thread after a
     * further 300 ms. needToLoadRemote is true only on the first pass. The reload after remote
     * parsing passes false, so a course that is still missing does not trigger another request.
     */
    private void getLocalData(boolean needToLoadRemote) {
        compositeDisposable.add(Completable.create(emitter -> {
            startGetDetailFromLocal(needToLoadRemote);

            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                () -> mHandler.postDelayed(this::onDataReady, 300),
                LogTool::error
        ));
    }

    private void onDataReady() {
        pbLoading.setVisibility(View.GONE);

        // The favourite button is shown only when the course has expand data whose showDetailFav
        // returns true.
        if (course != null && course.courseExpand != null && course.courseExpand.showDetailFav()) btnFav.setVisibility(View.VISIBLE);
        else btnFav.setVisibility(View.GONE);

        refreshUI();

        // Star data is loaded after the pager exists, and pages are told through
        // LessonStarDataReady when it becomes available.
        getLessonData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExamExit(ExamQuitEvent event) {
        if (refreshLessonStarData) {
            // The flag is cleared before reloading, so later exam exits do not reload again unless
            // something sets it again.
            refreshLessonStarData = false;
            getLessonData();
        }
    }

    /**
     * Local stars take priority. If the list is non-empty, it is applied at once and a silent
     * network refresh follows when the stored API time of type 2 is more than one hour old; for
     * example, a request made 7,200,000 ms ago exceeds 3,600,000 and triggers one. With no stored
     * time, no refresh happens. An empty list fetches remotely and applies the result. Exceptions,
     * including those thrown by getRemoteLessonStar, reach LogTool.error.
     */
    private void getLessonData() {
        compositeDisposable.add(Completable.create(emitter -> {
            CourseCardDatabase db = CourseCardDatabase.getInstance(VVPApplication.instance);
            List<LessonStar> lessonStarList = db.getLessonStarDao().findById(book.id, VVPApplication.instance.member.id);
            if (CommonUtil.listIsValid(lessonStarList)) {
                // setStarData runs here on the io thread. The notification is posted through
                // mHandler, so subscribers receive it from the main thread.
                setStarData(lessonStarList);
                mHandler.postDelayed(() -> EventBus.getDefault().post(new LessonStarDataReady()), 300);
                CourseAPITime apiTime = db.getApiDao().findById(book.id, VVPApplication.instance.member.id, 2);
                if (apiTime != null && System.currentTimeMillis() - apiTime.reqTime > 60 * 60 * 1000) {
                    getRemoteLessonStar(false);
                }
            } else {
                getRemoteLessonStar(true);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                () -> {},
                LogTool::error
        ));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PaySuccessEvent event) {
        getLessonData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyLogin(LoginNotifyEvent event) {
        getLessonData();
    }

    private void setStarData(List<LessonStar> lessonStarList) {
        lessonStarSparseArray = new SparseArray<>();
        for (LessonStar lessonStar : lessonStarList) {
            lessonStarSparseArray.put(lessonStar.lessonId, lessonStar);
        }
    }

    /**
     * The response is handled on the io thread, since no observeOn is applied. With showStart
     * true, the parsed list replaces the star array and pages are notified after 300 ms. With
     * false, the response is only parsed. Without network, a network error toast is shown instead.
     */
    private void getRemoteLessonStar(boolean showStart) throws UnsupportedEncodingException, JSONException {
        if (RequestWorker.networkIsAvailable()) {
            compositeDisposable.add(RequestWorker.getLessonStar(book.id).subscribeOn(Schedulers.io()).subscribe(
                    serv -> {
                        if (serv != null) {
                            try {
                                List<LessonStar> lessonStarList = ResponseWorker.parseLessonStar(serv, book.id, VVPApplication.instance.member.id);
                                if (showStart) {
                                    setStarData(lessonStarList);
                                    mHandler.postDelayed(() -> EventBus.getDefault().post(new LessonStarDataReady()), 300);
                                }
                            } catch (Exception e) {
                                LogTool.error(e);
                                mActivity.errToastSystem();
                            }
                        }
                    },
                    LogTool::error
            ));
        } else {
            mActivity.errToastNetwork();
        }
    }

    /**
     * The response tag goes to DetailWorker.parseForCourseContent. The load continues in
     * onGetBookInfo when a ParseBookInfoForCourseEvent arrives. Request failures and thrown
     * exceptions both end in a network error toast.
     */
    private void getRemoteBookInfo() {
        if (RequestWorker.networkIsAvailable()) {
            try {
                RequestWorker.getBookInfo(false, book.companyId, book.companyIdentifier, book.identifier, book.id, null, new VVPRequestCallback() {
                    @Override
                    public void onError(Throwable t) {
                        mActivity.errToastNetwork();
                    }

                    @Override
                    public void onResponse(String tag, Map<String, String> additional) {
                        DetailWorker.parseForCourseContent(tag);
                    }
                });
            } catch (Exception e) {
                mActivity.errToastNetwork();
            }
        } else {
            mActivity.errToastNetwork();
        }
    }

    /**
     * 下载书籍信息完成
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetBookInfo(ParseBookInfoForCourseEvent event) {
        // Reloads locally without the remote fallback, and only when the event carries a detail.
        if (event.detail != null) {
            getLocalData(false);
        }
    }

    /**
     * 生成主界面
     */
    private void setViewsPager() {
        // Keeps three pages on each side of the current one alive.
        pager.setOffscreenPageLimit(3);
        pager.setPageTransformer(true, new CoursePageTransformer());
        mPagerChangeCallback = new MPagerChangeListener();
        pager.setRefreshViews(loadLeft, loadRight);
        pager.setOnRefreshListener(new FlexibleViewPager.OnRefreshListener() {
            @Override
            public boolean onLoadLeft() {
                // A pull past the first page jumps to the previous unit when one exists. Returning
                // false leaves the pager where it is.
                if (hasPrevUnit()) {
                    jumpToPrevUnit();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onLoadRight() {
                if (hasNextUnit()) {
                    jumpToNextUnit();
                    return true;
                }
                return false;
            }

            @Override
            public void releaseToRefreshState(boolean slideToRight, boolean isAtLast) {
                // Both pull states show the same release texts. setLoadMoreViewState replaces a
                // side with the no-more-data text when there is no unit in that direction.
                setLoadMoreViewState(R.string.course_select_release_left, R.string.course_select_release_right);
                beginAnim(false);
            }

            @Override
            public void pullToRefreshState() {
                setLoadMoreViewState(R.string.course_select_release_left, R.string.course_select_release_right);
                beginAnim(true);
            }
        });
    }

    private void clickReturnBtn() {
        // BookStoreActivity hosts use their own back handling. Other hosts pop their back stack
        // immediately.
        if (mActivity instanceof BookStoreActivity) {
            ((BookStoreActivity)mActivity).pressBackBtn();
        } else {
            mActivity.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    private void refreshUI() {
        refreshUI(false, false);
    }

    private void refreshUI(boolean prevUnitPage, boolean nextUnitPage) {
        // Unit jumps rebuild the pager with a slide transition. Every other refresh rebuilds in
        // place and fades in over 500 ms.
        if (prevUnitPage || nextUnitPage) {
            refreshPagerWithTransition(prevUnitPage, nextUnitPage);
        } else {
            refreshPagerNoTransition();
            pager.startAnimation(pagerAlphaAnim);
        }
    }

    static int randomColor() {
        Random random = new Random();
        int red = random.nextInt(256);
        int green = random.nextInt(256);
        int blue = random.nextInt(256);
        return Color.rgb(red, green, blue);
    }

    private void refreshPagerWithTransition(boolean prevUnitPage, boolean nextUnitPage) {
        // Builds a fresh pager for the new unit while the old one animates out. It is inserted at
        // the old pager's child index, so it is drawn beneath the old pager.
        FlexibleViewPager newPager = (FlexibleViewPager) LayoutInflater.from(VVPApplication.instance).inflate(R.layout.templates_course_select_pager, rootView, false);
        int pagerId = View.generateViewId();
        newPager.setId(pagerId);
        newPager.setVisibility(View.INVISIBLE);

        int newPagerIndex = rootView.indexOfChild(pager);
        rootView.addView(newPager, newPagerIndex);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootView);
        // Gives the new pager the layout slot between the top text and the menu button, at full
        // width, and reattaches the load-more views to its sides.
        constraintSet.connect(pagerId, ConstraintSet.BOTTOM, R.id.btn_course_select_left, ConstraintSet.TOP);
        constraintSet.connect(pagerId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(pagerId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(pagerId, ConstraintSet.TOP, R.id.tv_course_select_top, ConstraintSet.BOTTOM);

        constraintSet.connect(loadLeft.getId(), ConstraintSet.END, pagerId, ConstraintSet.START);
        constraintSet.connect(loadRight.getId(), ConstraintSet.START, pagerId, ConstraintSet.END);

        // Drops the old pager's constraints. It remains in the layout only until its slide-out
        // ends and it is removed.
        constraintSet.clear(pager.getId());

        constraintSet.applyTo(rootView);

        final FlexibleViewPager oldPager = pager;
        // The animation is posted so that it runs after layout, when getWidth returns real widths
        // for both pagers.
        mHandler.post(() -> doAnimWithUnitTrans(newPager, oldPager, prevUnitPage, nextUnitPage));

        // The field switches to the new pager before the posted animation runs, so setViewsPager
        // and refreshPagerNoTransition configure the new pager.
        pager = newPager;
        setViewsPager();
        refreshPagerNoTransition();
    }

    /**
     * For a previous-unit jump, the old pager slides right by its width and the new one enters
     * from the left; a next-unit jump mirrors this. With a width of 1080, a next jump moves the
     * old pager from 0 to -1080 and the new one from 1080 to 0. At the same time, the old pager
     * shrinks from 1 to 0.9 and the new one grows from 0.9 to 1, over 400 ms with deceleration. If
     * neither flag is set, nothing is built.
     */
    private void doAnimWithUnitTrans(FlexibleViewPager newPager, FlexibleViewPager oldPager, boolean prevUnitPage, boolean nextUnitPage) {
        // end() jumps running sets to their final values and fires their end listeners, so a pager
        // left over from an earlier transition is removed before the fields are replaced.
        resetAnimSet();

        final int outPageScaleX = 1;
        final float outPageScaleOverX = 0.9f;

        final int outPageScaleY = 1;
        final float outPageScaleOverY = 0.9f;

        float oldPagerBegin;
        float oldPagerOver;

        float newPagerBegin;
        float newPagerOver;

        if (prevUnitPage) {
            oldPagerBegin = oldPager.getTranslationX();
            oldPagerOver = oldPager.getWidth();

            newPagerBegin = -newPager.getWidth();
            newPagerOver = 0;
        } else if (nextUnitPage) {
            oldPagerBegin = oldPager.getTranslationX();
            oldPagerOver = -oldPager.getWidth();

            newPagerBegin = newPager.getWidth();
            newPagerOver = 0;
        } else {
            return;
        }

        newPager.setTranslationX(newPagerBegin);
        ObjectAnimator outPageTransX = ObjectAnimator.ofFloat(oldPager, "translationX", oldPagerBegin, oldPagerOver).setDuration(400);
        outPageTransX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The outgoing pager leaves the layout only once its slide has finished.
                rootView.removeView(oldPager);
            }
        });
        ObjectAnimator outPageScaleXAnim = ObjectAnimator.ofFloat(oldPager, "scaleX", outPageScaleX, outPageScaleOverX).setDuration(400);
        ObjectAnimator outPageScaleYAnim = ObjectAnimator.ofFloat(oldPager, "scaleY", outPageScaleY, outPageScaleOverY).setDuration(400);
        outSet = new AnimatorSet();
        outSet.playTogether(outPageTransX, outPageScaleXAnim, outPageScaleYAnim);
        outSet.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator introPageTransX = ObjectAnimator.ofFloat(newPager, "translationX", newPagerBegin, newPagerOver).setDuration(400);
        introPageTransX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The new pager stays invisible until its slide-in starts at the offset already
                // applied.
                newPager.setVisibility(View.VISIBLE);
            }
        });
        ObjectAnimator introPageScaleXAnim = ObjectAnimator.ofFloat(newPager, "scaleX", outPageScaleOverX, outPageScaleX).setDuration(400);
        ObjectAnimator introPageScaleYAnim = ObjectAnimator.ofFloat(newPager, "scaleY", outPageScaleOverY, outPageScaleY).setDuration(400);
        inSet = new AnimatorSet();
        inSet.playTogether(introPageTransX, introPageScaleXAnim, introPageScaleYAnim);
        inSet.setInterpolator(new DecelerateInterpolator());

        oldPager.setAnim(inSet, outSet);
        // The outgoing pager swallows touches while it animates away.
        oldPager.setOnTouchListener((v, event) -> true);
        // By the time this posted code runs, the pager field refers to the new pager.
        pager.setAnim(inSet, outSet);

        outSet.start();
        inSet.start();
    }

    private void resetAnimSet() {
        if (inSet != null) {
            inSet.end();
            inSet = null;
        }
        if (outSet != null) {
            outSet.end();
            outSet = null;
        }
    }

    private void refreshPagerNoTransition() {
        // The listener is detached while the adapter is swapped and re-added afterwards inside the
        // posted block.
        pager.removeOnPageChangeListener(mPagerChangeCallback);

        if (course != null && course.mMenus != null) {
            if (course.courseExpand != null) rootView.setBackgroundColor(course.courseExpand.colorBg);

            unitSize = course.mMenus.size();

            // An index at or beyond the unit count, or a unit without children, leaves the pager
            // untouched.
            if (curUnitIndex < unitSize) {

                CourseMenu menu = course.mMenus.get(curUnitIndex);
                if (menu.children != null) {

                    if (menu.isRawFolder()) {
                        unitChildSize = menu.children.size();
                    } else {
                        unitChildSize = 1;
                    }

                    changeUnitProgress(curPageIndex, unitChildSize);

                    pager.setAdapter(new CourseSelectPageAdapter(getChildFragmentManager(), menu, book, this));

                    // Posted so the page is selected after the new adapter is attached.
                    // onPageSelected is called explicitly because selecting an index equal to the
                    // current item may not fire the listener, and the progress and stored record
                    // must still update.
                    mHandler.post(() -> {
                        pager.setCurrentItem(curPageIndex, false);
                        pager.addOnPageChangeListener(mPagerChangeCallback);

                        mPagerChangeCallback.onPageSelected(curPageIndex);

                        setLoadMoreViewState(R.string.course_select_release_left, R.string.course_select_release_right);
                    });
                }
            }
        }
    }

    private boolean hasNextUnit() {
        // With unitSize 5, the indexes are 0 to 4, so a next unit exists only while curUnitIndex
        // is below 4.
        return curUnitIndex < unitSize -1 ;
    }

    private boolean hasPrevUnit() {
        return curUnitIndex > 0;
    }

    /**
     * Converts the zero-based index to a one-based count. Index 2 in a unit of 8 pages gives 3 and
     * 8 for the text, and 37.5 for the bar.
     */
    private void changeUnitProgress(int curChildIndex, int size) {
        int curProgress = curChildIndex + 1;
        tvTop.setText(String.format(getString(R.string.course_unit_progress), curProgress, size));
        pb.setProgress( curProgress * 100.0f / size);
    }

    /**
     * Returns true when a child back-stack entry, such as the menu overlay, was popped. Returns
     * false when nothing was consumed, so the caller handles back itself.
     */
    public boolean onMyBackPress() {
        FragmentManager mFragmentManager = getChildFragmentManager();
        if (mFragmentManager.getBackStackEntryCount() > 0) {
            mFragmentManager.popBackStackImmediate();
            return true;
        }
        return false;
    }

    /**
     * page adapter call back 获得本节点所有课时学习状态
     */
    @Override
    public SparseArray<LessonStar> getLessonStarData() {
        return lessonStarSparseArray;
    }

    /**
     * 更新记录学习的位置
     *
     */
    private void applyLessonRecord() {
        VVPApplication.instance.executorService.execute(() -> {
            try {
                CourseLessonRecordDao clrDao = CourseCardDatabase.getInstance(VVPApplication.instance).getCLRDao();
                if (record == null) record = new CourseLessonRecord(course.courseId, VVPApplication.instance.member.id, curUnitIndex, curPageIndex, -1);
                else {
                    record.unitIndex = curUnitIndex;
                    record.pageIndex = curPageIndex;
                }
                clrDao.insertOne(record);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void jumpToPrevUnit() {
        // Every unit jump starts at the first page of the target unit.
        curUnitIndex--;
        curPageIndex = 0;
        refreshUI(true, false);

    }

    private void jumpToNextUnit() {
        curUnitIndex++;
        curPageIndex = 0;
        refreshUI(false, true);
    }

    private void beginAnim(boolean disapearTip) {
    }

    /**
     * Each side shows the given text only if a unit exists in that direction; otherwise it shows
     * the no-more-data string.
     */
    private void setLoadMoreViewState(int left, int right) {

        if (hasPrevUnit()) {
            tvLoadLeft.setText(left);
        } else {
            tvLoadLeft.setText(R.string.course_no_more_data);
        }

        if (hasNextUnit()) {
            tvLoadRight.setText(right);
        } else {
            tvLoadRight.setText(R.string.course_no_more_data);
        }

    }

    @OnClick(R.id.btn_course_select_right)
    public void onFavClick() {
        // Posts the book and the current course for whichever subscriber handles favourites. The
        // button is only visible when a course was loaded.
        EventBus.getDefault().post(new CardFavEvent(book, course));
    }

    @OnClick(R.id.btn_course_select_left)
    public void onMenuClick() {
        openMenuFragment();
    }

    @OnClick(R.id.btn_course_select_center_left)
    public void onReturnClick() {
        clickReturnBtn();
    }

    /**
     * Adds the menu overlay at most once, on the child back stack, so back presses and
     * closeMenuFragment can pop it. The state-loss-tolerant commit lets this run even after state
     * has been saved.
     */
    private void openMenuFragment() {
        FragmentManager fragmentManager = this.getChildFragmentManager();
        Fragment menu = fragmentManager.findFragmentByTag(TAG_MENU);
        if (menu == null) {
            menu = CourseDetailMenuFragment.newInstanceForCourseSelect(book, courseForMenu, null, firstOpenMenu);
            FragmentWorker.getTransactionWithAnimAlpha(fragmentManager)
                    .add(R.id.container_course_select_frag, menu, TAG_MENU)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
        firstOpenMenu = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseMenuReturnClick(CourseDetailMenuReturnEvent event) {
        closeMenuFragment();
    }

    private void closeMenuFragment() {
        FragmentManager fragmentManager = this.getChildFragmentManager();
        Fragment menu = fragmentManager.findFragmentByTag(TAG_MENU);
        // Pops the top child entry only while the menu overlay exists.
        if (menu != null) {
            fragmentManager.popBackStackImmediate();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectUnitClick(CourseSelectChangeEvent event) {
        onPosCalculate(event.unitIndex, event.lessonIndex);
    }

    /**
     * Closes the menu, then moves to the target. Within the same unit, the pager scrolls and the
     * page listener updates progress and the record. Otherwise the unit is rebuilt; for example,
     * selecting unit 3, lesson 2 from unit 1 rebuilds unit 3 and opens page 2.
     */
    private void onPosCalculate(int targetUnitIndex, int targetPageIndex) {
        closeMenuFragment();

        curPageIndex = targetPageIndex;

        if (curUnitIndex == targetUnitIndex) {
            pager.setCurrentItem(curPageIndex);
        } else {
            curUnitIndex = targetUnitIndex;
            refreshUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenCardAct(OpenCardActEvent event) {
        // A saved card position greater than 0 asks whether to continue. Otherwise the lesson
        // opens at card 0.
        if (event.lesson.cardRecord != null && event.lesson.cardRecord.cardIndex > 0) {
            openContinueDialog(event);
        } else {
            restartCard(event);
        }
    }

    private void restartCard(OpenCardActEvent event) {
        openCardActivity(curPageIndex, event.x , event.y, event.book, event.lesson, event.lessonPosition, event.nodeName, 0);
    }

    private void openContinueDialog(OpenCardActEvent event) {
        // The dialog is shown at most once, but continueEvent is always replaced, so the most
        // recent card-open event is the one acted on.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            CourseCardRecordFragment courseCardRecordFragment = (CourseCardRecordFragment) fragmentManager.findFragmentByTag(CONTINUE_TAG);

            if (courseCardRecordFragment == null) {
                courseCardRecordFragment = CourseCardRecordFragment.newInstance(event.lesson.cardRecord.cardIndex);
                courseCardRecordFragment.show(fragmentManager, CONTINUE_TAG);
            }

            continueEvent = event;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContinueClickEvent(CourseCardRecordEvent event) {
        if (continueEvent != null) {
            if (event.isContinue) {
                openCardActivity(curPageIndex, continueEvent.x, continueEvent.y, continueEvent.book, continueEvent.lesson, continueEvent.lessonPosition, continueEvent.nodeName, continueEvent.lesson.cardRecord.cardIndex);
            } else {
                restartCard(continueEvent);
            }
        } else {
            mActivity.errToastSystem();
        }

        continueEvent = null;
    }

    private void closeContinueDialog(OpenCardActEvent event) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            CourseCardRecordFragment courseCardRecordFragment = (CourseCardRecordFragment) fragmentManager.findFragmentByTag(CONTINUE_TAG);

            if (courseCardRecordFragment != null) {
                CourseCardRecordFragment.newInstance(event.lesson.cardRecord.cardIndex).dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Passes the open time in seconds, the current page, the tap coordinates, book identifiers,
     * the lesson and the starting card to CourseCardActivity. The background colour is added only
     * when the course has expand data. The course must already be loaded, because
     * course.courseExpand is read here.
     */
    private void openCardActivity(int index, int x, int y, Book book, Lesson lesson, int lessonPosition, String nodeName, int cardIndex) {
        Intent intent = new Intent(mActivity, CourseCardActivity.class);

        intent.putExtra("a1", String.valueOf(System.currentTimeMillis() / 1000));
        intent.putExtra("a2", index);
        intent.putExtra("a3", x);
        intent.putExtra("a4", y);
        intent.putExtra("a9", String.valueOf(book.companyId));
        intent.putExtra("a10", book.companyIdentifier);
        intent.putExtra("a6", book.id);
        intent.putExtra("a11", book.identifier);
        intent.putExtra("a7", lesson);
        if (course.courseExpand != null) intent.putExtra("a8", course.courseExpand.colorBg);
        intent.putExtra("a13", lessonPosition);
        intent.putExtra("a14", nodeName);
        intent.putExtra("a15", cardIndex);

        startActivity(intent);

        mActivity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);

        StatisticWorker.clickLesson(lesson, book);
    }

    /**
     * Updates the progress display and the stored position on each page selection, whether it
     * comes from a swipe or is invoked directly by refreshPagerNoTransition.
     */
    class MPagerChangeListener extends ViewPager.SimpleOnPageChangeListener {
        public MPagerChangeListener () {}

        @Override
        public void onPageSelected(int position) {
            curPageIndex = position;
            changeUnitProgress(curPageIndex, unitChildSize);
            applyLessonRecord();
        }
    }

    /**
     * Runs on the io thread. The viewer database is closed in finally even after a failure. Index
     * priority on fresh creation is a complete user selection first, then the stored record, and
     * otherwise the current values stay. After recreation, the restored indexes are kept.
     * Exceptions are only printed, leaving whatever was already assigned.
     */
    private void startGetDetailFromLocal(boolean needToLoadRemote) {
        final ViewerDBMP db = ViewerDBM.getInstance().openDatabase();
        try {
            course = ViewerDAO.getInstance().getCourseInfoById(db, book.id, 10, false , false, false);

            if (course == null) {
                if (needToLoadRemote) getRemoteBookInfo();
                return;
            }

            // The menu tree of course is processed by MenuNodeHelper before the pager uses it.
            MenuNodeHelper.handleCardCourseMenu(course.mMenus, true);

            courseForMenu = ViewerDAO.getInstance().getCourseInfoById(db, book.id, 10, false , false, true);

            CourseCardDatabase cdb = CourseCardDatabase.getInstance(mActivity);

            record = cdb.getCLRDao().findById(course.courseId, VVPApplication.instance.member.id);

            if (init) {
                if (userSelectMenu != null && userSelectUnit != -1 && userSelectLesson != -1) {
                    curUnitIndex = userSelectUnit;
                    curPageIndex = userSelectLesson;
                } else if (record != null) {
                    curUnitIndex = record.unitIndex;
                    curPageIndex = record.pageIndex;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ViewerDBM.getInstance().closeDatabase();
        }
    }

}
