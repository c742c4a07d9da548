/*
 * Home page of a micro library: a title bar with return and search buttons above a list of the
 * first page's channels. On view creation it shows channels already in the local database, then
 * asks the server for page info and hot words. A page info event yields the first page id and
 * triggers a page data request; a successful page data event stores the book extend on the
 * activity and reloads channels from the local database, so the list is always drawn from database
 * data. History keywords for the search channel load when keywords become ready or a search
 * channel row is bound, and channel clicks are routed to the activity.
 */
package com.bravano.vvportal.microlib.page;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Goods;
import com.bravano.vvportal.entity.MicroLibBookExtend;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.interfaces.ChannelPageChangeListener;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.microlib.bean.MicroLibKeyword;
import com.bravano.vvportal.microlib.bean.MicroLibPageInfo;
import com.bravano.vvportal.microlib.database.MicroLibDAO;
import com.bravano.vvportal.microlib.database.dao.MicroLibKeyWordDAO;
import com.bravano.vvportal.microlib.database.dao.MicroLibPageInfoDAO;
import com.bravano.vvportal.microlib.event.MicroLibKeywordReadyEvent;
import com.bravano.vvportal.microlib.event.MicroLibPageDataEvent;
import com.bravano.vvportal.microlib.event.MicroLibPageInfoEvent;
import com.bravano.vvportal.microlib.event.OnBindSearchImgHolder;
import com.bravano.vvportal.microlib.event.OpenMicroLibSearchEvent;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.recyclerview.RecyclerViewNoAlphaAnim;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 微图书馆首页：取得图书馆的页面信息，显示首个页面的频道（检索、组合等）
 */
public class MicroLibPageFragment extends VVPBaseFragment implements ChannelClickListener, ChannelPageChangeListener {

    // micro_lib_page_api 的接口id
    private static final int API_PAGE_DATA = 1;
    /**
     * These ids are passed to the ResponseWorker parsers together with each response.
     */
    private static final int API_HOT_WORD = 2;
    private static final int API_PAGE_INFO = 3;

    private MicroLibActivity mActivity;
    /**
     * Class name plus creation time gives each fragment instance its own request tag, so
     * onDestroyView cancels only this instance's requests.
     */
    private String volleyTag;

    private TextView tvTitle;
    private MicroLibPageAdapter adapter;
    /**
     * Final and owned by the fragment, so pager positions recorded through onChannelPageSelected
     * survive view recreation; the adapter receives this same instance.
     */
    private final SparseIntArray pagePositionArray = new SparseIntArray();

    /**
     * -1 until a local page is shown or page info arrives.
     */
    private int pageId = -1;

    public static MicroLibPageFragment newInstance() {
        return new MicroLibPageFragment();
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
        volleyTag = getClass().getSimpleName() + System.currentTimeMillis();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_micro_lib_page, container, false);
        tvTitle = v.findViewById(R.id.tv_micro_lib_page_title);
        View btnReturn = v.findViewById(R.id.btn_micro_lib_page_return);
        btnReturn.setVisibility(mActivity.isPure() ? View.GONE : View.VISIBLE);
        btnReturn.setOnClickListener(view -> {
            if (!UITool.quickClick()) mActivity.quitMicroLib();
        });
        v.findViewById(R.id.btn_micro_lib_page_search).setOnClickListener(view -> {
            // Sends whatever component showPage last stored on the activity, which may be none
            // before any page has loaded.
            if (!UITool.quickClick()) EventBus.getDefault().post(new OpenMicroLibSearchEvent(mActivity.getSearchComponent()));
        });
        TextTool.setText(tvTitle, mActivity.getBookName());

        RecyclerView rv = v.findViewById(R.id.rv_micro_lib_page);
        adapter = new MicroLibPageAdapter(mActivity, this, this, mActivity, null, pagePositionArray, pageId,
                mActivity.getBookId(), mActivity.getBookIdentifier(), mActivity.getCompanyIdentifier());
        rv.setItemAnimator(new RecyclerViewNoAlphaAnim());
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        rv.setAdapter(adapter);

        // Registered before the loads start so events they lead to are received while the view
        // exists.
        EventBus.getDefault().register(this);
        // Local data first so cached channels appear without waiting for the network; the server
        // requests then lead back to loadLocalChannel through the page events.
        loadLocalPage();
        getPageInfoFromServer();
        getHotWordFromServer();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter only exists after onCreateView, so both gallery calls are guarded.
        if (adapter != null) adapter.startGallery();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) adapter.stopGallery();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // Pending requests under this instance's tag are cancelled together with the unregister,
        // and the adapter's big banner data is released before the view goes.
        VVPApplication.instance.cancelReqQueue(volleyTag);
        if (adapter != null) adapter.releaseBigBannerData();
        super.onDestroyView();
    }

    /**
     * 本地数据：页面信息中排序第一的页面作为首页
     */
    private void loadLocalPage() {
        final int bookId = mActivity.getBookId();
        final String bookIdf = mActivity.getBookIdentifier();
        VVPApplication.instance.executorService.execute(() -> {
            try {
                // Only the first page info entry is used; an empty result shows nothing and leaves
                // the list as it is.
                List<MicroLibPageInfo> pageInfoList = MicroLibPageInfoDAO.getInstance().query(bookId, bookIdf);
                if (!pageInfoList.isEmpty()) {
                    int id = pageInfoList.get(0).pageId;
                    List<Channel> list = MicroLibDAO.getInstance().getChannelData(bookId, bookIdf, id, alwaysPublish());
                    runOnUi(() -> showPage(id, list));
                }
            } catch (Exception e) {
                // Any failure in the database reads is only logged.
                LogTool.error(e);
            }
        });
    }

    private void loadLocalChannel() {
        // pageId and the light-dictionary flag are read on the UI thread at call time, so the task
        // uses the page chosen by onPageInfoEvent.
        final int id = pageId;
        final int bookId = mActivity.getBookId();
        final String bookIdf = mActivity.getBookIdentifier();
        final boolean alwaysPublish = alwaysPublish();
        VVPApplication.instance.executorService.execute(() -> {
            List<Channel> list = MicroLibDAO.getInstance().getChannelData(bookId, bookIdf, id, alwaysPublish);
            runOnUi(() -> showPage(id, list));
        });
    }

    // 轻词典只显示检索频道
    private boolean alwaysPublish() {
        // A missing activity or book extend counts as not a light dictionary.
        MicroLibBookExtend ext = mActivity == null ? null : mActivity.getBookExtend();
        return ext != null && ext.isLightDict();
    }

    private void showPage(int id, List<Channel> list) {
        // Guards against results that arrive before the view is built.
        if (adapter == null) return;
        pageId = id;
        // The first channel's extend and first component become the activity's page styling and
        // the component the title bar search button sends; the list itself must be non-null.
        if (!list.isEmpty()) {
            Channel first = list.get(0);
            if (first.microLibPageExtend != null) mActivity.setMicroLibPageExtend(first.microLibPageExtend);
            if (first.componentList != null && !first.componentList.isEmpty()) {
                mActivity.setSearchComponent(first.componentList.get(0));
            }
        }
        TextTool.setText(tvTitle, mActivity.getBookName());
        // The theme color is set before refreshData so the new rows bind with the current color.
        adapter.setThemeColor(mActivity.getThemeColor());
        adapter.refreshData(list, true, id);
    }

    private void runOnUi(Runnable r) {
        // Nothing is posted once detached, and the isAdded check covers removal between posting
        // and running.
        if (mActivity != null) mActivity.runOnUiThread(() -> {
            if (isAdded()) r.run();
        });
    }

    /**
     * 网络 *************************************************************************************************************************************
     */

    private void getPageInfoFromServer() {
        // Without network the request is skipped silently and the page stays on local data.
        if (!RequestWorker.networkIsAvailable()) return;
        final int bookId = mActivity.getBookId();
        final String bookIdf = mActivity.getBookIdentifier();
        try {
            RequestWorker.getMicroLibPage(volleyTag, MicroLibActivity.APP_ID, bookId, new VVPRequestCallback() {
                @Override
                public void onResponse(String response, Map<String, String> params) {
                    // Parsing is handed the book and API_PAGE_INFO; onPageInfoEvent continues the
                    // chain.
                    ResponseWorker.parseMicroLibPage(response, bookId, bookIdf, API_PAGE_INFO);
                }

                @Override
                public void onError(Throwable throwable) {
                    LogTool.error(throwable);
                    // The reply can come after detach, hence the null check before the toast.
                    if (mActivity != null) mActivity.errToastNetwork();
                }
            });
        } catch (Exception e) {
            // Failures thrown while building the request are only logged.
            LogTool.error(e);
        }
    }

    private void getPageDataFromServer(int id) {
        if (!RequestWorker.networkIsAvailable()) return;
        final int bookId = mActivity.getBookId();
        final String bookIdf = mActivity.getBookIdentifier();
        try {
            RequestWorker.getMicroLibPageData(volleyTag, id, bookId, new VVPRequestCallback() {
                @Override
                public void onResponse(String response, Map<String, String> params) {
                    // The page id is passed along with the parse; onPageDataEvent continues the
                    // chain.
                    ResponseWorker.parseMicroLibPageData(response, bookId, bookIdf, API_PAGE_DATA, id, MicroLibActivity.APP_ID);
                }

                @Override
                public void onError(Throwable throwable) {
                    LogTool.error(throwable);
                    if (mActivity != null) mActivity.errToastNetwork();
                }
            });
        } catch (Exception e) {
            LogTool.error(e);
        }
    }

    private void getHotWordFromServer() {
        if (!RequestWorker.networkIsAvailable()) return;
        final int bookId = mActivity.getBookId();
        final String bookIdf = mActivity.getBookIdentifier();
        try {
            RequestWorker.getMicroLibHotWord(volleyTag, bookId, new VVPRequestCallback() {
                @Override
                public void onResponse(String response, Map<String, String> params) {
                    ResponseWorker.parseMicroLibHotWordData(response, bookId, bookIdf, 0, MicroLibActivity.APP_ID, API_HOT_WORD);
                }

                @Override
                public void onError(Throwable throwable) {
                    // Hot word failures are only logged, with no toast, unlike the two page
                    // requests.
                    LogTool.error(throwable);
                }
            });
        } catch (Exception e) {
            LogTool.error(e);
        }
    }

    /**
     * 检索频道的历史检索词
     */
    private void loadHistoryTags() {
        // Needs an attached activity and a logged-in member; otherwise the history tags stay as
        // they are.
        if (mActivity == null || VVPApplication.instance.member == null) return;
        final int bookId = mActivity.getBookId();
        final String bookIdf = mActivity.getBookIdentifier();
        final int memberId = VVPApplication.instance.member.id;
        VVPApplication.instance.executorService.execute(() -> {
            List<MicroLibKeyword> list = MicroLibKeyWordDAO.getInstance().getKeyWordData(bookId, bookIdf, memberId);
            runOnUi(() -> adapter.refreshHistoryTags(list));
        });
    }

    /**
     * EventBus ******************************************************************************************************************************
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeywordReady(MicroLibKeywordReadyEvent event) {
        // Both this event and each bind of a search image row reload the history, so the row gets
        // tags whether it binds before or after the keywords are ready.
        loadHistoryTags();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchImgViewHolderBind(OnBindSearchImgHolder event) {
        loadHistoryTags();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageDataEvent(MicroLibPageDataEvent event) {
        if (!event.success) {
            // On failure an error is shown and the current list is kept.
            mActivity.errToastSystem();
            return;
        }
        // The extend is stored before loadLocalChannel because alwaysPublish reads it to choose
        // which channels to load.
        mActivity.setBookExtend(event.microLibBookExtend);
        loadLocalChannel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageInfoEvent(MicroLibPageInfoEvent event) {
        // A failed or empty page info leaves pageId and the list unchanged.
        if (!event.success || event.result == null || event.result.isEmpty()) return;
        // The first entry becomes the home page, matching the choice of the first local entry in
        // loadLocalPage.
        pageId = event.result.get(0).pageId;
        getPageDataFromServer(pageId);
    }

    /**
     * 频道点击 *********************************************************************************************************************************
     */

    @Override
    public void channelClickBook(Book book) {
        ViewerWorker.getInstance().openBookLoadingAndAddBookcase(mActivity, book);
    }

    @Override
    public void channelClickToLogin() {
        mActivity.showLoginDialog();
    }

    @Override
    public void channelClickSeries(Channel channel, Series series, boolean isFromRec, int recPos) {
        // Only URL series are opened; other series types are ignored here.
        if (ItemTypeHelper.isUrlSeriesType(series.type)) {
            mActivity.openUrlSeries(channel, series, false);
        }
    }

    @Override
    public void channelClickToPay(Goods goods, String goodsIds) {
        mActivity.showPayFragment(goods, goodsIds);
    }

    @Override
    public void onChannelPageSelected(int position, int channelId) {
        // Records the last selected page of each channel's pager by channel id, e.g. channel 12
        // moved to page 3 stores 12 → 3.
        pagePositionArray.put(channelId, position);
    }

    @Override
    public void pagerIsLastPage(int position, boolean isLastPage) {
        // 首页没有外层的翻页，不需拦截
    }
}
