/*
 * A ViewPager that can be pulled past its ends: dragged rightward on the first page or leftward on
 * the last page. dispatchTouchEvent detects such a drag beyond the touch slop, cancels the pager's
 * own gesture and takes over the moves. It then shifts itself and both hint views by half the
 * finger distance. Crossing 64dp switches the listener between pullToRefreshState and
 * releaseToRefreshState. Releasing past it calls onLoadLeft or onLoadRight, whose result decides
 * what animates back. All touches are swallowed while the AnimatorSets passed to setAnim run.
 */
package com.bravano.vvportal.customview;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 可在首页继续右拉、末页继续左拉的ViewPager，拉动时带出两侧的提示控件，松手超过阈值时回调加载
 */
public class FlexibleViewPager extends ViewPager {

    public interface OnRefreshListener {
        /**
         * 首页右拉松手
         *
         * @return 已处理（如切换单元），不再回弹
         */
        boolean onLoadLeft();

        /**
         * 末页左拉松手
         *
         * @return 已处理，不再回弹
         */
        boolean onLoadRight();

        // 拉动超过阈值，松手即加载
        void releaseToRefreshState(boolean loadLeft, boolean isAtLast);

        // 拉动未到阈值
        void pullToRefreshState();
    }

    /**
     * PULL_LEFT is a rightward drag on the first page and PULL_RIGHT a leftward drag on the last
     * page.
     */
    private static final int PULL_NONE = 0;
    private static final int PULL_LEFT = 1;
    private static final int PULL_RIGHT = 2;
    /**
     * The offset is half the finger travel: a 200px drag moves the views 100px.
     */
    private static final float DAMPING = 0.5f;

    private View leftView;
    private View rightView;
    private OnRefreshListener listener;
    private AnimatorSet inSet;
    private AnimatorSet outSet;

    private final int touchSlop;
    private final float threshold;
    private float downX;
    private int pullDir = PULL_NONE;
    private boolean releaseState;
    private ValueAnimator backAnim;

    public FlexibleViewPager(Context context) {
        this(context, null);
    }

    public FlexibleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64dp in pixels, e.g. 192px at density 3, which takes a 384px drag after DAMPING.
        threshold = 64 * getResources().getDisplayMetrics().density;
    }

    public void setRefreshViews(View left, View right) {
        this.leftView = left;
        this.rightView = right;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    // 切换单元的进出场动画，动画期间不响应触摸
    public void setAnim(AnimatorSet inSet, AnimatorSet outSet) {
        this.inSet = inSet;
        this.outSet = outSet;
    }

    private boolean isAnimRunning() {
        return (inSet != null && inSet.isRunning()) || (outSet != null && outSet.isRunning());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true here hides the whole event from the pager and its children.
        if (isAnimRunning()) return true;

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running rebound so it does not fight the new gesture.
                if (backAnim != null) backAnim.cancel();
                // Raw screen X is used because this view's own translation changes during a pull,
                // which would shift view-relative coordinates.
                downX = ev.getRawX();
                pullDir = PULL_NONE;
                releaseState = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                if (pullDir == PULL_NONE) {
                    pullDir = checkPullDir(dx);
                    if (pullDir != PULL_NONE) {
                        // The origin is reset to where the pull began so the offset starts at 0
                        // instead of jumping by the slop. dx = 0 also makes movePull report the
                        // initial state.
                        downX = ev.getRawX();
                        dx = 0;
                        ViewParent parent = getParent();
                        if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                        // 取消ViewPager及子控件的本次触摸
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (pullDir != PULL_NONE) {
                    movePull(dx);
                    // The move is consumed so the pager does not page during the pull.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullDir != PULL_NONE) {
                    // Only ACTION_UP can trigger a load; ACTION_CANCEL just rebounds.
                    releasePull(ev.getActionMasked() == MotionEvent.ACTION_UP);
                    pullDir = PULL_NONE;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private int checkPullDir(float dx) {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() == 0) return PULL_NONE;
        // canScrollHorizontally(−1) being false means the pager has nothing further to its left.
        if (dx > touchSlop && getCurrentItem() == 0 && !canScrollHorizontally(-1)) {
            return PULL_LEFT;
        }
        if (dx < -touchSlop && getCurrentItem() == adapter.getCount() - 1 && !canScrollHorizontally(1)) {
            return PULL_RIGHT;
        }
        return PULL_NONE;
    }

    private void movePull(float dx) {
        float offset = dx * DAMPING;
        if (pullDir == PULL_LEFT) {
            // The offset is clamped so dragging back past the start stops at 0 instead of pulling
            // the other way.
            offset = Math.max(0, offset);
        } else {
            offset = Math.min(0, offset);
        }
        setPullOffset(offset);

        boolean overThreshold = Math.abs(offset) >= threshold;
        // The listener hears only threshold crossings, plus the first move where dx is 0. With a
        // threshold of 192: an offset of 150 reports the pull state, 200 reports the release state
        // once, and 210 reports nothing.
        if (overThreshold != releaseState || dx == 0) {
            releaseState = overThreshold;
            if (listener != null) {
                if (overThreshold) {
                    PagerAdapter adapter = getAdapter();
                    // With a one-page adapter, item 0 is also the last, so isAtLast is true for a
                    // left pull too.
                    boolean isAtLast = adapter != null && getCurrentItem() == adapter.getCount() - 1;
                    listener.releaseToRefreshState(pullDir == PULL_LEFT, isAtLast);
                } else {
                    listener.pullToRefreshState();
                }
            }
        }
    }

    private void releasePull(boolean isUp) {
        boolean handled = false;
        // A load is attempted only when the finger lifts while beyond the threshold.
        if (isUp && releaseState && listener != null) {
            handled = pullDir == PULL_LEFT ? listener.onLoadLeft() : listener.onLoadRight();
        }
        releaseState = false;
        // 已处理时Pager由调用方做转场，两侧提示控件复位
        animateBack(handled);
    }

    /**
     * If the load was handled, only the hint views slide from their own offset back to 0.
     * Otherwise the pager and the hint views slide back together from the pager's translation over
     * 200ms. A zero start skips the animation.
     */
    private void animateBack(final boolean onlyRefreshViews) {
        final float from = onlyRefreshViews ? getRefreshViewOffset() : getTranslationX();
        if (from == 0) return;
        backAnim = ValueAnimator.ofFloat(from, 0);
        backAnim.setDuration(200);
        backAnim.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            if (onlyRefreshViews) {
                setRefreshViewsOffset(value);
            } else {
                setPullOffset(value);
            }
        });
        backAnim.start();
    }

    private float getRefreshViewOffset() {
        // Both hint views get the same offset in setRefreshViewsOffset, so either one gives the
        // current value.
        if (leftView != null && leftView.getTranslationX() != 0) return leftView.getTranslationX();
        if (rightView != null) return rightView.getTranslationX();
        return 0;
    }

    private void setPullOffset(float offset) {
        // The pager and both hint views always move together by the same offset, whatever the pull
        // direction.
        setTranslationX(offset);
        setRefreshViewsOffset(offset);
    }

    private void setRefreshViewsOffset(float offset) {
        if (leftView != null) leftView.setTranslationX(offset);
        if (rightView != null) rightView.setTranslationX(offset);
    }
}
