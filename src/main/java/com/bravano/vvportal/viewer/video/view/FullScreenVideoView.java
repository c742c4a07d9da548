/*
 * A VideoView that takes the whole size its parent offers and turns a confirmed single tap into a
 * call on an optional FSVVGestureListener, which the caller can use to toggle its toolbar. Every
 * touch is passed to a GestureDetector and consumed.
 */
package com.bravano.vvportal.viewer.video.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.VideoView;

/**
 * 铺满父布局的视频控件，单击回调给外部切换工具条
 */
public class FullScreenVideoView extends VideoView {

    public interface FSVVGestureListener {
        void onSingleTap();
    }

    private FSVVGestureListener gestureListener;
    private final GestureDetector gestureDetector;

    public FullScreenVideoView(Context context) {
        this(context, null);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown is needed, because otherwise the detector drops the
                // rest of the gesture and no tap is ever confirmed.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (gestureListener != null) gestureListener.onSingleTap();
                return true;
            }
        });
    }

    public void setFSVVGestureListener(FSVVGestureListener listener) {
        this.gestureListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a minimum of 0, getDefaultSize takes the spec size for EXACTLY and AT_MOST, so the
        // view fills the offered space instead of keeping the video's aspect ratio as VideoView
        // does.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        // Touches are always consumed, including when no listener is set.
        return true;
    }
}
