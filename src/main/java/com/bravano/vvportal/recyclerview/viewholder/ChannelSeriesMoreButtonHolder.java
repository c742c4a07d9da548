/*
 * Renders a channel module as a title bar above a nested grid of books taken from the channel's
 * first series. bindModel caps the book list at spanCount times the line count, builds a fresh
 * GridLayoutManager and SeriesMoreButtonAdapter each time, and tells the title bar whether to show
 * its more button. Tapping more posts a ChannelSeriesMoreClickEvent with the channel and the
 * course flag computed during the last bind, so bindModel must run first.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.event.ChannelSeriesMoreClickEvent;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.recyclerview.RecyclerViewNoAlphaAnim;
import com.bravano.vvportal.recyclerview.adapter.base.SeriesMoreButtonAdapter;
import com.bravano.vvportal.util.UITool;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 系列模块（1格列表、2格、3格）：显示前几条，超出时标题栏显示“更多”
 */
public class ChannelSeriesMoreButtonHolder extends RecyclerView.ViewHolder implements ChannelTitleBar.ChannelTitleMoreClickListener {
    private final View rootView;
    private final Activity mActivity;
    private final ChannelTitleBar ctb;
    private final RecyclerView rv;
    /**
     * True for the single-column layout. Its negation is passed to the nested adapter.
     */
    private final boolean is1;
    private final int spanCount;

    private Channel channel;
    private boolean isCourse;

    public ChannelSeriesMoreButtonHolder(View itemView, Activity activity, boolean is1, boolean is3) {
        super(itemView);
        this.rootView = itemView;
        this.mActivity = activity;
        this.is1 = is1;
        // is1 takes precedence over is3: (true, true) gives 1 column, (false, true) gives 3, and
        // (false, false) gives 2.
        this.spanCount = is1 ? 1 : (is3 ? 3 : 2);
        ctb = itemView.findViewById(R.id.ctb_channel_special_column);
        rv = itemView.findViewById(R.id.rv_channel_special_column);
        ctb.setChannelTitleMoreClickListener(this);
        rv.setItemAnimator(new RecyclerViewNoAlphaAnim());
        // The grid is embedded in an outer scrolling list, so its own nested scrolling and focus
        // are turned off.
        rv.setNestedScrollingEnabled(false);
        rv.setFocusable(false);
    }

    public void bindModel(int holderPosition, Channel channel) {
        this.channel = channel;

        // Only the first series is used. An empty seriesList leaves books null, so nothing is
        // shown and more stays hidden.
        List<Book> books = channel.seriesList.isEmpty() ? null : channel.seriesList.get(0).bookList;
        ArrayList<Book> shown = new ArrayList<>();
        boolean showMore = false;
        isCourse = false;
        if (books != null && !books.isEmpty()) {
            // The first book's type decides the course layout for the whole list.
            isCourse = ItemTypeHelper.isCourse(books.get(0).type);
            // A pageLineCount below 1 counts as 1 line. For example, 3 columns with pageLineCount
            // 2 give max 6. Then 8 books show 6 and enable more, while 6 books show all without
            // more.
            int max = spanCount * Math.max(1, channel.pageLineCount);
            showMore = books.size() > max;
            // subList is only a view, so its elements are copied into a separate list for the
            // adapter.
            shown.addAll(showMore ? books.subList(0, max) : books);
        }

        // Courses use a single column whatever spanCount is, though max above was still computed
        // with spanCount.
        int span = isCourse ? 1 : spanCount;
        rv.setLayoutManager(new GridLayoutManager(mActivity, span));
        rv.setAdapter(new SeriesMoreButtonAdapter(mActivity, !is1, isCourse, channel, shown));

        UIHelper.setChannelNameVisible(channel.showInClient, channel.name, channel.secondName, ctb, showMore);
        UIHelper.setChannelTopMargin(rootView, channel);
    }

    @Override
    public void onChannelMoreClick() {
        if (UITool.quickClick() || channel == null) return;
        EventBus.getDefault().post(new ChannelSeriesMoreClickEvent(channel, isCourse));
    }
}
