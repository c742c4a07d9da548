/*
 * Lays out visible children left to right in rows, starting a new row when the next child, margins
 * included, would pass the available width. onMeasure and onLayout apply the same wrapping rule,
 * so the placed rows match the measured size. Children are top-aligned within their row, and GONE
 * children are skipped. The layout-params overrides make sure every child has MarginLayoutParams,
 * which both passes cast to.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子控件从左到右排列，放不下时换行
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // In UNSPECIFIED width mode nothing wraps, and all children share one row.
        int maxLineW = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();

        int lineW = 0;
        int lineH = 0;
        int usedW = 0;
        int usedH = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // measureChildWithMargins takes this layout's padding and the child's margins out of
            // the space offered to the child.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The lineW > 0 test lets a child wider than the row still take a row of its own
            // instead of leaving an empty one. With maxLineW 300 and three 120-wide children, the
            // rows are 120+120 and 120, giving usedW 240.
            if (lineW > 0 && lineW + cw > maxLineW) {
                usedW = Math.max(usedW, lineW);
                usedH += lineH;
                lineW = 0;
                lineH = 0;
            }
            lineW += cw;
            lineH = Math.max(lineH, ch);
        }
        // The last row is only added after the loop.
        usedW = Math.max(usedW, lineW);
        usedH += lineH;

        int w = usedW + getPaddingLeft() + getPaddingRight();
        int h = usedH + getPaddingTop() + getPaddingBottom();
        // resolveSize gives the spec size for EXACTLY and the smaller of content and spec for
        // AT_MOST.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right limit comes from the final laid-out width, in this view's own coordinates.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineH = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The same break rule as onMeasure, but x already includes the left padding, so it is
            // tested against maxRight.
            if (x > getPaddingLeft() && x + cw > maxRight) {
                x = getPaddingLeft();
                y += lineH;
                lineH = 0;
            }
            // The margins offset the child inside its slot.
            int cl = x + lp.leftMargin;
            int ct = y + lp.topMargin;
            child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
            x += cw;
            // Row height is the tallest child including margins.
            lineH = Math.max(lineH, ch);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Rejecting other types makes addView convert them through generateLayoutParams(p), which
        // the casts above rely on.
        return p instanceof MarginLayoutParams;
    }
}
