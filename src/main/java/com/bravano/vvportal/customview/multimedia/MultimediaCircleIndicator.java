/*
 * Two-dot page indicator. onMeasure sizes the view for exactly two dots and one gap, and onDraw
 * centres them in the content area. setOneSelect and setTwoSelect choose which dot uses the
 * selected colour and redraw. The first dot is selected at the start.
 */
package com.bravano.vvportal.customview.multimedia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bravano.vvportal.R;

/**
 * 多媒体播放页的两页圆点指示器
 */
public class MultimediaCircleIndicator extends View {

    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    /**
     * 0 for the first dot, 1 for the second.
     */
    private int selected;

    public MultimediaCircleIndicator(Context context) {
        this(context, null);
    }

    public MultimediaCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 8 * density;
        normalPaint.setColor(getResources().getColor(R.color.views_multimedia_indicator_normal));
        selectedPaint.setColor(getResources().getColor(R.color.views_multimedia_indicator_selected));
    }

    public void setOneSelect() {
        selected = 0;
        invalidate();
    }

    public void setTwoSelect() {
        selected = 1;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Two diameters plus one gap, e.g. at density 2 (radius 6px, gap 16px) that is 24 + 16 =
        // 40px, plus padding.
        int w = (int) (radius * 4 + gap) + getPaddingLeft() + getPaddingRight();
        int h = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float contentW = getWidth() - getPaddingLeft() - getPaddingRight();
        // The pair is centred in the content width; adding the radius to its left edge gives the
        // first dot's centre.
        float x = getPaddingLeft() + (contentW - radius * 4 - gap) / 2 + radius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawCircle(x, cy, radius, selected == 0 ? selectedPaint : normalPaint);
        // The second dot sits one diameter plus the gap to the right of the first.
        canvas.drawCircle(x + radius * 2 + gap, cy, radius, selected == 1 ? selectedPaint : normalPaint);
    }
}
