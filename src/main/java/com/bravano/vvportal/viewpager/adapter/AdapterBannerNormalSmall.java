/*
 * Pages a channel's items into a ViewPager, where each page is a RecyclerView grid of spanCount
 * columns showing up to itemCountPerPage entries. The flags fixed at construction pick which list
 * is paged: categories when isCategory is set, otherwise micro-library groups or series depending
 * on isMicroLib, with cover strings paged alongside them. refreshData copies the channel's lists
 * into the adapter's own lists and calls notifyDataSetChanged. Because getItemPosition returns
 * POSITION_NONE, that call rebuilds every page through instantiateItem and getAndSetViews.
 */
package com.bravano.vvportal.viewpager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.interfaces.CategoryClickListener;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.interfaces.StoreOpenMoreListener;
import com.bravano.vvportal.microlib.bean.MicroLibGroup;
import com.bravano.vvportal.recyclerview.RecycleViewGridDivider;
import com.bravano.vvportal.recyclerview.adapter.BannerNormalSmallAdapter;

import java.util.ArrayList;

public class AdapterBannerNormalSmall extends PagerAdapter {
    private final LayoutInflater layoutInflater;
    private final int spanCount;
    private final int botH;
    private final ChannelDimension mDimension;
    private final ArrayList<Series> seriesList;
    private final ChannelClickListener channelClickListener;
    private final ArrayList<String> coverList;
    private final ArrayList<MicroLibGroup> groupList;
    private final boolean isCategory;
    private final boolean isNormal;
    private final boolean isMicroLib;
    private final CategoryClickListener categoryClickListener;
    private final StoreOpenMoreListener openMoreListener;
    private final ArrayList<Category> categoryList;
    /**
     * Starts at 1 so getCount can divide before the first refreshData; it must stay above zero
     * afterwards too, since getCount divides by it.
     */
    private int itemCountPerPage;
    private int pageId;
    /**
     * Set only by refreshData, possibly to null, and handed to each page's grid adapter at the
     * moment that page is built.
     */
    private Channel channel;

    public AdapterBannerNormalSmall(Context context,
                                    int spanCount,
                                    ChannelClickListener channelClickListener,
                                    CategoryClickListener categoryClickListener,
                                    StoreOpenMoreListener openMoreListener,
                                    boolean isNormal,
                                    boolean isCategory,
                                    int botH,
                                    ChannelDimension dimension,
                                    int pageId,
                                    boolean isMicroLib) {
        // Only fixed settings are stored here; the four item lists start empty and are filled by
        // refreshData, so getCount returns 0 until then.
        this.isMicroLib = isMicroLib;
        this.pageId = pageId;
        this.botH = botH;
        layoutInflater = LayoutInflater.from(context);
        this.spanCount = spanCount;
        itemCountPerPage = 1;
        seriesList = new ArrayList<>();
        groupList = new ArrayList<>();
        coverList = new ArrayList<>();
        categoryList = new ArrayList<>();

        this.channelClickListener = channelClickListener;
        this.categoryClickListener = categoryClickListener;
        this.openMoreListener = openMoreListener;
        this.isNormal = isNormal;
        this.isCategory = isCategory;
        this.mDimension = dimension;
    }

    /**
     * viewPager实例化每一个view
     *
     * @param container viewPager
     * @param position  当前页数
     * @return 当前页的view
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page inflates its own layout and, in getAndSetViews, gets its own grid manager and
        // adapter; nothing is shared between pages.
        View view = layoutInflater.inflate(R.layout.layout_normal_banner, container, false);
        ArrayList<String> pageCoverList = null;
        ArrayList<Series> pageSeriesList = null;
        ArrayList<MicroLibGroup> pageGroupList = null;
        ArrayList<Category> pageCategoryList = null;
        // Category mode fills only pageCategoryList and leaves pageCoverList null; the other modes
        // fill either groups or series, plus covers.
        if (isCategory) {
            pageCategoryList = UIHelper.getViewPagerItemListByPosition(position, itemCountPerPage, categoryList);
        } else {
            if (isMicroLib) {
                pageGroupList = UIHelper.getViewPagerItemListByPosition(position, itemCountPerPage, groupList);
            } else {
                pageSeriesList = UIHelper.getViewPagerItemListByPosition(position, itemCountPerPage, seriesList);
            }
            // Covers are requested with the same position and page size as the items, but
            // coverList never counts toward getCount.
            pageCoverList = UIHelper.getViewPagerItemListByPosition(position, itemCountPerPage, coverList);
        }
        getAndSetViews(view, pageSeriesList, pageCoverList, pageCategoryList, pageGroupList);
        // The page is added to the container here and removed by destroyItem through the same view
        // object.
        container.addView(view);
        return view;
    }

    /**
     * 销毁当前页
     * @param container viewPager
     * @param position 当前页
     * @param object 当前页的view
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        int listSize;
        if(isCategory){
            listSize = categoryList.size();
        }else {
            listSize = isMicroLib ? groupList.size() : seriesList.size();
        }
        // Ceiling division. With 7 items and 3 per page, 7 % 3 = 1, so the result is 7 / 3 + 1 = 3
        // pages; 6 items give exactly 2, and 0 items give 0.
        return listSize % itemCountPerPage == 0 ? listSize / itemCountPerPage : listSize / itemCountPerPage + 1;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page after notifyDataSetChanged,
        // which is how new lists and a new page size reach pages already shown.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

    /**
     * 获取并设置View
     * @param view 布局
     * @param pageSeriesList list
     * @param pageCoverList list
     * @param pageCategoryList list
     * @param pageGroupList list
     */
    private void getAndSetViews(View view,
                                ArrayList<Series> pageSeriesList,
                                ArrayList<String> pageCoverList,
                                ArrayList<Category> pageCategoryList,
                                ArrayList<MicroLibGroup> pageGroupList) {
        // 获取视图
        RecyclerView rv = view.findViewById(R.id.rv_banner_normal_small);

        // 布局管理
        RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(VVPApplication.instance, spanCount);

        // 适配器
        BannerNormalSmallAdapter recyclerViewAdapter = new BannerNormalSmallAdapter(VVPApplication.instance,
                channel,
                pageSeriesList,
                pageCoverList,
                pageCategoryList,
                pageGroupList,
                isMicroLib,
                channelClickListener,
                categoryClickListener,
                openMoreListener,
                isNormal,
                isCategory,
                mDimension,
                pageId);

        rv.setHasFixedSize(true);
        rv.setLayoutManager(gridLayoutManager);
        rv.setAdapter(recyclerViewAdapter);
        rv.setFocusable(false);
        // ItemDecoration
        int addRes = isNormal ? R.dimen.banner_normal_divider : R.dimen.banner_small_divider;
        RecycleViewGridDivider divider = new RecycleViewGridDivider(VVPApplication.instance, addRes, 0, -1, botH);
        rv.addItemDecoration(divider);
    }

    /**
     * 刷新数据
     * @param channel 频道
     */
    public void refreshData(Channel channel, int itemCountPerPage) {
        // Page size and channel are stored even when channel is null; then the old lists stay, but
        // pages rebuilt afterwards get a null channel.
        this.itemCountPerPage = itemCountPerPage;
        this.channel = channel;
        if (channel != null) {
            // The final lists are cleared and refilled instead of replaced; addAll copies the
            // channel's elements in, so later changes to the channel's lists do not reach this
            // adapter.
            seriesList.clear();
            groupList.clear();
            coverList.clear();
            categoryList.clear();

            // Only the list for the current mode is refilled, so the others stay empty after the
            // clears; covers are skipped entirely in category mode.
            if(isCategory){
                // 分栏样式
                if(channel.categoryList != null && !channel.categoryList.isEmpty()){
                    categoryList.addAll(channel.categoryList);
                }
            }else{
                // 普通样式
                if (isMicroLib) {
                    if(channel.groupList != null && !channel.groupList.isEmpty()){
                        groupList.addAll(channel.groupList);
                    }
                } else {
                    if(channel.seriesList != null && !channel.seriesList.isEmpty()){
                        seriesList.addAll(channel.seriesList);
                    }
                }


                if (channel.seriesChannelCovers != null && !channel.seriesChannelCovers.isEmpty()) {
                    coverList.addAll(channel.seriesChannelCovers);
                }
            }
        }
        // Runs even when channel is null, so the pager always recounts and rebuilds its pages
        // after a refresh.
        notifyDataSetChanged();
    }
}
