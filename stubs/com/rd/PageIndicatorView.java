// 代替 PageIndicatorView 库的 com.rd.PageIndicatorView：按绑定的 ViewPager 的页数画一排圆点，当前页的圆点高亮。
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener, ViewPager.OnAdapterChangeListener {

    private static final int COLOR_UNSELECTED = 0xffcccccc;
    private static final int COLOR_SELECTED = 0xff666666;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mSpacing;
    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    private int mCount;
    private int mSelection;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateCount();
        }
    };

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radius and spacing are fixed at 3dp and 8dp here, and attrs only reaches View, whereas
        // the library reads its piv_ attributes for radius, padding and colors from XML.
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        mSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
            mViewPager.removeOnAdapterChangeListener(this);
        }
        mViewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            pager.addOnAdapterChangeListener(this);
        }
        bindAdapter(pager != null ? pager.getAdapter() : null);
    }

    private void bindAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        updateCount();
    }

    private void updateCount() {
        mCount = mAdapter != null ? mAdapter.getCount() : 0;
        mSelection = mViewPager != null ? mViewPager.getCurrentItem() : 0;
        requestLayout();
        invalidate();
    }

    @Override
    public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        bindAdapter(newAdapter);
    }

    /**
     * Scroll progress is ignored, so the highlight jumps only on onPageSelected, whereas the
     * library can animate the selection along with the scroll offset.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mSelection = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dots = mCount > 0 ? mCount * mRadius * 2 + (mCount - 1) * mSpacing : 0;
        int width = (int) Math.ceil(dots) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(mRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCount <= 0) {
            return;
        }
        float dots = mCount * mRadius * 2 + (mCount - 1) * mSpacing;
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float x = getPaddingLeft() + (contentWidth - dots) / 2 + mRadius;
        float y = getPaddingTop() + contentHeight / 2f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mSelection ? COLOR_SELECTED : COLOR_UNSELECTED);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += mRadius * 2 + mSpacing;
        }
    }
}
