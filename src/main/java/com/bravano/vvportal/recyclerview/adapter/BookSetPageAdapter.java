/*
 * Feeds the book-set screen's page list through PageBaseAdapter, which holds the channel list and
 * the page position array that this class fills. For package or single apps only the first channel
 * is shown; otherwise all channels are. The app type is read once, at construction.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.util.SparseIntArray;

import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.helper.AppTypeHelper;
import com.bravano.vvportal.interfaces.BannerNewsClickListener;
import com.bravano.vvportal.interfaces.CategoryClickListener;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.interfaces.ChannelPageChangeListener;
import com.bravano.vvportal.recyclerview.adapter.base.PageBaseAdapter;
import com.bravano.vvportal.recyclerview.viewholder.BannerBookPackageCoverHolder;

import java.util.List;

public class BookSetPageAdapter extends PageBaseAdapter {

    private boolean isPackage;
    private boolean isSingle;

    public BookSetPageAdapter(BookSetActivity activity, SparseIntArray pagePositionArray, ChannelPageChangeListener channelPageChangeListener,
                              ChannelClickListener channelClickListener, BannerNewsClickListener bannerNewsClickListener,
                              CategoryClickListener categoryClickListener, BannerBookPackageCoverHolder.PackageCoverClickListener bookSetListener) {
        // The row count and the remaining arguments are fixed here rather than taken from the
        // caller, unlike in the store adapter.
        super(activity, channelPageChangeListener, channelClickListener, bannerNewsClickListener, categoryClickListener, pagePositionArray, 5, -1, "", "", false);

        setBookSetListener(bookSetListener);

        isPackage = AppTypeHelper.isPackageApp();
        isSingle = AppTypeHelper.isSingleApp();
    }

    public void refreshData(List<Channel> channels, boolean reset) {
        channelList.clear();
        // A null or empty list clears the stored page positions whatever reset says, and the
        // adapter then shows nothing.
        if (channels == null || channels.isEmpty()) {
            pagePositionArray.clear();
            notifyDataSetChanged();
            return;
        }
        if (reset) {
            pagePositionArray.clear();
        }
        // In package or single mode any extra channels are dropped, and only row 0 is reported as
        // changed instead of a full redraw.
        if (isPackage || isSingle) {
            channelList.add(channels.get(0));
        } else {
            channelList.addAll(channels);
        }
        if (isPackage || isSingle) {
            notifyItemChanged(0);
        } else {
            notifyDataSetChanged();
        }
    }
}
