/*
 * Shows search-history keywords in a RecyclerView, with one SearchImgHistoryHolder per keyword.
 * Each bind passes the holder the keyword at that position and the current mlpe, which the holder
 * uses for text color. refreshData replaces both the keyword list and mlpe, then redraws every
 * row.
 */
package com.bravano.vvportal.microlib.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.entity.MicroLibPageExtend;
import com.bravano.vvportal.microlib.bean.MicroLibKeyword;

import java.util.ArrayList;
import java.util.List;

public class SearchImgHistoryAdapter extends RecyclerView.Adapter<SearchImgHistoryHolder> {
    private final LayoutInflater layoutInflater;
    private List<MicroLibKeyword> keywordList;
    private MicroLibPageExtend mlpe;

    public SearchImgHistoryAdapter(Context context, MicroLibPageExtend mlpe) {
        this.layoutInflater = LayoutInflater.from(context);
        // The list starts empty, so getItemCount returns 0 until refreshData supplies keywords.
        this.keywordList = new ArrayList<>();
        this.mlpe = mlpe;
    }

    @NonNull
    @Override
    public SearchImgHistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.holder_microlib_search_history, parent, false);
        return new SearchImgHistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchImgHistoryHolder holder, int position) {
        // mlpe may be null here; in that case the holder leaves its text color unchanged.
        holder.bindModel(keywordList.get(position), mlpe);
    }

    @Override
    public int getItemCount() {
        return keywordList.size();
    }

    /**
     * Entries are copied into the adapter's own list, so later edits to the caller's list are not
     * seen. A null or empty list empties the view, but mlpe is still replaced, even with null.
     */
    public void refreshData(List<MicroLibKeyword> list, MicroLibPageExtend mlpe) {
        this.mlpe = mlpe;
        keywordList.clear();
        if (list != null && !list.isEmpty()) {
            keywordList.addAll(list);
        }
        notifyDataSetChanged();
    }
}
