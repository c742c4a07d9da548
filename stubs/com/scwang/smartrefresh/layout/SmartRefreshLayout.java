// 代替 SmartRefreshLayout 1.x 的 com.scwang.smartrefresh.layout.SmartRefreshLayout：
// 包住一个内容视图；内容到顶后继续下拉拉出刷新头，拉过刷新头高度松手即进入刷新并回调 OnRefreshListener，finishRefresh 收回。
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup {

    // 拖动距离换算成刷新头下移距离的比例
    private static final float DRAG_RATE = 0.5f;

    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    private ClassicsHeader mHeader;
    private ClassicsFooter mFooter;
    private int[] mPrimaryColors;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mEnableNestedScroll;
    private OnRefreshListener mRefreshListener;
    private ScrollBoundaryDecider mBoundaryDecider;

    private final int mTouchSlop;
    private boolean mRefreshing;
    private boolean mDragging;
    private boolean mNestedDragging;
    private float mDownX;
    private float mDownY;
    private float mDragStartY;
    private int mOffset;
    private ValueAnimator mAnimator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
    }

    /**
     * This only shows or hides the footer. This stub has no pull-up gesture or load-more callback,
     * whereas the library loads more when the content is pulled past its bottom.
     */
    public void setEnableLoadMore(boolean enable) {
        mEnableLoadMore = enable;
        if (mFooter != null) {
            mFooter.setVisibility(enable ? VISIBLE : GONE);
        }
    }

    /**
     * 内容本身滚到顶后剩下的下拉（嵌套滚动）也用来拉出刷新头
     */
    public void setEnableNestedScroll(boolean enable) {
        mEnableNestedScroll = enable;
    }

    public void setScrollBoundaryDecider(ScrollBoundaryDecider decider) {
        mBoundaryDecider = decider;
    }

    /**
     * @param colorIds [0] 刷新头背景色，[1] 文字颜色
     */
    public void setPrimaryColorsId(int... colorIds) {
        int[] colors = new int[colorIds.length];
        for (int i = 0; i < colorIds.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), colorIds[i]);
        }
        mPrimaryColors = colors;
        // Only the header gets the colors here, whereas the library passes them to the footer as
        // well.
        if (mHeader != null) {
            mHeader.setPrimaryColors(colors);
        }
    }

    public void setRefreshHeader(ClassicsHeader header) {
        if (mHeader != null) {
            removeView(mHeader);
        }
        mHeader = header;
        // 放在最底层，内容盖在它上面
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        moveTo(mOffset);
    }

    public void finishRefresh() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(this::finishRefresh);
            return;
        }
        if (mRefreshing) {
            mRefreshing = false;
            if (mHeader != null) {
                mHeader.onFinished();
            }
        }
        if (!mDragging && !mNestedDragging && mOffset != 0) {
            animateTo(0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mHeader == null) {
            // Without a creator this stub builds a ClassicsHeader, whereas the library's own
            // default header is BezierRadarHeader.
            ClassicsHeader header = sHeaderCreator != null
                    ? sHeaderCreator.createRefreshHeader(getContext(), this) : new ClassicsHeader(getContext());
            if (mPrimaryColors != null) {
                header.setPrimaryColors(mPrimaryColors);
            }
            setRefreshHeader(header);
        }
        if (mFooter == null) {
            // Without a creator this stub builds a ClassicsFooter, whereas the library's default
            // footer is BallPulseFooter.
            mFooter = sFooterCreator != null
                    ? sFooterCreator.createRefreshFooter(getContext(), this) : new ClassicsFooter(getContext());
            mFooter.setVisibility(mEnableLoadMore ? VISIBLE : GONE);
            addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader && child != mFooter) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getContent();
        int width = 0;
        int height = 0;
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width = content.getMeasuredWidth();
            height = content.getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (mHeader != null) {
            mHeader.measure(childWidth, childHeight);
        }
        if (mFooter != null) {
            mFooter.measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        View content = getContent();
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        if (mHeader != null) {
            mHeader.layout(left, top, left + mHeader.getMeasuredWidth(), top + mHeader.getMeasuredHeight());
        }
        if (mFooter != null) {
            // 在内容下方，界面之外
            int bottom = b - t - getPaddingBottom();
            mFooter.layout(left, bottom, left + mFooter.getMeasuredWidth(), bottom + mFooter.getMeasuredHeight());
        }
        moveTo(mOffset);
    }

    private int getHeaderHeight() {
        int height = mHeader != null ? mHeader.getMeasuredHeight() : 0;
        return height > 0 ? height
                : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
    }

    /**
     * 内容与刷新头移到下拉 offset 像素的位置
     */
    private void moveTo(int offset) {
        mOffset = offset;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (mHeader != null) {
            boolean behind = mHeader.getSpinnerStyle() == SpinnerStyle.FixedBehind;
            mHeader.setTranslationY(behind ? 0 : offset - getHeaderHeight());
            mHeader.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
            if ((mDragging || mNestedDragging) && !mRefreshing) {
                mHeader.onPulling(offset >= getHeaderHeight());
            }
        }
    }

    private void animateTo(int offset) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mOffset, offset);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(animation -> moveTo((Integer) animation.getAnimatedValue()));
        mAnimator.start();
    }

    private boolean canRefresh(float x, float y) {
        if (!mEnableRefresh || mRefreshing || !isEnabled()) {
            return false;
        }
        View content = getContent();
        if (content == null) {
            return false;
        }
        if (mBoundaryDecider != null) {
            return mBoundaryDecider.canRefresh(content);
        }
        return !canScrollUp(content, x - content.getLeft(), y - content.getTop() - content.getTranslationY());
    }

    // 触点下的视图（含其子视图）是否还能往上滚
    private static boolean canScrollUp(View view, float x, float y) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + group.getScrollX() - child.getLeft();
                float cy = y + group.getScrollY() - child.getTop();
                if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0
                        && cx < child.getWidth() && cy < child.getHeight()) {
                    return canScrollUp(child, cx, cy);
                }
            }
        }
        return false;
    }

    private void release() {
        if (mRefreshing) {
            animateTo(getHeaderHeight());
        } else if (mOffset >= getHeaderHeight()) {
            startRefresh();
        } else {
            animateTo(0);
        }
    }

    private void startRefresh() {
        mRefreshing = true;
        if (mHeader != null) {
            mHeader.onRefreshing();
        }
        animateTo(getHeaderHeight());
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void startDrag(float y) {
        mDragging = true;
        mDragStartY = y;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    private boolean isPullDown(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        return dy > mTouchSlop && dy > Math.abs(dx) && canRefresh(mDownX, mDownY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && isPullDown(ev)) {
                    startDrag(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                return mEnableRefresh && !mRefreshing;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && isPullDown(ev)) {
                    startDrag(ev.getY());
                }
                if (mDragging) {
                    // The pull follows the finger linearly and is capped at the view height,
                    // whereas the library adds resistance and limits the pull to a multiple of the
                    // header height.
                    int max = getHeight() > 0 ? getHeight() : Integer.MAX_VALUE;
                    moveTo((int) Math.min(max, Math.max(0, (ev.getY() - mDragStartY) * DRAG_RATE)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return mEnableNestedScroll && mEnableRefresh && !mRefreshing
                && (axes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // 刷新头拉出时，往上推先收回刷新头
        if (dy > 0 && mOffset > 0) {
            int used = (int) Math.min(dy, mOffset / DRAG_RATE);
            consumed[1] = used;
            moveTo(Math.max(0, mOffset - (int) (used * DRAG_RATE)));
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // 内容已到顶，剩下的下拉用来拉出刷新头
        if (dyUnconsumed < 0 && mEnableRefresh && !mRefreshing) {
            boolean reached = mBoundaryDecider == null || mBoundaryDecider.canRefresh(getContent());
            if (reached) {
                mNestedDragging = true;
                moveTo(mOffset + (int) (-dyUnconsumed * DRAG_RATE));
            }
        }
    }

    @Override
    public void onStopNestedScroll(View child) {
        super.onStopNestedScroll(child);
        if (mNestedDragging) {
            mNestedDragging = false;
            release();
        }
    }
}
