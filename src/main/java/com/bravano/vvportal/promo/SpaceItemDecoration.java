/*
 * Draws the theme's list divider under RecyclerView rows, and reserves space for it only below
 * promo data rows. getItemOffsets adds a bottom inset equal to the divider's intrinsic height for
 * TYPE_DATA and TYPE_SMALL_STICKY_HEAD_WITH_DATA, and none for other types. onDraw asks
 * DividerHelper to paint the divider for every visible child.
 */
package com.bravano.vvportal.promo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.customview.stickyitemdecoration.DividerHelper;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;
    /**
     * Resolves android:listDivider from the given context's theme; the constructor reads index 0
     * and then recycles the TypedArray.
     */
    private final int[] ATTRS = new int[]{android.R.attr.listDivider};

    public SpaceItemDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            DividerHelper.drawBottomAlignItem(c, mDivider, view, layoutParams);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
        int type = parent.getAdapter().getItemViewType(parent.getChildAdapterPosition(view));

        if (type == PromoAdapter.TYPE_DATA || type == PromoAdapter.TYPE_SMALL_STICKY_HEAD_WITH_DATA) {
            // With a divider whose intrinsic height is 2px, a data row gets 2px of space below it,
            // while a TYPE_STICKY_HEAD row gets 0.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }
}
