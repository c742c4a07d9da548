/*
 * Item decoration for grids. It reserves dividerSize to the right of every cell and botSize below
 * every cell outside the last row, and paints those strips when a color is given. isLastRow works
 * out, from the adapter count and the span count, which positions fall in the final row.
 */
package com.bravano.vvportal.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格列表分割线：每个item右侧留出分割线宽度，非最后一行底部留出 botSize
 * dividerRes 为 -1 时使用 dividerSize(px)；colorRes 为 -1/0 时只留空白不绘制
 */
public class ListDivider extends RecyclerView.ItemDecoration {

    private final int dividerSize;
    private final int botSize;
    private final Paint mPaint;

    public ListDivider(Context context, int dividerRes, int dividerSize, int colorRes, int botSize) {
        // A dividerRes of -1 means dividerSize is taken as raw pixels. Any other value reads the
        // size from that dimension resource and ignores dividerSize.
        this.dividerSize = dividerRes == -1 ? dividerSize : context.getResources().getDimensionPixelSize(dividerRes);
        this.botSize = botSize;
        // Only a positive color id creates a Paint. With a null Paint, onDraw returns at once and
        // the gaps stay blank.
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
        int bottom = isLastRow(parent, position) ? 0 : botSize;
        // The right offset applies to every column, including the last, so the rightmost cells
        // also keep a trailing gap.
        outRect.set(0, 0, dividerSize, bottom);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (mPaint == null) return;
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts at the child's right edge plus its margin, which is where
            // getItemOffsets reserved the space.
            int left = child.getRight() + lp.rightMargin;
            int top = child.getTop() - lp.topMargin;
            int bottom = child.getBottom() + lp.bottomMargin;
            if (dividerSize > 0) {
                c.drawRect(left, top, left + dividerSize, bottom, mPaint);
            }
            int position = parent.getChildAdapterPosition(child);
            if (botSize > 0 && !isLastRow(parent, position)) {
                // The bottom strip runs from the child's left edge to the end of its right strip,
                // so the corner under the right divider is filled too.
                c.drawRect(child.getLeft() - lp.leftMargin, bottom, left + dividerSize, bottom + botSize, mPaint);
            }
        }
    }

    private static boolean isLastRow(RecyclerView parent, int position) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // A view with no adapter position, or a list with no adapter, counts as not in the last
        // row and keeps its bottom gap.
        if (adapter == null || position == RecyclerView.NO_POSITION) return false;
        // Layout managers other than GridLayoutManager count as one column, so only the final item
        // is in the last row.
        int spanCount = 1;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) lm).getSpanCount();
        }
        int count = adapter.getItemCount();
        // For example, with 7 items in 3 spans the remainder is 1, so lastRowStart is 6 and only
        // position 6 is last. With 6 items the remainder is 0, so lastRowStart is 3 and positions
        // 3 to 5 are last.
        int lastRowStart = count - (count % spanCount == 0 ? spanCount : count % spanCount);
        return position >= lastRowStart;
    }
}
