/*
 * Banner ViewPager that advances on its own. startGallery posts a Runnable that reposts itself
 * every 5 seconds until stopGallery removes it. Each tick moves one page in the direction held in
 * scrollOrientationRTL. The move is skipped while isScrolling is set, when there are fewer than
 * two items, or when the next index would fall outside the adapter's count.
 */
package com.bravano.vvportal.customview.bigbannerpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * 大图轮播Pager，自动按最近一次手动滑动的方向轮播
 */
public class BigBannerViewPager extends ViewPager {

    /**
     * Delay in milliseconds between ticks.
     */
    private static final long GALLERY_INTERVAL = 5000;

    // 由BigBannerPageChangeListener维护
    boolean isScrolling;
    boolean scrollOrientationRTL = true;
    int lastOffset;

    private BigBannerViewPagerAdapter adapter;

    private final Runnable galleryTask = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getRealCount() > 1 && !isScrolling) {
                int next = getCurrentItem() + (scrollOrientationRTL ? 1 : -1);
                if (next >= 0 && next < adapter.getCount()) {
                    setCurrentItem(next, true);
                }
            }
            // The task reposts even after a skipped move, so the loop keeps running until
            // stopGallery.
            postDelayed(this, GALLERY_INTERVAL);
        }
    };

    public BigBannerViewPager(Context context) {
        super(context);
    }

    public BigBannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyViewPagerAdapter(BigBannerViewPagerAdapter adapter) {
        this.adapter = adapter;
    }

    public void startGallery() {
        // Removing the task first keeps repeated calls from starting a second loop.
        removeCallbacks(galleryTask);
        postDelayed(galleryTask, GALLERY_INTERVAL);
    }

    public void stopGallery() {
        removeCallbacks(galleryTask);
    }
}
