/*
 * RecyclerView adapter for search results with three display states: nothing before any search, a
 * single empty row quoting the keyword after a search with no hits, and otherwise one row per
 * result. isInit marks the first state. refreshData replaces the results and leaves that state,
 * and clearOldSearchData returns to it. addSearchItem appends or prepends with the narrowest
 * change notification that keeps counts consistent, and getItemViewType picks the empty or content
 * holder from whether the list is empty.
 */
package com.bravano.vvportal.epubx.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.epubx.search.entity.SearchEPubXListItem;

import java.util.ArrayList;

public class XSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_EMPTY = 1;
    private static final int TYPE_CONTENT = 2;

    private final LayoutInflater inflater;
    private ArrayList<SearchEPubXListItem> mSearchItem = null;
    private boolean isInit = true;
    private String mSearchKeyWord = "";

    public XSearchAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mSearchItem = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case TYPE_EMPTY: {
                View view = inflater.inflate(R.layout.viewer_layout_search_epubx_empty_result, parent, false);
                holder = new XSearchEmptyHolder(view);
                break;
            }
            case TYPE_CONTENT: {
                View view = inflater.inflate(R.layout.viewer_layout_search_epubx_result, parent, false);
                holder = new XSearchHolder(view);
                break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Content rows read the item at the same position; the empty row binds the search keyword
        // instead.
        if (holder.getClass().equals(XSearchHolder.class)) {
            SearchEPubXListItem item = mSearchItem.get(position);
            ((XSearchHolder) holder).bindModel(item);
        } else if (holder instanceof XSearchEmptyHolder) {
            ((XSearchEmptyHolder) holder).bindModel(mSearchKeyWord);
        }
    }

    @Override
    public int getItemCount() {
        if (isInit) {
            return 0;
        } else {
            int size = mSearchItem.size();
            // After a search, zero results still count as one row, so the empty-result holder is
            // shown.
            return size == 0 ? 1 : size;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mSearchItem.size() == 0) {
            return TYPE_EMPTY;
        }
        return TYPE_CONTENT;
    }

    public void clearOldSearchData(){
        mSearchItem.clear();
        isInit = true;
        notifyDataSetChanged();
    }

    public void refreshData(ArrayList<SearchEPubXListItem> list, String keyword) {
        isInit = false;
        mSearchItem.clear();
        if (list != null && !list.isEmpty()) {
            mSearchItem.addAll(list);
        }
        mSearchKeyWord = keyword;
        notifyDataSetChanged();
    }

    public void addSearchItem(boolean addHeadOrFoot, ArrayList<SearchEPubXListItem> sItems){
        if (sItems == null || sItems.isEmpty()) {
            return;
        }
        // If the empty row was on screen, the count goes from 1 to sItems.size() rather than 1
        // plus it, so a range insert would misreport and a full refresh is used; showing the empty
        // row and adding 3 items moves the count from 1 to 3.
        boolean showedEmptyRow = !isInit && mSearchItem.isEmpty();
        isInit = false;
        if (showedEmptyRow) {
            mSearchItem.addAll(sItems);
            notifyDataSetChanged();
        } else if (addHeadOrFoot) {
            mSearchItem.addAll(0, sItems);
            // Inserting at the head shifts the existing rows down by sItems.size().
            notifyItemRangeInserted(0, sItems.size());
        } else {
            // A tail insert starts at the old size; 10 items plus 5 notifies positions 10 to 14.
            int pos = mSearchItem.size();
            mSearchItem.addAll(sItems);
            notifyItemRangeInserted(pos, sItems.size());
        }
    }

    public int getStartChapterNum(){
        if (mSearchItem == null || mSearchItem.isEmpty()) {
            return 0;
        } else {
            return mSearchItem.get(0).getChapterNum();
        }
    }

    public int getEndChapterNum(){
        if (mSearchItem == null || mSearchItem.isEmpty()) {
            return 0;
        } else {
            return mSearchItem.get(mSearchItem.size() - 1).getChapterNum();
        }
    }

    public SearchEPubXListItem getSearchItem(int position){
        if (position < 0 || position >= mSearchItem.size()){
            return null;
        }
        return mSearchItem.get(position);
    }

    public ArrayList<SearchEPubXListItem> getSearchResults() {
        // Returns the live list, so changes made through it bypass the adapter's notifications.
        return mSearchItem;
    }
}
