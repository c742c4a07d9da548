/*
 * Drives a list of purchases with one PurchaseHolder row per PurchaseFolder, or a single
 * placeholder row when there is nothing to show. Data arrives only through refreshData, which
 * filters the incoming list and sets loaded. Until that first call, the placeholder is bound in
 * its loading state. The two micro-library flags and the cover size from dimension resources are
 * fixed at construction. Both go to every PurchaseHolder, together with the shared click listener.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.entity.PurchaseFolder;
import com.bravano.vvportal.recyclerview.viewholder.NoPurchaseHolder;
import com.bravano.vvportal.recyclerview.viewholder.PurchaseHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 已购列表：每条为一件商品（PurchaseFolder，同一商品的全部购买记录），没有时显示空白页（类型0，占满一行）
 */
public class PurchaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_EMPTY = 0;
    private static final int TYPE_PURCHASE = 1;

    private final LayoutInflater inflater;
    private final PurchaseHolder.PurchaseClickListener purchaseClickListener;
    private final NoPurchaseHolder.NoPurchaseHeightListener heightListener;
    private final boolean isMicroLibPure;
    private final boolean isMicroLibStore;
    private final int w, h;

    private final ArrayList<PurchaseFolder> data;
    /**
     * Stays false until the first refreshData call and drives the placeholder's loading flag.
     */
    private boolean loaded;

    public PurchaseAdapter(Context context, PurchaseHolder.PurchaseClickListener purchaseClickListener,
                           NoPurchaseHolder.NoPurchaseHeightListener heightListener, boolean isMicroLibPure, boolean isMicroLibStore) {
        this.inflater = LayoutInflater.from(context);
        this.purchaseClickListener = purchaseClickListener;
        this.heightListener = heightListener;
        this.isMicroLibPure = isMicroLibPure;
        this.isMicroLibStore = isMicroLibStore;
        this.data = new ArrayList<>();
        Resources res = context.getResources();
        w = res.getDimensionPixelSize(R.dimen.series_detail_book_width);
        h = res.getDimensionPixelSize(R.dimen.series_detail_book_height);
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list gives one TYPE_EMPTY row at position 0, whatever the position asked for.
        return data.isEmpty() ? TYPE_EMPTY : TYPE_PURCHASE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            View v = inflater.inflate(R.layout.holder_no_purchase, parent, false);
            return new NoPurchaseHolder(v, heightListener);
        }
        View v = inflater.inflate(R.layout.holder_purchase, parent, false);
        PurchaseHolder holder = new PurchaseHolder(v, w, h, isMicroLibPure, isMicroLibStore);
        holder.setOnPurchaseClickListener(purchaseClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder gets the constant 0 and !loaded, so it shows loading before the first
        // refresh.
        if (holder instanceof PurchaseHolder) {
            ((PurchaseHolder) holder).bindModel(data.get(position), position);
        } else if (holder instanceof NoPurchaseHolder) {
            ((NoPurchaseHolder) holder).bindModel(0, !loaded);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 0 folders give 1 placeholder row and 3 folders give 3 rows.
        return data.isEmpty() ? 1 : data.size();
    }

    /**
     * DataFragment 回传的是 PurchaseFolder 列表
     */
    public void refreshData(List<?> list) {
        // loaded is set before filtering, so even a null list or a fully filtered list ends the
        // loading state.
        loaded = true;
        data.clear();
        if (list != null) {
            for (Object o : list) {
                // The list is untyped, so each element's type is checked at run time. Anything
                // that is not a PurchaseFolder is dropped, and so is any folder with an empty
                // recordList. For example, [folder with 2 records, folder with 0 records, a
                // String] keeps only the first.
                if (o instanceof PurchaseFolder && !((PurchaseFolder) o).recordList.isEmpty()) {
                    data.add((PurchaseFolder) o);
                }
            }
        }
        notifyDataSetChanged();
    }
}
