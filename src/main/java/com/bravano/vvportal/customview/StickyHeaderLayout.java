/*
 * Vertical layout that scrolls itself so a header collapses above a sticky bar and a content view.
 * onMeasure gives the last child exactly the height left after the header's minimum height and the
 * middle children. It also sets scrollRange, the distance the header can collapse. scrollTo clamps
 * every scroll to 0..scrollRange, and onScrollChanged reports how far the header has collapsed.
 * Scrolling comes from three sources: dragging directly on the header or bar, nested scrolls from
 * a scrolling child that first collapse or expand the header, and OverScroller flings run in
 * computeScroll.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;

/**
 * 吸顶布局（竖直）：第一个子控件为头部，最后一个为内容（如ViewPager），中间的为吸顶栏。
 * 向上滑动时先收起头部（保留头部的minHeight），吸顶栏停在顶部，内容再滚动。
 */
public class StickyHeaderLayout extends LinearLayout implements NestedScrollingParent2 {

    /**
     * Receives the header's collapse progress on every change of the scroll position.
     */
    public interface ContentScrollListener {
        // 头部收起的比例 0~1
        void onContentScroll(float fraction);
    }

    /**
     * Told when the scroll direction flips; each direction is reported once until it reverses.
     */
    public interface Callback {
        void onNestedScrollDown();

        void onNestedScrollUp();
    }

    private final NestedScrollingParentHelper parentHelper = new NestedScrollingParentHelper(this);
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private ContentScrollListener contentScrollListener;
    private Callback callback;

    /**
     * Largest allowed scrollY: header height minus its minHeight, or 0 when the header is GONE or
     * there are fewer than two children.
     */
    private int scrollRange;
    /**
     * Direction last reported: 1 for up, -1 for down, 0 before any. Used to suppress repeated
     * callbacks.
     */
    private int lastDirection;

    private VelocityTracker velocityTracker;
    /**
     * Y of the last ACTION_DOWN, used for the slop checks and to decide whether the touch began
     * over the header area.
     */
    private float downY;
    /**
     * Y at the previous event, used to compute the scroll delta of each move.
     */
    private float lastY;
    /**
     * Becomes true once a touch over the header has moved past the touch slop.
     */
    private boolean dragging;

    public StickyHeaderLayout(Context context) {
        this(context, null);
    }

    public StickyHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    public void setContentScrollListener(ContentScrollListener listener) {
        this.contentScrollListener = listener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        if (count < 2) {
            scrollRange = 0;
            return;
        }
        View header = getChildAt(0);
        View content = getChildAt(count - 1);

        // 内容高度 = 自身高度 - 头部保留高度 - 吸顶栏高度
        int fixed = header.getMinimumHeight();
        // Middle (sticky) children count toward the fixed height together with their margins; GONE
        // ones take no space.
        for (int i = 1; i < count - 1; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            fixed += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        LayoutParams contentLp = (LayoutParams) content.getLayoutParams();
        // e.g. a 1000px layout with no padding or margins, header minHeight 100 and a 120px bar
        // gives 780px of content, so bar and content exactly fill the view when the header is
        // fully collapsed.
        int contentH = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - fixed
                - contentLp.topMargin - contentLp.bottomMargin;
        // If no height is left, the content keeps the size given by super.onMeasure.
        if (contentH > 0) {
            int childWidthSpec = getChildMeasureSpec(widthMeasureSpec,
                    getPaddingLeft() + getPaddingRight() + contentLp.leftMargin + contentLp.rightMargin, contentLp.width);
            content.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(contentH, MeasureSpec.EXACTLY));
        }

        // e.g. a 400px header with minHeight 100 can collapse by 300px.
        scrollRange = header.getVisibility() == GONE ? 0 : Math.max(0, header.getMeasuredHeight() - header.getMinimumHeight());
        // If the header shrank since the last measure, the position is pulled back into the new
        // range.
        if (getScrollY() > scrollRange) {
            scrollTo(0, scrollRange);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll passes here, including scrollBy and flings from the scroller. Horizontal
        // offsets are dropped and vertical ones are held within 0..scrollRange.
        super.scrollTo(0, Math.max(0, Math.min(y, scrollRange)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (contentScrollListener != null) {
            // 0 means the header is fully shown and 1 means it is collapsed to its minHeight, e.g.
            // t = 150 with a range of 300 gives 0.5.
            contentScrollListener.onContentScroll(scrollRange == 0 ? 0 : t * 1f / scrollRange);
        }
    }

    @Override
    public void computeScroll() {
        // Runs on each frame while a fling is active; posting another invalidate keeps frames
        // coming until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void fling(int velocityY) {
        // The fling is bounded to 0..scrollRange, so it stops at full collapse or full expansion;
        // a positive velocity increases scrollY and collapses the header.
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, scrollRange);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    // dy > 0：手指上滑
    private void notifyDirection(int dy) {
        // Direction 1, a finger moving up, is reported as onNestedScrollUp.
        int direction = dy > 0 ? 1 : (dy < 0 ? -1 : 0);
        if (direction == 0 || direction == lastDirection) return;
        lastDirection = direction;
        if (callback != null) {
            if (direction > 0) {
                callback.onNestedScrollUp();
            } else {
                callback.onNestedScrollDown();
            }
        }
    }

    /* 直接拖动头部、吸顶栏 */

    private boolean isOnHeader(float y) {
        View content = getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
        // Adding scrollY turns the touch y into content coordinates. Anything above the top of the
        // content child, meaning the header and sticky bar, counts as header.
        return content != null && y + getScrollY() < content.getTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                // A new touch stops any fling in progress.
                if (!scroller.isFinished()) scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Only moves that start over the header or bar and pass the slop are taken from
                // the children. Moves that start on the content stay with it and reach this layout
                // through nested scrolling. Returning true sends the rest of the gesture to
                // onTouchEvent.
                if (Math.abs(dy) > touchSlop && isOnHeader(downY)) {
                    dragging = true;
                    lastY = ev.getY();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                if (!scroller.isFinished()) scroller.abortAnimation();
                // A down event arrives here only when no child took it; claiming it only over the
                // header keeps the gesture here so it can be dragged.
                return isOnHeader(downY);
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                // This second slop check covers gestures that reach this view without
                // interception, such as a down event that no child consumed.
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    lastY = y;
                }
                if (dragging) {
                    // A finger moving up gives a positive dy, which raises scrollY and collapses
                    // the header.
                    int dy = (int) (lastY - y);
                    notifyDirection(dy);
                    scrollBy(0, dy);
                    lastY = y;
                    // Stops ancestors, such as an outer scroll view, from taking the gesture in
                    // the middle of a drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    // The velocity is in pixels per second, capped at the system maximum. It is
                    // negated because an upward swipe has negative velocity but should increase
                    // scrollY.
                    int vy = (int) velocityTracker.getYVelocity();
                    if (Math.abs(vy) > minFlingVelocity) fling(-vy);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // The tracker is released on every up or cancel and obtained again on the next
                // event.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    /* 嵌套滚动：内容滚动前先收起/展开头部 */

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        // Accepts any nested scroll with a vertical component; horizontal-only scrolls are
        // declined.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        parentHelper.onNestedScrollAccepted(child, target, axes, type);
        // A new touch-driven nested scroll stops a running fling so the two do not compete; a
        // fling-type start leaves it running.
        if (type == ViewCompat.TYPE_TOUCH && !scroller.isFinished()) scroller.abortAnimation();
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        parentHelper.onStopNestedScroll(target, type);
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        if (type == ViewCompat.TYPE_TOUCH) notifyDirection(dy);
        int scrollY = getScrollY();
        // Upward scrolls collapse the header first, until scrollRange is reached, and only then
        // does the child scroll.
        boolean hideHeader = dy > 0 && scrollY < scrollRange;
        // Downward scrolls expand the header only after the child can no longer scroll up, so the
        // child first scrolls back to its own top.
        boolean showHeader = dy < 0 && scrollY > 0 && !target.canScrollVertically(-1);
        if (hideHeader || showHeader) {
            scrollBy(0, dy);
            // Reports what the clamping actually allowed, e.g. a dy of 50 with 20px of range left
            // consumes 20, and the child scrolls the other 30.
            consumed[1] = getScrollY() - scrollY;
        }
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // 内容已到顶仍在下拉（含惯性），展开头部
        if (dyUnconsumed < 0) {
            // A negative leftover expands the header; scrollTo stops it once the header is fully
            // shown.
            scrollBy(0, dyUnconsumed);
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes) {
        // The older callbacks without a type forward to the typed versions as touch scrolls.
        return onStartNestedScroll(child, target, axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes) {
        onNestedScrollAccepted(child, target, axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onStopNestedScroll(@NonNull View target) {
        onStopNestedScroll(target, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        onNestedPreScroll(target, dx, dy, consumed, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
        // A pre-fling is never consumed, so the child always flings first.
        return false;
    }

    @Override
    public boolean onNestedFling(@NonNull View target, float velocityX, float velocityY, boolean consumed) {
        // Only downward flings the child did not consume are carried on here, and only while the
        // header is partly collapsed; velocityY is negative, so the scroller moves toward 0 and
        // expands the header.
        if (!consumed && velocityY < 0 && getScrollY() > 0) {
            fling((int) velocityY);
            return true;
        }
        return false;
    }

    @Override
    public int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }
}
