/*
 * Watches vertical finger movement over its children and reports each change of direction to a
 * Callback. Every event still passes unchanged through super.dispatchTouchEvent, so the children
 * scroll and click as usual.
 */
package com.bravano.vvportal.multimedia.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 包住列表的触摸层：不拦截事件，只把上下滑动的方向告诉监听者（用于显示/隐藏多媒体控制条）
 */
public class TouchHelperView extends FrameLayout {

    private final int touchSlop;
    private Callback callback;

    /**
     * The next movement is measured from this y. It moves forward each time the slop is exceeded,
     * so direction is judged over successive steps rather than from where the gesture began.
     */
    private float anchorY;
    // 0 未判定，1 向下，-1 向上
    private int lastDirection;

    public TouchHelperView(Context context) {
        this(context, null);
    }

    public TouchHelperView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchHelperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                anchorY = ev.getY();
                // Reset for each gesture, so the first direction of a new touch is reported even
                // when it matches the last one.
                lastDirection = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - anchorY;
                if (Math.abs(dy) > touchSlop) {
                    int direction = dy > 0 ? 1 : -1;
                    anchorY = ev.getY();
                    // Only reversals fire callbacks. Example with slop 8: DOWN at 100 and MOVE to
                    // 109 report down; a MOVE to 120 keeps the same direction and stays silent; a
                    // MOVE back to 105 reports up.
                    if (direction != lastDirection) {
                        lastDirection = direction;
                        if (callback != null) {
                            // 手指下滑：内容回到上方，显示控制条；手指上滑：隐藏
                            if (direction > 0) {
                                callback.onNestedScrollDown();
                            } else {
                                callback.onNestedScrollUp();
                            }
                        }
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface Callback {
        void onNestedScrollDown();

        void onNestedScrollUp();
    }
}
