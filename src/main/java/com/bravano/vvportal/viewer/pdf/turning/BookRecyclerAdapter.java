/*
 * Binds book pages to RecyclerView holders and keeps the activity's observers in step with each
 * holder's life. Binding registers a load observer by pageNo and recycling removes it; attaching
 * to the window registers a show observer and detaching removes it. holderMap remembers the last
 * holder bound at each position, so onFragmentDestroy can release every one still known.
 */
package com.bravano.vvportal.viewer.pdf.turning;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.viewer.pdf.variables.ViewerBookState;

import java.util.HashMap;
import java.util.Set;

public class BookRecyclerAdapter extends RecyclerView.Adapter<BookRecyclerViewHolder> {

    private BookActivity mActivity;
    private ViewerBookState bookState;
    private int itemCount;
    /**
     * Keyed by adapter position. A rebind at the same position replaces the entry, and recycling
     * leaves it in place until onFragmentDestroy clears the map.
     */
    private HashMap<Integer, BookRecyclerViewHolder> holderMap = new HashMap<>();

    public BookRecyclerAdapter(BookActivity activity, ViewerBookState bookState) {
        this.mActivity = activity;
        this.bookState = bookState;
        // Stable ids are the positions themselves, as getItemId returns.
        setHasStableIds(true);
    }

    public void onFragmentDestroy() {
        Set<Integer> keys = holderMap.keySet();
        for(Integer key : keys){
            BookRecyclerViewHolder holder = holderMap.get(key);
            if(holder != null){
                mActivity.unregisterLoadItemObserver(holder.pageNo);
                mActivity.unregisterShowItemObserver(holder);
                holder.detachToWindow();
                holder.unBindModel();
            }
        }

        holderMap.clear();
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public BookRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mActivity).inflate(R.layout.viewer_item_book_page, parent, false);
        return new BookRecyclerViewHolder(v, bookState, mActivity);
    }


    @Override
    public void onBindViewHolder(BookRecyclerViewHolder holder, int position) {
        holder.bindModel(position);
        holderMap.put(position, holder);
        // Runs after bindModel and the map update, so pageNo is read from the bound holder.
        mActivity.registerLoadItemObserver(holder.pageNo);
    }

    @Override
    public void onViewRecycled(BookRecyclerViewHolder holder) {
        // Unregistered before unBindModel, so pageNo is read while the holder is still bound.
        // onFailedToRecycleView does the same before deferring to the default result.
        mActivity.unregisterLoadItemObserver(holder.pageNo);
        holder.unBindModel();
        super.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(BookRecyclerViewHolder holder) {
        mActivity.unregisterLoadItemObserver(holder.pageNo);
        holder.unBindModel();
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(BookRecyclerViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.attachToWindow();
        mActivity.registerShowItemObserver(holder.pageNo);
    }

    @Override
    public void onViewDetachedFromWindow(BookRecyclerViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.detachToWindow();
        // The show observer is removed by holder here but was added by pageNo on attach.
        mActivity.unregisterShowItemObserver(holder);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
