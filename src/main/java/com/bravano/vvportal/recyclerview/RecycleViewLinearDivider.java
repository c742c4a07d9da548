/*
 * Item decoration for linear lists. It reserves a gap after every item except the adapter's last
 * one, to the right for horizontal lists or below for vertical ones, and paints the gap across the
 * list's padded height or width when a color is given.
 */
package com.bravano.vvportal.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 线性列表分割线：item之间留出 dividerRes 尺寸的间隔，colorRes 为 -1/0 时只留空白不绘制
 */
public class RecycleViewLinearDivider extends RecyclerView.ItemDecoration {

    /**
     * Any value other than LinearLayoutManager.HORIZONTAL is treated as vertical.
     */
    private final int orientation;
    private final int dividerSize;
    private final Paint mPaint;

    public RecycleViewLinearDivider(Context context, int orientation, int dividerRes, int colorRes) {
        this.orientation = orientation;
        // The size always comes from a dimension resource, so dividerRes must be valid; there is
        // no raw-pixel option as in ListDivider.
        this.dividerSize = context.getResources().getDimensionPixelSize(dividerRes);
        // Only a positive color id creates a Paint. With a null Paint, onDraw returns and the gaps
        // stay blank.
        if (colorRes > 0) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(ContextCompat.getColor(context, colorRes));
            mPaint.setStyle(Paint.Style.FILL);
        } else {
            mPaint = null;
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Whether an item is last is decided by adapter position, so the final item gets no
        // trailing gap even while other items are still off screen.
        boolean last = adapter != null && position == adapter.getItemCount() - 1;
        int size = last ? 0 : dividerSize;
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, size, 0);
        } else {
            outRect.set(0, 0, 0, size);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (mPaint == null || dividerSize <= 0) return;
        int childCount = parent.getChildCount();
        // Paints after every attached child except the last in screen order, so the skip follows
        // the views on screen rather than adapter positions.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                int left = child.getRight() + lp.rightMargin;
                // The strip spans the parent between its paddings, not just the child's own
                // height; the vertical branch does the same across the width.
                c.drawRect(left, parent.getPaddingTop(), left + dividerSize, parent.getHeight() - parent.getPaddingBottom(), mPaint);
            } else {
                int top = child.getBottom() + lp.bottomMargin;
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + dividerSize, mPaint);
            }
        }
    }
}
