/*
 * Draws a circular progress indicator inside the padded area. A filled circle in the background
 * colour, transparent by default, is always drawn. Unless setBgState has been called, a track ring
 * and a progress arc starting at the top are drawn over it. setProgress clamps to 0..100. The
 * stroke is 3dp, and the ring is inset by half of it.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bravano.vvportal.R;

/**
 * 圆形进度条，进度 0~100
 * 普通状态：背景圆 + 进度圆环；背景状态：只画背景圆
 */
public class CircleProgressBar extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint proPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float strokeWidth;
    private float progress;
    private boolean bgState;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 3dp stroke becomes pixels, e.g. 6px at density 2.
        strokeWidth = 3 * getResources().getDisplayMetrics().density;
        bgPaint.setColor(Color.TRANSPARENT);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(getResources().getColor(R.color.views_progress_bg));
        proPaint.setStyle(Paint.Style.STROKE);
        proPaint.setStrokeWidth(strokeWidth);
        // Round caps extend each end of the arc by half the stroke width.
        proPaint.setStrokeCap(Paint.Cap.ROUND);
        proPaint.setColor(getResources().getColor(R.color.views_progress));
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setViewBgColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    public void setBgState() {
        bgState = true;
        invalidate();
    }

    public void setNormalState() {
        bgState = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The circle fits the smaller padded dimension and is centred in the padded area.
        float radius = Math.min(w, h) / 2;
        if (radius <= 0) return;
        float cx = getPaddingLeft() + w / 2;
        float cy = getPaddingTop() + h / 2;

        canvas.drawCircle(cx, cy, radius, bgPaint);
        // In background state only the filled circle is drawn.
        if (bgState) return;

        // The ring's radius is reduced by half the stroke so the stroke stays inside the circle
        // and is not clipped at the view edge.
        float r = radius - strokeWidth / 2;
        canvas.drawCircle(cx, cy, r, trackPaint);
        rect.set(cx - r, cy - r, cx + r, cy + r);
        // −90° starts the arc at twelve o'clock, and a positive sweep runs clockwise. Progress 25
        // sweeps 90°, ending at three o'clock.
        canvas.drawArc(rect, -90, 360 * progress / 100f, false, proPaint);
    }
}
