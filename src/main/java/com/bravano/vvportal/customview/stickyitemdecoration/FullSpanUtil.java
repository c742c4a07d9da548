/*
 * Makes every item of one given view type fill a whole row. For a GridLayoutManager the span
 * lookup is wrapped once when the adapter attaches. For a StaggeredGridLayoutManager each matching
 * holder is flagged full-span as it attaches to the window. Both are meant to be called from the
 * adapter callbacks of the same names, and other layout managers are left untouched.
 */
package com.bravano.vvportal.customview.stickyitemdecoration;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 让指定类型的条目（吸顶头部）在网格、瀑布流中占满一行
 */
public class FullSpanUtil {

    public static void onAttachedToRecyclerView(RecyclerView recyclerView, final RecyclerView.Adapter adapter, final int pinnedHeaderType) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The previous lookup is kept so that other items keep their old span sizes; if it
            // were absent, each would take one span.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (adapter.getItemViewType(position) == pinnedHeaderType) {
                        // A matching item returns the full span count, e.g. 3 in a three-column
                        // grid, so it occupies its own row.
                        return gridLayoutManager.getSpanCount();
                    }
                    return spanSizeLookup != null ? spanSizeLookup.getSpanSize(position) : 1;
                }
            });
        }
    }

    public static void onViewAttachedToWindow(RecyclerView.ViewHolder holder, RecyclerView.Adapter adapter, int pinnedHeaderType) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            int position = holder.getLayoutPosition();
            // Layout position can be -1 for a holder that is not yet laid out, so the range check
            // keeps getItemViewType within the adapter's items.
            if (position >= 0 && position < adapter.getItemCount() && adapter.getItemViewType(position) == pinnedHeaderType) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }
}
