/*
 * Maps animation progress piecewise linearly: steeply up to about 0.9 by x = 0.17, then slowly up
 * to exactly 1.0 at x = 1.
 */
package com.bravano.vvportal.viewpager;

import android.view.animation.Interpolator;

public class BannerLargeInterpolator implements Interpolator {
    //y=5.2941175x (x <= 0.17)
    //y=0.88 + 0.12x (x > 0.17)
    @Override
    public float getInterpolation(float x) {
        if (x <= 0.17) {
            return x * 5.2941175f;
        } else {
            return 0.88f + x * 0.12f;
        }
    }
}
