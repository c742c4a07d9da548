/*
 * Search screen for one micro-library component. Before a search it shows hot words, the member's
 * past keywords and items viewed before. Each of these is read from a DAO on the application
 * executor and applied on the UI thread through runOnUi. After a search it switches to a ViewPager
 * of result tabs: one "all" tab plus one per condition in the component config. A search runs
 * doSearch, then the activity's checkTrial callback, then startSearch, which saves the keyword,
 * clears the shared result map and posts reset and request events. fragTag, restored with the
 * keyword after recreation, marks every request, so "more" and page-switch events from another
 * search instance are ignored.
 */
package com.bravano.vvportal.microlib.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.customview.FlowLayout;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.microlib.bean.MicroLibComponent;
import com.bravano.vvportal.microlib.bean.MicroLibItem;
import com.bravano.vvportal.microlib.bean.MicroLibKeyword;
import com.bravano.vvportal.microlib.database.dao.ItemHistoryDAO;
import com.bravano.vvportal.microlib.database.dao.MicroLibItemDAO;
import com.bravano.vvportal.microlib.database.dao.MicroLibKeyWordDAO;
import com.bravano.vvportal.microlib.event.MicroLibKeywordReadyEvent;
import com.bravano.vvportal.microlib.event.RefreshItemHistoryEvent;
import com.bravano.vvportal.microlib.page.SearchImgHistoryAdapter;
import com.bravano.vvportal.search.view.SearchClickMoreEvent;
import com.bravano.vvportal.statistic.StatisticWorker;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.worker.uiworker.DetailWorker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 微库检索：未检索时显示热门词、检索历史和浏览过的条目；检索后按检索类型分tab显示结果
 */
public class MicroLibSearchFragment extends VVPBaseFragment {

    /**
     * Bundle keys. KEY_WORD is used both for the launch argument and for the saved keyword.
     */
    private static final String KEY_WORD = "KEY_WORD";
    private static final String KEY_COMPONENT = "KEY_COMPONENT";
    private static final String KEY_FRAG_TAG = "KEY_FRAG_TAG";

    /**
     * Set by casting in onAttachContext, so the host must be a MicroLibActivity. Nulled in
     * onDetach so runOnUi drops background results that arrive late.
     */
    private MicroLibActivity mActivity;

    private MicroLibComponent component;
    /**
     * Distinguishes this search instance in the events it posts and accepts. It is kept across
     * recreation so the result pages still match it.
     */
    private String fragTag;
    /**
     * Last search actually started. Non-empty means results exist and the "more" and page-switch
     * events may re-request with it.
     */
    private String keyword;
    /**
     * Index 0 is always the "all" tab, whose searchType is the empty string.
     */
    private List<SearchTab> tabList;
    /**
     * Index of the selected result page. startSearch uses it to choose which searchType to request
     * first.
     */
    private int curTab;

    private EditText etSearch;
    private View vPrim, vResult;
    private FlowLayout flHot;
    private View tvHot, tvHistory, vItemHistory;
    private LinearLayout llTabs;
    private ViewPager vpResult;
    private SearchImgHistoryAdapter historyAdapter;
    private MicroLibItemHistoryAdapter itemHistoryAdapter;

    /**
     * The word is only searched automatically on a fresh creation; after recreation the saved
     * keyword decides what is shown.
     */
    public static MicroLibSearchFragment newInstance(String word, MicroLibComponent component) {
        MicroLibSearchFragment fragment = new MicroLibSearchFragment();
        Bundle args = new Bundle();
        args.putString(KEY_WORD, word);
        args.putSerializable(KEY_COMPONENT, component);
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
            // The component may be null; buildTabs then yields only the "all" tab, and requests
            // carry a null component.
            component = (MicroLibComponent) args.getSerializable(KEY_COMPONENT);
        }
        if (savedInstanceState != null) {
            fragTag = savedInstanceState.getString(KEY_FRAG_TAG);
            keyword = savedInstanceState.getString(KEY_WORD);
        } else {
            // A fresh instance gets a millisecond timestamp suffix, so each new search screen tags
            // its events differently.
            fragTag = "MICRO_LIB_SEARCH_" + System.currentTimeMillis();
        }
        // The tabs are rebuilt on every create and handed to the activity's data fragment, so
        // whatever reads them there sees this instance's list.
        tabList = buildTabs();
        mActivity.getDataFragment().setMicroLibSearchTabList(tabList);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the tag and keyword are saved; the component is read back from the arguments.
        outState.putString(KEY_FRAG_TAG, fragTag);
        outState.putString(KEY_WORD, keyword);
    }

    /**
     * 全部 + 组件检索配置中的检索类型
     */
    private List<SearchTab> buildTabs() {
        // Example: conditionList ["item_name", "x"] with no titles in conditionBValueMap gives the
        // tabs all, the microlib_search_name string, and "x". conditionBValueMap is read whenever
        // conditionList is non-null.
        List<SearchTab> list = new ArrayList<>();
        list.add(new SearchTab(getString(R.string.microlib_search_all), ""));
        if (component != null && component.conditionList != null) {
            for (String condition : component.conditionList) {
                String title = component.conditionBValueMap.get(condition);
                if (TextUtils.isEmpty(title)) title = getDefaultTitle(condition);
                list.add(new SearchTab(title, condition));
            }
        }
        return list;
    }

    /**
     * Maps the four known condition keys to localized titles. Any other key is shown as its raw
     * string.
     */
    private String getDefaultTitle(String condition) {
        switch (condition) {
            case "item_name":
                return getString(R.string.microlib_search_name);
            case "item_description":
                return getString(R.string.microlib_search_desc);
            case "content_text":
                return getString(R.string.microlib_search_content);
            case "item_tag":
                return getString(R.string.microlib_search_tag);
            default:
                return condition;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_micro_lib_search, container, false);
        View title = v.findViewById(R.id.ll_micro_lib_search_title);
        // A theme color of 0 is treated as unset, and the title keeps the layout's background.
        if (mActivity.getThemeColor() != 0) title.setBackgroundColor(mActivity.getThemeColor());
        etSearch = v.findViewById(R.id.et_micro_lib_search);
        vPrim = v.findViewById(R.id.sv_micro_lib_search_prim);
        vResult = v.findViewById(R.id.ll_micro_lib_search_result);
        tvHot = v.findViewById(R.id.tv_micro_lib_search_hot);
        flHot = v.findViewById(R.id.fl_micro_lib_search_hot);
        tvHistory = v.findViewById(R.id.tv_micro_lib_search_history);
        vItemHistory = v.findViewById(R.id.ll_micro_lib_search_item_history);
        llTabs = v.findViewById(R.id.ll_micro_lib_search_tabs);
        vpResult = v.findViewById(R.id.vp_micro_lib_search);

        if (component != null && !TextUtils.isEmpty(component.componentPlaceHolder)) {
            etSearch.setHint(component.componentPlaceHolder);
        }
        v.findViewById(R.id.btn_micro_lib_search_return).setOnClickListener(view -> {
            if (UITool.quickClick()) return;
            // The keyboard is hidden before going back, so it does not stay open over the previous
            // screen.
            UITool.hideInput(mActivity);
            mActivity.onBackPressed();
        });
        v.findViewById(R.id.btn_micro_lib_search_do).setOnClickListener(view -> {
            if (!UITool.quickClick()) doSearch(etSearch.getText().toString());
        });
        // The IME search action skips the quickClick check. Returning true consumes the action, so
        // the keyboard does not run its default handling.
        etSearch.setOnEditorActionListener((tv, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doSearch(tv.getText().toString());
                return true;
            }
            return false;
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box only returns to the primary view. keyword is kept, so later
                // "more" or page-switch events still use the last search.
                if (s.length() == 0) showResult(false);
            }
        });
        v.findViewById(R.id.btn_micro_lib_search_item_history_clear).setOnClickListener(view -> {
            if (!UITool.quickClick()) clearItemHistory();
        });

        RecyclerView rvHistory = v.findViewById(R.id.rv_micro_lib_search_history);
        historyAdapter = new SearchImgHistoryAdapter(mActivity, mActivity.getMicroLibPageExtend());
        rvHistory.setLayoutManager(new LinearLayoutManager(mActivity));
        rvHistory.setAdapter(historyAdapter);

        RecyclerView rvItemHistory = v.findViewById(R.id.rv_micro_lib_search_item_history);
        itemHistoryAdapter = new MicroLibItemHistoryAdapter(mActivity);
        rvItemHistory.setLayoutManager(new LinearLayoutManager(mActivity));
        rvItemHistory.setAdapter(itemHistoryAdapter);

        // Tabs and pager are built before any search below, so tabList and curTab are ready when
        // startSearch reads them.
        initTabs();
        EventBus.getDefault().register(this);

        // These three loads run in the background and finish after the view is returned; runOnUi
        // drops them if the view is gone by then.
        refreshHotWords();
        loadHistory();
        loadItemHistory();

        // The word from the arguments is read here. If the arguments are missing it is null and
        // treated as no word.
        String word = getArguments() == null ? null : getArguments().getString(KEY_WORD);
        // Three cases. A restored keyword shows the results view again without a new request. A
        // fresh creation with a launch word searches it. Anything else shows the primary view. The
        // savedInstanceState check stops the launch word from being searched again after
        // recreation.
        if (!TextUtils.isEmpty(keyword)) {
            etSearch.setText(keyword);
            showResult(true);
        } else if (savedInstanceState == null && !TextUtils.isEmpty(word)) {
            searchWord(word);
        } else {
            showResult(false);
        }
        // Consuming every touch keeps taps from falling through to views below this fragment.
        v.setOnTouchListener((view, event) -> true);
        return v;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void initTabs() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // Clearing first means a repeated call does not duplicate the tab strip.
        llTabs.removeAllViews();
        for (int i = 0; i < tabList.size(); i++) {
            TextView tv = (TextView) inflater.inflate(R.layout.holder_micro_lib_search_tab, llTabs, false);
            tv.setText(tabList.get(i).title);
            final int index = i;
            // A tab tap only moves the pager. onPageSelected then updates curTab, the selection
            // state and the event.
            tv.setOnClickListener(view -> vpResult.setCurrentItem(index));
            llTabs.addView(tv);
        }
        // With only the "all" tab there is nothing to choose, so the strip is hidden.
        llTabs.setVisibility(tabList.size() > 1 ? View.VISIBLE : View.GONE);

        // The pages get the same tabList and fragTag that this fragment uses to match events.
        vpResult.setAdapter(new MicroLibAdvAdapter(getChildFragmentManager(), tabList, fragTag));
        vpResult.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                curTab = position;
                setTabState();
                // Tells subscribers which tab is now showing.
                EventBus.getDefault().post(new MicroLibSearchTabSelectEvent(tabList.get(position)));
            }
        });
        // Reads the pager's current item so curTab and the selected tab view agree from the start.
        curTab = vpResult.getCurrentItem();
        setTabState();
    }

    private void setTabState() {
        for (int i = 0; i < llTabs.getChildCount(); i++) {
            // Exactly the child at curTab is marked selected; all others are cleared.
            llTabs.getChildAt(i).setSelected(i == curTab);
        }
    }

    /**
     * The results view and the primary view are mutually exclusive.
     */
    private void showResult(boolean result) {
        vResult.setVisibility(result ? View.VISIBLE : View.GONE);
        vPrim.setVisibility(result ? View.GONE : View.VISIBLE);
    }

    /**
     * 历史检索词中点击或从其他页面带词进入
     */
    public void searchWord(String word) {
        etSearch.setText(word);
        // Puts the cursor after the inserted text.
        etSearch.setSelection(etSearch.getText().length());
        doSearch(word);
    }

    private void doSearch(String text) {
        // Null becomes empty and the text is trimmed. "  abc " searches "abc", while an all-space
        // entry only shows the empty-search toast.
        final String word = text == null ? "" : text.trim();
        if (word.isEmpty()) {
            mActivity.showToast(R.string.microlib_search_empty);
            return;
        }
        UITool.hideInput(mActivity);
        // startSearch runs from the checkTrial callback, so it may run later than this call.
        mActivity.checkTrial(true, () -> startSearch(word));
    }

    private void startSearch(String word) {
        // Guards against the callback arriving after the fragment was removed.
        if (!isAdded()) return;
        keyword = word;
        showResult(true);
        // Saving is skipped inside saveKeyword when no member is logged in; the search still runs.
        saveKeyword(word);

        // Order matters: clear the shared result map, tell the pages to reset, then request only
        // the current tab. Other tabs are requested later through SwitchPageDoSearchEvent.
        mActivity.getDataFragment().clearMicroLibMap();
        EventBus.getDefault().post(new ResetResultPageEvent());
        SearchTab tab = tabList.get(curTab);
        EventBus.getDefault().post(new DoSearchRequestEvent(tab.searchType, word, component, false, fragTag));

        // Statistics record search kind 0 for the "all" tab and 1 for a typed tab, page 1 with
        // PAGE_RECORD rows, and -1 when there is no component.
        StatisticWorker.mlSearch(mActivity.getCompanyId(), mActivity.getBookId(), mActivity.getBv(), mActivity.isPurchased(), word,
                TextUtils.isEmpty(tab.searchType) ? 0 : 1, tab.searchType, tab.title, 1, MicroLibAdvResultFragment.PAGE_RECORD,
                component == null ? -1 : component.componentId);
    }

    /**
     * 热门检索词（member_id 为 -1 的检索词）
     */
    public void refreshHotWords() {
        // Hot words are the keywords stored with member id -1. The book values are read on the UI
        // thread before the background task starts.
        final int bookId = mActivity.getBookId();
        final String bookIdf = mActivity.getBookIdentifier();
        VVPApplication.instance.executorService.execute(() -> {
            List<MicroLibKeyword> list = MicroLibKeyWordDAO.getInstance().getKeyWordData(bookId, bookIdf, -1);
            runOnUi(() -> {
                // The return value says whether any words were laid out, and it drives both the
                // label and the flow layout. Each word view carries its MicroLibKeyword as its
                // tag.
                boolean show = DetailWorker.setMicroLibFlowLayout(list, flHot, view -> {
                    MicroLibKeyword kw = (MicroLibKeyword) view.getTag();
                    if (!UITool.quickClick() && kw != null) searchWord(kw.word);
                });
                tvHot.setVisibility(show ? View.VISIBLE : View.GONE);
                flHot.setVisibility(show ? View.VISIBLE : View.GONE);
            });
        });
    }

    /**
     * Only a logged-in member's keywords are stored. After the insert, the history list is
     * reloaded and MicroLibKeywordReadyEvent is posted on the UI thread.
     */
    private void saveKeyword(String word) {
        if (VVPApplication.instance.member == null) return;
        final int bookId = mActivity.getBookId();
        final String bookIdf = mActivity.getBookIdentifier();
        final MicroLibKeyword kw = new MicroLibKeyword(0, word, 1, System.currentTimeMillis(), bookId, mActivity.getCompanyId(),
                VVPApplication.instance.member.id, 0);
        VVPApplication.instance.executorService.execute(() -> {
            MicroLibKeyWordDAO.getInstance().insertKeyword(Collections.singletonList(kw), bookId, bookIdf);
            runOnUi(() -> {
                loadHistory();
                EventBus.getDefault().post(new MicroLibKeywordReadyEvent());
            });
        });
    }

    /**
     * Loads the current member's own keywords. The history label is hidden when the list is empty.
     */
    private void loadHistory() {
        if (VVPApplication.instance.member == null) return;
        final int bookId = mActivity.getBookId();
        final String bookIdf = mActivity.getBookIdentifier();
        final int memberId = VVPApplication.instance.member.id;
        VVPApplication.instance.executorService.execute(() -> {
            List<MicroLibKeyword> list = MicroLibKeyWordDAO.getInstance().getKeyWordData(bookId, bookIdf, memberId);
            runOnUi(() -> {
                historyAdapter.refreshData(list, mActivity.getMicroLibPageExtend());
                tvHistory.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
            });
        });
    }

    /**
     * Loads the items this member has viewed for the current book. The whole section is hidden
     * when the list is empty.
     */
    private void loadItemHistory() {
        if (VVPApplication.instance.member == null) return;
        final int bookId = mActivity.getBookId();
        final String bookIdf = mActivity.getBookIdentifier();
        final int memberId = VVPApplication.instance.member.id;
        VVPApplication.instance.executorService.execute(() -> {
            List<MicroLibItem> list = MicroLibItemDAO.getInstance().getHistoryItemList(bookId, bookIdf, memberId);
            runOnUi(() -> {
                itemHistoryAdapter.refreshData(list);
                vItemHistory.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
            });
        });
    }

    /**
     * The list and section are cleared at once. The database rows are deleted in the background
     * without a reload afterwards.
     */
    private void clearItemHistory() {
        if (VVPApplication.instance.member == null) return;
        final int bookId = mActivity.getBookId();
        final String bookIdf = mActivity.getBookIdentifier();
        final int memberId = VVPApplication.instance.member.id;
        itemHistoryAdapter.clear();
        vItemHistory.setVisibility(View.GONE);
        VVPApplication.instance.executorService.execute(() -> ItemHistoryDAO.getInstance().clear(bookId, bookIdf, memberId));
    }

    /**
     * Two guards: the activity must still be attached when posting, and the fragment must still be
     * added and have a view when the task runs.
     */
    private void runOnUi(Runnable r) {
        if (mActivity != null) mActivity.runOnUiThread(() -> {
            if (isAdded() && getView() != null) r.run();
        });
    }

    /**
     * EventBus ******************************************************************************************************************************
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchMoreClick(SearchClickMoreEvent event) {
        // Matches the event tag against fragTag plus each searchType. The "all" tab uses fragTag
        // alone. Example: "MICRO_LIB_SEARCH_123item_name" requests the next page (flag true) for
        // item_name. Nothing happens without a keyword.
        if (TextUtils.isEmpty(keyword) || event.tag == null) return;
        for (SearchTab tab : tabList) {
            if (event.tag.equals(fragTag + tab.searchType)) {
                EventBus.getDefault().post(new DoSearchRequestEvent(tab.searchType, keyword, component, true, fragTag));
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchPageDoSearch(SwitchPageDoSearchEvent event) {
        // Re-requests the last keyword for the page's searchType, but only for this instance's
        // tag.
        if (!fragTag.equals(event.fragTag) || TextUtils.isEmpty(keyword)) return;
        EventBus.getDefault().post(new DoSearchRequestEvent(event.searchType, keyword, component, false, fragTag));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshItemHistory(RefreshItemHistoryEvent event) {
        // Refreshes the viewed-items list when another screen reports that it changed.
        loadItemHistory();
    }
}
