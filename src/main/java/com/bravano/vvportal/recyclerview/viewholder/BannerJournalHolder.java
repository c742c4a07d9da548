/*
 * Shows a journal channel as a swipeable JournalViewPager of web entries, with a page counter and
 * a progress bar. bindModel runs prepareDataList to split the channel's series into entries to
 * show and an optional channel series, a type 14 series at either end. It then sets the progress
 * maximum, fills the adapter and moves to the given page. Each page change stores the pager's
 * curPosition, updates the counter and progress, and tells the listener whether the last page is
 * showing. The pager's onMoveToLeft callback opens the channel series when one exists.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.customview.BookDownloadProgressBar;
import com.bravano.vvportal.customview.JournalViewPager;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.entity.WebUrlEntity;
import com.bravano.vvportal.interfaces.BannerNewsClickListener;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.interfaces.ChannelPageChangeListener;
import com.bravano.vvportal.viewpager.adapter.AdapterBannerJournal;

import java.util.ArrayList;

public class BannerJournalHolder extends RecyclerView.ViewHolder implements ViewPager.OnPageChangeListener, JournalViewPager.JournalVPCallback {

    private final int pageId;
    private final Activity mActivity;
    private final BannerNewsClickListener newsClickListener;
    private final ChannelPageChangeListener pageSelectedListener;
    private final ChannelClickListener channelClickListener;

    private JournalViewPager viewPager;
    private AdapterBannerJournal adapter;
    private View groupContent;
    private int holderPosition;
    private TextView tvPB;
    private BookDownloadProgressBar pb;
    /**
     * Entry count of the target series before any viewCount cap; setPBView unboxes it, so
     * bindModel must run first.
     */
    private Integer fullSize;
    /**
     * Reset and possibly set by each prepareDataList call; null means onMoveToLeft does nothing.
     */
    private Series channelSeries;
    private Channel channel;

    public BannerJournalHolder(View itemView, int pageId, Activity activity,
                               BannerNewsClickListener newsClickListener, ChannelPageChangeListener pageSelectedListener, ChannelClickListener channelClickListener) {
        super(itemView);
        this.pageId = pageId;
        this.mActivity = activity;
        this.newsClickListener = newsClickListener;
        this.pageSelectedListener = pageSelectedListener;
        this.channelClickListener = channelClickListener;

        getViews(itemView);
        setViews();
    }

    private void getViews(View v) {
        viewPager = v.findViewById(R.id.vp_journal);
        groupContent = v.findViewById(R.id.group_journal);
        tvPB = v.findViewById(R.id.tv_journal_pb);
        pb = v.findViewById(R.id.pb_journal);
    }

    private void setViews() {
        adapter = new AdapterBannerJournal(mActivity, newsClickListener, null);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCallback(this);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) groupContent.getLayoutParams();
        // On pads the content group gets a fixed size from resources, centred horizontally below a
        // top margin.
        if (DimensionTool.isPad()) {
            final int margin = VVPApplication.instance.getResources().getDimensionPixelSize(R.dimen.journal_group_margin);
            final int h = VVPApplication.instance.getResources().getDimensionPixelSize(R.dimen.journal_group_h);
            final int w = VVPApplication.instance.getResources().getDimensionPixelSize(R.dimen.journal_group_w);
            layoutParams.setMargins(0, margin, 0, 0);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.width = w;
            layoutParams.height = h;
        }

        final int bgColor = VVPApplication.instance.getResources().getColor(R.color.c_f5f5f5);
        final int proColor = VVPApplication.instance.getResources().getColor(R.color.c_dadada);

        pb.setBgProgressColor(bgColor);
        pb.setProgressColor(proColor);
    }

    public void bindModel(int position, Channel channel, int initPosition) {
        this.channel = channel;
        this.holderPosition = position;

        // prepare data then show
        Pair<ArrayList<WebUrlEntity>, Integer> dataPair = prepareDataList(channel);
        ArrayList<WebUrlEntity> dataList = dataPair.first;
        fullSize = dataPair.second;
        // With no entries the counter and bar are hidden, and setPBView later skips them.
        if (fullSize == 0) {
            tvPB.setVisibility(View.GONE);
            pb.setVisibility(View.GONE);
        } else {
            tvPB.setVisibility(View.VISIBLE);
            pb.setVisibility(View.VISIBLE);
            pb.setMax(fullSize);
        }
        // The count returned by the adapter is stored on the pager and drives the last-page
        // checks.
        viewPager.dataSize = adapter.refreshData(dataList);
        viewPager.setCurrentItem(initPosition);
        //set progress bar view
        setPBView(initPosition);
        // A single page is also the last one, so it is reported here directly at bind time.
        if (viewPager.dataSize == 1) {
            pageSelectedListener.pagerIsLastPage(pageId, true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * 期刊轮播页面选中
     * remember to set current pagerPosition
     */
    @Override
    public void onPageSelected(int position) {
        pageSelectedListener.onChannelPageSelected(position, holderPosition);
        // Keeps the pager's own position in step with the selection.
        viewPager.curPosition = position;
        // set is last item or not once
        if (position == viewPager.dataSize - 1) {
            pageSelectedListener.pagerIsLastPage(pageId, true);
        } else {
            pageSelectedListener.pagerIsLastPage(pageId, false);
        }
        setPBView(position);
    }

    private void setPBView(int position) {
        if (fullSize > 0) {
            // Position 0 with fullSize 10 shows "1/10" and sets progress to 1. fullSize is the
            // uncapped count, so with viewCount 4 the pages stop at "4/10".
            String currentPageText = (position + 1) + "/" + fullSize;
            tvPB.setText(currentPageText);
            pb.setProgress(position + 1);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onMoveToLeft() {
        if (channelSeries != null)
            channelClickListener.channelClickSeries(channel, channelSeries, true, pageId);
    }

    @Override
    public void onMoveToRight() {
    }

    /**
     * Returns the entries to display and the uncapped entry count of the target series. It also
     * sets channelSeries as a side effect.
     */
    private Pair<ArrayList<WebUrlEntity>, Integer> prepareDataList(Channel channel) {
        ArrayList<WebUrlEntity> dataList = new ArrayList<>();
        int n = 0;
        int size = channel.seriesList.size();

        channelSeries = null;
        // first and last series; a type 14 series at either end becomes the channel series
        if (size > 0) {
            Series firstSeries = channel.seriesList.get(0);
            Series endingSeries = size > 1 ? channel.seriesList.get(size - 1) : null;
            Series targetSeries;
            // A type 14 first series becomes the channel series and the last series supplies the
            // entries. With a single series the target is null and nothing is shown. Otherwise the
            // first series supplies the entries, and a type 14 last series becomes the channel
            // series.
            if (firstSeries.type == 14) {
                channelSeries = firstSeries;
                targetSeries = endingSeries;
            } else {
                if (endingSeries != null && endingSeries.type == 14) {
                    channelSeries = endingSeries;
                }
                targetSeries = firstSeries;
            }
            // take the entries of the target series, limited by the channel's view count
            if (targetSeries != null && targetSeries.webUrlEntities != null && !targetSeries.webUrlEntities.isEmpty()) {
                n = targetSeries.webUrlEntities.size();

                // viewCountStatus 2, or a count within viewCount, shows every entry. Otherwise
                // only the first viewCount are copied: 10 entries with viewCount 4 give 4 pages
                // while the count stays 10.
                if (channel.viewCountStatus == 2 || n <= channel.viewCount) {
                    dataList.addAll(targetSeries.webUrlEntities);
                    return new Pair<>(dataList, n);
                }

                for (int i = 0; i < channel.viewCount; i++) {
                    dataList.add(targetSeries.webUrlEntities.get(i));
                }

            }
        }

        return new Pair<>(dataList, n);
    }
}
