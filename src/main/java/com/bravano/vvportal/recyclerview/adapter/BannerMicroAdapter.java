/*
 * Binds a RecyclerView of cover cards taken either from MicroLibGroup entries or from Series
 * entries, chosen once by the isMicroLib flag. Each entry is paired with the cover string at the
 * same index. The constructor fills only the list for the chosen mode, and getItemCount counts
 * that list. onBindViewHolder hands the entry and its cover to a BannerMicroItemHolder, together
 * with the channel and dimension.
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
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.microlib.bean.MicroLibGroup;
import com.bravano.vvportal.recyclerview.viewholder.BannerMicroItemHolder;

import java.util.ArrayList;

public class BannerMicroAdapter extends RecyclerView.Adapter<BannerMicroItemHolder> {

    private ArrayList<Series> seriesList;
    private ArrayList<String> coverList;
    private ArrayList<MicroLibGroup> groupList;
    private LayoutInflater inflater;
    private final ChannelClickListener channelClickListener;
    private final ChannelDimension mDimension;
    private final boolean isMicroLib;
    private Channel channel;
    private int pageId;

    public BannerMicroAdapter(Context context, Channel channel, ArrayList<Series> seriesList, ArrayList<MicroLibGroup> groupList, boolean isMicroLib, ArrayList<String> coverList, ChannelClickListener channelClickListener, ChannelDimension d, int pageId) {
        this.pageId = pageId;
        this.mDimension = d;
        this.channel = channel;
        inflater = LayoutInflater.from(context);
        this.channelClickListener = channelClickListener;
        this.isMicroLib = isMicroLib;
        // Only the list for the chosen mode is set; the other stays null and is never read,
        // because every later method branches on the same flag.
        if (this.isMicroLib) {
            if (groupList != null) {
                this.groupList = groupList;
                this.coverList = coverList;
            } else {
                this.groupList = new ArrayList<>();
                this.coverList = new ArrayList<>();
            }
        } else {
            if (seriesList != null) {
                this.seriesList = seriesList;
                this.coverList = coverList;
            } else {
                this.seriesList = new ArrayList<>();
                this.coverList = new ArrayList<>();
            }
        }
    }

    @Override
    public BannerMicroItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = inflater.inflate(R.layout.holder_micro_item, parent, false);
        return new BannerMicroItemHolder(root, channelClickListener, pageId, isMicroLib);
    }

    @Override
    public void onBindViewHolder(BannerMicroItemHolder holder, int position) {
        Series series;
        MicroLibGroup group;
        String cover;
        if (isMicroLib) {
            // The size check skips binding for a position past the data list and leaves the holder
            // as it was. The cover list is read at the same index, so it must hold at least as
            // many entries as the data list.
            if (position < groupList.size()) {
                group = groupList.get(position);
                cover = coverList.get(position);
                // The series is passed as null in this mode and the group as null in the other, so
                // the holder receives exactly one of the two.
                holder.bindModel(position, channel, null, cover, mDimension, group);
            }
        } else {
            if (position < seriesList.size()) {
                series = seriesList.get(position);
                cover = coverList.get(position);
                holder.bindModel(position, channel, series, cover, mDimension, null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return isMicroLib ? groupList.size() : seriesList.size();
    }
}
