/*
 * Feeds a RecyclerView with one row per Book from a list fixed at construction, and hands each row
 * to a BannerImgListItemHolder. One of three item layouts is chosen for the whole adapter. The
 * layout flags, span count, dimension, click listener and channel are set once in the constructor
 * and shared by every holder and bind. A null list is treated as empty.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.recyclerview.viewholder.BannerCourseItemHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerImgListItemHolder;

import java.util.ArrayList;

public class BannerImgListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater layoutInflater;
    private final boolean isBig;
    private final boolean isList;
    /**
     * Public and mutable, so a caller may change it after construction; each bind reads its
     * current value and passes it to the holder.
     */
    public Boolean allCubeSize;
    private int spanCount;
    private Activity mActivity;
    private ArrayList<Book> bookArrayList;
    private final ChannelDimension mDimension;
    private final ChannelClickListener channelClickListener;
    private final Channel channel;

    public BannerImgListAdapter(Activity mActivity, ArrayList<Book> bookArrayList, boolean isList, boolean isBig,
                                int spanCount, Boolean allCubeSize, ChannelDimension d, ChannelClickListener channelClickListener, Channel channel) {
        this.spanCount = spanCount;
        this.mActivity = mActivity;
        this.isList = isList;
        this.mDimension = d;
        this.isBig = isBig;
        this.channelClickListener = channelClickListener;
        layoutInflater = LayoutInflater.from(mActivity);
        this.channel = channel;
        // A null list becomes an empty one, so getItemCount returns 0; a non-null list is kept as
        // the same object, not copied.
        if (bookArrayList == null) this.bookArrayList = new ArrayList<>();
        else this.bookArrayList = bookArrayList;
        this.allCubeSize = allCubeSize;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // isList is checked first, so when both flags are true the list layout wins; only when
        // isList is false does isBig choose big over small.
        if (isList) {
            view = layoutInflater.inflate(R.layout.item_big_small_list, parent, false);
        } else if (isBig) {
            view = layoutInflater.inflate(R.layout.item_big_img, parent, false);
        } else {
            view = layoutInflater.inflate(R.layout.item_small_img, parent, false);
        }
        // The holder receives the list size at the moment it is created, so a recycled holder
        // keeps that count even if the list later grows or shrinks.
        return new BannerImgListItemHolder(view, mActivity, isBig, isList, spanCount, mDimension, channelClickListener, bookArrayList.size());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Book book;
        book = bookArrayList.get(position);
        if (holder instanceof BannerImgListItemHolder) {
            ((BannerImgListItemHolder) holder).bindModel(position, book, allCubeSize, channel);
        } else if (holder instanceof BannerCourseItemHolder) {
            ((BannerCourseItemHolder) holder).bindModel(book, position, bookArrayList.size());
        }
    }

    @Override
    public int getItemCount() {
        return bookArrayList.size();
    }
}
