/*
 * Shows the books of a channel's first series in a swipeable ViewPager, with a page indicator and
 * a title bar that can be hidden. The constructor finds the views and builds an adapter with no
 * data. It then links the indicator to the pager and registers this holder as the page listener.
 * bindModel later fills the adapter and restores a saved page. Each page selection is reported
 * with the row's position, so the owner can remember which page each row last showed.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.helper.AppTypeHelper;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.interfaces.ChannelPageChangeListener;
import com.bravano.vvportal.viewpager.adapter.AdapterBannerBigCover;

import java.util.ArrayList;

/**
 * 大封面频道 big cover
 */
public class BannerBigCoverHolder extends RecyclerView.ViewHolder implements ViewPager.OnPageChangeListener {
    /**
     * Both app-type flags are read once, when the holder is built, and are not re-read at bind
     * time.
     */
    private final boolean isSinglePackage = AppTypeHelper.isSingleOrPackage();
    private final boolean isSingleBook = AppTypeHelper.isSingleApp();
    private final Activity mActivity;
    private final ChannelPageChangeListener pageSelectedListener;
    private final ChannelClickListener channelClickListener;
    private ViewPager viewPager;
    private ChannelTitleBar ctb;
    private PageIndicatorView indicator;

    private AdapterBannerBigCover adapter;
    private int holderPosition;
    private final View rootView;
    private final ChannelDimension mDimension;

    public BannerBigCoverHolder(View view, Activity activity, ChannelPageChangeListener channelPageChangeListener, ChannelClickListener channelClickListener, ChannelDimension ChannelDimension) {
        super(view);
        rootView = view;
        mActivity = activity;
        mDimension = ChannelDimension;
        pageSelectedListener = channelPageChangeListener;
        this.channelClickListener = channelClickListener;
        getViews(view);
        setViews();
    }

    private void getViews(View view) {
        viewPager = view.findViewById(R.id.vp_book_set_big_cover);
        indicator = view.findViewById(R.id.indicator_book_set_big_cover);
        ctb = view.findViewById(R.id.ctb_big_cover);
        if (!AppTypeHelper.isSingleOrPackage()) {
            view.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_channel));
        }
    }

    private void setViews() {
        // The adapter starts with null data; the books arrive only through bindModel.
        adapter = new AdapterBannerBigCover(mActivity, mDimension, null, channelClickListener);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * position is the row's place in the RecyclerView, kept for onPageSelected; viewPagerPosition
     * is the page to show again after recycling.
     */
    public void bindModel(int position, Channel channel, int viewPagerPosition) {
        holderPosition = position;
        if (isSinglePackage) {
            ctb.setVisibility(View.GONE);
        } else {
            UIHelper.setChannelNameVisible(channel.showInClient, channel.name, channel.secondName, ctb);
        }
        // With no series or an empty first book list, refreshData is skipped, so a recycled holder
        // keeps the pages and margin it had before.
        if (!channel.seriesList.isEmpty() && !channel.seriesList.get(0).bookList.isEmpty()) {
            setDimension(rootView);
            ArrayList<Book> books = channel.seriesList.get(0).bookList;
            adapter.refreshData(books);
            viewPager.setCurrentItem(viewPagerPosition);
            // The indicator's page count is worked out at one book per page, matching one cover
            // per ViewPager page.
            UIHelper.setIndicatorVisible(books, indicator, 1, true);
        }
    }

    private void setDimension(View parentView) {
        if (!isSingleBook) {
            // The cast assumes the root view sits directly in a RecyclerView; the bottom margin is
            // written only for apps other than single-book ones.
            RecyclerView.LayoutParams rvLp = (RecyclerView.LayoutParams) parentView.getLayoutParams();
            rvLp.bottomMargin = mDimension.botSize;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Forwards the new page together with the stored row position, for example page 3 of row 5
        // as (3, 5).
        pageSelectedListener.onChannelPageSelected(position, holderPosition);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
