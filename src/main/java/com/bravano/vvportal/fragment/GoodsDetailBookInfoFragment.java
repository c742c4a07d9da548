/*
 * Shows the information section of a book's detail page, filling the intro, bookmark tags, a paged
 * row of related books and a block of extra details from one BookDetail. The detail comes in
 * through the newInstance arguments, can be replaced later with refreshData, and is saved together
 * with the intro-expanded flag when state is saved. Filling the views is posted to a Handler and
 * runs on a later pass of the main looper, and onDestroy drops any posts still pending. Clicks
 * expand a long intro, open a category listing through the more listener, or search a tapped tag
 * through the search listener.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.customview.FlowLayout;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.entity.BookDetail;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.interfaces.StoreOpenBookDetailListener;
import com.bravano.vvportal.interfaces.StoreOpenMoreListener;
import com.bravano.vvportal.interfaces.StoreOpenSearchListener;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.viewpager.adapter.AdapterBookDetail;
import com.bravano.vvportal.worker.uiworker.DetailWorker;

public class GoodsDetailBookInfoFragment extends VVPBaseFragment implements View.OnClickListener {

    /**
     * Bundle keys: KEY_BOOK_DETAIL is read from the arguments and KEY_OBJ from the saved state, so
     * after a restore the saved detail replaces the argument.
     */
    private static final String KEY_FLAG_INTRO_READ = "1";
    private static final String KEY_BOOK_DETAIL = "2";
    private static final String KEY_OBJ = "3";

    /**
     * The detail goes into the arguments as a Serializable, so the system can rebuild the fragment
     * with it.
     */
    public static GoodsDetailBookInfoFragment newInstance(BookDetail bookDetail) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_BOOK_DETAIL, bookDetail);
        GoodsDetailBookInfoFragment fragment = new GoodsDetailBookInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private Handler mHandler;
    private BookStoreActivity mActivity;

    /**
     * True once the intro is shown in full or needs no expand arrow; tablets start with it true,
     * so their intro is never clipped.
     */
    private boolean introHasRead;

    private FlowLayout flowlayout;
    private PageIndicatorView indicatorView;

    //简介
    private TextView tvIntro;
    private ImageView ivMoreIntro;

    //书签
    private View bl1;
    private TextView tvBookmark;

    //相关作品
    private View bl2;
    private TextView tvMoreBook;
    private View rlMoreBook;
    private ViewPager vpMoreBook;

    //作品详细信息
    private View bl3;
    private TextView tvMoreDetail;
    private TextView tvPublishRight;
    private TextView tvBookSize;
    private TextView tvBookNum;
    private TextView tvBookPage;
    private TextView tvCategory;
    private TextView tvValidPeriod;

    private BookDetail bookDetail;

    private StoreOpenBookDetailListener mStoreOpenBookDetailListener;
    private StoreOpenSearchListener mStoreOpenSearchListener;
    private StoreOpenMoreListener mStoreOpenMoreListener;

    /**
     * The listeners are held only in fields and are not in the saved state, so a recreated
     * fragment has none until this is called again.
     */
    public void setListeners(StoreOpenBookDetailListener mStoreOpenBookDetailListener, StoreOpenSearchListener mStoreOpenSearchListener, StoreOpenMoreListener mStoreOpenMoreListener) {
        this.mStoreOpenBookDetailListener = mStoreOpenBookDetailListener;
        this.mStoreOpenSearchListener = mStoreOpenSearchListener;
        this.mStoreOpenMoreListener = mStoreOpenMoreListener;
    }

    @Override
    protected void onAttachContext(Context c) {
        // The host must be a BookStoreActivity; any other host makes this cast throw
        // ClassCastException.
        mActivity = (BookStoreActivity) c;
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Removes the pending fill and line-count posts, including the intro check that reposts
        // itself, so none of them runs after destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        // This default applies before any restore; restoreData overwrites it when saved state
        // exists.
        introHasRead = DimensionTool.isPad();
        Bundle b = getArguments();
        if (b != null) {
            bookDetail = (BookDetail) b.getSerializable(KEY_BOOK_DETAIL);
        }
        // This runs after the arguments are read, so a saved flag and detail win; for example, a
        // detail set through refreshData survives rotation.
        restoreData(savedInstanceState);
    }

    private void restoreData(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            introHasRead = savedInstanceState.getBoolean(KEY_FLAG_INTRO_READ);
            bookDetail = (BookDetail) savedInstanceState.getSerializable(KEY_OBJ);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_FLAG_INTRO_READ, introHasRead);
        outState.putSerializable(KEY_OBJ, bookDetail);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_goods_detail_book_info, container, false);
        // Order matters: the views must be found before setViews hides them and before realSetView
        // posts the work that fills them.
        getViews(v);
        setViews();
        realSetView();
        return v;
    }

    private void getViews(View v) {
        tvIntro = v.findViewById(R.id.tv_goods_detail_book_info_intro);
        ivMoreIntro = v.findViewById(R.id.iv_goods_detail_book_more);

        bl1 = v.findViewById(R.id.bl_goods_detail_book_info_1);
        tvBookmark = v.findViewById(R.id.tv_goods_detail_book_bookmark);
        flowlayout = v.findViewById(R.id.flow_layout_goods_detail_book);

        bl2 = v.findViewById(R.id.bl_goods_detail_book_info_2);
        tvMoreBook = v.findViewById(R.id.tv_goods_detail_book_more_book);
        rlMoreBook = v.findViewById(R.id.rl_goods_detail_book_more_book);
        vpMoreBook = v.findViewById(R.id.pager_goods_detail_book_relative);
        indicatorView = v.findViewById(R.id.indicator_goods_detail_book_relative);

        bl3 = v.findViewById(R.id.bl_goods_detail_book_info_3);
        tvMoreDetail = v.findViewById(R.id.tv_goods_detail_book_more_detail);
        tvPublishRight = v.findViewById(R.id.tv_goods_detail_publish_right);
        tvBookSize = v.findViewById(R.id.tv_goods_detail_book_size);
        tvBookNum = v.findViewById(R.id.tv_goods_detail_book_num);
        tvBookPage = v.findViewById(R.id.tv_goods_detail_book_page);
        tvCategory = v.findViewById(R.id.tv_goods_detail_book_category);
        tvValidPeriod = v.findViewById(R.id.tv_goods_detail_book_valid_period);
    }

    /**
     * Swaps the detail and reruns the fill; this new detail is also what onSaveInstanceState
     * stores.
     */
    public void refreshData(BookDetail bookDetail) {
        this.bookDetail = bookDetail;
        realSetView();
    }

    private void realSetView() {
        // With no detail, every optional section stays hidden as setViews left it.
        if (bookDetail == null) {
            return;
        }

        mHandler.post(() -> {
            // Each section helper returns true when it has nothing to show, and those results
            // decide below whether bl3 is visible.
            boolean introNoResult = setIntro(bookDetail);

            setIvMoreIntro();
            boolean moreBookNoResult = setMoreBook(bookDetail);

            boolean tagNoResult = DetailWorker.setBookMark(bookDetail, mActivity, flowlayout, bl1, tvBookmark, this);
            // bl3 is hidden only when the intro, the tags and the related books are all empty. For
            // example, an empty intro, no tags and two related books give false, so bl3 is shown.
            boolean area3NoResult = tagNoResult && introNoResult && moreBookNoResult;
            if (area3NoResult) {
                bl3.setVisibility(View.GONE);
            } else {
                bl3.setVisibility(View.VISIBLE);
            }


            Resources res = getResources();
            UIHelper.setDetailMoreDetailText(tvMoreDetail, res);
            UIHelper.setDetailMoreText(tvBookPage, tvBookNum, tvBookSize, tvPublishRight, tvCategory, tvValidPeriod, bookDetail, res);
        });
    }

    private void setViews() {
        // Every optional section starts hidden; realSetView reveals the ones that have data.
        tvMoreBook.setVisibility(View.GONE);
        rlMoreBook.setVisibility(View.GONE);
        bl1.setVisibility(View.GONE);
        bl2.setVisibility(View.GONE);
        bl3.setVisibility(View.GONE);

        ivMoreIntro.setVisibility(View.GONE);

        tvCategory.setOnClickListener(this);
        ivMoreIntro.setOnClickListener(this);
    }

    private boolean setMoreBook(BookDetail bookDetail) {
        // An empty relativeBooks list hides the whole related-books row and reports no result.
        int size = bookDetail.relativeBooks.size();
        if (size == 0) {
            tvMoreBook.setVisibility(View.GONE);
            rlMoreBook.setVisibility(View.GONE);
            bl2.setVisibility(View.GONE);
            return true;
        } else {
            tvMoreBook.setVisibility(View.VISIBLE);
            rlMoreBook.setVisibility(View.VISIBLE);
            bl2.setVisibility(View.VISIBLE);
        }

        // Books per pager page: 5 on tablets, 3 on phones.
        int count = DimensionTool.isPad() ? 5 : 3;

        AdapterBookDetail adapterDetail = new AdapterBookDetail(getChildFragmentManager(), bookDetail.relativeBooks, count, mStoreOpenBookDetailListener);

        vpMoreBook.setAdapter(adapterDetail);

        indicatorView.setViewPager(vpMoreBook);
        // The indicator shows only when size reaches count: on a phone, 3 books show it (3 < 3 is
        // false) and 2 books hide it.
        if (size < count) {
            indicatorView.setVisibility(View.GONE);
        } else {
            indicatorView.setVisibility(View.VISIBLE);
        }

        return false;
    }

    private boolean setIntro(BookDetail bookDetail) {
        boolean introNoResult = false;
        // TextUtils.isEmpty treats both null and "" as empty, so either one hides the intro and
        // returns true.
        if (TextUtils.isEmpty(bookDetail.book.intro)) {
            tvIntro.setVisibility(View.GONE);
            introNoResult = true;
        } else {
            TextTool.setText(tvIntro, bookDetail.book.intro);
            tvIntro.setVisibility(View.VISIBLE);
        }

        return introNoResult;
    }

    private void setIvMoreIntro() {
        // The line count is only known after layout, so the check is posted, and it posts itself
        // again while the count is still 0. An intro of 5 lines is cut to 3 and gets the arrow; 1
        // to 3 lines marks it read with no arrow.
        if (!introHasRead) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int lineCount = tvIntro.getLineCount();
                    if (lineCount > 3) {
                        tvIntro.setMaxLines(3);
                        ivMoreIntro.setVisibility(View.VISIBLE);
                    } else if (lineCount == 0) {
                        // layout not done yet, check again on the next loop
                        mHandler.post(this);
                    } else {
                        disableIVMoreIntro();
                    }
                }
            });
        } else {
            disableIVMoreIntro();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_goods_detail_book_more:
                // The arrow expands the intro once; after that introHasRead stays true and further
                // taps do nothing.
                if (!introHasRead) {
                    disableIVMoreIntro();
                }

                break;
            case R.id.tv_goods_detail_book_category:
                // Both the listener and the detail are needed; if either is missing, an error is
                // logged and nothing opens.
                if (mStoreOpenMoreListener != null && bookDetail != null) {
                    mStoreOpenMoreListener.storeOpenMore(bookDetail.categoryId, bookDetail.book.identifier, bookDetail.book.companyId, bookDetail.book.companyIdentifier, 1, bookDetail.categoryName, null);
                } else {
                    LogTool.error(new IllegalAccessException("参数错误"));
                }
                break;
            case R.id.book_detail_book_mark:
                if (RequestWorker.networkIsAvailable()) {
                    // A view with this id is cast to TextView, and its text becomes the search
                    // query; empty text is ignored.
                    String str = ((TextView) v).getText().toString();
                    if (!TextUtils.isEmpty(str)) {
                        mStoreOpenSearchListener.storeOpenSearch(str, bookDetail.book.companyId);
                    }
                } else {
                    // When offline, no search is made and the activity shows its network error
                    // toast.
                    mActivity.errToastNetwork();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Marks the intro as read, lifts the line limit and hides the arrow. The flag is saved, so the
     * intro stays expanded after recreation.
     */
    private void disableIVMoreIntro() {
        introHasRead = true;
        tvIntro.setMaxLines(Integer.MAX_VALUE);
        ivMoreIntro.setVisibility(View.GONE);
    }
}
