/*
 * Draws a horizontal rounded bar: a full-width background, then a foreground from the left edge
 * whose width is progress divided by max, clamped to 0..1. The corner radius is half the content
 * height, so both ends are semicircles. Each setter stores its value and invalidates so onDraw
 * repaints.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bravano.vvportal.R;

/**
 * 下载进度条（书架、期刊），默认最大值100
 */
public class BookDownloadProgressBar extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint proPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * progress is kept as given; clamping happens only when drawing.
     */
    private int max = 100;
    private float progress;

    public BookDownloadProgressBar(Context context) {
        this(context, null);
    }

    public BookDownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(getResources().getColor(R.color.views_progress_bg));
        proPaint.setColor(getResources().getColor(R.color.views_progress));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressColor(int color) {
        proPaint.setColor(color);
        invalidate();
    }

    public void setBgProgressColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float l = getPaddingLeft();
        float t = getPaddingTop();
        float r = getWidth() - getPaddingRight();
        float b = getHeight() - getPaddingBottom();
        // Nothing is drawn when padding leaves no area.
        if (r <= l || b <= t) return;
        float radius = (b - t) / 2;

        rect.set(l, t, r, b);
        canvas.drawRoundRect(rect, radius, radius, bgPaint);

        // A max of zero or less shows only the background and avoids dividing by it.
        if (max <= 0) return;
        // With max 100, progress 40 and a content width of 200, the fill is 80 wide. Progress 150
        // clamps to the full width, and a negative value draws no fill.
        float fraction = Math.max(0, Math.min(1, progress / max));
        if (fraction > 0) {
            rect.set(l, t, l + (r - l) * fraction, b);
            canvas.drawRoundRect(rect, radius, radius, proPaint);
        }
    }
}
