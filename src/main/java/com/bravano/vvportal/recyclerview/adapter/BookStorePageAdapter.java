/*
 * Feeds the book store's paged channel list through PageBaseAdapter, passing the caller's row
 * count. The open-more and slider listeners are registered through setRecommendListener.
 * refreshData replaces all channels and redraws the whole list.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.app.Activity;
import android.util.SparseIntArray;

import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.interfaces.BannerNewsClickListener;
import com.bravano.vvportal.interfaces.BannerSliderItemClickListener;
import com.bravano.vvportal.interfaces.CategoryClickListener;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.interfaces.ChannelPageChangeListener;
import com.bravano.vvportal.interfaces.StoreOpenMoreListener;
import com.bravano.vvportal.recyclerview.adapter.base.PageBaseAdapter;

import java.util.ArrayList;

public class BookStorePageAdapter extends PageBaseAdapter {

    public BookStorePageAdapter(int rowCount, Activity mActivity, SparseIntArray pagePositionArray,
                                ChannelPageChangeListener channelPageChangeListener, ChannelClickListener channelClickListener,
                                StoreOpenMoreListener openMoreListener, BannerNewsClickListener bannerNewsClickListener,
                                CategoryClickListener categoryClickListener, BannerSliderItemClickListener sliderItemClickListener) {
        super(mActivity, channelPageChangeListener, channelClickListener, bannerNewsClickListener, categoryClickListener, pagePositionArray, rowCount, -1, "", "", false);

        setRecommendListener(openMoreListener, sliderItemClickListener);
    }

    public void refreshData(ArrayList<Channel> l, boolean reset) {
        channelList.clear();

        // A null or empty list always clears the stored page positions; with data they are cleared
        // only when reset is true, so a refresh without reset keeps the saved positions.
        if (l == null || l.isEmpty()) {
            pagePositionArray.clear();
        } else {
            if (reset) {
                pagePositionArray.clear();
            }
            channelList.addAll(l);
        }
        // Every path ends in a full redraw, even when nothing was loaded.
        notifyDataSetChanged();
    }

}
