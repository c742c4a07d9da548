/*
 * Shows at most the first eight books as slider cards. Every card uses one layout and is bound
 * with a shared flag that is true only when every book in the current data has a cube-size type.
 * refreshData replaces the books and recomputes that flag, and clearData empties them and resets
 * it. The click listener is handed to each holder as it is created.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.interfaces.BannerSliderItemClickListener;
import com.bravano.vvportal.recyclerview.viewholder.BannerSliderItemHolder;

import java.util.ArrayList;

public class BannerSliderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ChannelDimension mDimension;
    private ArrayList<Book> mBooks;
    private LayoutInflater inflater;
    private BannerSliderItemClickListener mOnSliderItemClickListener;
    /**
     * Cleared only by a refreshData that finds a book whose type is not cube-size; an empty
     * refresh keeps the previous value.
     */
    private boolean allIsCubeSize;


    public BannerSliderAdapter(Context context, ChannelDimension d) {
        inflater = LayoutInflater.from(context);
        mBooks = new ArrayList<>();
        this.mDimension = d;
        this.allIsCubeSize = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = inflater.inflate(R.layout.holder_banner_slider_item, parent, false);
        BannerSliderItemHolder holder = new BannerSliderItemHolder(root, mDimension);
        // The listener is copied into the holder only here, so setOnSliderItemClickListener has to
        // run before holders are created; holders made earlier keep the listener they got.
        holder.setOnSliderItemClickListener(mOnSliderItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerSliderItemHolder) {
            ((BannerSliderItemHolder) holder).bindModel(mBooks.get(position), allIsCubeSize);
        }
    }

    @Override
    public int getItemCount() {
        int size = mBooks.size();
        // Caps the count at eight: with 12 books only positions 0 to 7 are bound, while with 5
        // books all five are.
        if (size >= 8) return 8;
        else return size;
    }

    // 点击item的回调
    public void setOnSliderItemClickListener(BannerSliderItemClickListener listener) {
        // A null listener is ignored, so once a listener is set it cannot be cleared through this
        // method.
        if (listener != null) this.mOnSliderItemClickListener = listener;
    }

    public void refreshData(ArrayList<Book> l) {
        mBooks.clear();
        if (l == null || l.isEmpty()) {
            notifyDataSetChanged();
            return;
        }
        mBooks.addAll(l);
        allIsCubeSize = true;
        for (Book b : l) {
            // Stops at the first book that is not cube-size, which makes the flag false for the
            // whole slider; the check covers the full list, including books beyond the eight
            // shown.
            if (!ItemTypeHelper.isCubeSize(b.type)) {
                allIsCubeSize = false;
                notifyDataSetChanged();
                return;
            }
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        mBooks.clear();
        allIsCubeSize = true;
        notifyDataSetChanged();
    }
}
