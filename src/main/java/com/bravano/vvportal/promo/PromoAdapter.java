/*
 * Shows a list of StickyHeadEntity<PromoEntry> rows in a RecyclerView, choosing each row's layout
 * from the entity's item type. Rows of type TYPE_STICKY_HEAD use the sticky header layout and
 * holder, and every other type uses the plain promo layout. The list is held in mData and replaced
 * as a whole by refreshData, which rebinds every row. SpaceItemDecoration reads the same type
 * constants to size the space between rows.
 */
package com.bravano.vvportal.promo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.customview.stickyitemdecoration.FullSpanUtil;
import com.bravano.vvportal.customview.stickyitemdecoration.StickyHeadEntity;
import com.bravano.vvportal.promo.model.PromoEntry;

import java.util.ArrayList;
import java.util.List;

public class PromoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the values StickyHeadEntity.getItemType is expected to return; getItemViewType
     * passes them through unchanged.
     */
    public static final int TYPE_DATA = 1;
    public static final int TYPE_STICKY_HEAD = 2;
    public static final int TYPE_SMALL_STICKY_HEAD_WITH_DATA = 3;
    public static final int TYPE_HEAD = 4;
    /**
     * getData returns this live list, so changes made through it reach the screen only after a
     * notify call.
     */
    protected List<StickyHeadEntity<PromoEntry>> mData;
    private final LayoutInflater inflater;

    public PromoAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        mData = new ArrayList<>();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Hands the sticky-header type to FullSpanUtil when the adapter is attached; the same type
        // is passed again for each view in onViewAttachedToWindow.
        FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, TYPE_STICKY_HEAD);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        FullSpanUtil.onViewAttachedToWindow(holder, this, TYPE_STICKY_HEAD);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Only the sticky header gets its own layout; TYPE_DATA, TYPE_SMALL_STICKY_HEAD_WITH_DATA,
        // TYPE_HEAD and any other value all become a PromoHolder.
        if (viewType == TYPE_STICKY_HEAD) {
            View itemView = inflater.inflate(R.layout.layout_promo_sticky_header, parent, false);
            holder = new PromoStickyHeaderHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.holder_promo, parent, false);
            holder = new PromoHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StickyHeadEntity<PromoEntry> model = mData.get(position);
        // Binding is chosen by holder class, which matches the choice made in onCreateViewHolder.
        if (holder instanceof PromoHolder) {
            PromoHolder holder1 = (PromoHolder) holder;
            holder1.bindModel(model);
        } else if (holder instanceof PromoStickyHeaderHolder) {
            PromoStickyHeaderHolder holder1 = (PromoStickyHeaderHolder) holder;
            holder1.bindModel(model);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public List<StickyHeadEntity<PromoEntry>> getData() {
        return mData;
    }

    @Override
    public int getItemViewType(int position) {
        StickyHeadEntity<PromoEntry> model = mData.get(position);
        return model.getItemType();
    }

    /**
     * Copies the items into mData rather than keeping the caller's list, then redraws every row.
     */
    public void refreshData(List<StickyHeadEntity<PromoEntry>> list) {
        mData.clear();
        mData.addAll(list);
        notifyDataSetChanged();
    }

    public StickyHeadEntity<PromoEntry> getItem(int position) {
        return mData.get(position);
    }
}
