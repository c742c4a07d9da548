/*
 * A RecyclerView whose touch interception can be turned off. With intercept false,
 * onInterceptTouchEvent always returns false, so the list never takes a touch stream away from its
 * children. With the default true, it behaves as a plain RecyclerView.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class PTRRecyclerView extends RecyclerView {

    private boolean intercept = true;

    public PTRRecyclerView(Context context) {
        super(context);
    }

    public PTRRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (intercept) {
            return super.onInterceptTouchEvent(e);
        }
        return false;
    }
}
