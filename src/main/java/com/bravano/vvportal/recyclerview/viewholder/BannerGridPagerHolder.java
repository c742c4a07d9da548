/*
 * Shows one channel row as a ViewPager of book pages, laid out as a list or an image grid and at
 * big or small size according to the two flags fixed at construction. The constructor picks the
 * span count from the dimension set, finds the pager, indicator and title bar, and wires an
 * AdapterBannerImgList with this holder as page listener. bindModel stores the row position, sizes
 * each page as spanCount times the channel's pageLineCount, hands the first series to the adapter
 * and moves to the given page. Every page selection is reported together with the stored row
 * position.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.interfaces.ChannelPageChangeListener;
import com.bravano.vvportal.viewpager.adapter.AdapterBannerImgList;

public class BannerGridPagerHolder extends RecyclerView.ViewHolder implements ViewPager.OnPageChangeListener {
    private final boolean isBig;
    private final boolean isList;
    private final ChannelDimension mDimension;
    private final View rootView;
    private final Activity mActivity;
    private final ChannelPageChangeListener channelPageSelectedListener;
    private final ChannelClickListener channelClickListener;

    private ViewPager viewPager;
    private PageIndicatorView indicator;
    private AdapterBannerImgList adapter;
    private ChannelTitleBar cntb;
    private final int spanCount;
    /**
     * Row index from the last bindModel; onPageSelected passes it on so the listener can tell
     * which row changed page.
     */
    private int holderPosition;

    public BannerGridPagerHolder(View itemView, Activity activity, boolean isList, boolean isBig, ChannelDimension dimension, ChannelPageChangeListener pageChangeListener, ChannelClickListener clickListener) {
        super(itemView);
        this.rootView = itemView;
        this.mActivity = activity;
        this.isBig = isBig;
        this.isList = isList;

        this.channelPageSelectedListener = pageChangeListener;
        this.channelClickListener = clickListener;
        mDimension = dimension;

        // Both flags choose the span count, e.g. isList true with isBig false reads
        // smallListSpanCount; the adapter, padding and page size all depend on this value.
        if (isList) {
            spanCount = isBig ? mDimension.bigListSpanCount : mDimension.smallListSpanCount;
        } else {
            spanCount = isBig ? mDimension.bigImgSpanCount : mDimension.smallImgSpanCount;
        }

        getViews(itemView);
        setViews();
    }

    private void getViews(View v) {
        viewPager = v.findViewById(R.id.vp_banner_img_list);
        indicator = v.findViewById(R.id.indicator_banner_img_list);
        cntb = v.findViewById(R.id.ctb_banner_img_list);
    }

    private void setViews() {
        adapter = new AdapterBannerImgList(mActivity, isList, isBig, spanCount, mDimension, channelClickListener);
        viewPager.setAdapter(adapter);
        // The indicator is bound after the adapter is set, so it follows the pager's pages.
        indicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);

        // Only list layouts get symmetric horizontal padding plus a right margin from the matching
        // divider value; grid layouts keep the layout file's spacing.
        if (isList) {
            int padding = isBig ? mDimension.bigListPadding : mDimension.smallListPadding;
            viewPager.setPadding(padding, 0, padding, 0);

            int dividerWidth = isBig ? mDimension.bigListDividerReverse : mDimension.smallListDividerReverse;
            // The cast requires the pager's parent in the item layout to be a RelativeLayout.
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            rl.setMargins(rl.leftMargin, rl.topMargin, dividerWidth, rl.bottomMargin);
        }
    }

    public void bindModel(int holderPosition, Channel channel, int initPosition) {
        this.holderPosition = holderPosition;

        // Items per page, e.g. spanCount 3 and pageLineCount 2 give 6.
        final int n = spanCount * channel.pageLineCount;

        // With no series, or an empty first series, the method returns before the adapter, title,
        // indicator or top margin are touched.
        if (channel.seriesList.isEmpty()) {
            return;
        }
        Series series = channel.seriesList.get(0);
        if (series.bookList.isEmpty()) {
            return;
        }
        // The page size is passed to the adapter before the series data it is used to split.
        adapter.setData(n);
        adapter.refreshData(series, channel);
        viewPager.setCurrentItem(initPosition);

        UIHelper.setChannelNameVisible(channel.showInClient, channel.name, channel.secondName, cntb);
        // Indicator visibility is decided from the book count against the items per page n.
        UIHelper.setIndicatorVisible(series.bookList, indicator, n, true);

        UIHelper.setChannelTopMargin(rootView, channel);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Forwards the new page with this row's position from the last bindModel.
        channelPageSelectedListener.onChannelPageSelected(position, holderPosition);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


}
