/*
 * Draws a payment-option text button with a radio-style mark on its right. The constructor widens
 * the right padding by a fixed strip so the text ends before it, and onDraw paints a circle
 * centred in that strip. changePayEnable stores the choice in payEnable, copies it into the view's
 * selected state and redraws. The mark shows as a filled circle with a white dot when chosen, or
 * as an outline when not.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bravano.vvportal.R;

/**
 * 支付方式按钮：图标、名称由布局设置，右侧画选中圆点
 */
public class PayMethodButton extends TextView {

    private final Paint checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int colorCheck;
    private final int colorUncheck;
    /**
     * Outer circle radius: 8dp converted to pixels.
     */
    private final float radius;
    /**
     * Width of the reserved strip: the circle's diameter plus 12dp, e.g. 16 + 12 = 28px at density
     * 1.
     */
    private final int markWidth;
    /**
     * Right padding from the XML, kept so onDraw can find the strip inside the enlarged padding.
     */
    private final int basePaddingRight;
    private boolean payEnable;

    public PayMethodButton(Context context) {
        this(context, null);
    }

    public PayMethodButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 8 * density;
        markWidth = (int) (radius * 2 + 12 * density);
        colorCheck = getResources().getColor(R.color.views_pay_check);
        colorUncheck = getResources().getColor(R.color.views_pay_uncheck);
        checkPaint.setStrokeWidth(1.5f * density);
        dotPaint.setColor(Color.WHITE);
        basePaddingRight = getPaddingRight();
        // Text is laid out only up to the added strip, so the mark drawn in onDraw does not
        // overlap it.
        setPadding(getPaddingLeft(), getPaddingTop(), basePaddingRight + markWidth, getPaddingBottom());
    }

    // 选中/取消此支付方式
    public void changePayEnable(boolean enable) {
        payEnable = enable;
        setSelected(enable);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Adding the scroll offsets keeps the mark fixed in the visible area if the text scrolls;
        // x is the middle of the strip, just left of the original right padding.
        float cx = getScrollX() + getWidth() - basePaddingRight - markWidth / 2f;
        float cy = getScrollY() + getHeight() / 2f;
        if (payEnable) {
            checkPaint.setStyle(Paint.Style.FILL);
            checkPaint.setColor(colorCheck);
            canvas.drawCircle(cx, cy, radius, checkPaint);
            // The white dot at one third of the radius marks the selection on the filled circle.
            canvas.drawCircle(cx, cy, radius / 3, dotPaint);
        } else {
            checkPaint.setStyle(Paint.Style.STROKE);
            checkPaint.setColor(colorUncheck);
            // A stroke straddles its path, so shrinking the radius by half the stroke width keeps
            // the outline's outer edge at the same radius as the filled circle.
            canvas.drawCircle(cx, cy, radius - checkPaint.getStrokeWidth() / 2, checkPaint);
        }
    }
}
