/*
 * Lays out course card content as a ConstraintLayout and watches each touch passing through it for
 * short taps near the left or right edge, reporting them through the Callback given to
 * setCallback. dispatchTouchEvent records where a press began, tracks movement, and on release
 * tests the point against an edge band 30 dp wide. The event is always handed on to normal
 * dispatch.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravano.vvportal.dimension.DimensionTool;

public class GestureViewCourseCard extends ConstraintLayout {
    private float lastX;
    private float lastY;
    private Callback callback;
    private boolean cancel;
    /**
     * Edge band width in pixels, converted once from 30 dp; at a density of 3 it is 90 px.
     */
    private float bound;
    /**
     * Width from the latest onSizeChanged, used to place the right edge band.
     */
    private int w;
    private int h;

    public GestureViewCourseCard(Context context) {
        super(context);
        init();
    }

    public GestureViewCourseCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        bound = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, DimensionTool.getDisplayMetrics());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.w = w;
        this.h = h;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float y = ev.getY();
        float x = ev.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                cancel = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!cancel) {
                    if (y - lastY > 5 || x - lastX > 5) {
                        cancel = true;
                    }
                } else {
                    cancel = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!cancel) {
                    // taps near the left or right edge act as page clicks
                    if (!(Math.abs(y - lastY) > 5 || Math.abs(x - lastX) > 5)) {
                        // With w = 1080 and bound = 90, a tap at x = 60 calls onLeftClick, a tap
                        // at x = 1000 calls onRightClick, and a tap anywhere in between calls
                        // neither.
                        if (x <= bound) {
                            if (callback != null) callback.onLeftClick();
                        } else if (x > w - bound) {
                            if (callback != null) callback.onRightClick();
                        }
                    }
                }
        }
        // Edge taps are not consumed, so a child under the tap still receives the same events.
        return super.dispatchTouchEvent(ev);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onLeftClick();

        void onRightClick();
    }
}
