/*
 * Maps every input to 0, so any animation using it holds its start value.
 */
package com.bravano.vvportal.epubx.activity.view;

import android.view.animation.Interpolator;

public class CustomInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return 0;
    }
}
