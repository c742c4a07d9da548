/*
 * A Scroller that replaces the requested duration of every startScroll call with mScrollDuration,
 * while all its other overrides only pass through to Scroller unchanged.
 */
package com.bravano.vvportal.viewpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class VVPPagerScroller extends Scroller {
    //点击时的速度
    public static final int PAGER_SCROLL_DURATION_CLICK = 0;
    //滑动时的速度
    public static final int PAGER_SCROLL_DURATION_SLIDE = 400;

    /**
     * Read on each startScroll, so a new value applies from the next scroll on;
     * PAGER_SCROLL_DURATION_CLICK (0) makes the scroll finish at once, while the default 400 ms is
     * used for slides.
     */
    public int mScrollDuration = PAGER_SCROLL_DURATION_SLIDE;

    public VVPPagerScroller(Context context) {
        super(context);
    }

    public VVPPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * The duration argument is discarded, so a caller cannot choose a duration per scroll through
     * this method.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    @Override
    public int timePassed() {
        return super.timePassed();
    }

    @Override
    public float getCurrVelocity() {
        return super.getCurrVelocity();
    }

    @Override
    public boolean computeScrollOffset() {
        return super.computeScrollOffset();
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        super.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    @Override
    public void abortAnimation() {
        super.abortAnimation();
    }

    @Override
    public void extendDuration(int extend) {
        super.extendDuration(extend);
    }

    @Override
    public void setFinalX(int newX) {
        super.setFinalX(newX);
    }

    @Override
    public void setFinalY(int newY) {
        super.setFinalY(newY);
    }

    /**
     * Without this override the four-argument form would use Scroller's own default duration; it
     * is routed to mScrollDuration as well.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }
}
