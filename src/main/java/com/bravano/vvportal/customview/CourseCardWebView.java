/*
 * A WebView whose page can claim its own touch gestures. disallowIntercept and allowIntercept
 * switch a flag on the UI thread, ask the parent to stop or resume intercepting, and notify the
 * callback. While the flag is set, every dispatched event asks the parent again.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.webkit.WebView;

/**
 * 课程卡片的WebView：网页内元素需要自己处理触摸时（由js通知），阻止上层拦截
 */
public class CourseCardWebView extends WebView {

    public interface Callback {
        void disallowInterceptTouchEvent();

        void allowInterceptTouchEvent();
    }

    private Callback callback;
    private boolean disallowIntercept;

    public CourseCardWebView(Context context) {
        super(context);
    }

    public CourseCardWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    // js线程调用，切换到主线程
    public void disallowIntercept() {
        // Posted because the caller is on the JavaScript thread, and views must be changed on the
        // UI thread.
        post(() -> {
            disallowIntercept = true;
            requestParentDisallowIntercept(true);
            if (callback != null) callback.disallowInterceptTouchEvent();
        });
    }

    public void allowIntercept() {
        post(() -> {
            disallowIntercept = false;
            requestParentDisallowIntercept(false);
            if (callback != null) callback.allowInterceptTouchEvent();
        });
    }

    // 网页内容的纵向滚动距离，0为顶部
    public int getWebScrollY() {
        // Returns the view's own vertical scroll, 0 at the top of the page.
        return getScrollY();
    }

    private void requestParentDisallowIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) parent.requestDisallowInterceptTouchEvent(disallow);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // This is re-asserted on each event because a ViewGroup clears the disallow-intercept
        // request when a new gesture starts.
        if (disallowIntercept) {
            requestParentDisallowIntercept(true);
        }
        return super.dispatchTouchEvent(event);
    }
}
