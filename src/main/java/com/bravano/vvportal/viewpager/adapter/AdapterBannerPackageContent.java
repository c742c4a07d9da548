/*
 * Splits a series' books across ViewPager pages of bookCountPerPage books, each shown as a
 * RecyclerView grid of spanCount columns. instantiateItem takes the page's books from UIHelper and
 * builds the grid in getAndSetViews. refreshData replaces the books with those of a new series
 * and, through POSITION_NONE, forces every page to rebuild.
 */
package com.bravano.vvportal.viewpager.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.recyclerview.adapter.BookSetPackageContentRVAdapter;

import java.util.ArrayList;

public class AdapterBannerPackageContent extends PagerAdapter {
    private final LayoutInflater layoutInflater;
    private final int spanCount;
    private final ArrayList<Book> bookList;
    private final Activity mActivity;
    private final float bookWidth;
    private final float bookHeight;
    private final int bookCountPerPage;
    private final ChannelClickListener channelClickListener;
    /**
     * Null until refreshData runs; pages built before then pass null to their grid adapter.
     */
    private Series series;

    public AdapterBannerPackageContent(Activity activity,
                                       int bookCountPerPage,
                                       int spanCount,
                                       ArrayList<Book> bookList,
                                       float bookWidth,
                                       float bookHeight,
                                       ChannelClickListener channelClickListener) {
        layoutInflater = LayoutInflater.from(activity);
        this.mActivity = activity;

        this.bookWidth = bookWidth;
        this.bookHeight = bookHeight;

        this.spanCount = spanCount;
        this.bookCountPerPage = bookCountPerPage;
        this.channelClickListener = channelClickListener;
        // A given list is kept by reference, not copied, so refreshData's clear and addAll also
        // change the caller's list; null becomes a new empty list.
        if(bookList == null){
            this.bookList = new ArrayList<>();
        }else {
            this.bookList = bookList;
        }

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
        View view = layoutInflater.inflate(R.layout.layout_package_content_page, container, false);

        // Requests this position's books from UIHelper using bookCountPerPage as the page size.
        ArrayList<Book> pageBookList = UIHelper.getViewPagerItemListByPosition(position, bookCountPerPage, bookList);
        getAndSetViews(view, pageBookList);
        container.addView(view);
        return view;
    }

    /**
     * 销毁当前页
     *
     * @param container viewPager
     * @param position  当前页
     * @param object    当前页的view
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        int listSize = bookList.size();
        // Ceiling division, which needs bookCountPerPage above zero. With 10 books and 4 per page,
        // 10 % 4 = 2, so the result is 10 / 4 + 1 = 3 pages.
        return listSize % bookCountPerPage == 0 ? listSize / bookCountPerPage : listSize / bookCountPerPage + 1;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Forces every page to be rebuilt after notifyDataSetChanged, so refreshData's books
        // appear on pages already created.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * 获取并设置View
     *
     * @param view 布局
     * @param pageBookList list
     */
    private void getAndSetViews(View view, ArrayList<Book> pageBookList) {
        // 获取视图
        RecyclerView rv = view.findViewById(R.id.rv_package_content);

        // 布局管理
        RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(VVPApplication.instance, spanCount);

        // 适配器
        BookSetPackageContentRVAdapter recyclerViewAdapter = new BookSetPackageContentRVAdapter(mActivity, pageBookList, bookWidth, bookHeight, series, channelClickListener);

        // Each page gets its own grid manager and adapter; the adapter also receives the book size
        // and whichever series is current when the page is built.
        rv.setHasFixedSize(true);
        rv.setLayoutManager(gridLayoutManager);
        rv.setAdapter(recyclerViewAdapter);
        rv.setFocusable(false);
    }

    /**
     * 刷新数据
     *
     * @param series 系列
     */
    public void refreshData(Series series) {
        // The series must not be null, since its bookList is read next; clearing first means a
        // series without books leaves zero pages.
        bookList.clear();
        this.series = series;

        if (series.bookList != null && !series.bookList.isEmpty()) {
            bookList.addAll(series.bookList);
        }
        notifyDataSetChanged();
    }
}
