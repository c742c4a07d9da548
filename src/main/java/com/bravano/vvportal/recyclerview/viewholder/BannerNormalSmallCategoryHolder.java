/*
 * Paged banner row shared by the normal, small and category styles. The isNormal and isCategory
 * flags fix the column count and every size and margin once in the constructor, which then builds
 * one AdapterBannerNormalSmall and lays out the pager, indicator and bottom spacer. bindModel
 * picks categoryList, groupList or seriesList from the flags and isMicroLib, refreshes the
 * adapter, restores the page and updates the title, indicator and top margin. Page changes go to
 * the listener with the last bound row position.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.interfaces.CategoryClickListener;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.interfaces.ChannelPageChangeListener;
import com.bravano.vvportal.interfaces.StoreOpenMoreListener;
import com.bravano.vvportal.viewpager.adapter.AdapterBannerNormalSmall;

import java.util.List;

public class BannerNormalSmallCategoryHolder extends RecyclerView.ViewHolder implements ViewPager.OnPageChangeListener {
    private ViewPager vp;
    private ChannelTitleBar ctb;
    private PageIndicatorView indicator;
    private AdapterBannerNormalSmall adapter;
    private final boolean isNormal;
    private final boolean isCategory;
    private final Context context;
    private final ChannelPageChangeListener pageSelectedListener;
    private final ChannelClickListener channelClickListener;
    private final CategoryClickListener categoryClickListener;
    private final StoreOpenMoreListener openMoreListener;
    private final boolean isMicroLib;
    private final View rootView;
    private View botView;

    private int indicatorMargin;
    private int padding;
    private int reverseDivider;
    private int holderPosition;

    private final ChannelDimension mDimension;
    private int botH;

    private int spanCount;
    private int pageId;

    public BannerNormalSmallCategoryHolder(View view, Context context, ChannelDimension mDimension, ChannelPageChangeListener pageSelectedListener,
                                           ChannelClickListener channelClickListener, CategoryClickListener categoryClickListener,
                                           StoreOpenMoreListener openMoreListener, boolean isNormal, boolean isCategory, int pageId,
                                           boolean isMicroLib) {

        super(view);
        this.isMicroLib = isMicroLib;
        this.pageId = pageId;
        this.context = context;
        this.pageSelectedListener = pageSelectedListener;
        this.channelClickListener = channelClickListener;
        this.categoryClickListener = categoryClickListener;
        this.openMoreListener = openMoreListener;
        this.rootView = view;
        this.isNormal = isNormal;
        this.isCategory = isCategory;
        this.mDimension = mDimension;

        // isCategory wins over isNormal: category rows use smallSpanCount, other rows use
        // normalSpanCount when normal and smallSpanCount when small.
        if (isCategory) {
            spanCount = mDimension.smallSpanCount;
        } else {
            spanCount = isNormal ? mDimension.normalSpanCount : mDimension.smallSpanCount;
        }


        // setSize must run before setViews, which passes botH to the adapter and applies botH,
        // indicatorMargin, reverseDivider and padding to the views.
        setSize(mDimension);

        getViews(view);
        setViews();
    }

    private void setSize(ChannelDimension mDimension) {
        // The larger size set goes to normal non-category rows and to every row on a pad; for
        // example, a category row gets botSizeSmall on a phone but botSize on a pad.
        if ((!isCategory && isNormal) || DimensionTool.isPad()) {
            botH = mDimension.botSize;
            indicatorMargin = mDimension.indicatorMarginT;
            padding = mDimension.smallNormalPadding;

        } else {
            botH = mDimension.botSizeSmall;
            indicatorMargin = mDimension.indicatorSmallMarginT;
            padding = mDimension.smallPaddingPhone;
        }

        // Unlike the sizes above, the divider reversal ignores pad: it depends only on whether the
        // row is category, small or normal.
        if (isCategory || !isNormal) {
            reverseDivider = mDimension.smallDividerReverse;
        } else {
            reverseDivider = mDimension.normalDividerReverse;
        }
    }

    private void getViews(View view) {
        ctb = (ChannelTitleBar) view.findViewById(R.id.ctb_banner_normal_small);
        indicator = (PageIndicatorView) view.findViewById(R.id.indicator_banner_normal_small);
        vp = (ViewPager) view.findViewById(R.id.vp_banner_normal_small);
        botView = view.findViewById(R.id.channel_bot_normal_small);
    }

    private void setViews() {
        adapter = new AdapterBannerNormalSmall(
                context, spanCount,
                channelClickListener,
                categoryClickListener,
                openMoreListener,
                isNormal, isCategory, botH,
                mDimension, pageId, isMicroLib);

        vp.setAdapter(adapter);
        indicator.setViewPager(vp);
        vp.addOnPageChangeListener(this);

        // The bottom spacer height matches the botH value handed to the adapter.
        botView.getLayoutParams().height = botH;

        ((RelativeLayout.LayoutParams) indicator.getLayoutParams()).setMargins(0, indicatorMargin, 0, 0);
        // Only the right margin is replaced, with reverseDivider; the pager's other margins from
        // the layout stay as they are.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vp.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, reverseDivider, layoutParams.bottomMargin);
        // Horizontal padding only, the same on both sides.
        vp.setPadding(padding, 0, padding, 0);

    }


    public void bindModel(int holderPosition, Channel channel, int currentPosition) {
        this.holderPosition = holderPosition;

        // Items per page are rows times columns; for example 2 rows with 4 columns gives 8.
        int pageDataCount = channel.pageLineCount * spanCount;
        // With an empty list the method returns early, so only holderPosition changes and the
        // views keep the previous channel's content.
        if (isCategory) {
            if (channel.categoryList.isEmpty()) {
                return;
            }
        } else {
            if (isMicroLib) {
                if (channel.groupList.isEmpty()) {
                    return;
                }
            } else {
                if (channel.seriesList.isEmpty()) {
                    return;
                }
            }

        }

        adapter.refreshData(channel, pageDataCount);
        // The page index is applied after the adapter refresh, because ViewPager limits it to the
        // adapter's current page count.
        vp.setCurrentItem(currentPosition);

        // A raw List is used because the three candidate lists hold different element types.
        List list;
        if (isCategory) {
            list = channel.categoryList;
        } else {
            if (isMicroLib) {
                list = channel.groupList;
            } else {
                list = channel.seriesList;
            }
        }

        UIHelper.setChannelNameVisible(channel.showInClient, channel.name, channel.secondName, ctb);
        // The list chosen here must be the one checked above, so the indicator counts the same
        // pages the adapter shows.
        UIHelper.setIndicatorVisible(list, indicator, pageDataCount, true);
        UIHelper.setChannelTopMargin(rootView, channel);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Reports the selected page with the row position saved by the last bindModel.
        pageSelectedListener.onChannelPageSelected(position, holderPosition);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
