/*
 * ViewPager that sizes itself to its pages when the parent does not fix its height. It measures
 * the pages with unlimited height, then measures itself again with an exact height. A height the
 * parent fixes exactly is passed through unchanged.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 高度为 wrap_content 时取已建页面中最高一页的高度（如一页排几行图书的列表），每行都完整显示；
 * 还没有页面（图书未到）时取 minHeight 占位，列表不会先按空的频道排
 */
public class WrapHeightViewPager extends ViewPager {

    public WrapHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // 先建好页面，再按页面内容量高度
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Each page gets exactly the pager's content width and unlimited height, so it reports
            // its natural height.
            int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            if (getChildCount() == 0) height = getSuggestedMinimumHeight();
            // Padding is added back, e.g. a tallest page of 300px with 10px top and bottom padding
            // gives 320px; super then measures again with this fixed height.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
