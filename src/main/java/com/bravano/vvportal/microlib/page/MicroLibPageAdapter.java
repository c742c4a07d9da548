/*
 * Adapter over a list of Channel entries, built on PageBaseAdapter. The constructor passes its
 * listeners, pagePositionArray, ids and tags to the superclass unchanged, together with a fixed
 * true flag. refreshData replaces the channels, records a new pageId, and decides whether the
 * saved entries in pagePositionArray survive the refresh.
 */
package com.bravano.vvportal.microlib.page;

import android.app.Activity;
import android.util.SparseIntArray;

import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.interfaces.BannerNewsClickListener;
import com.bravano.vvportal.interfaces.CategoryClickListener;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.interfaces.ChannelPageChangeListener;
import com.bravano.vvportal.recyclerview.adapter.base.PageBaseAdapter;

import java.util.List;

public class MicroLibPageAdapter extends PageBaseAdapter {

    public MicroLibPageAdapter(Activity a, ChannelPageChangeListener pageChangeListener,
                               ChannelClickListener channelClickListener,
                               BannerNewsClickListener bannerNewsClickListener,
                               CategoryClickListener cateListener,
                               SparseIntArray pagePositionArray, int pageId, int pageHolderType, String parentTag, String pageTag) {

        super(a, pageChangeListener, channelClickListener, bannerNewsClickListener, cateListener, pagePositionArray, pageId, pageHolderType, parentTag, pageTag, true);
    }

    /**
     * For example, a non-empty list with showPageFirst false keeps the entries in
     * pagePositionArray, while true clears them. A null or empty list clears them every time and
     * leaves channelList empty. pageId takes channelId before any of these checks.
     */
    public void refreshData(List<Channel> list, boolean showPageFirst, int channelId) {
        this.pageId = channelId;
        // channelList is emptied before the branch, so a null or empty list also leaves no
        // channels behind.
        this.channelList.clear();

        if (list == null || list.isEmpty()) {
            pagePositionArray.clear();
        } else {
            if (showPageFirst) {
                pagePositionArray.clear();
            }
            this.channelList.addAll(list);
        }
        // This runs on every path, including the empty one, so rows from the previous data are
        // redrawn away.
        notifyDataSetChanged();
    }
}
