/*
 * Pages a channel's content into grids: in micro-lib mode the items are MicroLibGroups, otherwise
 * Series, and the channel's cover strings are paged alongside with the same position and page
 * size. setData must run before refreshData, because refreshData reads the Channel that setData
 * stores; setData also supplies the span count and divider each page's grid uses. Every page
 * builds its own RecyclerView with a BannerMicroAdapter, and POSITION_NONE makes all pages rebuild
 * after each refresh.
 */
package com.bravano.vvportal.viewpager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.microlib.bean.MicroLibGroup;
import com.bravano.vvportal.recyclerview.ListDivider;
import com.bravano.vvportal.recyclerview.adapter.BannerMicroAdapter;

import java.util.ArrayList;

public class AdapterBannerMicro extends PagerAdapter {
    /**
     * Not used here beyond being handed to each page's BannerMicroAdapter.
     */
    private int pageId;
    private final boolean isMicroLib;
    private final ChannelDimension mDimension;
    private final ChannelClickListener channelClickListener;
    /**
     * divider and spanCount stay 0 and itemCountPerPage 1 until setData; GridLayoutManager needs a
     * span count of at least 1, so pages should not be built before setData.
     */
    private int divider, itemCountPerPage, spanCount;
    private LayoutInflater layoutInflater;
    private ArrayList<Series> seriesList;
    private ArrayList<String> coverList;
    private ArrayList<MicroLibGroup> groupList;
    private Channel channel;

    private final Context context;

    public AdapterBannerMicro(Context context, ChannelDimension dimension, ChannelClickListener channelClickListener, int pageId, boolean isMicroLib) {
        this.isMicroLib = isMicroLib;
        this.pageId = pageId;
        mDimension = dimension;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        //默认每页1条数据
        itemCountPerPage = 1;

        seriesList = new ArrayList<>();
        coverList = new ArrayList<>();
        groupList = new ArrayList<>();
        this.channelClickListener = channelClickListener;
    }

    @Override
    public int getCount() {
        // Only the list for the current mode sets the page count, never coverList; e.g. 5 groups
        // at 2 per page: 5 % 2 = 1, so 2 + 1 = 3 pages.
        int tempSize = (isMicroLib ? groupList : seriesList).size();
        int spCount = itemCountPerPage;
        return (tempSize % spCount == 0) ? tempSize / spCount : tempSize / spCount + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    //setViewPager的Size
    public void setData(int ivCountPerPage, Channel channel, int spanCount, int divider) {
        this.itemCountPerPage = ivCountPerPage;
        this.spanCount = spanCount;
        this.channel = channel;
        this.divider = divider;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = layoutInflater.inflate(R.layout.layout_banner_micro, container, false);

        // The list unused in the current mode is passed as null, while covers are split by page in
        // both modes.
        getAndSetViews(view,
                isMicroLib ? null :
                        UIHelper.getViewPagerItemListByPosition(position, itemCountPerPage, seriesList),
                UIHelper.getViewPagerItemListByPosition(position, itemCountPerPage, coverList),
                isMicroLib ? UIHelper.getViewPagerItemListByPosition(position, itemCountPerPage, groupList) :
                        null);
        container.addView(view);
        return view;
    }

    private void getAndSetViews(View view, ArrayList<Series> seriesItems,
                                ArrayList<String> coverItems, ArrayList<MicroLibGroup> groupItems) {
        RecyclerView rv_banner = view.findViewById(R.id.rv_banner_micro);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(VVPApplication.instance, spanCount);
        // Gets the application instance as its context, not the context given to this adapter's
        // constructor.
        BannerMicroAdapter bannerMicroAdapter = new BannerMicroAdapter(VVPApplication.instance, channel, seriesItems, groupItems, isMicroLib, coverItems, channelClickListener, mDimension, pageId);
        rv_banner.setHasFixedSize(true);
        rv_banner.setLayoutManager(gridLayoutManager);
        rv_banner.setAdapter(bannerMicroAdapter);
        rv_banner.setFocusable(false);
        // The spacing comes from the divider value passed to setData.
        rv_banner.addItemDecoration(new ListDivider(context, -1, divider, -1, mDimension.botSizeSmall));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    //刷新显示的内容
    public void refreshData() {
        // Rebuilds all three lists from the stored channel, filling only the item list for the
        // current mode; covers come from seriesChannelCovers in both modes, and null or empty
        // sources leave a list empty.
        seriesList.clear();
        coverList.clear();
        groupList.clear();

        if (isMicroLib) {
            if (channel.groupList != null && !channel.groupList.isEmpty()) groupList.addAll(channel.groupList);
        } else {
            if (channel.seriesList != null && !channel.seriesList.isEmpty()) seriesList.addAll(channel.seriesList);
        }

        if (channel.seriesChannelCovers != null && !channel.seriesChannelCovers.isEmpty())
            coverList.addAll(channel.seriesChannelCovers);
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
