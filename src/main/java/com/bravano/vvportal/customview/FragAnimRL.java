/*
 * A RelativeLayout whose translation is set as a fraction of its own size, for use as an
 * animatable yFraction or xFraction property. Each setter stores the fraction and translates by
 * size times fraction. If the view has no size yet, the setter registers a pre-draw listener that
 * removes itself and applies the stored fraction again. The X and Y setters share the single
 * preDrawListener field.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class FragAnimRL extends RelativeLayout {

    private float yFraction = 0;
    private float xFraction = 0;

    private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public FragAnimRL(Context context) {
        super(context);
    }

    public FragAnimRL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FragAnimRL(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Y方向位移
    public void setYFraction(float fraction) {
        this.yFraction = fraction;
        if (getHeight() == 0) {
            // A listener is added only while the field is null, and a later call only updates the
            // stored fraction, which the listener reads when it runs.
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removing itself first makes each registration run only once.
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        setYFraction(yFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
            return;
        }
        // Example: a height of 800 and a fraction of 0.5 give a translationY of 400, and a
        // fraction of 1 moves the view down by its whole height.
        float translationY = getHeight() * fraction;
        setTranslationY(translationY);
    }

    public float getYFraction() {
        return yFraction;
    }

    // X方向位移
    public void setXFraction(float fraction) {
        this.xFraction = fraction;
        if (getWidth() == 0) {
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        setXFraction(xFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
            return;
        }

        float translationX = getWidth() * fraction;
        setTranslationX(translationX);
    }

    public float getXFraction() {
        return xFraction;
    }
}
