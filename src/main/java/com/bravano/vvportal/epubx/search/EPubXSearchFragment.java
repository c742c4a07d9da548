/*
 * Runs keyword search over the book in a panel and lists the results batch by batch. doSearch
 * stores the keyword in the shared ViewerEPubState, clears the list and asks the activity to
 * search; results return as SearchResultEvent, where an initial batch replaces the list and a
 * later one is appended. Scrolling to the last row calls loadMore, which searches from the chapter
 * after the last listed one. mIsSearching keeps one request in flight at a time, and mIsSearchEnd
 * stops paging once a batch comes back empty.
 */
package com.bravano.vvportal.epubx.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.epubx.activity.ActivityStatus;
import com.bravano.vvportal.epubx.activity.variables.ViewerEPubState;
import com.bravano.vvportal.epubx.event.ClearSearchEvent;
import com.bravano.vvportal.epubx.event.SearchResultEvent;
import com.bravano.vvportal.epubx.search.entity.SearchEPubXListItem;
import com.bravano.vvportal.util.UITool;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * EPUB 全文搜索：输入关键字，按章节分批列出结果，点击结果跳到所在页
 */
public class EPubXSearchFragment extends VVPBaseFragment implements XSearchContract.View, View.OnClickListener {

    // 每批至少取到的结果数
    private static final int SEARCH_RESULT_NUM = 20;

    private ViewerEPubState mEpubState;
    private ActivityStatus mActivityStatus;
    private XSearchContract.Presenter mPresenter;

    private EditText etKeyWord;
    private View pbSearch;
    private LinearLayoutManager mLayoutManager;
    private XSearchAdapter mAdapter;

    private boolean mIsSearching = false;
    // 后面的章节已搜索完
    private boolean mIsSearchEnd = false;

    public static EPubXSearchFragment newInstance(ViewerEPubState epubState) {
        EPubXSearchFragment fragment = new EPubXSearchFragment();
        Bundle args = new Bundle();
        args.putSerializable("epubState", epubState);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        mActivityStatus = (ActivityStatus) getActivity();
    }

    @Override
    public void onDetach() {
        mActivityStatus = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEpubState = (ViewerEPubState) getArguments().getSerializable("epubState");
        // The presenter is stored only through setPresenter, so its construction must call back
        // there before onCreateView uses mPresenter.
        new XSearchPresenter(this);
    }

    @Override
    public void setPresenter(XSearchContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewer_fragment_epubx_search, container, false);
        etKeyWord = view.findViewById(R.id.et_epubx_search);
        pbSearch = view.findViewById(R.id.pb_epubx_search);
        RecyclerView rv = view.findViewById(R.id.rv_epubx_search);

        view.findViewById(R.id.btn_epubx_search).setOnClickListener(this);
        view.findViewById(R.id.btn_epubx_search_cancel).setOnClickListener(this);

        // Restores the keyword kept in the shared state when the view is recreated.
        etKeyWord.setText(mEpubState.searchKeyWord);
        etKeyWord.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doSearch();
                return true;
            }
            return false;
        });

        mLayoutManager = new LinearLayoutManager(getContext());
        mAdapter = new XSearchAdapter(getContext());
        rv.setLayoutManager(mLayoutManager);
        rv.setAdapter(mAdapter);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls that reach the final row trigger paging; loadMore itself
                // filters out repeats.
                if (dy > 0 && mLayoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 1) {
                    loadMore();
                }
            }
        });

        mPresenter.subscribe();
        // Registered with the view and unregistered in onDestroyView, so events arrive only while
        // pbSearch and the adapter exist; hiding the panel keeps it registered.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        mPresenter.unsubscribe();
        super.onDestroyView();
    }

    /**
     * Also called from the cancel button; the activity check lets it run after detach.
     */
    public void hideSearchDialog() {
        if (getActivity() != null) {
            UITool.hideInput(getActivity());
        }
        if (isAdded()) {
            // Hidden rather than removed, so the view, list and subscription survive until it is
            // shown again.
            getParentFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        }
    }

    private void doSearch() {
        String keyWord = etKeyWord.getText().toString().trim();
        if (TextUtils.isEmpty(keyWord)) {
            Toast.makeText(getContext(), R.string.sts_19004, Toast.LENGTH_SHORT).show();
            return;
        }
        UITool.hideInput(getActivity());

        mEpubState.searchKeyWord = keyWord;
        // A new keyword starts with no remembered page position.
        mEpubState.searchPageNum = "";
        mAdapter.clearOldSearchData();

        mIsSearching = true;
        mIsSearchEnd = false;
        pbSearch.setVisibility(View.VISIBLE);
        // The shared keyword is set before the request, so loadMore and the result handler use the
        // same one.
        mActivityStatus.searchString(SEARCH_RESULT_NUM, keyWord);
    }

    // 从已有结果的最后一章往后继续搜索
    private void loadMore() {
        int endChapterNum = mAdapter.getEndChapterNum();
        // Skips while a request is pending, after the end is reached, before any results exist
        // (chapter 0 or less), or when the last listed chapter is the last section. Example: with
        // chapter 5 of 12 listed last, chapter 6 is searched next.
        if (mIsSearching || mIsSearchEnd || endChapterNum <= 0 || endChapterNum >= mEpubState.totalSection
                || TextUtils.isEmpty(mEpubState.searchKeyWord)) {
            return;
        }
        mIsSearching = true;
        mActivityStatus.searchChapterString(endChapterNum + 1, mEpubState.searchKeyWord, false, false);
    }

    private void clearSearch() {
        mEpubState.searchKeyWord = "";
        mEpubState.searchPageNum = "";
        etKeyWord.setText("");
        mAdapter.clearOldSearchData();
        // Tells other subscribers the search was cleared, after the shared state and the list are
        // reset.
        EventBus.getDefault().post(new ClearSearchEvent(true));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_epubx_search) {
            doSearch();
        } else if (id == R.id.btn_epubx_search_cancel) {
            clearSearch();
            mEpubState.searchBarVisible = false;
            hideSearchDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchComplete(SearchResultEvent event) {
        // The busy flag is cleared first so the next scroll can page again.
        mIsSearching = false;
        pbSearch.setVisibility(View.GONE);
        if (event.isInit()) {
            mAdapter.refreshData(event.getResultStrings(), mEpubState.searchKeyWord);
        } else {
            ArrayList<SearchEPubXListItem> results = event.getResultStrings();
            // A null or empty appended batch means no later chapter had matches; paging stays off
            // until doSearch resets the flag.
            mIsSearchEnd = results == null || results.isEmpty();
            mAdapter.addSearchItem(event.isForward(), results);
        }
    }
}
