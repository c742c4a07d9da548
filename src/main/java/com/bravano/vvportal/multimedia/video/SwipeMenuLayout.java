/*
 * Lays out the first child as the content and the other visible children as a strip of menus just
 * outside the view's bounds, then reveals the menus by scrolling the whole layout sideways.
 * onMeasure adds the menu widths into menuWidth, and onLayout puts the strip to the right or left
 * of the content according to leftSwipe. The touch methods turn horizontal drags into scrollTo
 * calls clamped to [0, menuWidth] or [-menuWidth, 0]. On release the offset snaps open or closed
 * through the OverScroller, which computeScroll advances frame by frame.
 */
package com.bravano.vvportal.multimedia.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

/**
 * 侧滑菜单布局：第一个子View为内容，其余子View为菜单；横向滑动内容露出菜单
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * A horizontal move must exceed this before a drag starts, so taps and small jitters still
     * reach the content.
     */
    private final int touchSlop;
    private final OverScroller scroller;

    // true 向左滑动露出右侧菜单；false 向右滑动露出左侧菜单
    private boolean leftSwipe = true;
    /**
     * Sum of the measured widths of the visible menu children, recomputed on every measure; it
     * bounds the scroll range and sets the half-way snap threshold.
     */
    private int menuWidth;

    /**
     * downX and downY mark where the gesture began for the slop tests; lastX is the previous drag
     * position, used to scroll in steps.
     */
    private float downX, downY, lastX;
    private boolean dragging;
    /**
     * Set on ACTION_DOWN when the menu is open and the finger lands on visible content; that tap
     * then closes the menu instead of reaching the content.
     */
    private boolean closeOnUp;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new OverScroller(context);
    }

    public void setLeftSwipe(boolean leftSwipe) {
        if (this.leftSwipe != leftSwipe) {
            this.leftSwipe = leftSwipe;
            // The scroll range changes sign with the side (positive for right menus, negative for
            // left), so the old offset would be out of range; reset to closed before laying the
            // menus out again.
            scrollTo(0, 0);
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        if (count == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int contentHeight = content.getMeasuredHeight();

        menuWidth = 0;
        // Menus are forced to the content's height so the strip lines up with the row.
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY);
        for (int i = 1; i < count; i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) continue;
            LayoutParams lp = menu.getLayoutParams();
            // Only a positive layout width is used exactly; MATCH_PARENT and WRAP_CONTENT are
            // negative, so they fall to UNSPECIFIED and the menu takes its natural width.
            int menuWidthSpec = lp.width > 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            menu.measure(menuWidthSpec, menuHeightSpec);
            // Example: visible menus 200 px and 160 px wide give menuWidth 360.
            menuWidth += menu.getMeasuredWidth();
        }

        // The menus are left out of this view's own size, so they sit outside its bounds and show
        // only when it scrolls.
        int width = resolveSize(content.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) return;

        int left = getPaddingLeft();
        int top = getPaddingTop();
        View content = getChildAt(0);
        content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());

        int right = left + content.getMeasuredWidth();
        int start = left;
        for (int i = 1; i < count; i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) continue;
            int w = menu.getMeasuredWidth();
            // Right-side menus run end to end from the content's right edge in child order;
            // left-side menus stack leftwards, so child 1 is nearest the content. Example with
            // padding 0, content 1080 and menus 200 and 160: the right side gives 1080–1280 and
            // 1280–1440, the left side -200–0 and -360–-200.
            if (leftSwipe) {
                menu.layout(right, top, right + w, top + menu.getMeasuredHeight());
                right += w;
            } else {
                menu.layout(start - w, top, start, top + menu.getMeasuredHeight());
                start -= w;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // Stopping a running snap freezes the menu in place, so the new gesture starts
                // from the current offset.
                if (!scroller.isFinished()) scroller.abortAnimation();
                // 菜单打开时点击内容区域：关闭菜单
                closeOnUp = getScrollX() != 0 && touchOnContent(ev.getX());
                // Intercepting the DOWN keeps the tap from the content's own click handling; the
                // rest of the gesture then goes to onTouchEvent.
                return closeOnUp;

            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // A move is taken over only when it is past the slop and more horizontal than
                // vertical; vertical moves stay with the children and with parents such as a list.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    startDrag(ev.getX());
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming DOWN is what lets this view receive the MOVE and UP of the same gesture
                // when no child consumed it.
                return true;

            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev.getX());
                }
                if (dragging) {
                    // The finger delta is inverted into the scroll: moving left lowers x and
                    // raises scrollX, which pulls right-side menus in. Example: scrollX 100, lastX
                    // 500 and x 460 give target 140, which is then clamped.
                    int target = getScrollX() + (int) (lastX - ev.getX());
                    scrollTo(clamp(target), 0);
                    lastX = ev.getX();
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Snaps open past half the menu width. Example: menuWidth 360 gives a
                    // threshold of 180 by integer division, so |scrollX| 181 opens and 180 closes.
                    if (Math.abs(getScrollX()) > menuWidth / 2) smoothOpen();
                    else smoothClose();
                } else if (closeOnUp) {
                    smoothClose();
                }
                dragging = false;
                closeOnUp = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startDrag(float x) {
        dragging = true;
        lastX = x;
        // Once dragging, parents such as a scrolling list must not take the remaining moves; the
        // UP or CANCEL branch gives them back.
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
    }

    private boolean touchOnContent(float x) {
        int scrollX = getScrollX();
        // Event x is in view coordinates, so the visible content spans [0, width - scrollX) for
        // right menus and (-scrollX, width] for left menus. Example: width 1080 and scrollX 360
        // mean the content is hit only for x < 720.
        return leftSwipe ? x < getWidth() - scrollX : x > -scrollX;
    }

    private int clamp(int x) {
        return leftSwipe ? Math.max(0, Math.min(menuWidth, x)) : Math.max(-menuWidth, Math.min(0, x));
    }

    private void smoothOpen() {
        smoothScrollTo(leftSwipe ? menuWidth : -menuWidth);
    }

    private void smoothClose() {
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int x) {
        // Animates from the current offset over 200 ms; invalidating makes the next draw call
        // computeScroll.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Each frame copies the scroller's current x and asks for another frame, until
        // computeScrollOffset reports that the animation is done.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }
}
