/*
 * Shows a list of WebUrlEntity items as text rows, each bound with the current channel and its
 * position and wired to the shared click listener. The adapter starts empty and gets both its data
 * and its channel only through refreshData.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.WebUrlEntity;
import com.bravano.vvportal.interfaces.BannerNewsClickListener;
import com.bravano.vvportal.recyclerview.viewholder.BannerNewsItemHolder;

import java.util.ArrayList;

public class BannerNewsAdapter extends RecyclerView.Adapter<BannerNewsItemHolder> {

    private ArrayList<WebUrlEntity> list;
    private final LayoutInflater inflater;
    private final BannerNewsClickListener listener;
    /**
     * Null until the first accepted refreshData; no row is bound before then, because the list is
     * empty too.
     */
    private Channel channel;

    public BannerNewsAdapter(Context context, ChannelDimension d, BannerNewsClickListener listener) {
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        list = new ArrayList<>();
    }

    @Override
    public BannerNewsItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = inflater.inflate(R.layout.holder_news_v2_text, parent, false);
        return new BannerNewsItemHolder(root, listener);
    }

    @Override
    public void onBindViewHolder(BannerNewsItemHolder holder, int position) {
        WebUrlEntity w = list.get(position);
        holder.bindModel(channel, w, position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void refreshData(Channel channel, ArrayList<WebUrlEntity> l) {
        // A null channel, a channel with no series, or a null list leaves the old channel and rows
        // untouched; an empty list with a valid channel clears the rows.
        if (channel == null || channel.seriesList.isEmpty() || l == null) return;
        this.channel = channel;
        list.clear();
        if (!l.isEmpty()) {
            list.addAll(l);
        }
        notifyDataSetChanged();
    }
}
