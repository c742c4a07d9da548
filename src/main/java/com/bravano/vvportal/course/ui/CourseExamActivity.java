/*
 * Runs a web exam in a WebView that is built in code and added to the layout container. openExam
 * packs the url, book, lesson and isLesson flag into intent extras, and onCreate reads them back,
 * builds the WebView and posts the page load. The page talks back through a JavaScript interface:
 * closeWebPage finishes the screen, and onLessonStarChange stores the star in the local database
 * on a background executor, then raises CourseSelectFragment's refresh flag. When the screen
 * really finishes, onDestroy posts an ExamQuitEvent. The statistics hooks only run for lesson
 * exams that have both a book and a lesson, and they are keyed by bv.
 */
package com.bravano.vvportal.course.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPADBaseActivity;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.course.datasource.local.LessonStar;
import com.bravano.vvportal.customview.RoundRectProgressBar;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.event.ExamQuitEvent;
import com.bravano.vvportal.helper.WebViewHelper;
import com.bravano.vvportal.interfaces.VVPWebViewInterface;
import com.bravano.vvportal.interfaces.VVPWebViewJSAdapter;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.statistic.StatisticService;

import org.greenrobot.eventbus.EventBus;

/**
 * 课程测试页：网页测试，测试得星后记录到本地，退出时通知课程页刷新
 */
public class CourseExamActivity extends VVPADBaseActivity {

    /**
     * Keys shared by the intent extras and the saved-state bundle; openExam, onCreate and
     * onSaveInstanceState must use the same ones.
     */
    private static final String KEY_URL = "a1";
    private static final String KEY_BOOK = "a2";
    private static final String KEY_LESSON = "a3";
    private static final String KEY_IS_LESSON = "a4";
    private static final String KEY_BV = "a5";

    private ViewGroup container;
    private RoundRectProgressBar rrpb;
    private WebView webView;

    private String url;
    private Book book;
    private Lesson lesson;
    // 课时内的测试：记录学习统计和得星
    private boolean isLesson;
    private String bv;

    /**
     * onCreate reads book and lesson back with getSerializableExtra and casts them, so both must
     * round-trip as serializable extras. The fade transition matches the one closeExam uses.
     */
    public static void openExam(VVPTokenActivity context, String url, Book book, Lesson lesson, boolean isLesson) {
        Intent intent = new Intent(context, CourseExamActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_BOOK, book);
        intent.putExtra(KEY_LESSON, lesson);
        intent.putExtra(KEY_IS_LESSON, isLesson);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Left empty: this screen opens nothing on start, and saveLessonStar gets its own database
     * instance when it stores a star.
     */
    @Override
    protected void openDB() {

    }

    @Override
    protected void closeDB() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_exam);

        Intent intent = getIntent();
        url = intent.getStringExtra(KEY_URL);
        book = (Book) intent.getSerializableExtra(KEY_BOOK);
        lesson = (Lesson) intent.getSerializableExtra(KEY_LESSON);
        isLesson = intent.getBooleanExtra(KEY_IS_LESSON, false);
        // On first creation bv is the current time in whole seconds (12345678 ms gives "12345").
        // On recreation it is restored, so the start and stop statistics calls keep sharing one
        // value across a rotation.
        if (savedInstanceState == null) {
            bv = String.valueOf(System.currentTimeMillis() / 1000);
        } else {
            bv = savedInstanceState.getString(KEY_BV);
        }

        container = findViewById(R.id.container_course_exam);
        rrpb = findViewById(R.id.rrpb_course_exam);

        setViews();

        // The load is posted to run after the current frame. The null check covers onDestroy
        // clearing webView before the runnable runs.
        webView.post(() -> {
            if (webView != null) webView.loadUrl(url);
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_BV, bv);
    }

    @Override
    protected void onDestroy() {
        // The field is nulled after destroying the WebView so onBackPressed and the posted load
        // see null instead of a destroyed view.
        if (webView != null) {
            WebViewHelper.destroyWebView(webView);
            webView = null;
        }
        // isFinishing is false on a configuration-change recreation, so the course page is only
        // told when the user really leaves.
        if (isFinishing()) {
            EventBus.getDefault().post(new ExamQuitEvent());
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page's own history and closes the exam only at its first page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            closeExam();
        }
    }

    private void closeExam() {
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    private void setViews() {
        // The WebView is built with the application instance as its context rather than this
        // activity, and fills the container.
        webView = new WebView(VVPApplication.instance);
        container.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        WebViewHelper.initIntroPage(webView);
        WebViewHelper.enableLocalStorage(webView);

        // JavaScript-interface methods are called on a WebView background thread, not the UI
        // thread. closeWebPage therefore hops to the UI thread, while onLessonStarChange only
        // builds a record and queues it on the executor.
        webView.addJavascriptInterface(new VVPWebViewJSAdapter() {
            @Override
            @JavascriptInterface
            public void closeWebPage() {
                runOnUiThread(CourseExamActivity.this::closeExam);
            }

            @Override
            @JavascriptInterface
            public void onLessonStarChange(int star) {
                saveLessonStar(star);
            }
        }, VVPWebViewInterface.JS_NAME);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView itself load every navigation inside the exam.
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Page progress from 0 to 100 is handed to the helper, which updates rrpb.
                WebViewHelper.setProgress(newProgress, rrpb);
            }
        });
    }

    /* 测试得星，课程选择页回来时刷新星级 */
    private void saveLessonStar(int star) {
        // Only lesson exams with both a book and a lesson store stars; all other calls are dropped
        // silently.
        if (!isLesson || book == null || lesson == null) return;

        // The ids and the member id are captured on the calling thread before the insert is
        // queued.
        LessonStar lessonStar = new LessonStar(book.id, VVPApplication.instance.member.id,
                lesson.serviceId, lesson.subBookId, lesson.lessonId, star);
        // The insert runs off the main thread. The refresh flag is set only after a successful
        // insert, so a failure is logged and leaves the flag as it was.
        VVPApplication.instance.executorService.execute(() -> {
            try {
                CourseCardDatabase.getInstance(VVPApplication.instance).getLessonStarDao().insert(lessonStar);
                CourseSelectFragment.refreshLessonStarData = true;
            } catch (Exception e) {
                LogTool.error(e);
            }
        });
    }

    @Override
    protected void doStudyStaStart() {
        if (isLesson && book != null && lesson != null) {
            // The viewer and lesson schedulers start with the same bv. The single stop call below
            // passes the lesson along with that bv.
            StatisticService.startViewerScheduler(this, book, null, bv);
            StatisticService.startLessonScheduler(this, book, lesson, bv);
        }
    }

    @Override
    protected void doStudyStaStop() {
        if (isLesson && book != null && lesson != null) {
            StatisticService.stopViewerScheduler(this, book, null, bv, lesson);
        }
    }
}
