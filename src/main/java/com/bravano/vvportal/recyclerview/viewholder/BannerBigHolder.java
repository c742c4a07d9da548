/*
 * Drives a big banner row made of a custom auto-scrolling pager, its indicator, a title bar and a
 * bottom line view. The row uses either the big or the waist style, fixed at construction. The
 * constructor wires the pager, its adapter and the indicator once. bindModel refreshes the adapter
 * from a channel and picks the start page. It then sizes the pager and places the indicator
 * according to whether the row is the first one. An inner listener reports each selected page with
 * the row position and moves the indicator. stopGallery and startGallery just delegate to the
 * pager.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.customview.bigbannerpager.BigBannerIndicator;
import com.bravano.vvportal.customview.bigbannerpager.BigBannerPageChangeListener;
import com.bravano.vvportal.customview.bigbannerpager.BigBannerViewPager;
import com.bravano.vvportal.customview.bigbannerpager.BigBannerViewPagerAdapter;
import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.interfaces.ChannelPageChangeListener;
import com.bravano.vvportal.viewpager.BannerLargeInterpolator;

public class BannerBigHolder extends RecyclerView.ViewHolder {
    private final ChannelClickListener channelClickListener;
    private BigBannerViewPager bigBannerViewPager;
    private BigBannerViewPagerAdapter adapter;
    private BigBannerIndicator bigBannerIndicator;
    private View botView;
    private ChannelTitleBar ctb;
    private int holderPosition;
    private final ChannelPageChangeListener channelPageSelectedListener;
    private final Context context;
    private final View rootView;
    private final ChannelDimension mDimension;
    /**
     * isWaist picks the waist heights in setPagerLayoutParams and is also handed to the adapter.
     */
    private final boolean isWaist;
    private int pageId;
    /**
     * isMicroLib makes the indicator count channel.groupList instead of seriesList, and is passed
     * to the adapter.
     */
    private final boolean isMicroLib;

    public BannerBigHolder(View view, Context context, ChannelDimension ChannelDimension, ChannelPageChangeListener channelPageChangeListener, ChannelClickListener channelClickListener, boolean isWaist, int channelId, boolean isMicroPage) {
        super(view);
        this.isMicroLib = isMicroPage;
        pageId = channelId;
        rootView = view;
        mDimension = ChannelDimension;
        this.context = context;
        channelPageSelectedListener = channelPageChangeListener;
        this.channelClickListener = channelClickListener;
        this.isWaist = isWaist;
        getViews(view);
        setViews();
    }

    private void setViews() {
        UIHelper.initBigBannerScroll(new BannerLargeInterpolator(), bigBannerViewPager, 600);
        adapter = new BigBannerViewPagerAdapter(context, channelClickListener, isWaist, pageId, isMicroLib);
        bigBannerViewPager.setAdapter(adapter);
        // The pager gets the adapter twice: as its standard ViewPager adapter and through its own
        // setter.
        bigBannerViewPager.setMyViewPagerAdapter(adapter);
        bigBannerViewPager.addOnPageChangeListener(new MyPageChangeListener(bigBannerViewPager));
        bigBannerIndicator.setViewPagerAdapter(adapter);
        bigBannerIndicator.refreshIndicator();
    }

    private void getViews(View view) {
        bigBannerViewPager = view.findViewById(R.id.vp_book_set_big_banner);
        bigBannerIndicator = view.findViewById(R.id.indicator_big_banner);
        botView = view.findViewById(R.id.channel_bot_big_banner);
        ctb = view.findViewById(R.id.ctb_big_banner);
    }

    public void bindModel(int position, Channel channel, int viewPagerPosition) {
        holderPosition = position;
        // The returned title visibility only matters for the first row, because
        // setIndicatorLayoutParams forces the title visible on every other row.
        boolean isNameVisible = UIHelper.setChannelNameVisible(channel.showInClient, channel.name, channel.secondName, ctb);
        adapter.refreshData(channel, isMicroLib);

        // A saved page of 0 or 999 is replaced by adapter.HALF_SIZE, so such a row starts
        // mid-range; any other value, say 7, is restored as it is.
        if (viewPagerPosition == 0 || viewPagerPosition == 999) {
            viewPagerPosition = adapter.HALF_SIZE;
        }
        bigBannerViewPager.setCurrentItem(viewPagerPosition);
        // The indicator is refreshed only after the new data and page are set, so it reflects the
        // current channel.
        bigBannerIndicator.refreshIndicator();
        setPagerLayoutParams(position);
        setIndicatorLayoutParams(position, isNameVisible, channel, viewPagerPosition);
        // The first row gets no top margin; every later row gets a margin that UIHelper works out
        // from the channel.
        if (position == 0) {
            UIHelper.setChannelTopMarginZero(rootView);
        } else {
            UIHelper.setChannelTopMargin(rootView, channel);
        }
    }

    /**
     * Chooses from four cases: the first row gets margin 0 with bigBannerFirstH or waistFirstH;
     * later rows get globalMarginH with bigBannerH or waistH.
     */
    private void setPagerLayoutParams(int position) {
        int margin;
        int height;
        if (!isWaist) {
            if (position == 0) {
                margin = 0;
                height = mDimension.bigBannerFirstH;
            } else {
                margin = mDimension.globalMarginH;
                height = mDimension.bigBannerH;
            }
        } else {
            if (position == 0) {
                margin = 0;
                height = mDimension.waistFirstH;
            } else {
                margin = mDimension.globalMarginH;
                height = mDimension.waistH;
            }
        }
        setPagerHeightAndMarginH(height, margin);
    }

    private void setPagerHeightAndMarginH(int height, int margin) {
        // One value serves as side padding and as the gap between pages; with margin 0 on the
        // first row, each page spans the pager's full width.
        bigBannerViewPager.setPadding(margin, 0, margin, 0);
        bigBannerViewPager.setPageMargin(margin);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bigBannerViewPager.getLayoutParams();
        // The height is written into the existing params without calling setLayoutParams, and the
        // cast assumes a RelativeLayout parent.
        lp.height = height;
    }

    /**
     * Both styles give the same result. On the first row the indicator sits on the pager's bottom
     * edge, the bottom line is hidden, and the title follows the channel. On later rows the
     * indicator sits below the pager, the line shows, and the title is forced visible.
     */
    private void setIndicatorLayoutParams(int position, boolean titleTextVisible, Channel channel, int viewPagerPosition) {
        boolean indicatorBottom;
        boolean botLineVisible;
        boolean titleVisible = titleTextVisible;
        if (!isWaist) {
            if (position == 0) {
                indicatorBottom = true;
                botLineVisible = false;
            } else {
                indicatorBottom = false;
                botLineVisible = true;
                titleVisible = true;
            }
        } else {
            if (position == 0) {
                indicatorBottom = true;
                botLineVisible = false;
            } else {
                indicatorBottom = false;
                botLineVisible = true;
                titleVisible = true;
            }
        }

        boolean indicatorIsVisible;
        if (isMicroLib) {
            indicatorIsVisible = UIHelper.setIndicatorVisible(channel.groupList, bigBannerIndicator, 1, true);
        } else {
            indicatorIsVisible = UIHelper.setIndicatorVisible(channel.seriesList, bigBannerIndicator, 1, true);
        }
        // The selected page is pushed to the indicator only when UIHelper reports it visible, with
        // its count taken at one item per page.
        if (indicatorIsVisible) bigBannerIndicator.setSelectedPosition(viewPagerPosition);

        RelativeLayout.LayoutParams indicatorLp = (RelativeLayout.LayoutParams) bigBannerIndicator.getLayoutParams();
        if (indicatorBottom) {
            // Each branch removes the opposite rule first, since recycled params would otherwise
            // keep both BELOW and ALIGN_BOTTOM.
            indicatorLp.removeRule(RelativeLayout.BELOW);
            indicatorLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.vp_book_set_big_banner);
        } else {
            indicatorLp.removeRule(RelativeLayout.ALIGN_BOTTOM);
            indicatorLp.addRule(RelativeLayout.BELOW, R.id.vp_book_set_big_banner);
        }

        if (botLineVisible) {
            botView.setVisibility(View.VISIBLE);
        } else {
            botView.setVisibility(View.GONE);
        }

        if (titleVisible) {
            ctb.setVisibility(View.VISIBLE);
        } else {
            ctb.setVisibility(View.GONE);
        }
    }

    public void releaseAdapterData() {
        adapter.releaseData();
    }

    /**
     * A non-static inner class, so it reads the holder's current holderPosition and indicator on
     * every page change.
     */
    class MyPageChangeListener extends BigBannerPageChangeListener {
        public MyPageChangeListener(BigBannerViewPager bigBannerViewPager) {
            super(bigBannerViewPager);
        }

        @Override
        public void onBigBannerPageSelected(int position) {
            // The same page position goes both to the owner, paired with the row, and to the
            // indicator.
            channelPageSelectedListener.onChannelPageSelected(position, holderPosition);
            bigBannerIndicator.setSelectedPosition(position);
        }
    }

    public void stopGallery() {
        bigBannerViewPager.stopGallery();
    }

    public void startGallery() {
        bigBannerViewPager.startGallery();
    }
}
