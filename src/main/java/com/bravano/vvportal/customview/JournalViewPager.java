/*
 * Reports an outward swipe past either end of a carousel. On touch down it records whether the
 * owner-maintained curPosition is the first or last of dataSize. On touch up it compares the
 * horizontal travel with a sixth of the view width. Every event is still passed to the ViewPager,
 * so normal paging is unaffected.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 期刊轮播Pager：在最后一页继续左滑、在第一页继续右滑时回调
 */
public class JournalViewPager extends ViewPager {

    public interface JournalVPCallback {
        void onMoveToLeft();

        void onMoveToRight();
    }

    /**
     * Both fields are public and must be kept current by the owner; this class never updates them.
     */
    public int dataSize;
    public int curPosition;

    private JournalVPCallback callback;
    private float downX;
    private boolean downAtFirst;
    private boolean downAtLast;

    public JournalViewPager(Context context) {
        super(context);
    }

    public JournalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(JournalVPCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downAtFirst = curPosition == 0;
                // An empty data set never counts as last, while position 0 still counts as first.
                downAtLast = dataSize > 0 && curPosition == dataSize - 1;
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                // A 600px-wide pager needs more than 100px of travel.
                float threshold = getWidth() / 6f;
                if (callback != null) {
                    // With one page both flags are set, and the sign of dx picks the callback.
                    if (downAtLast && dx < -threshold) {
                        callback.onMoveToLeft();
                    } else if (downAtFirst && dx > threshold) {
                        callback.onMoveToRight();
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
