/*
 * A pager listener that records three things on the BigBannerViewPager and forwards page selection
 * to the abstract onBigBannerPageSelected. It stores whether the user is dragging, the last scroll
 * offset in pixels, and the swipe direction. onPageScrollStateChanged sets isScrolling, and
 * onPageScrolled uses that flag together with lastOffset to set scrollOrientationRTL.
 */
package com.bravano.vvportal.customview.bigbannerpager;

import androidx.viewpager.widget.ViewPager;

/**
 * 主功能Pager滑动监听
 */

public abstract class BigBannerPageChangeListener implements ViewPager.OnPageChangeListener {

    private final BigBannerViewPager mPager;

    public BigBannerPageChangeListener(BigBannerViewPager bigBannerViewPager) {
        mPager = bigBannerViewPager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // 判断是否手动滑动
        if (mPager.isScrolling) {
            // lastOffset为0，为从第一张滑到第二张（不管正向滑动还是反向）
            // offsetPixels大于lastOffset，为正向滑动
            // offsetPixels小于lastOffset，为反向滑动到（从最后一张到第一张）
            mPager.scrollOrientationRTL =
                    mPager.lastOffset == 0 || mPager.lastOffset < positionOffsetPixels;
        }

        // This is updated on every callback, even when no drag is in progress, so the next
        // comparison starts from the current offset.
        mPager.lastOffset = positionOffsetPixels;
    }

    @Override
    public void onPageSelected(int position) {
        onBigBannerPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mPager.isScrolling = state == ViewPager.SCROLL_STATE_DRAGGING;
    }

    /**
     * 主功能页切换
     *
     * @param position
     */
    public abstract void onBigBannerPageSelected(int position);
}
