/*
 * Shows the books of a channel's first series as a horizontal scrolling list, backed by a
 * BannerSliderAdapter that receives the slider item click listener. bindModel stores the channel,
 * its first series and its name, then refreshes or clears the adapter. The title bar's more-click
 * reads those stored values and asks StoreOpenMoreListener to open the full series. URL-type
 * series show an empty list and ignore the more-click.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.interfaces.BannerSliderItemClickListener;
import com.bravano.vvportal.interfaces.StoreOpenMoreListener;
import com.bravano.vvportal.recyclerview.RecycleViewLinearDivider;
import com.bravano.vvportal.recyclerview.RecyclerViewNoAlphaAnim;
import com.bravano.vvportal.recyclerview.adapter.BannerSliderAdapter;
import com.bravano.vvportal.util.UITool;

public class BannerSliderHolder extends RecyclerView.ViewHolder implements ChannelTitleBar.ChannelTitleMoreClickListener {
    private final View rootView;
    private ChannelDimension mDimension;
    private BannerSliderAdapter adapter;

    private RecyclerView rv;
    private ChannelTitleBar ctb;

    private Channel channel;
    /**
     * Null when the bound channel has no series, which makes onChannelMoreClick return early.
     */
    private Series series;

    private String channelName;

    private StoreOpenMoreListener mStoreOpenMoreListener;

    public BannerSliderHolder(View parent, ChannelDimension dimension, BannerSliderItemClickListener sliderItemClickListener, StoreOpenMoreListener storeOpenMoreListener) {
        super(parent);
        this.rootView = parent;
        this.mStoreOpenMoreListener = storeOpenMoreListener;
        this.mDimension = dimension;
        getViews(parent);
        setViews(sliderItemClickListener);
    }

    private void getViews(View view) {
        rv = view.findViewById(R.id.rv_banner_slider);
        ctb = view.findViewById(R.id.ctb_banner_slider);
    }

    private void setViews(BannerSliderItemClickListener sliderItemClickListener) {
        ctb.setChannelTitleMoreClickListener(this);
        rv.setHasFixedSize(true);
        // The layout manager, adapter and divider are built with the application instance as
        // context, not the item view's context.
        LinearLayoutManager llm = new LinearLayoutManager(VVPApplication.instance);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(llm);
        adapter = new BannerSliderAdapter(VVPApplication.instance, mDimension);
        adapter.setOnSliderItemClickListener(sliderItemClickListener);
        rv.setItemAnimator(new RecyclerViewNoAlphaAnim());
        rv.setAdapter(adapter);
        // Holds a dimension resource id, not a pixel value; the divider receives the id.
        int padding = R.dimen.banner_slider_item_divider;
        rv.addItemDecoration(new RecycleViewLinearDivider(VVPApplication.instance, LinearLayoutManager.HORIZONTAL, padding, 0));
    }

    public void bindModel(Channel channel) {
        this.channel = channel;
        int size = channel.seriesList.size();

        if (size != 0) {
            //第一个分组具体信息
            series = channel.seriesList.get(0);
            //频道名称
            channelName = channel.name;

            // URL-type series have no book list to show, so the slider is emptied instead.
            if (ItemTypeHelper.isUrlSeriesType(series.type)) {
                adapter.clearData();
            } else {
                adapter.refreshData(series.bookList);
            }
        } else {
            series = null;
            adapter.clearData();
        }

        UIHelper.setChannelNameVisible(channel.showInClient, channel.name, channel.secondName, ctb, true);

        UIHelper.setChannelTopMargin(rootView, channel);
    }

    @Override
    public void onChannelMoreClick() {
        // Drops rapid repeated taps through quickClick, and ignores taps before a series is bound
        // or after binding an empty channel.
        if (UITool.quickClick() || series == null) return;
        if (!ItemTypeHelper.isUrlSeriesType(series.type)) {
            // Passes the stored series identifiers, 0 as the fifth argument, and the channel name
            // captured at bind time.
            mStoreOpenMoreListener.storeOpenMore(series.id, series.identifier, series.companyId, series.companyIdentifier, 0, channelName, channel);
        }
    }
}
