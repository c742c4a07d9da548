/*
 * Base fragment for a book-store page that shows channel lists in a RecyclerView under a
 * pull-to-refresh layout and a title bar. Server data is fetched on a background executor. The
 * channel list is requested from the host activity's data fragment by local broadcast and comes
 * back through PageDataReceiver into the adapter. A per-instance volleyTag tags network requests,
 * suffixes the instance-specific broadcast actions and keys the saved pager positions, and it is
 * kept across state restore. The receiver and listeners use the fields filled by setCommonData,
 * getCommonViews, restorePageData and setViews without null checks.
 */
package com.bravano.vvportal.fragment.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.alipay.PaySuccessEvent;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.customview.commontitlebar.TitleBarClickListenerAdapter;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.helper.AppTypeHelper;
import com.bravano.vvportal.helper.TokenHelper;
import com.bravano.vvportal.interfaces.ChannelPageChangeListener;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.recyclerview.RecyclerViewNoAlphaAnim;
import com.bravano.vvportal.recyclerview.adapter.BookStorePageAdapter;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.worker.uiworker.PageDataWorker;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class PageDataBaseFragment extends RVBaseFragment implements ChannelPageChangeListener {
    /**
     * Unique per instance: it tags requests so onDestroy can cancel them, suffixes this instance's
     * broadcast actions, and keys the saved pager positions.
     */
    protected String volleyTag;

    protected SmartRefreshLayout srl;
    protected RecyclerView rv;
    protected SuperTitleBar stb;

    protected BookStorePageAdapter adapter;
    protected LinearLayoutManager linearLayoutManager;

    /**
     * Maps a channelId to the pager position last selected in that channel; it is stored in the
     * activity's data fragment, not in the Bundle.
     */
    protected SparseIntArray pagePositionArray;

    private PageDataReceiver mReceiver;

    /**
     * Derived from pageId in setCommonData; only these flags let pagerIsLastPage act.
     */
    private boolean isRec, isDis;
    int pageId; // 1:rec  3:dis
    protected boolean isSingle, isPackage, isStore;
    protected BookStoreActivity mActivity;

    public int companyId;
    public boolean isJournalWithSeriesChannel;// 期刊列表页频道和期刊频道是否连续
    public boolean isJournal;// 本页面是否期刊列表

    public boolean isJournalLastPage;// 期刊列表页和连载期刊是否已经滑动到页面底部
    private int srcPageId;
    private int targetAppId;
    int apiId;
    public static final String KEY_JOURNAL_WITH_SERIES = "KEY_JOURNAL_WITH_SERIES";
    public static final String KEY_JOURNAL = "KEY_JOURNAL";
    public static final String KEY_JOURNAL_LAST_PAGE = "KEY_JOURNAL_LAST_PAGE";

    @Override
    protected void onAttachContext(@NonNull Context context) {
        // The cast throws ClassCastException under any other host; the field is cleared in
        // onDetach, so late callbacks such as getDataFromServerFail see null and do nothing.
        mActivity = (BookStoreActivity) getActivity();
    }

    @CallSuper
    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @CallSuper
    @Override
    public void onDestroy() {
        // Releases the receiver and EventBus registration made in onCreate, and cancels queued
        // requests tagged with this volleyTag.
        BroadcastTool.unregisterLocalReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
        VVPApplication.instance.cancelReqQueue(volleyTag);
        if (null != adapter) {
            adapter.releaseBigBannerData();
        }
        super.onDestroy();
    }

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSingle = AppTypeHelper.isSingleApp();
        isPackage = AppTypeHelper.isPackageApp();
        isStore = AppTypeHelper.isStoreApp();
        // initData must run before initReceiver because the receiver's action names are built from
        // volleyTag.
        initData(savedInstanceState);
        initReceiver();
        EventBus.getDefault().register(this);
    }

    private void initData(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // For example, a subclass whose simple name is X, created at millis 1000, gets the tag
            // "X1000".
            volleyTag = getClass().getSimpleName() + System.currentTimeMillis();
        } else {
            // Reusing the saved tag keeps the same broadcast action names and finds the same pager
            // positions saved in the data fragment.
            volleyTag = savedInstanceState.getString("KEY_FRAG_VOLLEY_TAG");
            isJournalWithSeriesChannel = savedInstanceState.getBoolean(KEY_JOURNAL_WITH_SERIES, false);
            isJournal = savedInstanceState.getBoolean(KEY_JOURNAL, false);
            isJournalLastPage = savedInstanceState.getBoolean(KEY_JOURNAL_LAST_PAGE, false);
        }
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("KEY_FRAG_VOLLEY_TAG", volleyTag);
        outState.putBoolean(KEY_JOURNAL_WITH_SERIES, isJournalWithSeriesChannel);
        outState.putBoolean(KEY_JOURNAL_LAST_PAGE, isJournalLastPage);
        outState.putBoolean(KEY_JOURNAL, isJournal);
        // The pager positions go to the activity's data fragment under volleyTag instead of the
        // Bundle; restorePageData reads them back.
        mActivity.getDataFragment().savePagePositionArrayByTag(volleyTag, pagePositionArray);
    }

    protected void restorePageData() {
        // Null means nothing was saved for this tag, as on first creation, so the page starts with
        // an empty map.
        pagePositionArray = mActivity.getDataFragment().getPagePositionArrayByTag(volleyTag);
        if (pagePositionArray == null) {
            pagePositionArray = new SparseIntArray();
        }
    }

    @CallSuper
    @Override
    public void onStart() {
        super.onStart();
        if (null != adapter) {
            adapter.startGallery();
        }
    }

    @CallSuper
    @Override
    public void onStop() {
        super.onStop();
        if (null != adapter) {
            adapter.stopGallery();
        }
    }

    @Override
    public void onChannelPageSelected(int position, int channelId) {
        // No null check here, so restorePageData must have run before any channel page is
        // selected.
        pagePositionArray.put(channelId, position);
    }

    @Override
    public void pagerIsLastPage(int position, boolean isLastPage) {
        // Only pages with pageId 1 or 3 record the flag; for them, both true and false turn pager
        // interception on in the activity.
        if (isRec || isDis) {
            isJournalLastPage = isLastPage;
            mActivity.setPagerIntercept(true);
        }
    }

    protected void setCommonData(int pageId, int apiId, int targetAppId, int srcPageId, int companyId) {
        setCompanyId(companyId);
        this.pageId = pageId;
        this.srcPageId = srcPageId;
        this.apiId = apiId;
        this.targetAppId = targetAppId;
        // Any other pageId leaves both flags false, and pagerIsLastPage then ignores calls.
        isRec = pageId == 1;
        isDis = pageId == 3;
    }

    protected void getDataFromFragment(boolean getDbData, boolean clearPagerPosition, boolean scrollRv) {
        // Requests the page's channel list by local broadcast. handleGetDataFromDataFrag later
        // reads the clear and scroll extras from the tag-suffixed "return_page_data" reply.
        Intent intent = new Intent("get_rec_data");
        intent.putExtra("WHETHER_GET_DB_DATA", getDbData);
        intent.putExtra("WHETHER_CLEAR_PAGER_POSITION", clearPagerPosition);
        intent.putExtra("WHETHER_SCROLL_RV", scrollRv);
        intent.putExtra("PAGE_DATA_PAGE_VOLLEY_TAG", volleyTag);
        intent.putExtra("PAGE_DATA_ID", pageId);
        intent.putExtra("CHANNEL_APP_ID", targetAppId);
        LocalBroadcastManager.getInstance(VVPApplication.instance).sendBroadcast(intent);
    }

    protected void getDataFromServer(boolean checkNeedSend) {
        // A fixed default target app id, passed unchanged to the two-argument overload.
        getDataFromServer(checkNeedSend, 1557048431);
    }

    protected void getDataFromServer(final boolean checkNeedSend, final int targetAppId) {
        if (RequestWorker.networkIsAvailable()) {
            // Runs off the main thread on the app's apiService executor, so failures reach the UI
            // only through getDataFromServerFail.
            VVPApplication.instance.apiService.execute(() -> {
                BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
                try {
                    // With checkNeedSend false the request always goes out; otherwise
                    // RequestWorker.needSendRequest decides, and for apiId -2 it also gets pageId
                    // and targetAppId.
                    boolean sendRequest = apiId == -2 ?
                            !checkNeedSend || RequestWorker.needSendRequest(dbmp, apiId, pageId, targetAppId) :
                            !checkNeedSend || RequestWorker.needSendRequest(dbmp, apiId);

                    if (sendRequest) {
                        String pageIds;
                        // For another app the related page id is prefixed: relOtherPageId "5" with
                        // pageId 3 gives "5,3", while the same app sends just "3".
                        if (AppTypeHelper.isSameApp(targetAppId)) {
                            pageIds = String.valueOf(pageId);
                        } else {
                            pageIds = VVPApplication.instance.appInfo.relOtherPageId + "," + pageId;
                        }
                        RequestWorker.getPageData(volleyTag, pageIds, targetAppId, new VVPRequestCallback() {
                            @Override
                            public void onResponse(final String json, Map<String, String> map) {
                                // The raw JSON is handed to PageDataWorker together with apiId,
                                // pageId, targetAppId and volleyTag; no UI is touched in this
                                // callback.
                                PageDataWorker.getInstance().parsePageData(json, apiId, pageId, targetAppId, volleyTag);
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                getDataFromServerFail();
                            }
                        });
                    }
                } catch (Exception e) {
                    getDataFromServerFail();
                    LogTool.error(e);
                } finally {
                    // Closes the database opened above on every path, including when no request is
                    // sent or an exception is thrown.
                    BookshelfDBM.getInstance().closeDatabase();
                }
            });
        } else {
            getDataFromServerFail();
        }
    }

    /**
     * Can be called from any thread because the work is posted to the UI thread; it does nothing
     * once onDetach has cleared mActivity.
     */
    final void getDataFromServerFail() {
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                mActivity.errToastNetwork();
                setPtrOver();
            });
        }
    }

    private void setPtrOver() {
        // Clears the global refreshing flag set by the refresh listener and stops the refresh
        // animation.
        VVPApplication.instance.recOrHomePageRefreshing = false;
        srl.finishRefresh();
    }

    private void initReceiver() {
        mReceiver = new PageDataReceiver();
        IntentFilter filter = new IntentFilter();

        // Tag-suffixed actions reach only this instance; the unsuffixed actions below are received
        // by every live instance of this class.
        filter.addAction("return_page_data" + volleyTag);
        filter.addAction("page_data_success" + volleyTag);
        filter.addAction("page_data_fail" + volleyTag);

        filter.addAction("has_get_book_detail");
        filter.addAction("global_login_notify");
        filter.addAction("logout_success");

        filter.addAction("quit_viewer");
        filter.addAction("update_item_success");
        filter.addAction("update_item_list_success");
        filter.addAction("quit_service_activity");

        filter.addAction("app_get_app_info_success" + volleyTag);

        BroadcastTool.registerLocalReceiver(mReceiver, filter);
    }

    class PageDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action == null) {
                return;
            }

            if (action.equals("quit_viewer") ||
                    action.equals("has_get_book_detail") ||
                    action.equals("update_item_success") ||
                    action.equals("update_item_list_success") ||
                    action.equals("quit_service_activity")) {
                // A list update carrying this page's own pageId is ignored. Any other update,
                // including one with no pageId extra (read as -1), reloads from the database
                // without clearing pager positions or scrolling.
                if (action.equals("update_item_list_success")) {
                    int pageId = intent.getIntExtra("PAGE_DATA_ID", -1);
                    if (pageId == PageDataBaseFragment.this.pageId) {
                        return;
                    }
                }
                getDataFromFragment(true, false, false);
            } else if (action.equals("page_data_success" + volleyTag)) {
                // A successful server load moves the saved scroll position to the top, then
                // reloads with pager positions cleared and scrolling enabled.
                setRvLastPosition(0);
                getDataFromFragment(true, true, true);
                BroadcastTool.sendBSRefresh();
            } else if (action.equals("page_data_fail" + volleyTag)) {
                getDataFromServerFail();
            } else if (action.equals("return_page_data" + volleyTag)) {
                handleGetDataFromDataFrag(intent);
            } else if (action.equals("global_login_notify") || action.equals("logout_success")) {
                handleLoginAndLogout();
            } else if (action.contentEquals("app_get_app_info_success" + volleyTag)) {
                onGetAppInfoSuccess();
            }
        }
    }

    private void handleGetDataFromDataFrag(Intent intent) {
        boolean clearPagerPosition = intent.getBooleanExtra("WHETHER_CLEAR_PAGER_POSITION", false);
        boolean scrollRv = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);
        // The data fragment is queried by pageId, not by volleyTag.
        ArrayList<Channel> list = mActivity.getDataFragment().getPageData(pageId);
        // 重新实例化这个集合
        if (list == null) {
            list = new ArrayList<>();
        }
        setPtrOver();
        // 列表为空时不滚动
        if (adapter.getRealCount() == 0) {
            scrollRv = false;
        }

        if (!list.isEmpty()) {
            // The first channel's companyId becomes the page's company, and search is enabled when
            // it is not -1.
            setCompanyId(list.get(0).companyId);
            setSearchButtonClickable(companyId);
        }
        setIsJournalWithSeriesChannel(list);
        setOutRVInterceptWithJournal();

        adapter.refreshData(list, clearPagerPosition);
        // 恢复列表上次的滚动位置
        if (scrollRv || restoreRVLastPosition) {
            int rvLastPosition = getRvLastPosition();
            // Posted so the scroll runs after the RecyclerView has handled the refreshed data.
            rv.post(() -> {
                if (linearLayoutManager != null) {
                    linearLayoutManager.scrollToPositionWithOffset(rvLastPosition, 0);
                }
            });
        }
        onGetDataFromDataFragment();
    }

    private void setOutRVInterceptWithJournal() {

    }

    private void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    private void setSearchButtonClickable(int companyId) {
        // This only ever enables the button; -1 leaves its current state unchanged.
        if (companyId != -1) {
            stb.setBtnSearchClickable(true);
        }
    }

    private void setIsJournalWithSeriesChannel(ArrayList<Channel> list) {
        // Both flags are reset first, so a refresh whose first channel differs clears the old
        // values.
        isJournalWithSeriesChannel = false;
        isJournal = false;
        if (list.isEmpty()) return;
        Channel firstChannel = list.get(0);
        // Example: a first channel of type 15 with series types [14, x, y] sets isJournal. Because
        // the last type is y, not 14, and there is more than one series, the first is checked; it
        // is 14, so isJournalWithSeriesChannel becomes true. A single series of any type other
        // than 14 leaves it false.
        if (firstChannel.type == 15) {
            isJournal = true;
            if (firstChannel.seriesList.isEmpty()) return;
            Series series = firstChannel.seriesList.get(firstChannel.seriesList.size() - 1);
            if (null != series && series.type == 14) {
                isJournalWithSeriesChannel = true;
            } else {
                if (firstChannel.seriesList.size() > 1) {
                    series = firstChannel.seriesList.get(0);
                    if (null != series && series.type == 14) {
                        isJournalWithSeriesChannel = true;
                    }
                }
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PaySuccessEvent event) {
        handleLoginAndLogout();
    }

    private void handleLoginAndLogout() {
        // Moves the saved scroll position to the top and reloads from the database with pager
        // positions cleared.
        setRvLastPosition(0);
        getDataFromFragment(true, true, true);
    }

    /**
     * srl, rv and stb are used later without null checks, so this must run before setListeners,
     * setViews and any data delivery.
     */
    protected void getCommonViews(View rootView, int srlId, int rvId, int stb_id) {
        srl = (SmartRefreshLayout) rootView.findViewById(srlId);
        rv = (RecyclerView) rootView.findViewById(rvId);
        stb = (SuperTitleBar) rootView.findViewById(stb_id);
    }

    protected void setListeners(View rootView) {
        // 监听下拉刷新
        srl.setEnableLoadMore(false);
        srl.setEnableNestedScroll(true);
        srl.setOnRefreshListener(refreshLayout -> {
            // Set true here and reset in setPtrOver, which runs on both delivery and failure.
            VVPApplication.instance.recOrHomePageRefreshing = true;
            // Pages with apiId -2 refresh through seriesChannelOnRefresh, which does nothing
            // unless a subclass overrides it.
            if (apiId == -2) {
                seriesChannelOnRefresh();
            } else {
                getDataFromServer(false);
            }
            TokenHelper.requestAppInfo(volleyTag, volleyTag);
        });
        //rv滚动事件监听
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (linearLayoutManager != null) {
                    // findLastCompletelyVisibleItemPosition returns -1 when no item is fully
                    // visible; setRvLastPosition ignores that value, so the last valid position is
                    // kept.
                    setRvLastPosition(linearLayoutManager.findLastCompletelyVisibleItemPosition());
                }
            }
        });
        // 点击事件
        stb.setTitleClickListener(new TitleBarClickListenerAdapter() {
            @Override
            public void titleScanClick() {
                mActivity.startScan();
            }

            @Override
            public void titleMsgClick() {
                PageDataBaseFragment.this.titleBarMsgClick();
            }

            @Override
            public void titleSearchClick() {
                titleBarSearchClick(null);
            }

            @Override
            public void titleReturnClick() {
                PageDataBaseFragment.this.titleBarReturnClick();
            }

            @Override
            public void titleSecondChannelClick() {
                PageDataBaseFragment.this.titleBarSecondChannelClick();
            }
        });
        // 阻止fragment点击事件穿透到下层
        rootView.setOnTouchListener((v, event) -> true);
    }

    protected void setViews() {
        // getRecAdapter receives pageId, so setCommonData must have set it first.
        adapter = getRecAdapter(pageId);

        rv.setItemAnimator(new RecyclerViewNoAlphaAnim());
        rv.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(mActivity);
        rv.setLayoutManager(linearLayoutManager);
        rv.setAdapter(adapter);

        // Applies the companyId known so far; data that arrives later can still enable search.
        setSearchButtonClickable(companyId);
    }

    /**
     * Hook called by the refresh listener when apiId is -2; empty by default.
     */
    protected void seriesChannelOnRefresh() {

    }

    protected abstract void customViewStuff(Bundle savedInstanceState);

    protected abstract void onGetDataFromDataFragment();

    protected abstract BookStorePageAdapter getRecAdapter(int pageId);

    protected abstract void titleBarSecondChannelClick();

    protected abstract void titleBarSearchClick(String query);

    protected abstract void titleBarReturnClick();

    protected abstract void titleBarMsgClick();

    protected abstract void onGetAppInfoSuccess();
}
