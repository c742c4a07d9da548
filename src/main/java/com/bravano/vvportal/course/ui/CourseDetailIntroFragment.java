/*
 * Renders a course's introduction as HTML in a WebView the fragment creates and destroys itself:
 * the book intro as escaped text, then each extension section that passes intrIsValid as a heading
 * plus rich text. The BookDetail comes from saved state or arguments, can be replaced through
 * refreshData, and is reloaded whenever an ExamQuitEvent arrives. Scrolling the page posts
 * CourseDetailHeadScrollEvent only when the scroll direction changes, which
 * CourseDetailFragment.scrollHead uses to hide or show the media bar.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.course.event.CourseDetailHeadScrollEvent;
import com.bravano.vvportal.entity.BookDetail;
import com.bravano.vvportal.event.ExamQuitEvent;
import com.bravano.vvportal.fragment.RichTextWebFragment;
import com.bravano.vvportal.helper.WebViewHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 课程详情-简介：图书简介和扩展简介（名称+富文本）
 */
public class CourseDetailIntroFragment extends RichTextWebFragment {

    /**
     * Used as the Bundle key both for the creation arguments and for saved instance state.
     */
    private static final String KEY_BOOK_DETAIL = "1";

    private BookDetail bookDetail;
    private WebView webView;
    /**
     * lastScrollY and lastUp let the scroll listener post only on a direction change. Example:
     * scrollY 0 to 40 posts up=true, 40 to 90 posts nothing, 90 to 60 posts up=false.
     */
    private int lastScrollY;
    private boolean lastUp;

    public static CourseDetailIntroFragment newInstance(BookDetail bookDetail) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_BOOK_DETAIL, bookDetail);
        CourseDetailIntroFragment fragment = new CourseDetailIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so a BookDetail passed later through refreshData
        // survives recreation.
        if (savedInstanceState != null) {
            bookDetail = (BookDetail) savedInstanceState.getSerializable(KEY_BOOK_DETAIL);
        } else if (getArguments() != null) {
            bookDetail = (BookDetail) getArguments().getSerializable(KEY_BOOK_DETAIL);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_BOOK_DETAIL, bookDetail);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_detail_intro, container, false);
        ViewGroup webContainer = view.findViewById(R.id.container_course_detail_intro);

        // The WebView is created here and destroyed and cleared in onDestroyView, so every use of
        // the field must allow for null.
        webView = new WebView(VVPApplication.instance);
        webContainer.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WebViewHelper.initIntroPage(webView);
        WebViewHelper.enableLocalStorage(webView);

        // 网页滚动时通知详情页收起/展开头部
        webView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            // Guards calls arriving after onDestroyView has destroyed and cleared the WebView.
            if (webView == null) return;
            int scrollY = webView.getScrollY();
            if (scrollY != lastScrollY) {
                boolean up = scrollY > lastScrollY;
                lastScrollY = scrollY;
                if (up != lastUp) {
                    lastUp = up;
                    EventBus.getDefault().post(new CourseDetailHeadScrollEvent(up));
                }
            }
        });

        // Must follow the WebView's creation, since loadIntro returns early while webView is null.
        loadIntro();

        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // Clearing the field turns later loadIntro, refreshData and scroll callbacks into no-ops.
        if (webView != null) {
            WebViewHelper.destroyWebView(webView);
            webView = null;
        }
        super.onDestroyView();
    }

    /**
     * Before the view exists this only stores the BookDetail; the HTML is built later, when
     * onCreateView calls loadIntro.
     */
    public void refreshData(BookDetail bookDetail) {
        this.bookDetail = bookDetail;
        loadIntro();
    }

    /* 测试结束后重新加载简介 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExamExit(ExamQuitEvent event) {
        loadIntro();
    }

    @Override
    protected void onWebPause() {
        WebViewHelper.pauseWebView(webView);
    }

    @Override
    protected void onWebResume() {
        WebViewHelper.resumeWebView(webView);
    }

    private void loadIntro() {
        if (webView == null || bookDetail == null || bookDetail.book == null) return;

        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(bookDetail.book.intro)) {
            // The plain intro is HTML-escaped and its newlines become line breaks, so it displays
            // as typed.
            sb.append("<p>").append(TextUtils.htmlEncode(bookDetail.book.intro).replace("\n", "<br>")).append("</p>");
        }
        String[][] intros = {bookDetail.intr2Array, bookDetail.intr3Array, bookDetail.intr5Array, bookDetail.intr6Array};
        for (String[] intr : intros) {
            if (bookDetail.intrIsValid(intr)) {
                // Only the heading in element 0 is escaped; element 1 is appended as-is because it
                // already holds rich text.
                sb.append("<h4>").append(TextUtils.htmlEncode(intr[0])).append("</h4>").append(intr[1]);
            }
        }
        // When neither the intro nor any extension section produced output, a placeholder
        // paragraph is shown instead of an empty page.
        if (sb.length() == 0) {
            sb.append("<p>").append(getString(R.string.course_intro_empty)).append("</p>");
        }

        WebViewHelper.loadLocalHtml(webView, WebViewHelper.getFullHtml(sb.toString()));
    }
}
