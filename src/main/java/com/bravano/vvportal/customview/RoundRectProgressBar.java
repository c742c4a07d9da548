/*
 * Horizontal progress bar drawn as two pill shapes: a background across the full width and a fill
 * whose width follows the stored progress. setProgress clamps the value and asks for a redraw.
 * onDraw works out all the geometry from the current size and padding.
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
 * 圆角矩形进度条，进度 0~100
 */
public class RoundRectProgressBar extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint proPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float progress;

    public RoundRectProgressBar(Context context) {
        this(context, null);
    }

    public RoundRectProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(getResources().getColor(R.color.views_progress_bg));
        proPaint.setColor(getResources().getColor(R.color.views_progress));
    }

    public void setProgress(float progress) {
        // Values outside the range are clamped, e.g. 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float l = getPaddingLeft();
        float t = getPaddingTop();
        float r = getWidth() - getPaddingRight();
        float b = getHeight() - getPaddingBottom();
        // Nothing is drawn when the padding leaves no width or height.
        if (r <= l || b <= t) return;
        // A corner radius of half the height makes both ends fully round.
        float radius = (b - t) / 2;

        rect.set(l, t, r, b);
        canvas.drawRoundRect(rect, radius, radius, bgPaint);

        // e.g. 200px of content width at progress 25 gives a 50px fill.
        float w = (r - l) * progress / 100f;
        // At zero progress the fill is skipped and only the background shows.
        if (w > 0) {
            rect.set(l, t, l + w, b);
            canvas.drawRoundRect(rect, radius, radius, proPaint);
        }
    }
}
