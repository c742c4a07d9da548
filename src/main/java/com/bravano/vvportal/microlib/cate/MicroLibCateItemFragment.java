/*
 * Shows one category: when the category has a non-empty children list, it lists those children
 * with the category adapter; otherwise it pages through the category's items from the server, 20
 * at a time. request sends a page fetch tagged with this instance's volleyTag. The reply is parsed
 * on the app's executor and posted as a ScSearchDataEvent, which onGetData handles on the main
 * thread by replacing or extending the list. The loading flag links these steps: request sets it,
 * onGetData clears it and drops events that arrive while it is false, and loadMore starts no new
 * page while it is set. EventBus registration and request cancellation follow the view's lifetime,
 * from onCreateView to onDestroyView.
 */
package com.bravano.vvportal.microlib.cate;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.microlib.bean.MicroLibCategory;
import com.bravano.vvportal.microlib.event.MicroLibFavEvent;
import com.bravano.vvportal.microlib.event.ScSearchDataEvent;
import com.bravano.vvportal.microlib.search.MicroLibSearchAdapter;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.recyclerview.RecyclerViewNoAlphaAnim;
import com.bravano.vvportal.util.UITool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;

/**
 * 分类条目：有下级的分类显示下级分类，否则分页显示分类下的条目
 */
public class MicroLibCateItemFragment extends VVPBaseFragment {

    private static final String KEY_CATEGORY = "KEY_CATEGORY";
    /**
     * Page size sent with each request; the stop condition in loadMore uses the server's page
     * count, not this number.
     */
    private static final int PAGE_RECORD = 20;

    /**
     * Host activity, which supplies the book id and identifier, the theme colour and the error
     * toasts; it is held from attach until detach.
     */
    private MicroLibActivity mActivity;
    /**
     * Built from the class name and the creation time, so onDestroyView can cancel this fragment's
     * requests by tag.
     */
    private String volleyTag;
    private MicroLibCategory category;

    /**
     * Stays null in child-category mode, which is why onGetData and onItemFavEvent check it first.
     */
    private MicroLibSearchAdapter itemAdapter;
    private View tvEmpty;

    /**
     * Last page applied to the list, counted from 1; it stays 0 until the first successful
     * response.
     */
    private int page;
    private int totalPage;
    /**
     * True from the moment a request is sent until its result or failure is handled.
     */
    private boolean loading;

    public static MicroLibCateItemFragment newInstance(MicroLibCategory category) {
        MicroLibCateItemFragment fragment = new MicroLibCateItemFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The cast requires the host to be a MicroLibActivity; any other host throws
        // ClassCastException here.
        mActivity = (MicroLibActivity) getActivity();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The millisecond suffix makes the tag differ between instances of this fragment.
        volleyTag = getClass().getSimpleName() + System.currentTimeMillis();
        if (getArguments() != null) category = (MicroLibCategory) getArguments().getSerializable(KEY_CATEGORY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_micro_lib_cate, container, false);
        View title = v.findViewById(R.id.ll_micro_lib_title);
        // A theme colour of 0 keeps the layout's own title background.
        if (mActivity.getThemeColor() != 0) title.setBackgroundColor(mActivity.getThemeColor());
        TextView tvTitle = v.findViewById(R.id.tv_micro_lib_title);
        tvTitle.setText(category == null ? "" : category.name);
        v.findViewById(R.id.btn_micro_lib_title_return).setOnClickListener(view -> {
            // quickClick filters rapid repeat taps, so one tap leads to a single back navigation.
            if (!UITool.quickClick()) mActivity.onBackPressed();
        });
        v.findViewById(R.id.btn_micro_lib_title_right).setVisibility(View.GONE);
        tvEmpty = v.findViewById(R.id.tv_micro_lib_cate_empty);

        RecyclerView rv = v.findViewById(R.id.rv_micro_lib_cate);
        LinearLayoutManager llm = new LinearLayoutManager(mActivity);
        rv.setLayoutManager(llm);
        rv.setItemAnimator(new RecyclerViewNoAlphaAnim());

        // Registering before request(1) puts the subscriber in place before any reply event can be
        // posted.
        EventBus.getDefault().register(this);
        // All four checks must pass; a category that reports hasChild() but has a null or empty
        // children list falls through to the paged item list.
        if (category != null && category.hasChild() && category.children != null && !category.children.isEmpty()) {
            MicroLibCateFragment.CateAdapter cateAdapter = new MicroLibCateFragment.CateAdapter(mActivity);
            rv.setAdapter(cateAdapter);
            cateAdapter.refreshData(category.children);
        } else {
            itemAdapter = new MicroLibSearchAdapter(mActivity, null, false, false, false, volleyTag);
            itemAdapter.setData(mActivity.getBookId(), mActivity.getBookIdentifier());
            rv.setAdapter(itemAdapter);
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    // Loads more when scrolling down with the last adapter position visible; for
                    // example, with getItemCount() of 20, showing position 19 while dy > 0 calls
                    // loadMore.
                    if (dy > 0 && llm.findLastVisibleItemPosition() >= itemAdapter.getItemCount() - 1) loadMore();
                }
            });
            // The first page is requested once per view creation; onGetData sees loadMore false
            // for it and replaces the list.
            request(1);
        }
        // Consuming every touch on the root keeps taps on empty areas from reaching views behind
        // this fragment.
        v.setOnTouchListener((view, event) -> true);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Resetting loading after cancelling lets a new view request again and makes onGetData
        // ignore any late event.
        EventBus.getDefault().unregister(this);
        VVPApplication.instance.cancelReqQueue(volleyTag);
        loading = false;
        super.onDestroyView();
    }

    private void loadMore() {
        // For example, page 2 of totalPage 5 requests page 3, while page 5 of 5 or a request in
        // flight does nothing.
        if (!loading && page < totalPage) request(page + 1);
    }

    private void request(int pageNum) {
        // Without a category there is no id to query, so no request is made and loading stays
        // false.
        if (category == null) return;
        if (!RequestWorker.networkIsAvailable()) {
            // loading is not set on this path, so a later scroll can retry.
            mActivity.errToastNetwork();
            return;
        }
        loading = true;
        final int bookId = mActivity.getBookId();
        final String bookIdf = mActivity.getBookIdentifier();
        // “其他”为上级分类下直接的条目
        int categoryId = category.isParentDef() ? category.parentId : category.id;
        // categoryId is the parent's id for the placeholder "other" category and the category's
        // own id otherwise.
        try {
            RequestWorker.getMicroLibScSearch(volleyTag, bookId, MicroLibActivity.APP_ID, categoryId, pageNum, PAGE_RECORD, new VVPRequestCallback() {
                @Override
                public void onResponse(String response, Map<String, String> params) {
                    // Parsing runs off the main thread; the MAIN thread mode on onGetData brings
                    // the posted event back to the UI thread.
                    VVPApplication.instance.executorService.execute(() -> {
                        ScSearchDataEvent event;
                        try {
                            event = ResponseWorker.parseScSearchData(response, bookId, bookIdf);
                        } catch (Exception e) {
                            LogTool.error(e);
                            // A parse failure becomes an unsuccessful event so that onGetData
                            // still clears loading and shows the error.
                            event = new ScSearchDataEvent(false, null, 0);
                        }
                        // Derived from the requested page number, so onGetData appends for page 2
                        // or later and replaces for page 1.
                        event.loadMore = pageNum > 1;
                        EventBus.getDefault().post(event);
                    });
                }

                @Override
                public void onError(Throwable throwable) {
                    LogTool.error(throwable);
                    // Network errors post the same failure event directly, without going through
                    // the executor.
                    ScSearchDataEvent event = new ScSearchDataEvent(false, null, 0);
                    event.loadMore = pageNum > 1;
                    EventBus.getDefault().post(event);
                }
            });
        } catch (Exception e) {
            LogTool.error(e);
            // A synchronous throw means no event will arrive, so loading is cleared here instead.
            loading = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetData(ScSearchDataEvent event) {
        // Events are dropped when no request is pending or when the view lists child categories.
        if (!loading || itemAdapter == null) return;
        loading = false;
        if (event.success) {
            // The page advances by one rather than taking the requested number; for example, page
            // 2 plus a load-more event gives 3, and a first-page event resets it to 1.
            page = event.loadMore ? page + 1 : 1;
            // page 为结果的总页数
            totalPage = event.page;
            if (event.loadMore) {
                itemAdapter.addData(event.list, false);
            } else {
                itemAdapter.refreshData(event.list, false);
            }
        } else {
            // On failure, page and totalPage are left unchanged, so the next scroll retries the
            // same next page.
            mActivity.errToastSystem();
        }
        // The empty hint follows the adapter's real item count, so a failed first page with no
        // items also shows it.
        tvEmpty.setVisibility(itemAdapter.getRealCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemFavEvent(MicroLibFavEvent event) {
        // Forwards favourite changes so the list's favourite buttons match the new state.
        if (itemAdapter != null) itemAdapter.onFavChange(event);
    }
}
