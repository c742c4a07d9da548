/*
 * Lists MicroLibItem entries in a RecyclerView, with one MicroLibItemHistoryHolder per entry
 * inflated from holder_micro_lib_item_history. The adapter keeps its own list, which starts empty.
 * refreshData replaces its contents and clear empties it, and both end with a full
 * notifyDataSetChanged.
 */
package com.bravano.vvportal.microlib.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.microlib.bean.MicroLibItem;

import java.util.ArrayList;
import java.util.List;

public class MicroLibItemHistoryAdapter extends RecyclerView.Adapter<MicroLibItemHistoryHolder> {
    private final LayoutInflater layoutInflater;
    private List<MicroLibItem> itemList;

    public MicroLibItemHistoryAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
        this.itemList = new ArrayList<>();
    }

    @NonNull
    @Override
    public MicroLibItemHistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.holder_micro_lib_item_history, parent, false);
        return new MicroLibItemHistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MicroLibItemHistoryHolder holder, int position) {
        holder.bindModel(itemList.get(position));
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Entries are copied into the adapter's list, so the caller's later edits are not seen. A null
     * or empty list just empties the view.
     */
    public void refreshData(List<MicroLibItem> list) {
        itemList.clear();
        if (list != null && !list.isEmpty()) {
            itemList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Has the same effect as refreshData(null).
     */
    public void clear() {
        itemList.clear();
        notifyDataSetChanged();
    }
}
