/*
 * Splits a series' books into pages of itemCountPerPage, each page holding its own grid
 * RecyclerView backed by a BannerImgListAdapter. setData fixes the page size, and refreshData
 * loads the books, records whether all are cube-sized and notifies; since getCount and
 * instantiateItem both read itemCountPerPage, setData should come before the refresh that builds
 * pages.
 */
package com.bravano.vvportal.viewpager.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.recyclerview.ListDivider;
import com.bravano.vvportal.recyclerview.adapter.BannerImgListAdapter;

import java.util.ArrayList;

public class AdapterBannerImgList extends PagerAdapter {

    private final boolean isList;
    private final boolean isBig;
    private final int spanCount;
    private final ChannelDimension mDimension;
    private final LayoutInflater layoutInflater;
    private final ArrayList<Book> bookList;
    private final Activity mActivity;
    private ChannelClickListener channelClickListener;
    private Channel channel;
    /**
     * Starts true and refreshData lowers it on the first non-cube book; the flag goes to every
     * page's grid adapter.
     */
    private Boolean allCubeSize;

    /**
     * One book per page until setData changes it; must stay positive because getCount divides by
     * it.
     */
    private int itemCountPerPage;

    public AdapterBannerImgList(Activity activity, boolean isList, boolean isBig,
                                int spanCount, ChannelDimension dimension, ChannelClickListener channelClickListener) {
        mActivity = activity;
        layoutInflater = LayoutInflater.from(activity);
        this.isList = isList;
        this.isBig = isBig;
        this.spanCount = spanCount;
        itemCountPerPage = 1;
        mDimension = dimension;
        this.channelClickListener = channelClickListener;
        bookList = new ArrayList<>();
        allCubeSize = true;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = layoutInflater.inflate(R.layout.layout_list, container, false);
        // UIHelper picks this page's books from position and itemCountPerPage.
        ArrayList<Book> items = UIHelper.getViewPagerItemListByPosition(position, itemCountPerPage, bookList);
        getAndSetViews(view, items);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        int itemSize = bookList.size();
        int itemCountPerPage = this.itemCountPerPage;
        // Ceiling division, e.g. 7 books at 3 per page: 7 % 3 = 1, so 7 / 3 + 1 = 3 pages; 6 books
        // give 2, and an empty list gives 0.
        return (itemSize % itemCountPerPage == 0) ? itemSize / itemCountPerPage : itemSize / itemCountPerPage + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    private void getAndSetViews(View view, ArrayList<Book> items) {
        RecyclerView rv_img = view.findViewById(R.id.rv_img);
        // A new layout manager and adapter are made for every page instantiated, so each refresh
        // rebuilds them.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(VVPApplication.instance, spanCount);
        BannerImgListAdapter imgListAdapter = new BannerImgListAdapter(mActivity, items, isList, isBig,
                spanCount, allCubeSize, mDimension, channelClickListener, channel);
        rv_img.setHasFixedSize(true);
        rv_img.setLayoutManager(gridLayoutManager);
        rv_img.setAdapter(imgListAdapter);
        rv_img.setFocusable(false);
        // Dividers apply only in list mode, and isBig picks the larger spacing resource.
        if (isList) {//list 模式
            int divideId = isBig ? R.dimen.banner_big_list_item_divider : R.dimen.banner_small_list_item_divider;
            rv_img.addItemDecoration(new ListDivider(mActivity, divideId, 0, -1, mDimension.botSize));
        }
    }

    /**
     * series must be non-null since its bookList is read directly; channel is stored before
     * notifying so rebuilt pages hand the new one to their adapters.
     */
    public void refreshData(Series series, Channel channel) {
        this.bookList.clear();
        this.channel = channel;
        if (series.bookList != null && !series.bookList.isEmpty()) this.bookList.addAll(series.bookList);

        // Reset before the scan so an earlier series with non-cube books does not leave it false;
        // an empty list keeps it true.
        this.allCubeSize = true;
        for (Book book : bookList) {
            if (!ItemTypeHelper.isCubeSize(book.type)) {
                this.allCubeSize = false;
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Only stores the value without notifying; the new page size shows once pages are rebuilt,
     * e.g. by refreshData.
     */
    public void setData(int ivCountPerPage) {
        this.itemCountPerPage = ivCountPerPage;
    }
}
