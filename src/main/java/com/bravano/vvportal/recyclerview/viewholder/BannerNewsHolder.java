/*
 * Channel row that lists web-link news entries in a vertical nested RecyclerView under a title
 * bar. bindModel takes at most pageLineCount entries from the channel's first series, hands them
 * to BannerNewsAdapter and passes the resulting showMore flag to the title bar. A "more" click on
 * the title bar goes back to the listener with the channel stored by the last bind.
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
import com.bravano.vvportal.entity.WebUrlEntity;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.interfaces.BannerNewsClickListener;
import com.bravano.vvportal.recyclerview.RecyclerViewNoAlphaAnim;
import com.bravano.vvportal.recyclerview.adapter.BannerNewsAdapter;
import com.bravano.vvportal.util.UITool;

import java.util.ArrayList;

public class BannerNewsHolder extends RecyclerView.ViewHolder implements ChannelTitleBar.ChannelTitleMoreClickListener {

    private final View rootView;
    private final BannerNewsClickListener listener;
    private final ChannelDimension mDimension;
    private ChannelTitleBar ctb;
    private RecyclerView rv;
    private BannerNewsAdapter adapter;
    private Channel channel;
    /**
     * Set by prepareDataList, which bindModel calls before passing this flag to
     * setChannelNameVisible.
     */
    private boolean showMore;

    public BannerNewsHolder(View view, ChannelDimension mDimension, BannerNewsClickListener listener) {
        super(view);
        this.rootView = view;
        this.mDimension = mDimension;
        this.listener = listener;
        getViews(view);
        setViews();
    }

    private void getViews(View view) {
        ctb = (ChannelTitleBar) view.findViewById(R.id.ctb_banner_news);
        rv = (RecyclerView) view.findViewById(R.id.rv_news);
    }

    private void setViews() {
        ctb.setChannelTitleMoreClickListener(this);

        // The application instance serves as Context because the constructor receives none.
        adapter = new BannerNewsAdapter(VVPApplication.instance, mDimension, listener);
        rv.setItemAnimator(new RecyclerViewNoAlphaAnim());
        rv.setLayoutManager(new LinearLayoutManager(VVPApplication.instance));
        rv.setHasFixedSize(true);

        rv.setAdapter(adapter);
        // Keeps the nested list from taking focus.
        rv.setFocusable(false);
    }


    public void bindModel(int holderPosition, Channel channel) {
        this.channel = channel;

        // get the data
        ArrayList<WebUrlEntity> dataList = prepareDataList(channel);

        adapter.refreshData(channel, dataList);

        UIHelper.setChannelTopMargin(rootView, channel);

        UIHelper.setChannelNameVisible(channel.showInClient, channel.name, channel.secondName, ctb, showMore);
    }

    private ArrayList<WebUrlEntity> prepareDataList(Channel channel) {
        ArrayList<WebUrlEntity> dataList = new ArrayList<>();
        // only the first series' web urls are shown
        if (!channel.seriesList.isEmpty()) {
            Series series = channel.seriesList.get(0);
            if (series.webUrlEntities != null && !series.webUrlEntities.isEmpty()) {
                int size = series.webUrlEntities.size();
                // For example, pageLineCount 3 with 5 entries adds the first 3 and sets showMore
                // to true; with 3 or fewer entries all are added and showMore is false.
                if (channel.pageLineCount < size) {
                    for (int i = 0; i < channel.pageLineCount; i++) {
                        dataList.add(series.webUrlEntities.get(i));
                    }

                    showMore = true;
                } else {
                    dataList.addAll(series.webUrlEntities);

                    showMore = false;
                }
            }
        }

        return dataList;
    }


    @Override
    public void onChannelMoreClick() {
        // Returns early when UITool.quickClick() reports true, dropping that click.
        if (UITool.quickClick()) return;
        listener.onNewsMoreClick(channel);
    }
}
