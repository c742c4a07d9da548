/*
 * Shows one search tab's results for a search page, paging 20 records at a time. The fragment
 * never starts a search on its own: when it has no results it posts SwitchPageDoSearchEvent, and
 * it acts on DoSearchRequestEvent addressed to its tag and search type; request sends the call and
 * the reply returns as MicroLibSearchDataEvent matched by requestFlag and keyword. page,
 * totalPage, keyword and loading drive this, and each successful page is saved in the activity's
 * DataFragment so a recreated view can restore it.
 */
package com.bravano.vvportal.microlib.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.fragment.data.DataFragment;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.microlib.bean.MicroLibItem;
import com.bravano.vvportal.microlib.event.MicroLibFavEvent;
import com.bravano.vvportal.microlib.event.MicroLibSearchDataEvent;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.recyclerview.RecyclerViewNoAlphaAnim;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 检索结果：一个检索类型（tab）的结果列表，滑到底部时加载下一页
 */
public class MicroLibAdvResultFragment extends VVPBaseFragment {

    /**
     * Records per request page, shared within the package.
     */
    static final int PAGE_RECORD = 20;

    private static final String KEY_TAB = "KEY_TAB";
    private static final String KEY_TAG = "KEY_TAG";

    private MicroLibActivity mActivity;

    private SearchTab searchTab;
    // 检索页的tag
    private String tag;
    // 本页请求和结果的标识
    private String requestFlag;

    private MicroLibSearchAdapter adapter;
    private View tvEmpty;

    private String keyword;
    /**
     * page counts pages received (0 means none), totalPage is the count from the last reply, and
     * loading blocks overlapping requests.
     */
    private int page;
    private int totalPage;
    private boolean loading;

    public static MicroLibAdvResultFragment newInstance(SearchTab searchTab, String tag) {
        MicroLibAdvResultFragment fragment = new MicroLibAdvResultFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_TAB, searchTab);
        args.putString(KEY_TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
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
        Bundle args = getArguments();
        if (args != null) {
            searchTab = (SearchTab) args.getSerializable(KEY_TAB);
            tag = args.getString(KEY_TAG);
        }
        // Fallback so searchTab is never null below.
        if (searchTab == null) searchTab = new SearchTab("", "");
        // Joining the search page tag with the search type keys this tab's requests, result events
        // and DataFragment entries; e.g. tag "s1" with type "book" gives "s1book".
        requestFlag = tag + searchTab.searchType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_micro_lib_adv_result, container, false);
        tvEmpty = v.findViewById(R.id.tv_micro_lib_adv_result_empty);
        RecyclerView rv = v.findViewById(R.id.rv_micro_lib_adv_result);
        adapter = new MicroLibSearchAdapter(mActivity, null, false, true, false, requestFlag);
        adapter.setData(mActivity.getBookId(), mActivity.getBookIdentifier());
        rv.setItemAnimator(new RecyclerViewNoAlphaAnim());
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        rv.setAdapter(adapter);

        // Restored before the page check: restoreResult sets page when results were saved, so the
        // search request below is only posted for a tab with nothing saved.
        restoreResult();
        EventBus.getDefault().register(this);
        // 新建的结果页按检索页当前的检索词检索
        if (page == 0) EventBus.getDefault().post(new SwitchPageDoSearchEvent(searchTab.searchType, tag));
        return v;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        VVPApplication.instance.cancelReqQueue(requestFlag);
        // loading is cleared along with cancelling this tab's requests, so the next view can issue
        // a search.
        loading = false;
        // 重建视图时只恢复数据页中的结果（新的检索已清空），没有则按检索页当前的检索词检索
        page = 0;
        super.onDestroyView();
    }

    private void restoreResult() {
        DataFragment df = mActivity.getDataFragment();
        if (df == null) return;
        // The list is keyed by search type inside the tag's map, while the page number and
        // load-more flag are keyed by requestFlag.
        List<MicroLibItem> list = df.getMicroLibResultMap(tag).get(searchTab.searchType);
        Integer p = df.getMicroLibResultPageMap().get(requestFlag);
        Boolean more = df.getMicroLibResultLoadMoreMap().get(requestFlag);
        if (list != null && p != null) {
            page = p;
            // Only the load-more flag is saved, so totalPage is rebuilt as one past page when more
            // exists: page 3 with more gives 4, allowing exactly the next load-more until the real
            // total arrives.
            totalPage = more != null && more ? page + 1 : page;
            // The keyword comes from the first item; an empty list leaves it null, so a load-more
            // event carrying a keyword will not match.
            keyword = list.isEmpty() ? null : list.get(0).searchKeyWord;
            adapter.refreshData(list, more != null && more);
            tvEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void saveResult() {
        DataFragment df = mActivity.getDataFragment();
        if (df == null) return;
        // A copy of the adapter's list is stored, so later changes to the adapter do not alter the
        // saved one.
        df.getMicroLibResultMap(tag).put(searchTab.searchType, new ArrayList<>(adapter.getItemList()));
        df.getMicroLibResultPageMap().put(requestFlag, page);
        // Stores whether another page exists rather than the total.
        df.getMicroLibResultLoadMoreMap().put(requestFlag, page < totalPage);
    }

    private void request(String word, int pageNum, DoSearchRequestEvent event) {
        if (!RequestWorker.networkIsAvailable()) {
            // Returns before loading is set, so a later event can try again.
            mActivity.errToastNetwork();
            return;
        }
        loading = true;
        // Set before the call; onResultReady drops replies whose keyword differs, so a reply to an
        // older search is ignored.
        keyword = word;
        final int bookId = mActivity.getBookId();
        final String bookIdf = mActivity.getBookIdentifier();
        final String flag = requestFlag;
        final String type = searchTab.searchType;
        // Without a component the search scope is empty and the component id is 0.
        String subId = event.component == null ? "" : event.component.searchScope;
        int compId = event.component == null ? 0 : event.component.componentId;
        try {
            RequestWorker.getMicroLibSearchData(flag, bookId, subId, word, pageNum, PAGE_RECORD, compId, type, new VVPRequestCallback() {
                @Override
                public void onResponse(String response, Map<String, String> params) {
                    ResponseWorker.parseMicroLibSearchData(response, bookId, bookIdf, word, flag, type);
                }

                @Override
                public void onError(Throwable throwable) {
                    LogTool.error(throwable);
                    // Network errors become a failed MicroLibSearchDataEvent so onResultReady
                    // clears loading and shows the error.
                    EventBus.getDefault().post(new MicroLibSearchDataEvent(false, 0, flag, word));
                }
            });
        } catch (Exception e) {
            LogTool.error(e);
            // A failure thrown here produces no event, so loading is reset directly.
            loading = false;
        }
    }

    /**
     * EventBus ******************************************************************************************************************************
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchPageSelected(MicroLibSearchTabSelectEvent event) {
        // Only the tab whose search type matches reacts to the selection.
        if (event.searchTab == null || !searchTab.searchType.equals(event.searchTab.searchType)) return;
        // 切换到还没有结果的tab时请求检索页按当前检索词检索
        if (page == 0 && !loading) {
            EventBus.getDefault().post(new SwitchPageDoSearchEvent(searchTab.searchType, tag));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDoReqEvent(DoSearchRequestEvent event) {
        // Events for another search page or tab, or arriving while a request is in flight, are
        // dropped.
        if (!TextUtils.equals(tag, event.searchFragTag) || !searchTab.searchType.equals(event.searchType) || loading) return;
        if (event.more) {
            // Load-more only when pages remain and the keyword is unchanged; it asks for page + 1.
            if (page < totalPage && TextUtils.equals(keyword, event.keyword)) request(event.keyword, page + 1, event);
        } else {
            // A new search resets the counters so its reply is treated as page 1.
            page = 0;
            totalPage = 0;
            request(event.keyword, 1, event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResultReady(MicroLibSearchDataEvent event) {
        // Replies for another tab or an older keyword are ignored and leave loading set.
        if (!requestFlag.equals(event.tag) || !TextUtils.equals(keyword, event.keyword)) return;
        loading = false;
        if (!event.success) {
            mActivity.errToastSystem();
            // On failure the current items are redrawn with load-more off (null when there are
            // none), and totalPage = page stops further load-more requests.
            adapter.refreshData(adapter.getItemList().isEmpty() ? null : new ArrayList<>(adapter.getItemList()), false);
            totalPage = page;
        } else {
            // page counts received pages; with totalPage 3, after the first reply 1 < 3 keeps
            // load-more on, after the third 3 < 3 turns it off.
            page++;
            totalPage = event.totalPage;
            // The first page replaces the list and later pages append to it.
            if (page == 1) {
                adapter.refreshData(event.itemList, page < totalPage);
            } else {
                adapter.addData(event.itemList, page < totalPage);
            }
            saveResult();
        }
        tvEmpty.setVisibility(adapter.getRealCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemFavEvent(MicroLibFavEvent event) {
        // The adapter applies the fav change to its rows.
        adapter.onFavChange(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetResultPageState(ResetResultPageEvent event) {
        // There is no tag check, so every registered result fragment resets; clearing keyword also
        // makes late replies for the old search be dropped.
        VVPApplication.instance.cancelReqQueue(requestFlag);
        loading = false;
        keyword = null;
        page = 0;
        totalPage = 0;
        adapter.clearData(false);
        tvEmpty.setVisibility(View.GONE);
    }
}
