/*
 * ViewPager for left-right turning that ignores finger swipes when it is disabled or when
 * bookState.disablePager or isZoomState is set. Both intercept and touch handling use the same
 * check, so it neither steals touches nor scrolls. An IllegalArgumentException from ViewPager's
 * own touch handling is logged and the event is reported unhandled.
 */
package com.bravano.vvportal.viewer.pdf.turning;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.viewer.pdf.variables.ViewerBookState;

/**
 * 左右翻页的 ViewPager，放大状态或程序翻页动画中不响应手指滑动
 */
public class ViewerBookPager extends ViewPager {

    private ViewerBookState bookState;

    public ViewerBookPager(Context context) {
        super(context);
    }

    public ViewerBookPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBookState(ViewerBookState bookState) {
        this.bookState = bookState;
    }

    /**
     * Without a bookState only isEnabled decides.
     */
    private boolean isTouchDisabled() {
        return !isEnabled() || (bookState != null && (bookState.disablePager || bookState.isZoomState));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isTouchDisabled()) return false;
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            LogTool.error(e);
            return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isTouchDisabled()) return false;
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            LogTool.error(e);
            return false;
        }
    }
}
