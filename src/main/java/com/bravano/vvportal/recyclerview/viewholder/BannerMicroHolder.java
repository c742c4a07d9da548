/*
 * RecyclerView row that shows a channel's micro covers as swipeable pages in a ViewPager, with a
 * page indicator and a title bar. The constructor finds the views and attaches one
 * AdapterBannerMicro to the pager for the holder's whole life. bindModel feeds that adapter the
 * channel, sets the pager margin, restores the page the caller passes and updates the title,
 * indicator and top margin. Page changes go to the listener with the row position saved by the
 * last bindModel. isMicroLib chooses whether groupList or seriesList drives the empty check and
 * the indicator.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.interfaces.ChannelPageChangeListener;
import com.bravano.vvportal.viewpager.adapter.AdapterBannerMicro;

public class BannerMicroHolder extends RecyclerView.ViewHolder implements ViewPager.OnPageChangeListener {

    private final ChannelPageChangeListener pageSelectedListener;
    private final ChannelClickListener channelClickListener;
    private final Context context;
    private final View rootView;
    private ViewPager vp;
    private ChannelTitleBar ctb;
    private PageIndicatorView indicator;
    private AdapterBannerMicro adapter;
    /**
     * Row position saved by bindModel and handed to the page listener in onPageSelected; on a
     * reused holder it is the last bound row.
     */
    private int holderPosition;
    private ChannelDimension mDimension;
    private final boolean isMicroLib;
    private int pageId;


    public BannerMicroHolder(View view, Context context, ChannelDimension mDimension, ChannelPageChangeListener pageSelectedListener,
                             ChannelClickListener channelClickListener, int pageId, boolean isMicroLib) {
        super(view);
        this.isMicroLib = isMicroLib;
        this.pageId = pageId;
        this.mDimension = mDimension;
        this.rootView = view;
        this.context = context;
        this.pageSelectedListener = pageSelectedListener;
        this.channelClickListener = channelClickListener;
        // Views must be found before setViews, which dereferences vp and indicator.
        getViews(view);
        setViews();
    }

    private void getViews(View view) {
        ctb = (ChannelTitleBar) view.findViewById(R.id.ctb_banner_micro);
        indicator = (PageIndicatorView) view.findViewById(R.id.indicator_banner_micro);
        vp = (ViewPager) view.findViewById(R.id.vp_banner_micro);
    }

    private void setViews() {
        adapter = new AdapterBannerMicro(context, mDimension, channelClickListener, pageId, isMicroLib);
        vp.setAdapter(adapter);
        indicator.setViewPager(vp);
        vp.addOnPageChangeListener(this);
    }


    /**
     * currentSeriesPosition goes straight to vp.setCurrentItem, so it is a pager page index, not
     * an item index.
     */
    public void bindModel(int holderPosition, Channel channel, int currentSeriesPosition) {
        this.holderPosition = holderPosition;

        int spanCount = getSpanCount(channel);
        // Items per page are rows per page times columns; for example pageLineCount 2 with style 2
        // gives 2 × 4 = 8.
        int pageDataCount = channel.pageLineCount * spanCount;

        // With an empty list the method returns here, so only holderPosition changes and the views
        // keep what the previous bind set.
        if (isMicroLib) {
            if (channel.groupList.isEmpty()) {
                return;
            }
        } else {
            if (channel.seriesList.isEmpty()) {
                return;
            }
        }

        // get margin value
        int microMargin;
        // Unknown showStyle values fall into the default branch and behave like style 1, matching
        // getSpanCount.
        switch (channel.showStyle) {
            case 1:
            default:
                microMargin = mDimension.dividerMicroSmall5;
                break;

            case 2:
                microMargin = mDimension.dividerMicroBig4;
                break;

            case 3:
                microMargin = mDimension.dividerMicroBig5;
                break;
        }

        // negative right margin by the divider width
        ((RelativeLayout.LayoutParams) vp.getLayoutParams()).setMargins(0, 0, -microMargin, 0);

        // set data & indicator and channel name
        adapter.setData(pageDataCount, channel, spanCount, microMargin);
        // The page index is applied after the adapter has the new data, because ViewPager limits
        // the index to the adapter's current page count.
        adapter.refreshData();
        vp.setCurrentItem(currentSeriesPosition);

        UIHelper.setChannelNameVisible(channel.showInClient, channel.name, channel.secondName, ctb);
        if (isMicroLib) {
            // The list passed here must be the same one checked for emptiness above, so the
            // indicator counts the pages the adapter shows.
            UIHelper.setIndicatorVisible(channel.groupList, indicator, pageDataCount, true);
        } else {
            UIHelper.setIndicatorVisible(channel.seriesList, indicator, pageDataCount, true);
        }

        // Applied last on every bind, so a reused holder takes the top margin of the current
        // channel.
        UIHelper.setChannelTopMargin(rootView, channel);
    }

    /** 获取列数 */
    private int getSpanCount(Channel channel) {
        // Column count per style: style 2 gives 4, while styles 1, 3 and any other value give 5.
        switch (channel.showStyle) {
            case 1:
            default:
                return 5;

            case 2:
                return 4;

            case 3:
                return 5;
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Reports the newly selected page together with the row, so the caller can hand the same
        // index back through bindModel.
        pageSelectedListener.onChannelPageSelected(position, holderPosition);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
