/*
 * Touch layer wrapped around the page-turning area. dispatchTouchEvent feeds every event to a
 * scale detector and a gesture detector before passing it to the children, and it always returns
 * true so this view receives the whole gesture stream. Recognised taps, double taps, long presses,
 * pinches and zoomed pans are reported to a ViewerBookGestureListener. Each ACTION_DOWN resets the
 * per-gesture flags and bookState.isDragAction. Until both the listener and bookState are set,
 * events pass through as in a plain RelativeLayout.
 */
package com.bravano.vvportal.viewer.pdf.turning;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

import com.bravano.vvportal.viewer.pdf.variables.ViewerBookState;

/**
 * 包住翻页区域的手势识别层：单击、双击、长按、缩放、放大后的拖动
 * 手势交给当前翻页模式的 ViewerBookGestureListener，普通触摸仍分发给子view（ViewPager/RecyclerView/链接）
 */
public class ViewerBookGestureDetectorView extends RelativeLayout {

    // 单击屏幕左右两侧此比例内的区域翻页
    private static final float TURN_PAGE_AREA_RATIO = 0.2f;

    /**
     * The tap checks onCheckConfirmButton and onCheckClickPageLink receive raw screen coordinates,
     * while the other callbacks get view-local ones. A true result from a check means that tap is
     * already taken.
     */
    public interface ViewerBookGestureListener {
        void switchToolBar();

        void turnPageToPrevious();

        void turnPageToNext();

        void startShowZoomCallBack(float focusX, float focusY);

        void zoomingCallBack(float scaleFactor, float focusX, float focusY);

        void zoomDraggingCallBack(float dx, float dy);

        void endZoomCallBack();

        void doubleTapCallBack(float x, float y);

        void onDownCallBack(float x, float y);

        void onUpCallBack();

        void onLongPressCallBack(MotionEvent e);

        boolean onCheckConfirmButton(float x, float y);

        boolean onCheckClickPageLink(float x, float y);
    }

    private ViewerBookGestureListener gestureListener;
    private ViewerBookState bookState;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    /**
     * isScaling is set in onScaleBegin and cleared on up, cancel or the next down.
     * childTouchCancelled records that the children already got ACTION_CANCEL in this gesture, so
     * it is sent once.
     */
    private boolean isScaling;
    private boolean childTouchCancelled;

    public ViewerBookGestureDetectorView(Context context) {
        this(context, null);
    }

    public ViewerBookGestureDetectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new BookGestureListener());
        scaleDetector = new ScaleGestureDetector(context, new BookScaleListener());
    }

    public void setGestureListener(ViewerBookGestureListener listener) {
        this.gestureListener = listener;
    }

    public void setBookState(ViewerBookState bookState) {
        this.bookState = bookState;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Before setup there is nothing to report to, so the layout behaves normally.
        if (gestureListener == null || bookState == null) {
            return super.dispatchTouchEvent(ev);
        }

        int action = ev.getActionMasked();
        // Reset on each new finger down so flags from the previous gesture cannot block taps or
        // child touches.
        if (action == MotionEvent.ACTION_DOWN) {
            isScaling = false;
            childTouchCancelled = false;
            bookState.isDragAction = false;
            gestureListener.onDownCallBack(ev.getX(), ev.getY());
        }

        // The scale detector runs first, so onScroll and onLongPress in the gesture listener
        // already see isScaling for this same event.
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);

        // 左右翻页模式下双指缩放时，取消子view（ViewPager）的触摸
        if (isScaling && !bookState.isUpDownTurning && !childTouchCancelled) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            childTouchCancelled = true;
        }

        if (!childTouchCancelled) {
            super.dispatchTouchEvent(ev);
        }

        // Runs after the children have handled the event. It closes the gesture for the listener
        // even when the children were cancelled.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            gestureListener.onUpCallBack();
            isScaling = false;
        }
        return true;
    }

    private class BookGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // This fires only after the double-tap timeout, so a tap that becomes a double tap
            // never turns a page.
            if (gestureListener == null) return false;

            float rawX = e.getRawX();
            float rawY = e.getRawY();
            // 点在试读按钮或链接上，由子view自己处理
            if (gestureListener.onCheckConfirmButton(rawX, rawY) || gestureListener.onCheckClickPageLink(rawX, rawY)) {
                return true;
            }

            // With width 1000, a tap at x below 200 turns back, above 800 turns forward, and
            // anywhere else toggles the tool bar. In up-down mode every plain tap toggles the tool
            // bar.
            float width = getWidth();
            if (!bookState.isUpDownTurning && width > 0) {
                if (e.getX() < width * TURN_PAGE_AREA_RATIO) {
                    gestureListener.turnPageToPrevious();
                    return true;
                } else if (e.getX() > width * (1 - TURN_PAGE_AREA_RATIO)) {
                    gestureListener.turnPageToNext();
                    return true;
                }
            }

            gestureListener.switchToolBar();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (gestureListener != null) gestureListener.doubleTapCallBack(e.getX(), e.getY());
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (gestureListener != null && !isScaling) gestureListener.onLongPressCallBack(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Any scroll marks a drag, zoomed or not. Panning needs zoom, no pinch and one finger.
            // The distances are negated because GestureDetector reports previous minus current
            // position.
            bookState.isDragAction = true;
            if (gestureListener != null && bookState.isZoomState && !isScaling && e2.getPointerCount() == 1) {
                gestureListener.zoomDraggingCallBack(-distanceX, -distanceY);
            }
            return true;
        }
    }

    private class BookScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // From here until the gesture ends, long presses and single-finger pans are suppressed
            // and the children may be cancelled.
            isScaling = true;
            bookState.isDragAction = true;
            if (gestureListener != null) gestureListener.startShowZoomCallBack(detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (gestureListener != null) gestureListener.zoomingCallBack(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (gestureListener != null) gestureListener.endZoomCallBack();
        }
    }
}
