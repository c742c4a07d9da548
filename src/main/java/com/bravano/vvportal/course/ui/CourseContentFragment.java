/*
 * Shows a course's content as a row of tabs, one per template. Each tab either opens an exam page,
 * shows a CourseDetailMenuFragment child, or loads HTML or a URL into a WebView. Templates are
 * read from local databases on an io thread: the course's own templates first, then, when the user
 * belongs to a classroom for this book, that classroom's expand templates. Only the first load
 * after view creation starts the remote book-info and expand-template fetches. The payment,
 * book-info, expand-template and remote-content events each reload from the database with no
 * further fetching of those, so the tabs are always rebuilt from local data.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.alipay.PaySuccessEvent;
import com.bravano.vvportal.course.CourseCardWorker;
import com.bravano.vvportal.course.CourseExpandTemplate;
import com.bravano.vvportal.course.CourseTemplate;
import com.bravano.vvportal.course.CourseTemplateRefreshTime;
import com.bravano.vvportal.course.event.CourseContentRemoteEvent;
import com.bravano.vvportal.database.ClassroomDatabase;
import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dao.viewer.CourseTemplateDAO;
import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.RelUserClassBook;
import com.bravano.vvportal.event.CourseContentExpandRemoteEvent;
import com.bravano.vvportal.event.ParseBookInfoForCourseEvent;
import com.bravano.vvportal.fragment.RichTextWebFragment;
import com.bravano.vvportal.helper.WebViewHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.multimedia.course.Course;
import com.bravano.vvportal.multimedia.course.CourseMenu;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.multimedia.playlist.MenuNode;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.worker.uiworker.DetailWorker;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 课程内容页：按课程模板分栏显示（目录、单元测试、测验报告、图文），加上所在班级的扩展模板
 */
public class CourseContentFragment extends RichTextWebFragment {

    /**
     * Argument keys, and the tag under which the menu child fragment is placed.
     */
    private static final String KEY_BOOK = "1";
    private static final String KEY_INDEX = "2";
    private static final String TAG_MENU = "MENU";
    // 扩展模板的刷新间隔
    private static final long EXPAND_REFRESH_TIME = 60 * 60 * 1000L;

    private VVPTokenActivity mActivity;

    private Book book;
    private Course course;
    private int curIndex;
    /**
     * -1 means the user has no classroom for this book, and in that case expand templates are
     * neither loaded nor fetched.
     */
    private int classroomId = -1;
    /**
     * Tab order follows this list: course templates come first, then classroom expand templates.
     * curIndex indexes into it.
     */
    private final List<CourseTemplate> templates = new ArrayList<>();

    private TextView tvTitle;
    private LinearLayout groupTab;
    private View containerMenu;
    private ViewGroup containerWeb;
    private View pbLoading;
    private WebView webView;

    /**
     * The timestamp makes the tag unique per instance, so cancelReqQueue in onDestroyView cancels
     * only this fragment's requests.
     */
    private String volleyTag;
    private CompositeDisposable compositeDisposable;

    public static CourseContentFragment newInstance(Book book, int index) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_BOOK, book);
        args.putInt(KEY_INDEX, index);
        CourseContentFragment fragment = new CourseContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        mActivity = (VVPTokenActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            book = (Book) args.getSerializable(KEY_BOOK);
            // A negative argument index is clamped to 0. A saved index, when present, overrides
            // the argument.
            curIndex = Math.max(args.getInt(KEY_INDEX, 0), 0);
        }
        if (savedInstanceState != null) {
            curIndex = savedInstanceState.getInt(KEY_INDEX);
        }
        volleyTag = getClass().getSimpleName() + System.currentTimeMillis();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_INDEX, curIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_content, container, false);
        tvTitle = view.findViewById(R.id.tv_course_content_title);
        groupTab = view.findViewById(R.id.group_course_content_tab);
        containerMenu = view.findViewById(R.id.container_course_content_frag);
        containerWeb = view.findViewById(R.id.container_course_content_web);
        pbLoading = view.findViewById(R.id.pb_course_content);
        view.findViewById(R.id.btn_course_content_return).setOnClickListener(v -> clickReturnBtn());
        view.setOnTouchListener((v, event) -> true);

        // The WebView is created with the application context and added by code. onDestroyView
        // destroys it and nulls the field.
        webView = new WebView(VVPApplication.instance);
        containerWeb.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WebViewHelper.initIntroPage(webView);
        WebViewHelper.enableLocalStorage(webView);
        webView.setWebViewClient(new WebViewClient());

        compositeDisposable = new CompositeDisposable();
        EventBus.getDefault().register(this);

        // true starts the remote fetches once the local data has loaded.
        getLocalData(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // Pending requests are cancelled so their callbacks cannot start parsing after the view is
        // gone.
        VVPApplication.instance.cancelReqQueue(volleyTag);
        compositeDisposable.clear();
        if (webView != null) {
            WebViewHelper.destroyWebView(webView);
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void onWebPause() {
        WebViewHelper.pauseWebView(webView);
    }

    @Override
    protected void onWebResume() {
        WebViewHelper.resumeWebView(webView);
    }

    /* 本地数据：图书、课程、模板、班级扩展模板 */
    private void getLocalData(boolean needToLoadRemote) {
        pbLoading.setVisibility(View.VISIBLE);
        // Results are collected in a list local to this load and copied into templates only on the
        // main thread, so tab building never sees a half-filled list.
        List<CourseTemplate> list = new ArrayList<>();
        compositeDisposable.add(Completable.create(emitter -> {
            ViewerDBMP vdb = ViewerDBM.getInstance().openDatabase();
            BookshelfDBMP bdb = BookshelfDBM.getInstance().openDatabase();
            try {
                // The shelf copy of the book replaces the argument when one exists. A missing copy
                // keeps the argument book.
                Book b = BookStoreAndSetDAO.getInstance().getMyBookForViewer(bdb, vdb, book.id);
                if (b != null) book = b;
                // course stays null for a book without course data. In that case no course
                // templates are added, and onDataReady asks for book info instead.
                course = ViewerDAO.getInstance().getCourseInfoById(vdb, book.id, book.type, false, false, true);
                if (course != null) list.addAll(CourseTemplateDAO.query(vdb, course.courseId));
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                // Both databases are closed in finally, so a failed query does not leave them
                // open.
                ViewerDBM.getInstance().closeDatabase();
                BookshelfDBM.getInstance().closeDatabase();
            }

            ClassroomDatabase cdb = ClassroomDatabase.getInstance(VVPApplication.instance);
            RelUserClassBook rel = cdb.getRelUserClassBookDao().findById(VVPApplication.instance.member.id, book.id, book.companyId);
            // The classroom link is looked up on every load, so joining or leaving a classroom
            // shows up on the next reload.
            classroomId = rel != null ? rel.classroomId : -1;
            if (classroomId != -1) {
                List<Integer> ids = cdb.getRelCETDao().findTemplateList(book.id, classroomId);
                if (ids != null && !ids.isEmpty()) list.addAll(cdb.getCETDao().findByIds(ids));
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
            // The list is replaced wholesale, so tabs from an earlier load never linger.
            templates.clear();
            templates.addAll(list);
            onDataReady(needToLoadRemote);
        }, LogTool::error));
    }

    private void onDataReady(boolean needToLoadRemote) {
        pbLoading.setVisibility(View.GONE);
        // The title falls back to the book name until course data exists.
        tvTitle.setText(course != null ? course.courseName : book.name);
        setTabs();

        if (needToLoadRemote) {
            // A missing course needs book info first. Its event handler reloads locally and then
            // asks for templates, so getRemoteTemplate runs here only when a course already
            // exists.
            if (course == null) getRemoteBookInfo();
            else getRemoteTemplate();
            getRemoteExpandTemplate();
        }
    }

    /**
     * Tabs are rebuilt from scratch on every load, each one bound to its list index.
     */
    private void setTabs() {
        groupTab.removeAllViews();
        int padding = getResources().getDimensionPixelSize(R.dimen.course_content_tab_padding);
        for (int i = 0; i < templates.size(); i++) {
            TextView tab = new TextView(getActivity());
            tab.setText(templates.get(i).templateName);
            tab.setPadding(padding, padding, padding, padding);
            final int index = i;
            tab.setOnClickListener(v -> {
                if (!UITool.quickClick()) selectTab(index);
            });
            groupTab.addView(tab);
        }

        if (templates.isEmpty()) {
            containerWeb.setVisibility(View.GONE);
            containerMenu.setVisibility(View.GONE);
        } else {
            // The index resets when a reload shrinks the list. For example, with 3 templates and
            // curIndex 4, the first tab is shown instead.
            if (curIndex >= templates.size()) curIndex = 0;
            selectTab(curIndex);
        }
    }

    private void selectTab(int index) {
        // Expand templates are checked first, so their URLs are used instead of the
        // course-template branches below.
        CourseTemplate template = templates.get(index);

        // 测试类模板打开测试页，不切换分栏
        if (template instanceof CourseExpandTemplate) {
            CourseExpandTemplate expand = (CourseExpandTemplate) template;
            // Exam templates return before curIndex is updated, so the previously selected tab
            // stays highlighted and visible.
            if (expand.isPrivateExamType()) {
                CourseCardWorker.openExam(mActivity, expand.getRealUrl());
                return;
            }
            showWeb();
            webView.loadUrl(expand.getRealUrl());
        } else if (template.isPrivateExamType()) {
            CourseCardWorker.openExam(mActivity, template.templateContent);
            return;
        } else if (template.isMenu()) {
            // Menu, test and exam templates come only from the course query, which runs only when
            // course is non-null, so course is set in these branches.
            showMenu(course.mMenus);
        } else if (template.isTest()) {
            showMenu(course.unitTestMenu);
        } else if (template.isExam()) {
            showMenu(getExamReportMenus());
        } else {
            showWeb();
            WebViewHelper.loadLocalHtml(webView, WebViewHelper.getFullHtml(template.templateContent));
        }

        // The selected tab is drawn in blue and all others in the title colour.
        curIndex = index;
        for (int i = 0; i < groupTab.getChildCount(); i++) {
            ((TextView) groupTab.getChildAt(i)).setTextColor(ContextCompat.getColor(mActivity,
                    i == index ? R.color.course_blue : R.color.common_title_color));
        }
    }

    private void showWeb() {
        containerMenu.setVisibility(View.GONE);
        containerWeb.setVisibility(View.VISIBLE);
    }

    private void showMenu(ArrayList<CourseMenu> menus) {
        containerWeb.setVisibility(View.GONE);
        containerMenu.setVisibility(View.VISIBLE);
        // Replacing by tag keeps at most one menu child in the container. Allowing state loss lets
        // this run from an async callback after state is saved.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.container_course_content_frag, CourseDetailMenuFragment.newInstance(book, course, menus), TAG_MENU)
                .commitAllowingStateLoss();
    }

    /* 测验报告：模板中的测试课时 */
    private ArrayList<CourseMenu> getExamReportMenus() {
        ArrayList<CourseMenu> menus = new ArrayList<>();
        if (course.mLessons != null) {
            for (Lesson lesson : course.mLessons) {
                if (lesson.isExamInTemplates()) {
                    // menus.size(), read before each add, gives 0, 1, 2 and so on to successive
                    // exam lessons, in lesson order.
                    menus.add(new CourseMenu(course.courseId, lesson.lessonId, 0, lesson.lessonName, 0, menus.size(),
                            MenuNode.NodeType.LESSON_NODE, lesson.lessonId, lesson.lessonNo, lesson, lesson.nodeCover));
                }
            }
        }
        return menus;
    }

    private void getRemoteBookInfo() {
        if (!RequestWorker.networkIsAvailable()) {
            mActivity.errToastNetwork();
            return;
        }
        try {
            // The response is parsed by DetailWorker. The resulting event reaches onGetBookInfo,
            // which acts only on a matching book id.
            RequestWorker.getBookInfo(false, book.companyId, book.companyIdentifier, book.identifier, book.id, volleyTag, new VVPRequestCallback() {
                @Override
                public void onResponse(String s, Map<String, String> additional) {
                    DetailWorker.parseForCourseContent(s);
                }

                @Override
                public void onError(Throwable throwable) {
                    LogTool.error(throwable);
                    if (mActivity != null) mActivity.errToastNetwork();
                }
            });
        } catch (Exception e) {
            LogTool.error(e);
        }
    }

    private void getRemoteTemplate() {
        // Unlike book info, a template fetch without network fails silently.
        if (!RequestWorker.networkIsAvailable()) return;
        try {
            RequestWorker.getCourseTemplate(book.id, volleyTag, new VVPRequestCallback() {
                @Override
                public void onResponse(String s, Map<String, String> additional) {
                    // The parse returns a Disposable that is added here, so clearing on view
                    // destruction stops it.
                    compositeDisposable.add(ResponseWorker.parseCourseTemplate(s));
                }

                @Override
                public void onError(Throwable throwable) {
                    LogTool.error(throwable);
                }
            });
        } catch (Exception e) {
            LogTool.error(e);
        }
    }

    /* 班级扩展模板：超过刷新间隔才请求 */
    private void getRemoteExpandTemplate() {
        if (classroomId == -1 || !RequestWorker.networkIsAvailable()) return;
        // The ids are copied into finals so the background work and the callback keep the values
        // from when the fetch started, even if a reload changes the fields.
        final int bookId = book.id;
        final int classId = classroomId;
        compositeDisposable.add(Completable.create(emitter -> {
            CourseTemplateRefreshTime time = ClassroomDatabase.getInstance(VVPApplication.instance).getTimeDao().findById(bookId, classId);
            // A missing record, or one older than an hour, triggers a request. A record written 30
            // minutes ago skips it, while one from 90 minutes ago does not.
            if (time == null || System.currentTimeMillis() - time.time > EXPAND_REFRESH_TIME) {
                RequestWorker.getCourseExpandTemplate(bookId, classId, volleyTag, new VVPRequestCallback() {
                    @Override
                    public void onResponse(String s, Map<String, String> additional) {
                        compositeDisposable.add(ResponseWorker.parseCourseExpandTemplate(s, bookId, classId));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LogTool.error(throwable);
                    }
                });
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).subscribe(() -> {}, LogTool::error));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewerPay(PaySuccessEvent event) {
        // After a payment, access may have changed, so only local data is reloaded.
        getLocalData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetBookInfo(ParseBookInfoForCourseEvent event) {
        // Book-info events for other books are ignored. A matching one reloads the now-stored
        // course and then fetches its templates.
        if (event.detail != null && event.detail.book != null && event.detail.book.id == book.id) {
            getLocalData(false);
            getRemoteTemplate();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetExpandTemplate(CourseContentExpandRemoteEvent event) {
        // Reloads locally so newly stored expand templates become tabs.
        getLocalData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoteDataFinish(CourseContentRemoteEvent event) {
        // Reloads locally so templates stored by the remote parse are shown.
        getLocalData(false);
    }

    private void clickReturnBtn() {
        // Inside the book store the activity's own back handling is used, and elsewhere the back
        // stack is popped directly.
        if (mActivity instanceof BookStoreActivity) {
            ((BookStoreActivity) mActivity).pressBackBtn();
        } else {
            mActivity.getSupportFragmentManager().popBackStackImmediate();
        }
    }
}
