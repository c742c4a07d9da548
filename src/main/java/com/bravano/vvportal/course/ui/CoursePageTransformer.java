package com.bravano.vvportal.course.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Shrinks pages vertically as they slide away from the center. The alpha bounds are equal, so
 * opacity always stays 1.
 */
public class CoursePageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.9f;
    private static final float MAX_SCALE = 1.0f;
    private static final float MIN_ALPHA = 1.0f;
    private static final float MAX_ALPHA = 1.0f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setScaleY(MIN_SCALE);
            page.setAlpha(MAX_ALPHA);
        } else if (position == 0) { // [0]
            // This page is the centered one.
            page.setScaleY(MAX_SCALE);
            page.setAlpha(MAX_ALPHA);
        } else if (position <= 1) { // [-1,0) and (0,1]
            // Modify the default slide transition to shrink the page as well
            float scale = MIN_SCALE + (1 - Math.abs(position)) * (MAX_SCALE - MIN_SCALE);
            float alpha = MIN_ALPHA + (1 - Math.abs(position)) * (MAX_ALPHA - MIN_ALPHA);
            page.setScaleY(scale);
            page.setAlpha(alpha);

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setScaleY(MIN_SCALE);
            page.setAlpha(MAX_ALPHA);
        }
    }
}
