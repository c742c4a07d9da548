/*
 * RecyclerView adapter for search hits with three row kinds: result rows, a single empty row
 * showing the keyword, and an optional trailing footer. The init flag separates "no search yet"
 * from "searched, nothing found". It starts true, refreshData and addData clear it, and clearData
 * sets it again.
 */
package com.bravano.vvportal.search.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.search.model.SearchResultItem;

import java.util.ArrayList;
import java.util.List;

public class ViewerSearchAdapter extends RecyclerView.Adapter {
    private static final int TEXT_HOLDER        = 2;
    private static final int EMPTY_HOLDER       = 1;
    private static final int FOOTER_HOLDER      = 3;

    private final LayoutInflater inflater;

    /**
     * While true there are no rows at all; once false, empty data shows exactly one empty row.
     */
    private boolean init;
    private boolean hasFooter;       //是否有footer
    private List<SearchResultItem> data;
    private String keyword;

    public ViewerSearchAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        init = true;
        hasFooter = false;
        data = new ArrayList<>();
    }

    /**
     * Replaces the list. A null or empty addData leaves it empty, which then renders the empty row
     * with mKeyword.
     */
    public void refreshData(List<SearchResultItem> addData, String mKeyword, boolean mHasFooter) {
        init = false;

        this.keyword = mKeyword;
        this.hasFooter = mHasFooter;

        data.clear();
        if (addData != null && !addData.isEmpty()) {
            data.addAll(addData);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends and returns the new total. It notifies only when something was added, so after an
     * empty batch a changed keyword or footer flag shows up only at the next notify.
     */
    public int addData(List<SearchResultItem> addData, String mKeyword, boolean mHasFooter) {
        init = false;

        this.keyword = mKeyword;
        this.hasFooter = mHasFooter;

        if (addData != null && !addData.isEmpty()) {
            data.addAll(addData);
            notifyDataSetChanged();
        }

        return data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TEXT_HOLDER: {
                View view = inflater.inflate(R.layout.viewer_layout_search_result, parent, false);
                holder = new ViewerSearchHolder(view);
                break;
            }
            case FOOTER_HOLDER: {
                View view = inflater.inflate(R.layout.viewer_layout_search_result_footer, parent, false);
                // Footer rows get no data in onBindViewHolder.
                holder = new ViewerSearchHolderFooter(view, false, null);
                break;
            }
            default: {
                // Builds the empty row for EMPTY_HOLDER and for any unknown type.
                View view = inflater.inflate(R.layout.viewer_layout_search_result_empty, parent, false);
                holder = new ViewerSearchHolderEmpty(view);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Matching is by exact class, so a subclass of a holder type binds nothing; footer holders
        // are skipped.
        Class holderClass = holder.getClass();

        if (holderClass == ViewerSearchHolder.class) {
            SearchResultItem model = data.get(position);
            ((ViewerSearchHolder) holder).bindModel(model);
        } else if (holderClass == ViewerSearchHolderEmpty.class) {
            ((ViewerSearchHolderEmpty) holder).bindModel(this.keyword);
        }
    }

    /**
     * Example: 3 items with hasFooter give 4 rows, no items after a search give 1, and no items
     * before any search give 0.
     */
    @Override
    public int getItemCount() {
        int dataCount = data.size();

        if (dataCount == 0) {
            if (init) {
                return 0;
            } else {
                return 1;
            }
        } else {
            if (hasFooter){
                return dataCount + getFooterCount();
            } else {
                return dataCount;
            }
        }
    }

    /**
     * With empty data every position is the empty row; otherwise any position past the last item,
     * such as 3 with 3 items, is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        int dataCount = data.size();
        if (dataCount == 0) {
            return EMPTY_HOLDER;
        } else {
            if (position >= dataCount) {
                return FOOTER_HOLDER;
            } else {
                return TEXT_HOLDER;
            }
        }
    }

    private int getFooterCount() {
        return 1;
    }

    /**
     * Returns to the pre-search state, so the list shows nothing rather than the empty row.
     */
    public void clearData() {
        data.clear();
        this.keyword = null;
        this.init = true;
        this.hasFooter = false;
        notifyDataSetChanged();
    }
}
