/*
 * Shows one page of a course selector: a cover image, a circular-progress button for the first
 * child lesson and up to three smaller lesson buttons below it. onCreateView binds the views and
 * starts a background load of the book from two local databases. Once the book is found, the main
 * thread lays out the lesson buttons, the cover and the first lesson's state. That state (NEW,
 * WIP, OVER, BUY, LOGIN) comes from the book's charge settings and the lesson's card record, and
 * clicks route to payment, login, an exam, or an OpenCardActEvent posted on EventBus. EventBus
 * events for star data, finished card sessions, payment and login refresh the page between
 * onCreateView and onDestroyView.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.alipay.PaySuccessEvent;
import com.bravano.vvportal.course.CourseCardWorker;
import com.bravano.vvportal.course.datasource.local.CourseCardRecord;
import com.bravano.vvportal.course.datasource.local.LessonStar;
import com.bravano.vvportal.course.event.LessonStarDataReady;
import com.bravano.vvportal.course.event.OnCourseCardActFinish;
import com.bravano.vvportal.course.event.OpenCardActEvent;
import com.bravano.vvportal.customview.CircleProgressBar;
import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.helper.ViewHelper;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.multimedia.course.CourseMenu;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.multimedia.event.LoginNotifyEvent;
import com.bravano.vvportal.util.UITool;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseSelectPageFragment extends VVPBaseFragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate; the three values must stay
     * distinct or one argument overwrites another.
     */
    private static final String KEY_POS = "1";
    private static final String KEY_NODE = "2";
    private static final String KEY_BOOK = "3";

    /**
     * Host activity, cast in onAttachContext; clicks use it to show the pay fragment, the login
     * dialog and exams.
     */
    private VVPTokenActivity mActivity;
    /**
     * Page position from the arguments; onCCAFinish drops events whose selectPagePosition differs,
     * so only the page that opened a card session updates.
     */
    private int pos ;
    private CourseMenu courseMenu;

    public static final float degress = 7.5f;

    @BindView(R.id.root_course_select_page)
    View rootView;
    @BindView(R.id.iv_course_select_page)
    ImageView ivCover;

    @BindView(R.id.group_course_select_cpb)
    View groupCPB;

    @BindView(R.id.cpb_course_select_lesson)
    CircleProgressBar cpb;

    @BindView(R.id.ic_course_select_1)
    View ivFirst;
    @BindView(R.id.tv_course_select_1)
    TextView tvFirst;

    @BindColor(R.color.course_red)
    int buyColor;
    @BindColor(R.color.course_blue)
    int defColor;
    @BindDimen(R.dimen.course_cpb_translate_y)
    int cpbTranslate;

    @BindView(R.id.tv_course_select_lesson_name)
    TextView tvLessonName;

    @BindView(R.id.tv_course_select_2)
    TextView tvLesson2;
    @BindView(R.id.tv_course_select_3)
    TextView tvLesson3;
    @BindView(R.id.tv_course_select_4)
    TextView tvLesson4;
    @BindView(R.id.ic_course_select_2)
    ImageView ivLesson2;
    @BindView(R.id.ic_course_select_3)
    ImageView ivLesson3;
    @BindView(R.id.ic_course_select_4)
    ImageView ivLesson4;
    @BindView(R.id.iv_course_select_2_star)
    ImageView ivStar2;
    @BindView(R.id.iv_course_select_3_star)
    ImageView ivStar3;
    @BindView(R.id.iv_course_select_4_star)
    ImageView ivStar4;

    @BindView(R.id.bl_course_select)
    View bl;

    /**
     * The first four children of courseMenu, filled by setLessonButton; lesson1 drives the
     * progress button and lessons 2 to 4 the small buttons.
     */
    private CourseMenu lesson1, lesson2, lesson3, lesson4;

    private CompositeDisposable compositeDisposable;
    private Unbinder unbinder;

    /**
     * Assigned on an io thread in getLocalBookData and read on the main thread afterwards; null
     * until a lookup returns a record.
     */
    private Book book;
    private int bookId;

    /**
     * First-lesson state from setFLS; setFirstView renders it, and clickBtnOpenCardAct checks it
     * for every button, so BUY or LOGIN also redirect taps on lessons 2 to 4.
     */
    public LessonState lessonState;

    /**
     * Last star map returned by the callback; it is kept if the callback is later absent.
     */
    private SparseArray<LessonStar> lessonStarData;
    private Callback callback;

    /**
     * Supplier of star data keyed by lesson id, queried each time an exam star is drawn.
     */
    interface Callback {
        SparseArray<LessonStar> getLessonStarData();
    }

    /**
     * Only book.id goes into the arguments, so book must be non-null; the full Book is reloaded
     * from the database when the view is created.
     */
    public static CourseSelectPageFragment newInstance(int pos, CourseMenu model, Book book) {
        Bundle args = new Bundle();

        args.putInt(KEY_POS, pos);
        args.putSerializable(KEY_NODE, model);
        args.putInt(KEY_BOOK, book.id);

        CourseSelectPageFragment fragment = new CourseSelectPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        // Uses getActivity() rather than the passed context; a host that is not a VVPTokenActivity
        // throws ClassCastException here.
        mActivity = (VVPTokenActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments courseMenu stays null, so setViews loads nothing and the page stays
        // empty.
        if(args != null) {
            pos = args.getInt(KEY_POS);
            courseMenu = (CourseMenu) args.getSerializable(KEY_NODE);
            bookId = args.getInt(KEY_BOOK);
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the three setups of onCreateView; clearing the disposables drops a pending book
        // load so its callback cannot touch views that unbind next.
        EventBus.getDefault().unregister(this);

        compositeDisposable.clear();

        unbinder.unbind();

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_select_page, container, false);

        // Binding must come before setViews, since everything setViews leads to writes to the
        // bound views.
        unbinder = ButterKnife.bind(this, view);

        compositeDisposable = new CompositeDisposable();

        // consume touches so they don't reach views underneath
        view.setOnTouchListener((v, event) -> true);

        setViews();

        EventBus.getDefault().register(this);

        return view;
    }

    private void setViews() {
        if(courseMenu != null) {
            getLocalBookData();
        }
    }

    private void getLocalBookData() {
        // Both databases are closed in finally, so a failed lookup still closes them; the
        // exception is only printed, the Completable still completes, and book keeps its previous
        // value.
        Completable observable = Completable.create(emitter -> {
            ViewerDBMP viewer = ViewerDBM.getInstance().openDatabase();
            BookshelfDBMP shelf = BookshelfDBM.getInstance().openDatabase();

            try {
                book = BookStoreAndSetDAO.getInstance().getMyBookForViewer(shelf, viewer, bookId);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ViewerDBM.getInstance().closeDatabase();
                BookshelfDBM.getInstance().closeDatabase();
            }

            emitter.onComplete();
        });

        // Tracked in compositeDisposable so onDestroyView can cancel it; an error from the create
        // block goes to LogTool.error instead of completing.
        compositeDisposable.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if(book != null) {
                        onGetLocalBookData();
                    }
                }, LogTool::error));
    }

    private void onGetLocalBookData() {
        // Lessons are laid out first because setFLS, reached from setLessonButton, needs both book
        // and lesson1.
        setLessonButton();

        // Cover URL combines the book's type, company and identifiers with the node's cover;
        // ic_course_lesson_def is passed as the default image.
        String url = ImageUtil.getBookCoverUrlT3(book.type, book.companyIdentifier, book.identifier ,courseMenu.nodeCover);
        ImageUtil.loadImageWithUrl(R.mipmap.ic_course_lesson_def, this, ivCover, url);

        ViewHelper.setViewElevation(rootView);
        ViewHelper.setViewElevation(groupCPB,5);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void setLessonButton() {
        // The child count decides both the heading and how many buttons appear.
        int lessonSize = courseMenu.children.size();

        if(lessonSize == 0) {
            tvLessonName.setText("");
        } else {
            tvLessonName.setText(courseMenu.menuNodeName);
        }

        // bl is hidden, keeping its space, when there are zero or one children.
        if (lessonSize <= 1) {
            bl.setVisibility(View.INVISIBLE);
        } else {
            bl.setVisibility(View.VISIBLE);
        }

        // Lessons 2 to 4 are reset to GONE so a reload with fewer children hides buttons shown
        // earlier.
        lesson2Visible(View.GONE);
        lesson3Visible(View.GONE);
        lesson4Visible(View.GONE);

        // intentional fall-through: show every lesson up to the available count
        switch (lessonSize) {
            default:
                lesson4 = (CourseMenu) courseMenu.children.get(3);
                lesson4Visible(View.VISIBLE);
            case 3:
                lesson3 = (CourseMenu) courseMenu.children.get(2);
                lesson3Visible(View.VISIBLE);
            case 2:
                lesson2 = (CourseMenu) courseMenu.children.get(1);
                lesson2Visible(View.VISIBLE);
            case 1:
                lesson1 = (CourseMenu) courseMenu.children.get(0);
                lesson1Visible(View.VISIBLE);
                break;
            case 0:
                lesson1Visible(View.INVISIBLE);
                lesson2Visible(View.GONE);
                lesson3Visible(View.GONE);
                lesson4Visible(View.GONE);
                break;
        }

        if(lesson1 != null) {
            // The first-lesson state is computed only once a first lesson is set.
            lessonState = setFLS();

            setFirstView();
        }

        setBotLessonView();
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onStarDataReady(LessonStarDataReady event) {
        setBotLessonView();
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onCCAFinish(OnCourseCardActFinish event) {
        if(event.selectPagePosition != pos) return;
        if(event.record == null) return;
        if(event.lessonPosition == -1) return;

        if(event.lessonPosition == 1) {
            lesson1.lesson.cardRecord = event.record;

            lessonState = setFLS();

            setFirstView();
        } else if(event.lessonPosition == 2) {
            lesson2.lesson.cardRecord = event.record;
        } else if(event.lessonPosition == 3) {
            lesson3.lesson.cardRecord = event.record;
        } else if(event.lessonPosition == 4) {
            lesson4.lesson.cardRecord = event.record;
        }
    }

    private void setBotLessonView() {
        // The visibility check limits filling to buttons that setLessonButton showed; icons start
        // from a placeholder chosen by getDefId.
        if(ivLesson2.getVisibility() == View.VISIBLE && lesson2 != null && lesson2.lesson != null) {
            ImageUtil.loadImageWithUrl(getDefId(lesson2.lesson), this, ivLesson2, ImageUtil.getLessonIconUrl(lesson2.lesson));
            tvLesson2.setText(lesson2.lesson.lessonName);
            setCardStar(ivStar2, lesson2.lesson);
        }

        if(ivLesson3.getVisibility() == View.VISIBLE && lesson3 != null && lesson3.lesson != null) {
            ImageUtil.loadImageWithUrl(getDefId(lesson3.lesson), this, ivLesson3, ImageUtil.getLessonIconUrl(lesson3.lesson));
            tvLesson3.setText(lesson3.lesson.lessonName);
            setCardStar(ivStar3, lesson3.lesson);
        }

        if(ivLesson4.getVisibility() == View.VISIBLE && lesson4 != null && lesson4.lesson != null) {
            ImageUtil.loadImageWithUrl(getDefId(lesson4.lesson), this, ivLesson4, ImageUtil.getLessonIconUrl(lesson4.lesson));
            tvLesson4.setText(lesson4.lesson.lessonName);
            setCardStar(ivStar4, lesson4.lesson);
        }
    }

    private void setCardStar(ImageView ivStar, Lesson lesson) {
        // Non-exam lessons get a hidden star reset to the zero-star image. For an exam, the record
        // under lesson.lessonId counts only if examId matches serviceId and libId matches
        // subBookId. A starCount of 1 to 3 picks that image and anything else shows zero, so
        // starCount 4 shows card_star_0.
        if(!lesson.isExam()) {
            ivStar.setVisibility(View.INVISIBLE);
            ivStar.setImageResource(R.mipmap.card_star_0);
        } else {
            ivStar.setVisibility(View.VISIBLE);

            if (callback != null) lessonStarData = callback.getLessonStarData();

            if (lessonStarData != null) {
                LessonStar star = lessonStarData.get(lesson.lessonId);

                if (star != null && star.examId == lesson.serviceId && star.libId == lesson.subBookId) {
                    switch (star.starCount) {
                        case 1:
                            ivStar.setImageResource(R.mipmap.card_star_1);
                            break;
                        case 2:
                            ivStar.setImageResource(R.mipmap.card_star_2);
                            break;
                        case 3:
                            ivStar.setImageResource(R.mipmap.card_star_3);
                            break;
                        default:
                            ivStar.setImageResource(R.mipmap.card_star_0);
                    }
                } else {
                    ivStar.setImageResource(R.mipmap.card_star_0);
                }
            } else {
                ivStar.setImageResource(R.mipmap.card_star_0);
            }
        }
    }

    private int getDefId(Lesson lesson) {
        // Placeholder icon; an exam lesson takes priority over a card lesson, and any other lesson
        // keeps the default.
        int defId = R.mipmap.ic_course_lesson_def;
        if(lesson.isExam()) defId = R.mipmap.ic_course_select_test;
        else if (lesson.isCard()) defId = R.mipmap.ic_course_select_learn;

        return defId;
    }

    private void lesson4Visible(int visible) {
        tvLesson4.setVisibility(visible);
        ivLesson4.setVisibility(visible);
    }

    private void lesson3Visible(int visible) {
        tvLesson3.setVisibility(visible);
        ivLesson3.setVisibility(visible);
    }

    private void lesson2Visible(int visible) {
        tvLesson2.setVisibility(visible);
        ivLesson2.setVisibility(visible);
    }

    /**
     * Lesson 1 has no separate text and icon, so the whole progress group is toggled.
     */
    private void lesson1Visible(int visible) {
        groupCPB.setVisibility(visible);
    }

    /**
     * Returns NEW when no book is loaded. freeType is recomputed from the book on each call and
     * written back to courseMenu.
     */
    private LessonState setFLS() {
        if(book != null) {
            courseMenu.freeType = UIHelper.getFreeType(book.chargeType, book.periodAuthorized);

            boolean isTrial = false;
            // A freeType of 1 or 2 counts as trial when the first lesson's trialLessonNo is at
            // most book.trialPage, for example trialLessonNo 2 with trialPage 3.
            if((courseMenu.freeType == 2 || courseMenu.freeType == 1) && lesson1.lesson.trialLessonNo <= book.trialPage) {
                isTrial = true;
            }

            boolean needBuyOrLogin = false;
            // Any nonzero freeType without trial blocks the lesson: freeType 1 gives LOGIN and
            // every other value gives BUY.
            if(courseMenu.freeType != 0 && !isTrial) {

                needBuyOrLogin = true;
            }

            if(needBuyOrLogin) {

                if (courseMenu.freeType == 1) return LessonState.LOGIN;
                else return LessonState.BUY;

            } else {
                if (lesson1 != null && lesson1.lesson != null) {
                    CourseCardRecord r = lesson1.lesson.cardRecord;

                    // With no record the lesson is NEW. If cardIndex equals cardSize minus 1 it is
                    // OVER, otherwise WIP: with cardSize 10, cardIndex 9 is OVER and cardIndex 4
                    // is WIP.
                    if (r == null) return LessonState.NEW;
                    else if ((r.cardSize - 1) == r.cardIndex) return LessonState.OVER;
                    else return LessonState.WIP;
                }
            }
        }

        return LessonState.NEW;
    }

    @OnClick(R.id.group_course_select_cpb)
    public void onFirstClick(View view) {
        // Anchor is the bottom centre of the cover in window coordinates minus the status bar
        // height, unlike the icon centres used by the other buttons. A cover at (0, 200) sized
        // 300x400 with a 60 px status bar gives (150, 540).
        int[] location =new int[2];
        ivCover.getLocationInWindow(location);

        clickBtnOpenCardAct(location[0] + ivCover.getWidth() / 2, location[1] + ivCover.getHeight() - DimensionTool.getStatusBarHeight(), lesson1.lesson, 1, lesson1.menuNodeName);
    }

    private void clickBtnOpenCardAct(int left, int top, Lesson lesson, int lessonPosition, String title) {
        // quickClick drops rapid repeat taps. BUY and LOGIN are checked before the lesson type, so
        // exams open directly only when access is allowed. Other lessons post OpenCardActEvent,
        // whose lessonPosition (1 to 4) onCCAFinish later matches.
        if(UITool.quickClick()) return;

        if(lessonState == LessonState.BUY) {
            mActivity.showPayFragment(book, "");
        } else if(lessonState == LessonState.LOGIN) {
            mActivity.showLoginDialog();
        } else if(lesson.isExam()) {
            CourseCardWorker.openExam(mActivity, lesson, book);
        } else {
            EventBus.getDefault().post(new OpenCardActEvent(left, top, lesson, book, lessonPosition, title));
        }
    }

    @OnClick({R.id.tv_course_select_2, R.id.ic_course_select_2})
    public void onLesson2Click() {
        int[] location = getViewCenterLocation(ivLesson2);

        clickBtnOpenCardAct(location[0], location[1], lesson2.lesson, 2, lesson2.menuNodeName);
    }

    @OnClick({R.id.tv_course_select_3, R.id.ic_course_select_3})
    public void onLesson3Click() {
        int[] location = getViewCenterLocation(ivLesson3);

        clickBtnOpenCardAct(location[0], location[1], lesson3.lesson, 3, lesson3.menuNodeName);
    }

    @OnClick({R.id.tv_course_select_4, R.id.ic_course_select_4})
    public void onLesson4Click() {
        int[] location = getViewCenterLocation(ivLesson4);

        clickBtnOpenCardAct(location[0], location[1], lesson4.lesson, 4, lesson4.menuNodeName);
    }

    /**
     * Centre of the view in window coordinates: a view at (40, 900) sized 80x60 gives (80, 930).
     */
    public int[] getViewCenterLocation(View view) {
        int[] location =new int[2];
        view.getLocationInWindow(location);
        location[0] += view.getWidth() / 2;
        location[1] += view.getHeight() / 2;
        return location;
    }

    public void setFirstView() {
        // Runs only while the progress group is visible. NEW and OVER both use the background
        // state, but OVER shows the ivFirst icon instead of the lesson name.
        if(groupCPB.getVisibility() == View.VISIBLE) {
            switch (lessonState) {
                case OVER:
                    cpb.setBgState();
                    setLesson1NormalStateOver();
                    break;
                case NEW:
                    cpb.setBgState();
                    setLesson1NormalState();
                    break;
                case WIP:
                    cpb.setNormalState();
                    setLesson1NormalState();
                    // The percentage counts the current card as reached: cardIndex 4 of cardSize
                    // 10 gives 5 * 100 / 10f = 50.
                    cpb.setProgress((lesson1.lesson.cardRecord.cardIndex + 1) * 100 / (float) lesson1.lesson.cardRecord.cardSize);
                    break;
                case BUY:
                    // BUY and LOGIN show a prompt string in place of the lesson name, on the
                    // buyColor background.
                    tvFirst.setText(R.string.sts_13011);
                    setLesson1NotAuthState();
                    break;
                case LOGIN:
                    tvFirst.setText(R.string.sts_12006);

                    setLesson1NotAuthState();
                    break;
            }
        }
    }

    /**
     * Shared look for blocked states: buyColor background, text shown, icon hidden.
     */
    private void setLesson1NotAuthState() {
        cpb.setViewBgColor(buyColor);
        cpb.setBgState();
        tvFirst.setVisibility(View.VISIBLE);
        ivFirst.setVisibility(View.INVISIBLE);
    }

    private void setLesson1NormalStateOver() {
        cpb.setViewBgColor(defColor);
        tvFirst.setVisibility(View.GONE);
        ivFirst.setVisibility(View.VISIBLE);
    }

    /**
     * The name is set only when a lesson is present, but the text view is made visible either way.
     */
    private void setLesson1NormalState() {
        cpb.setViewBgColor(defColor);

        if(lesson1 != null && lesson1.lesson != null) tvFirst.setText(lesson1.lesson.lessonName);

        tvFirst.setVisibility(View.VISIBLE);
        ivFirst.setVisibility(View.INVISIBLE);
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PaySuccessEvent event) {
        getLocalBookData();
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onNotifyLogin(LoginNotifyEvent event) {
        getLocalBookData();
    }

    /**
     * First-lesson states: NEW, WIP and OVER follow the card record, while BUY and LOGIN send taps
     * to payment or login.
     */
    public enum LessonState{
        NEW, WIP, OVER, BUY, LOGIN
    }
}
