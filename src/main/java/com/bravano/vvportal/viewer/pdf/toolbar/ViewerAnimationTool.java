/*
 * Slides a settings bar in from the left and out to the left with 200 ms translate animations.
 * Show always ends VISIBLE and hide always ends INVISIBLE, with or without animation.
 */
package com.bravano.vvportal.viewer.pdf.toolbar;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

public class ViewerAnimationTool {
    //设置栏动画显示
    public static void showSettingBar(View view, boolean animation) {
        view.setVisibility(View.VISIBLE);
        if (animation) {
            int width = view.getWidth();
            float xViewNow = view.getX() + width;
            // Starts the view x plus width to the left, so its right edge sits at the parent's
            // left edge: with x=0 and width=300 it slides from -300 to 0.
            startTranslationAnim(view, -xViewNow, 0, 200, new DecelerateInterpolator());
        }
    }

    //设置栏动画隐藏
    public static void hideSettingBar(View view, boolean animation) {
        final int visibility = view.getVisibility();
        // An already hidden bar is not animated; it is only set INVISIBLE.
        if (animation && visibility != View.INVISIBLE && visibility != View.GONE) {
            int width = view.getWidth();
            float xViewNow = view.getX() + width;
            startTranslationAnim(view, 0, -xViewNow, 200, new AccelerateInterpolator());
        }
        view.setVisibility(View.INVISIBLE);
    }

    private static void startTranslationAnim(View v, float fromX, float toX, long durationMillis, Interpolator interpolator) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
        if (interpolator != null) animation.setInterpolator(interpolator);
        animation.setDuration(durationMillis);
        v.startAnimation(animation);
    }
}
