/*
 * A WebView that reports after each scroll change whether its content can still move further down.
 * It asks canScrollVertically(1) and calls canScrollDown or canNotScrollDown on the listener given
 * to setScrollDetectListener. Nothing is reported while no listener is set.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ScrollDetectWebView extends WebView {

    public interface OnScrollChangeListener {
        void canScrollDown();

        void canNotScrollDown();
    }
    private OnScrollChangeListener listener;

    public ScrollDetectWebView(Context context) {
        super(context);
    }

    public ScrollDetectWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollDetectWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(listener != null){
            // Direction 1 means downward, so this stays true until the bottom edge of the page is
            // reached.
            if(canScrollVertically(1)){
                listener.canScrollDown();
            }else{
                listener.canNotScrollDown();
            }
        }
    }

    public void setScrollDetectListener(OnScrollChangeListener listener){
        this.listener = listener;
    }
}
