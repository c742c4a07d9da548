/*
 * Full-text search panel for the PDF reader: it takes a keyword, runs a SearchAsyncTask on the
 * application executor and lists the hits twenty at a time. The running task and the last result
 * are kept in the activity's ViewerDataFragment, and the keyword in the shared bookState, so
 * restoreSearch can reattach to a running task or show a finished one again when the view is
 * recreated. Result clicks and "more" requests arrive as EventBus events posted by the list rows.
 */
package com.bravano.vvportal.search.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.search.PDFSearchBeanData;
import com.bravano.vvportal.search.model.SearchResultItem;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.viewer.fragment.ViewerDataFragment;
import com.bravano.vvportal.viewer.pdf.variables.ViewerBookState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * PDF 全文搜索
 */
public class ViewerSearchFragment extends VVPBaseFragment implements SearchAsyncTask.Callback, View.OnClickListener, TextView.OnEditorActionListener {

    // 每次显示的结果条数，其余点击“更多”显示
    private static final int PAGE_SIZE = 20;

    /**
     * Set on attach and cleared on detach; onOnePageFinish checks it so a result that arrives
     * after detach is dropped.
     */
    private BookActivity mActivity;
    /**
     * Shared reader state: holds the current keyword and the search-bar flag, and supplies the
     * book and page data for the task.
     */
    private ViewerBookState bookState;

    private EditText etKeyword;
    private View pbSearch;
    private ViewerSearchAdapter adapter;

    /**
     * allResult holds every hit of the current search and shownCount says how many of them the
     * adapter already has; together they drive paging.
     */
    private List<SearchResultItem> allResult = new ArrayList<>();
    private int shownCount;
    /**
     * Keyword of the results on screen, passed to the adapter with each page.
     */
    private String keyword;

    public static ViewerSearchFragment newInstance() {
        return new ViewerSearchFragment();
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a BookActivity; any other host throws ClassCastException here.
        mActivity = (BookActivity) getActivity();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.viewer_fragment_search, container, false);
        // Read again each time the view is created.
        bookState = mActivity.bookState;

        etKeyword = rootView.findViewById(R.id.et_viewer_search_keyword);
        pbSearch = rootView.findViewById(R.id.pb_viewer_search);
        RecyclerView rvResult = rootView.findViewById(R.id.rv_viewer_search_result);
        rootView.findViewById(R.id.btn_viewer_search).setOnClickListener(this);
        rootView.findViewById(R.id.btn_viewer_search_close).setOnClickListener(this);
        etKeyword.setOnEditorActionListener(this);
        // 拦截触摸，不传给下层页面
        rootView.setOnTouchListener((v, event) -> true);

        adapter = new ViewerSearchAdapter(mActivity);
        rvResult.setLayoutManager(new LinearLayoutManager(mActivity));
        rvResult.setAdapter(adapter);

        // Must run after the adapter is set, because showResult writes into it.
        restoreSearch();

        // Registered only while the view exists and unregistered in onDestroyView, so row events
        // never reach a fragment without views.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        ViewerDataFragment dataFragment = mActivity.getViewerDataFragment();
        if (dataFragment != null && dataFragment.getSearchAsyncTask() != null) {
            // The task may outlive this view, so it is detached from the fragment; restoreSearch
            // reattaches it if the view comes back while the task still runs.
            dataFragment.getSearchAsyncTask().setCallback(null);
        }
        super.onDestroyView();
    }

    private void restoreSearch() {
        ViewerDataFragment dataFragment = mActivity.getViewerDataFragment();
        // Without the data fragment there is neither a task nor a cached result to restore.
        if (dataFragment == null) return;

        if (!TextUtils.isEmpty(bookState.searchKeyWord)) {
            etKeyword.setText(bookState.searchKeyWord);
        }

        SearchAsyncTask task = dataFragment.getSearchAsyncTask();
        // A task that has not finished gets the progress bar and this fragment as its callback;
        // otherwise any cached result is shown.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            pbSearch.setVisibility(View.VISIBLE);
            task.setCallback(this);
        } else {
            Pair<List<SearchResultItem>, Map<Integer, PDFSearchBeanData>> result = dataFragment.getSearchResult();
            if (result != null && result.first != null) {
                // Copied so that allResult never shares the cached list.
                showResult(new ArrayList<>(result.first), bookState.searchKeyWord);
            }
        }
    }

    private void search() {
        // Trimmed first, so input made only of spaces counts as empty.
        String input = etKeyword.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            mActivity.showToast(R.string.viewer_search_keyword_empty);
            return;
        }
        UITool.hideInput(mActivity);

        ViewerDataFragment dataFragment = mActivity.getViewerDataFragment();
        // The old task is detached before it is cancelled, so a late result from it cannot
        // overwrite the new search.
        SearchAsyncTask oldTask = dataFragment.getSearchAsyncTask();
        if (oldTask != null) {
            oldTask.setCallback(null);
            oldTask.cancel(true);
        }
        // Drops the cached result and the page highlights of the previous keyword.
        dataFragment.clearSearchResult();
        mActivity.hiddenHighlightSearch();

        // Saved before the task starts so restoreSearch can refill the box.
        bookState.searchKeyWord = input;
        allResult.clear();
        shownCount = 0;
        adapter.clearData();
        pbSearch.setVisibility(View.VISIBLE);

        int highlightColor = getResources().getColor(R.color.viewer_search_highlight);
        SearchAsyncTask task = new SearchAsyncTask(bookState.bookId, bookState.book.identifier, bookState.leftPageNo,
                bookState.pageCounts, input, highlightColor, null);
        task.setCallback(this);
        // Stored before execution, so a recreated view sees an unfinished task and reattaches to
        // it.
        dataFragment.setSearchAsyncTask(task);
        task.executeOnExecutor(VVPApplication.instance.executorService);
    }

    @Override
    public void onOnePageFinish(int bookId, int searchPageNo, int limitPageNo, String keyword,
                                Pair<List<SearchResultItem>, Map<Integer, PDFSearchBeanData>> result) {
        // The callback can arrive after detach, when there is no activity to update.
        if (mActivity == null) return;
        ViewerDataFragment dataFragment = mActivity.getViewerDataFragment();
        // Clearing the task marks the search as done, so a recreated view shows the cached result
        // instead of waiting.
        dataFragment.setSearchAsyncTask(null);
        dataFragment.setSearchResult(result);

        pbSearch.setVisibility(View.GONE);
        // result.first is copied without a null check, so the task must deliver a list, which may
        // be empty.
        showResult(new ArrayList<>(result.first), keyword);
        mActivity.showHighlightSearch();
    }

    private void showResult(List<SearchResultItem> list, String keyword) {
        this.keyword = keyword;
        allResult = list;
        // With 45 hits, shownCount becomes 20 and the "more" flag is true; with 7 hits, all 7 are
        // shown and the flag is false.
        shownCount = Math.min(PAGE_SIZE, allResult.size());
        adapter.refreshData(new ArrayList<>(allResult.subList(0, shownCount)), keyword, shownCount < allResult.size());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchResultClick(SearchClickResultEvent event) {
        if (event.searchResultItem == null) return;
        mActivity.turnToSearchResultPage(event.searchResultItem.pageNo);
        // On tablets the panel stays open after jumping to the page; on phones it closes.
        if (!DimensionTool.isPad()) {
            hideSearchDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchMoreClick(SearchClickMoreEvent event) {
        // 微图搜索的“更多”带有自己的 tag
        if (event.tag != null) return;

        // With 45 hits: 20 to 40 with more, then 40 to 45 without more; a further request gives
        // next = 45, which is not above shownCount, so nothing changes.
        int next = Math.min(shownCount + PAGE_SIZE, allResult.size());
        if (next > shownCount) {
            adapter.addData(new ArrayList<>(allResult.subList(shownCount, next)), keyword, next < allResult.size());
            shownCount = next;
        }
    }

    public void hideSearchDialog() {
        UITool.hideInput(mActivity);
        bookState.searchBarVisible = false;
        // Null when the fragment is not attached, in which case there is nothing to hide.
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            // Hiding keeps the fragment and its results for the next opening;
            // commitAllowingStateLoss avoids the exception thrown when the activity state is
            // already saved.
            fm.beginTransaction().hide(this).commitAllowingStateLoss();
        }
        mActivity.enableToolbarDelayHidden();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_viewer_search:
                search();
                break;
            case R.id.btn_viewer_search_close:
                hideSearchDialog();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action starts a search and is consumed; other actions return
        // false and keep their default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
            return true;
        }
        return false;
    }
}
