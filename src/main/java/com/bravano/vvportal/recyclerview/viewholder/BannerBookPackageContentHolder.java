/*
 * Shows a package's books page by page in a ViewPager, with an indicator and an action button that
 * leads to login or payment. The constructor copies the grid sizes from ChannelDimension and
 * builds an empty adapter. It then wires the pager, the indicator and the button. bindModel takes
 * the channel's first series and fills the adapter. It restores the page and lets UIHelper style
 * the button, storing the action type it returns for onClick to switch on. Page selections are
 * reported with the row position.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.interfaces.ChannelPageChangeListener;
import com.bravano.vvportal.viewpager.adapter.AdapterBannerPackageContent;

public class BannerBookPackageContentHolder extends RecyclerView.ViewHolder implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private final Activity mActivity;
    private final ChannelPageChangeListener pageSelectedListener;
    private final ChannelClickListener channelClickListener;
    private ViewPager viewPager;
    private PageIndicatorView indicator;
    private AdapterBannerPackageContent adapter;
    private int holderPosition;
    private ImageView btnAction;

    private Series series;
    /**
     * bookCountPerPage feeds both the adapter's paging and the indicator's page count, so the two
     * stay in step.
     */
    private final int bookCountPerPage;
    private final int spanCount;
    private final float packageBookWidth;
    private final float packageBookHeight;
    private int packageBtnMargin;
    private int btnActionType;

    public BannerBookPackageContentHolder(View view, Activity activity, ChannelPageChangeListener channelPageChangeListener, ChannelClickListener channelClickListener, ChannelDimension ChannelDimension) {
        super(view);
        mActivity = activity;
        pageSelectedListener = channelPageChangeListener;
        this.channelClickListener = channelClickListener;
        bookCountPerPage = ChannelDimension.packageBookCountPerPage;
        spanCount = ChannelDimension.packageSpanCount;
        packageBookWidth = ChannelDimension.packageBookWidth;
        packageBookHeight = ChannelDimension.packageBookHeight;
        packageBtnMargin = (int) ChannelDimension.packageBtnMarginH;
        // 默认为开通
        btnActionType = 2;
        getViews(view);
        setViews();
    }

    private void getViews(View view) {
        viewPager = view.findViewById(R.id.vp_book_package);
        indicator = view.findViewById(R.id.indicator_book_set_book_package);
        btnAction = view.findViewById(R.id.btn_book_package_action);
    }

    private void setViews() {
        adapter = new AdapterBannerPackageContent(mActivity, bookCountPerPage, spanCount, null, packageBookWidth, packageBookHeight, channelClickListener);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnAction.getLayoutParams();
        // The right margin is written once, at construction, into the button's existing
        // RelativeLayout params.
        lp.rightMargin = packageBtnMargin;
        btnAction.setOnClickListener(this);
    }

    /**
     * An empty series list or an empty first book list returns early, leaving the adapter, page,
     * button and action type as they were, though holderPosition is already updated.
     */
    public void bindModel(int position, Channel channel, int viewPagerPosition) {
        holderPosition = position;
        if (channel.seriesList.isEmpty()) {
            return;
        }
        series = channel.seriesList.get(0);
        if (series.bookList.isEmpty()) {
            return;
        }
        adapter.refreshData(series);
        viewPager.setCurrentItem(viewPagerPosition);
        // The page count comes from the books split into groups of bookCountPerPage, for example
        // 10 books at 4 per page giving 3 pages.
        UIHelper.setIndicatorVisible(series.bookList, indicator, bookCountPerPage, false);
        btnActionType = UIHelper.setPackageBtnAction(series, btnAction);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        pageSelectedListener.onChannelPageSelected(position, holderPosition);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        // Type 1 opens login and type 2 starts payment for the stored series with an empty second
        // argument; any other value does nothing.
        switch (btnActionType) {
            case 1:
                //进入登录界面
                channelClickListener.channelClickToLogin();
                break;
            case 2:
                //跳转开通流程
                channelClickListener.channelClickToPay(series,"");
                break;
            default:
                break;
        }
    }

}
