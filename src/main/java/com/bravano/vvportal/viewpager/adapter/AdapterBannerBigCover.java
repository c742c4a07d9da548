/*
 * Shows one page per Book: each page inflates the big-cover layout, sizes the cover as square or
 * rectangular from the book type, loads the cover image and wires the cover and an action button
 * to ChannelClickListener. Each clickable view carries its Book in a view tag, and onClick reads
 * the tags back instead of keeping per-position state. refreshData replaces the list contents in
 * place and notifies, after which every page is rebuilt.
 */
package com.bravano.vvportal.viewpager.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.helper.AppTypeHelper;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.util.UITool;

import java.util.ArrayList;

public class AdapterBannerBigCover extends PagerAdapter implements View.OnClickListener {

    /**
     * The constructor keeps the caller's list object itself, so refreshData's clear and addAll
     * also change that list for whoever passed it in.
     */
    private final ArrayList<Book> bookList;

    private final LayoutInflater layoutInflater;

    private final ChannelDimension mDimension;

    /**
     * Both flags are read once here, so an existing adapter keeps the app type it saw when it was
     * built.
     */
    private boolean isStore;
    private boolean isSinglePackage;

    private ChannelClickListener channelClickListener;

    private Activity mActivity;

    public AdapterBannerBigCover(Activity activity, ChannelDimension mDimension, ArrayList<Book> bookList, ChannelClickListener channelClickListener) {
        layoutInflater = LayoutInflater.from(activity);
        this.mActivity = activity;
        this.mDimension = mDimension;
        this.channelClickListener = channelClickListener;
        isStore = AppTypeHelper.isStoreApp();
        isSinglePackage = AppTypeHelper.isSingleOrPackage();

        if (bookList == null) {
            this.bookList = new ArrayList<>();
        } else {
            this.bookList = bookList;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Book book = bookList.get(position);
        View view = layoutInflater.inflate(R.layout.layout_big_cover, container, false);
        getAndSetViews(view, book);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return bookList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager drop and recreate every page after notifyDataSetChanged,
        // so refreshed books replace the old views.
        return POSITION_NONE;
    }

    private void getAndSetViews(View view, Book book) {
        ImageView ivBtnAction = view.findViewById(R.id.btn_big_cover_action);
        NetworkImageView ivCover = view.findViewById(R.id.iv_big_cover);
        View rlCard = view.findViewById(R.id.rl_big_cover_card);

        setLP(book, ivCover, rlCard, view);

        ImageUtil.setImageUrl(ivCover, ImageUtil.getBookCoverUrlT3(book), book.type);

        // Both views carry the Book so either can be the click source; only the cover also gets
        // the action type below.
        ivBtnAction.setTag(R.id.book_set_goods_obj, book);
        ivCover.setTag(R.id.book_set_goods_obj, book);

        // INVISIBLE rather than GONE keeps the button's space, so the card layout is the same
        // whether or not isStore is set.
        if (isStore) {
            ivBtnAction.setVisibility(View.INVISIBLE);
        } else {
            ivBtnAction.setVisibility(View.VISIBLE);
        }

        // setBtnAction's return value is kept on the cover's tag for onClick to pass on.
        int intActionType = UIHelper.setBtnAction(isSinglePackage, book, ivBtnAction, isStore);
        ivCover.setTag(R.id.book_set_action_free_type, intActionType);

        ivBtnAction.setOnClickListener(this);
        ivCover.setOnClickListener(this);
    }

    /**
     * Width is always the cube size; height is the cube size for cube-type books and the rect size
     * otherwise, so a non-cube book gets bigCoverIVRealWidth by bigCoverIVRealHeight, and only
     * cube cards are centered vertically.
     */
    private void setLP(Book book, NetworkImageView ivCover, View rlCard, View rlRoot) {
        int cubeSize = mDimension.bigCoverIVRealWidth;
        int rectSize = mDimension.bigCoverIVRealHeight;

        RelativeLayout.LayoutParams lpCard = (RelativeLayout.LayoutParams) rlCard.getLayoutParams();
        ViewGroup.LayoutParams lpRoot = rlRoot.getLayoutParams();
        ViewGroup.LayoutParams lpCover = ivCover.getLayoutParams();

        // The cast to int drops any fraction of bigCoverRootViewH.
        lpRoot.height = (int) mDimension.bigCoverRootViewH;

        boolean isCube = ItemTypeHelper.isCubeSize(book.type);

        lpCover.height = isCube ? cubeSize : rectSize;
        lpCover.width = cubeSize;

        if (isCube) {
            lpCard.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            lpCard.removeRule(RelativeLayout.CENTER_VERTICAL);
        }
    }

    /**
     * A null or empty argument leaves the adapter empty with a count of 0; the argument's items
     * are copied, not the list itself kept.
     */
    public void refreshData(ArrayList<Book> bookList) {
        this.bookList.clear();
        if (bookList != null && !bookList.isEmpty()) {
            this.bookList.addAll(bookList);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        //连击
        if (UITool.quickClick()) return;

        //获取tag
        Book obj = (Book) v.getTag(R.id.book_set_goods_obj);
        int intActionType = (Integer) v.getTag(R.id.book_set_action_free_type);

        if (obj == null) return;
        // Button clicks go through UIHelper with the stored action type, cover clicks open the
        // book directly, and other ids are ignored.
        switch (v.getId()) {
            case R.id.btn_big_cover_action:
                //按钮
                UIHelper.channelClickActionBtn(channelClickListener, obj, intActionType);
                break;
            case R.id.iv_big_cover:
                //真个条目
                channelClickListener.channelClickBook(obj);
                break;
        }
    }
}
