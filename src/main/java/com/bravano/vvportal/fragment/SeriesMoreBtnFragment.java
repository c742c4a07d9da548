/*
 * Shows every book of the first series in a channel as a one-, two- or three-column grid, and
 * loads the next page from the server when the list is scrolled to the bottom. onCreate seeds the
 * list with the books already embedded in the series and builds a request tag from the class name
 * and the tag argument. That tag names the requests cancelled in onDestroy and suffixes the
 * success and failure broadcast actions the receiver listens for. getData runs a page request on
 * the app's executor with the response parser given the same tag. moreSuccess appends the returned
 * books and advances page, and login or logout broadcasts reset paging and fetch again.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.customview.commontitlebar.TitleBarClickListenerAdapter;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.recyclerview.RecyclerViewNoAlphaAnim;
import com.bravano.vvportal.recyclerview.adapter.base.SeriesMoreButtonAdapter;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.worker.uiworker.MoreWorker;

import java.util.ArrayList;
import java.util.Map;

/**
 * 系列模块的“更多”：系列中的全部书籍（专栏/课程），滑到底部加载下一页
 */
public class SeriesMoreBtnFragment extends VVPBaseFragment {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String KEY_TAG = "tag";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_IS_COURSE = "is_course";

    private BookStoreActivity mActivity;

    private SuperTitleBar stb;
    private RecyclerView rv;
    private TouchHelperView mTouchLayer;
    private GridLayoutManager glm;
    private SeriesMoreButtonAdapter adapter;

    private Channel channel;
    private Series series;
    private boolean isCourse;
    private String volleyTag;

    /**
     * Seeded in onCreate from the series' own book list and handed to the adapter's constructor.
     */
    private final ArrayList<Book> books = new ArrayList<>();
    /**
     * Zero-based index of the next page to request; it advances only after a non-empty page
     * arrives.
     */
    private int page;
    /**
     * True from the moment a request is submitted until its result or failure is handled, so the
     * scroll listener does not fire a second request.
     */
    private boolean loadingMore;
    /**
     * Set once a page comes back empty, which ends paging until a login or logout broadcast clears
     * it.
     */
    private boolean doNotNeedLoadMore;
    private SeriesMoreReceiver mReceiver;

    public static SeriesMoreBtnFragment newInstance(long tag, Channel channel, boolean isCourse) {
        SeriesMoreBtnFragment fragment = new SeriesMoreBtnFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_TAG, tag);
        bundle.putSerializable(KEY_CHANNEL, channel);
        bundle.putBoolean(KEY_IS_COURSE, isCourse);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a BookStoreActivity, otherwise this cast throws.
        mActivity = (BookStoreActivity) getActivity();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the current time when there are no arguments.
        long tag = System.currentTimeMillis();
        Bundle b = getArguments();
        if (b != null) {
            tag = b.getLong(KEY_TAG, tag);
            channel = (Channel) b.getSerializable(KEY_CHANNEL);
            isCourse = b.getBoolean(KEY_IS_COURSE);
        }
        // Only the first series of the channel is used; with no series, series stays null and
        // getData never sends a request.
        if (channel != null && channel.seriesList != null && !channel.seriesList.isEmpty()) {
            series = channel.seriesList.get(0);
            if (series.bookList != null) books.addAll(series.bookList);
        }
        // For example, tag 42 gives "SeriesMoreBtnFragment42".
        volleyTag = getClass().getSimpleName() + tag;
        // Registered in onCreate and unregistered in onDestroy, so results are still received
        // while the view is being recreated.
        initReceiver();
    }

    @Override
    public void onDestroy() {
        VVPApplication.instance.cancelReqQueue(volleyTag);
        BroadcastTool.unregisterLocalReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_series_more_btn, container, false);
        stb = view.findViewById(R.id.stb_series_more);
        rv = view.findViewById(R.id.rv_series_more);
        mTouchLayer = view.findViewById(R.id.touch_layer_series_more);
        setViews();
        // Each new view starts again from page 0, and moreSuccess then replaces the adapter data
        // instead of appending to it.
        page = 0;
        getData();
        // Consumes every touch on the root so it does not reach views underneath.
        view.setOnTouchListener((v, event) -> true);
        return view;
    }

    private void setViews() {
        if (channel != null) stb.setTitle(channel.name);
        stb.setTitleClickListener(new TitleBarClickListenerAdapter() {
            @Override
            public void titleReturnClick() {
                mActivity.fragmentReturnClick();
            }

            @Override
            public void titleSearchClick() {
                mActivity.storeOpenSearch(null, channel == null ? 0 : channel.companyId);
            }
        });

        // 21：1格列表，19：3格，20：2格；课程为列表
        boolean isList = channel == null || channel.type == 21;
        // A course always gets 1 column, and so does a null channel or type 21. Otherwise type 19
        // gives 3 columns and any other type gives 2.
        int spanCount = isCourse || isList ? 1 : (channel.type == 19 ? 3 : 2);
        glm = new GridLayoutManager(mActivity, spanCount);
        adapter = new SeriesMoreButtonAdapter(mActivity, !isList, isCourse, channel, books);
        rv.setLayoutManager(glm);
        rv.setItemAnimator(new RecyclerViewNoAlphaAnim());
        rv.setAdapter(adapter);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only after scrolling stops on the last item, with no request in
                // flight and paging not ended.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !loadingMore && !doNotNeedLoadMore
                        && glm.findLastVisibleItemPosition() == glm.getItemCount() - 1) {
                    getData();
                }
            }
        });

        mTouchLayer.setCallback(new TouchHelperView.Callback() {
            @Override
            public void onNestedScrollDown() {
                mActivity.showMyMediaCtl();
            }

            @Override
            public void onNestedScrollUp() {
                mActivity.hideMyMediaCtl();
            }
        });
    }

    private void getData() {
        if (series == null) return;
        if (!RequestWorker.networkIsAvailable()) {
            mActivity.errToastNetwork();
            return;
        }
        // Set before the task is submitted, so an idle scroll event that arrives meanwhile is
        // ignored.
        loadingMore = true;
        // Copies page so the request uses the value current at submission time.
        final int p = page;
        VVPApplication.instance.apiService.execute(() -> {
            try {
                RequestWorker.getSeriesBook(series.id, series.identifier, series.companyId, series.companyIdentifier, p, volleyTag, new VVPRequestCallback() {
                    @Override
                    public void onResponse(String s, Map<String, String> map) {
                        MoreWorker.parseSeriesBook(volleyTag, s);
                    }

                    @Override
                    public void onError(Throwable t) {
                        loadFail();
                    }
                });
            } catch (Exception e) {
                LogTool.error(e);
                loadFail();
            }
        });
    }

    /**
     * Can be called from the executor thread, so the flag reset and toast are posted to the UI
     * thread; when detached, nothing happens.
     */
    private void loadFail() {
        BookStoreActivity activity = mActivity;
        if (activity != null) activity.runOnUiThread(() -> {
            loadingMore = false;
            activity.errToastNetwork();
        });
    }

    private void moreSuccess(Intent intent) {
        ArrayList<Book> list = (ArrayList<Book>) intent.getSerializableExtra("KEY_WORKER_DATA");
        loadingMore = false;
        // A missing or empty list means there are no more pages.
        if (list == null || list.isEmpty()) {
            doNotNeedLoadMore = true;
            return;
        }
        // Page 0 replaces the adapter's contents. Later pages append and notify only the new
        // range: with 20 items and 10 new ones, the adapter is told 10 items were inserted at 20.
        if (page == 0) {
            adapter.refreshData(list, channel);
        } else {
            int start = adapter.data.size();
            adapter.data.addAll(list);
            adapter.notifyItemRangeInserted(start, list.size());
        }
        page++;
    }

    private void initReceiver() {
        mReceiver = new SeriesMoreReceiver();
        IntentFilter filter = new IntentFilter();
        // The tag suffix limits these actions to this instance's own requests.
        filter.addAction("more_success" + volleyTag);
        filter.addAction("more_fail" + volleyTag);
        filter.addAction("global_login_notify");
        filter.addAction("logout_success");
        BroadcastTool.registerLocalReceiver(mReceiver, filter);
    }

    class SeriesMoreReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            if (action.equals("more_success" + volleyTag)) {
                moreSuccess(intent);
            } else if (action.equals("more_fail" + volleyTag)) {
                loadingMore = false;
                if (mActivity != null) mActivity.errToastNetwork();
            } else {
                // 登录、登出后重新获取
                page = 0;
                doNotNeedLoadMore = false;
                getData();
            }
        }
    }
}
