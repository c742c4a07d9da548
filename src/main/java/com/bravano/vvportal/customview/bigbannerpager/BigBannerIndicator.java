/*
 * Draws a row of dots for a banner pager, one for each item the adapter reports through
 * getRealCount, with one dot in the selected colour. The dot count is cached and used by both
 * onMeasure and onDraw, so refreshIndicator must be called after setViewPagerAdapter and after
 * every data change. setSelectedPosition maps a pager position through the adapter's
 * getRealPosition before redrawing.
 */
package com.bravano.vvportal.customview.bigbannerpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bravano.vvportal.R;

/**
 * 大图轮播的圆点指示器
 */
public class BigBannerIndicator extends View {

    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;

    private BigBannerViewPagerAdapter adapter;
    /**
     * Cached dot count; it stays 0 until refreshIndicator runs.
     */
    private int count;
    /**
     * Index of the highlighted dot.
     */
    private int selected;

    public BigBannerIndicator(Context context) {
        this(context, null);
    }

    public BigBannerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 8 * density;
        normalPaint.setColor(getResources().getColor(R.color.views_indicator_normal));
        selectedPaint.setColor(getResources().getColor(R.color.views_indicator_selected));
    }

    public void setViewPagerAdapter(BigBannerViewPagerAdapter adapter) {
        this.adapter = adapter;
    }

    // 数据变化后刷新圆点数量
    public void refreshIndicator() {
        count = adapter == null ? 0 : adapter.getRealCount();
        // Moves the highlight back to the first dot when the list shrank below it.
        if (selected >= count) selected = 0;
        // The width depends on the count, so a new layout is requested as well as a redraw.
        requestLayout();
        invalidate();
    }

    // position为Pager中的位置
    public void setSelectedPosition(int position) {
        // Without an adapter, the pager position is used as it is.
        selected = adapter == null ? position : adapter.getRealPosition(position);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // e.g. 3 dots at density 2 (radius 6px, gap 16px) need 3 × 12 + 2 × 16 = 68px, plus
        // padding.
        int w = (int) (count * radius * 2 + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int h = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 0) return;
        float total = count * radius * 2 + (count - 1) * gap;
        float contentW = getWidth() - getPaddingLeft() - getPaddingRight();
        // Centres the row in the content width; x starts at the first dot's centre and moves by
        // one diameter plus the gap for each dot.
        float x = getPaddingLeft() + (contentW - total) / 2 + radius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x, cy, radius, i == selected ? selectedPaint : normalPaint);
            x += radius * 2 + gap;
        }
    }
}
