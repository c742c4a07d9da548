/*
 * A ConstraintLayout that reports press and release of touches on itself through a Callback before
 * passing each event on. Down calls onTouchDown, and up or cancel call onTouchUp. A move whose
 * point lies outside the view's bounds also calls onTouchUp, and does so again on each such move
 * while the finger stays outside.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

public class TextColorStateRL extends ConstraintLayout {

    interface Callback {
        void onTouchDown();

        void onTouchUp();
    }

    private Callback callback;

    public TextColorStateRL(Context context) {
        super(context);
    }

    public TextColorStateRL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextColorStateRL(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (callback != null) {
                    callback.onTouchDown();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (callback != null) {
                    callback.onTouchUp();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (callback != null) {
                    if (isOut(this, ev)) {
                        callback.onTouchUp();
                    }
                }
                break;
        }
        // Every event still goes to the superclass, so children and the layout handle touches as
        // usual whatever the callback does.
        return super.dispatchTouchEvent(ev);
    }

    private boolean isOut(TextColorStateRL ll, MotionEvent event){
        float x = event.getX();
        float y = event.getY();
        float w = ll.getWidth();
        float h = ll.getHeight();
        // getX and getY are relative to this view, so a point lying exactly on an edge still
        // counts as inside.
        return x < 0 || x > w || y < 0 || y > h;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
