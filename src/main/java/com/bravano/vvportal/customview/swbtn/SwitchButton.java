/*
 * Draws a toggle as a rounded track plus a circular thumb, both driven by one float,
 * thumbFraction, which runs from 0 for off to 1 for on. setChecked either jumps that value to its
 * target or animates it there, invalidating on each step. onDraw derives the track color and thumb
 * position from it on every frame. Size is fixed in dp in onMeasure, and colors come from
 * resources read in the constructor.
 */
package com.bravano.vvportal.customview.swbtn;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.bravano.vvportal.R;

/**
 * 开关按钮，切换时滑块动画
 */
public class SwitchButton extends CompoundButton {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private int colorOn;
    private int colorOff;
    /**
     * Milliseconds; zero or less makes setChecked jump straight to the end state.
     */
    private long animationDuration = 300;
    private ValueAnimator animator;
    // 滑块位置 0：关 1：开
    private float thumbFraction;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorOn = getResources().getColor(R.color.views_switch_on);
        colorOff = getResources().getColor(R.color.views_switch_off);
        thumbPaint.setColor(getResources().getColor(R.color.views_switch_thumb));
        // Syncs the thumb with any checked state the superclass applied before this class's fields
        // were ready.
        thumbFraction = isChecked() ? 1 : 0;
        setClickable(true);
    }

    public void setAnimationDuration(long duration) {
        this.animationDuration = duration;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // 父类构造时调用，此时尚未初始化
        if (argbEvaluator == null) return;
        float target = checked ? 1 : 0;
        // Cancelling first stops an older animation from writing thumbFraction after this one
        // begins. The new animation starts from the current value, so reversing mid-slide stays
        // smooth.
        if (animator != null) animator.cancel();
        // A detached view, or a thumb already at the target, is set directly and redrawn instead
        // of animated.
        if (animationDuration <= 0 || !isAttachedToWindow() || thumbFraction == target) {
            thumbFraction = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(thumbFraction, target);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(animation -> {
            thumbFraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Requests 48 by 28 dp plus padding, e.g. 96 by 56 px at density 2 with no padding;
        // resolveSize then honours the parent's limits.
        int w = (int) (48 * density) + getPaddingLeft() + getPaddingRight();
        int h = (int) (28 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float l = getPaddingLeft();
        float t = getPaddingTop();
        float w = getWidth() - getPaddingRight() - l;
        float h = getHeight() - getPaddingBottom() - t;
        if (w <= 0 || h <= 0) return;
        float radius = h / 2;

        // The evaluator blends each ARGB channel separately, so fraction 0.5 yields the midpoint
        // between the off and on colors.
        trackPaint.setColor((int) argbEvaluator.evaluate(thumbFraction, colorOff, colorOn));
        rect.set(l, t, l + w, t + h);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);

        float inset = h * 0.1f;
        float thumbR = radius - inset;
        // The center moves from l + radius to l + w - radius. With w 96 and h 56 that range is 40
        // px, so fraction 0.5 puts it 20 px right of the start, and the thumb radius is 28 minus
        // 5.6, i.e. 22.4.
        float cx = l + radius + (w - h) * thumbFraction;
        canvas.drawCircle(cx, t + radius, thumbR, thumbPaint);
    }
}
