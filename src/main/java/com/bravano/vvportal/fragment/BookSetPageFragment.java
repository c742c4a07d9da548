/*
 * Drives the book-set home screen, a list of channels with a blurred cover backdrop. Data is
 * loaded in two ways that meet in the same receiver. Local data is requested with a local
 * broadcast and read back from the activity's data fragment when ACTION_RETURN_BOOK_SET_DATA
 * arrives. Server data runs page data, then the purchase list, then a local reload. The fragment
 * keeps the per-channel pager positions and the selected page of a single publication across
 * recreation, and it draws the backdrop from either the selected book or the first series.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.download.DownloadManagerHelper;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Goods;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.fragment.base.RVBaseFragment;
import com.bravano.vvportal.helper.AppTypeHelper;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.helper.TokenHelper;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.image.ImageDownloadBlurUtil;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.interfaces.CategoryClickListener;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.interfaces.ChannelPageChangeListener;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.recyclerview.RecyclerViewNoAlphaAnim;
import com.bravano.vvportal.recyclerview.adapter.BookSetPageAdapter;
import com.bravano.vvportal.recyclerview.viewholder.BannerBookPackageCoverHolder;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.DigestUtil;
import com.bravano.vvportal.worker.uiworker.HomePageWorker;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;

import java.util.ArrayList;
import java.util.Map;

/**
 * Implements several click and page listeners so the adapter and the host activity can report user
 * actions back here. Every network result and data change reaches the fragment through the inner
 * receiver, not through direct calls.
 */
public class BookSetPageFragment extends RVBaseFragment implements ChannelPageChangeListener, ChannelClickListener, BookSetActivity.OnHomePageSelectedListener, BookSetActivity.OnPackageSwitchClickListener, BannerBookPackageCoverHolder.PackageCoverClickListener, CategoryClickListener {

    /**
     * Set in onAttachContext and cleared in onDetach, so it is only usable while the fragment is
     * attached.
     */
    private BookSetActivity mActivity;

    private SmartRefreshLayout srl;
    private RecyclerView rv;

    private BookSetPageAdapter adapter;
    /**
     * Keyed by pager position with the channel position as the value, as written in
     * onChannelPageSelected. The same object is passed to the adapter's constructor.
     */
    private SparseIntArray pagePositionArray;

    private BookSetPrimaryReceiver mReceiver;

    // 以单一出版物打开的时候 记录当前 滑动到的页面
    private int singlePagerPosition;

    /**
     * App-type flags read once in onCreate. They decide backdrop handling, mask visibility and
     * single-book auto downloads.
     */
    private boolean isPackage;
    private boolean isSingle;
    private boolean isStore;

    /**
     * Last book-set list read from the data fragment. It stays null until the first
     * ACTION_RETURN_BOOK_SET_DATA is handled, which is why the helpers below check for null.
     */
    private ArrayList<Channel> channels;

    private ImageView ivBlurBG;

    /**
     * Visible only for package or single apps (see setViews).
     */
    private View ivBlurMask;

    private LinearLayoutManager linearLayoutManager;

    // 获取购买记录成功后，忽略一次 has_got_purchase 通知
    boolean notHandleGotPurchase;

    /**
     * Tags this fragment's requests and suffixes the app-info success action, so the receiver
     * matches only the action carrying this fragment's tag.
     */
    private String volleyTag;

    public static BookSetPageFragment newInstance() {
        return new BookSetPageFragment();
    }

    @Override
    public void onDestroy() {
        // Releases the banner data and unregisters the receiver registered in onCreate. This keeps
        // registration paired with the fragment's create/destroy lifetime.
        if (adapter != null) {
            // 回收轮播图数据
            adapter.releaseBigBannerData();
        }

        // 注销广播监听器
        BroadcastTool.unregisterLocalReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a BookSetActivity, otherwise this cast throws. The fragment registers
        // itself for home-page and package-switch callbacks.
        mActivity = (BookSetActivity) getActivity();
        mActivity.setOnHomePageSelectedListener(this);
        mActivity.setOnPackageSwitchClickListener(this);
    }

    @Override
    public void onDetach() {
        // Unhooks the activity callbacks before dropping the reference, so the activity stops
        // calling a detached fragment.
        mActivity.setOnHomePageSelectedListener(null);
        mActivity.setOnPackageSwitchClickListener(null);
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Computed before onCreateView runs, because setViews and setBlurBg branch on these flags.
        isPackage = AppTypeHelper.isPackageApp();
        isSingle = AppTypeHelper.isSingleApp();
        isStore = AppTypeHelper.isStoreApp();

        // A fresh tag is the class name plus the current time. After recreation the saved tag is
        // reused, so the receiver's suffixed action name stays the same.
        if (savedInstanceState == null) {
            volleyTag = this.getClass().getSimpleName() + System.currentTimeMillis();
        } else {
            volleyTag = savedInstanceState.getString(KEY_FRAG_VOLLEY_TAG);
        }

        // Must run after volleyTag is set, because the filter appends the tag to the app-info
        // action.
        initReceiver();
    }

    private static final String KEY_FRAG_VOLLEY_TAG = "KEY_FRAG_VOLLEY_TAG";
    private static final String SINGLE_PAGER_POSITION = "SINGLE_PAGER_POSITION";

    /**
     * Request action sent to the data fragment. Its three boolean extras control whether DB data
     * is loaded, whether pager positions are cleared, and whether the list scrolls.
     */
    private static final String ACTION_GET_BOOK_SET_DATA = "get_book_set_data";
    private static final String WHETHER_GET_DB_DATA = "WHETHER_GET_DB_DATA";
    private static final String WHETHER_CLEAR_PAGER_POSITION = "WHETHER_CLEAR_PAGER_POSITION";
    private static final String WHETHER_SCROLL_RV = "WHETHER_SCROLL_RV";

    /**
     * Actions handled by BookSetPrimaryReceiver. The app-info action is registered with volleyTag
     * appended.
     */
    private static final String ACTION_GET_PAGE_DATA_SUCCESS = "get_page_data_success";
    private static final String ACTION_GET_PAGE_DATA_FAIL = "get_page_data_fail";
    private static final String ACTION_GET_BUY_LIST_SUCCESS = "get_buy_list_success";
    private static final String ACTION_GET_BUY_LIST_FAIL = "get_buy_list_fail";
    private static final String ACTION_RETURN_BOOK_SET_DATA = "return_book_set_data";
    private static final String ACTION_UPDATE_ITEM_SUCCESS = "update_item_success";
    private static final String ACTION_DOWNLOAD_OK = "download_ok";
    private static final String ACTION_LOGOUT_SUCCESS = "logout_success";
    private static final String ACTION_GLOBAL_LOGIN_NOTIFY = "global_login_notify";
    private static final String ACTION_SERIES_PAY_SUCCESS = "series_pay_success";
    private static final String ACTION_BOOK_PAY_SUCCESS = "book_pay_success";
    private static final String ACTION_HAS_GOT_PURCHASE = "has_got_purchase";
    private static final String ACTION_QUIT_VIEWER = "quit_viewer";
    private static final String ACTION_APP_GET_APP_INFO_SUCCESS = "app_get_app_info_success";


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SINGLE_PAGER_POSITION, singlePagerPosition);
        // The pager position array is stored in the activity's data fragment instead of the
        // bundle, and restoreData reads it back from there.
        mActivity.getDataFragment().savePagePositionArray(pagePositionArray);
        // The String tag is written as a Serializable and read back in onCreate with getString.
        outState.putSerializable(KEY_FRAG_VOLLEY_TAG, volleyTag);
    }

    private void restoreData(Bundle savedInstanceState) {
        // On a fresh start the single-page position resets to 0 and epubFakeQuitBook is cleared,
        // which lets checkDownloadAtSingleBook queue downloads again.
        if (savedInstanceState == null) {
            singlePagerPosition = 0;
            if (VVPApplication.instance != null) {
                VVPApplication.instance.epubFakeQuitBook = false;
            }
        }

        if (savedInstanceState != null) {
            singlePagerPosition = savedInstanceState.getInt(SINGLE_PAGER_POSITION, 0);
        }

        // Reuses the array kept by the data fragment if one exists; otherwise it starts empty.
        pagePositionArray = mActivity.getDataFragment().getBasePagePositionArray();
        if (pagePositionArray == null) {
            pagePositionArray = new SparseIntArray();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_set_page, container, false);

        // Must run before setViews, because the adapter is built with pagePositionArray.
        restoreData(savedInstanceState);

        getViews(view);
        setViews();
        setListeners();

        // Shows local data right away, then asks the server. checkNeedSend=true lets
        // RequestWorker.needSendRequest skip the server call.
        getDataFromDataFragment(true, false, false);
        getDataFromServer(true);

        // 消费触摸事件，避免传递到下层视图
        view.setOnTouchListener((v, event) -> true);
        return view;
    }

    /**
     * 退出阅读器
     */
    private void onQuitViewer() {
        // Same load sequence as onCreateView, so the list reflects changes made while the reader
        // was open.
        getDataFromDataFragment(true, false, false);
        getDataFromServer(true);
    }

    @Override
    public void onHomePageSelected() {
        // 更新页面，返回首页
        getDataFromDataFragment(true, false, false);
        // Reloads local data only and refreshes app info without forcing a server page request.
        // The result comes back through the tag-suffixed app-info action.
        TokenHelper.getAppInfo(volleyTag, volleyTag);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adapter != null) {
            // Starts the banner carousel while the fragment is started; onStop stops it.
            adapter.startGallery();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.stopGallery();
        }
    }

    private void getViews(View view) {
        ivBlurBG = view.findViewById(R.id.iv_book_set_blur_bg);
        srl = view.findViewById(R.id.srl_book_set_primary);
        rv = view.findViewById(R.id.rv_book_set_primary);
        ivBlurMask = view.findViewById(R.id.iv_book_set_blur_mask);
    }

    private void setViews() {
        // Package and single apps draw a blurred cover behind the list, so the mask over it is
        // only needed there.
        if (isPackage || isSingle) {
            ivBlurMask.setVisibility(View.VISIBLE);
        } else {
            ivBlurMask.setVisibility(View.GONE);
        }
        rv.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(mActivity);
        rv.setLayoutManager(linearLayoutManager);
        // The fragment and the activity are passed as the listeners for channel, pager,
        // package-cover and category events.
        adapter = new BookSetPageAdapter(mActivity, pagePositionArray, this, this, mActivity, this, this);
        rv.setItemAnimator(new RecyclerViewNoAlphaAnim());
        rv.setAdapter(adapter);
    }

    private void setListeners() {
        // Only pull-to-refresh is used. The spinner ends in setPtrOver, which runs only when data
        // comes back from the data fragment.
        srl.setEnableLoadMore(false);
        srl.setOnRefreshListener(refreshLayout -> {
            // Set here and cleared in setPtrOver, so it marks a refresh as in flight until local
            // data returns.
            VVPApplication.instance.recOrHomePageRefreshing = true;

            getDataFromServer(false);

            // 重新请求应用信息
            TokenHelper.requestAppInfo(volleyTag, volleyTag);
        });

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 记录当前屏幕内最后一项完整可见子控件的位置
                if (linearLayoutManager != null) {
                    // The recorded position is what refreshRVData scrolls back to when it restores
                    // the list.
                    setRvLastPosition(linearLayoutManager.findLastCompletelyVisibleItemPosition());
                }
            }
        });
    }

    /**
     * 从DataFragment获取数据
     */
    private void getDataFromDataFragment(boolean getDbData, boolean clearPagerPosition, boolean scrollRv) {
        // The request is a local broadcast. The data itself is read back from the activity's data
        // fragment when ACTION_RETURN_BOOK_SET_DATA arrives.
        Intent intent = new Intent(ACTION_GET_BOOK_SET_DATA);
        intent.putExtra(WHETHER_GET_DB_DATA, getDbData);
        intent.putExtra(WHETHER_CLEAR_PAGER_POSITION, clearPagerPosition);
        intent.putExtra(WHETHER_SCROLL_RV, scrollRv);
        LocalBroadcastManager.getInstance(VVPApplication.instance).sendBroadcast(intent);
    }

    /**
     * 从服务器获取数据
     */
    private void getDataFromServer(final boolean checkNeedSend) {
        // Without network, the code goes straight to the purchase-list step, which also fails and
        // falls back to a local reload with a network error toast.
        if (RequestWorker.networkIsAvailable()) {
            VVPApplication.instance.apiService.execute(() -> {
                // The database is opened on the worker thread and closed in finally, even when the
                // request setup throws.
                BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
                try {
                    // With checkNeedSend=false, as on pull-to-refresh or login, the request is
                    // always sent. With true and needSendRequest false, nothing further happens,
                    // and the screen keeps the local data already requested.
                    if (!checkNeedSend || RequestWorker.needSendRequest(dbmp, 8)) {
                        RequestWorker.getPageData(mActivity.volleyTag, String.valueOf(5),
                                new VVPRequestCallback() {
                                    @Override
                                    public void onResponse(String response, Map<String, String> headers) {
                                        HomePageWorker.parseHomePageData(response);
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        // A page-data error still continues to the purchase list,
                                        // so purchases are refreshed even when page data fails.
                                        getBuyListFromServer();
                                    }
                                });
                    }
                } catch (Exception e) {
                    // Exceptions take the same path as a network error.
                    LogTool.error(e);
                    getBuyListFromServer();
                } finally {
                    BookshelfDBM.getInstance().closeDatabase();
                }
            });

        } else {
            // Leads to getBuyListFromServerFail because the network check there fails too.
            getBuyListFromServer();
        }
    }

    final void getBuyListFromServer() {
        // A purchase list needs both network and a logged-in member; otherwise the fail path runs.
        if (RequestWorker.networkIsAvailable() && VVPApplication.instance.member != null) {
            // The member id is captured before the task is queued, so parseBuyList gets the id
            // that was current when the request was made.
            final int id = VVPApplication.instance.member.id;
            VVPApplication.instance.apiService.execute(() -> {
                try {
                    RequestWorker.getConsumptionRecord(mActivity.volleyTag, new VVPRequestCallback() {
                        @Override
                        public void onResponse(String response, Map<String, String> headers) {
                            // Arms the one-shot skip of the next has_got_purchase broadcast before
                            // the response is parsed.
                            notHandleGotPurchase = true;
                            HomePageWorker.parseBuyList(response, id);
                        }

                        @Override
                        public void onError(Throwable error) {
                            // Errors and exceptions both end in a network toast plus a local
                            // reload.
                            getBuyListFromServerFail();
                        }
                    });
                } catch (Exception e) {
                    LogTool.error(e);
                    getBuyListFromServerFail();
                }
            });
        } else {
            getBuyListFromServerFail();
        }
    }

    final void getBuyListFromServerFail() {
        // Shows the error, then still reloads local data, so the refresh spinner is finished in
        // handleGetDataFromDataFrag.
        mActivity.errToastNetwork();
        getDataFromDataFragment(true, false, false);
    }

    private void setPtrOver() {
        // Clears the flag set by pull-to-refresh and stops the refresh animation.
        VVPApplication.instance.recOrHomePageRefreshing = false;
        srl.finishRefresh();
    }

    private void initReceiver() {
        mReceiver = new BookSetPrimaryReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GET_PAGE_DATA_SUCCESS);
        intentFilter.addAction(ACTION_GET_PAGE_DATA_FAIL);
        intentFilter.addAction(ACTION_GET_BUY_LIST_SUCCESS);
        intentFilter.addAction(ACTION_GET_BUY_LIST_FAIL);
        intentFilter.addAction(ACTION_RETURN_BOOK_SET_DATA);
        intentFilter.addAction(ACTION_UPDATE_ITEM_SUCCESS);
        intentFilter.addAction(ACTION_DOWNLOAD_OK);
        intentFilter.addAction(ACTION_LOGOUT_SUCCESS);
        intentFilter.addAction(ACTION_GLOBAL_LOGIN_NOTIFY);
        intentFilter.addAction(ACTION_SERIES_PAY_SUCCESS);
        intentFilter.addAction(ACTION_BOOK_PAY_SUCCESS);
        intentFilter.addAction(ACTION_HAS_GOT_PURCHASE);
        intentFilter.addAction(ACTION_QUIT_VIEWER);
        // Appending volleyTag makes the action name unique to this fragment instance.
        intentFilter.addAction(ACTION_APP_GET_APP_INFO_SUCCESS + volleyTag);
        BroadcastTool.registerLocalReceiver(mReceiver, intentFilter);
    }

    private void login() {
        mActivity.showLoginDialog();
    }

    /**
     * 滑动单个Channel
     */
    @Override
    public void onChannelPageSelected(int channelPosition, int pagerPosition) {
        // The mapping is recorded for every app type; the backdrop update applies only to single
        // and package apps.
        pagePositionArray.put(pagerPosition, channelPosition);

        if (isSingle || isPackage) {
            // The channel position becomes the selected page used by getBookFromChannelByPosition
            // to pick the backdrop cover.
            singlePagerPosition = channelPosition;
            setBlurBg();
        }
    }

    @Override
    public void channelClickToPay(Goods item, String fromApi) {
        mActivity.showPayFragment(item, fromApi);
    }

    @Override
    public void channelClickToLogin() {
        login();
    }

    @Override
    public void channelClickSeries(Channel channel, Series series, boolean forcePay, int position) {
        // URL series open directly. Sell series that are in use but not yet authorized open the
        // pay screen. Any other series type is ignored here.
        if (ItemTypeHelper.isUrlSeriesType(series.type)) {
            mActivity.openUrlSeries(channel, series, false);
        } else if (ItemTypeHelper.isSellSeriesType(series.type) && ItemTypeHelper.isSellSeriesUse(series.sellStatus) && !series.periodAuthorized) {
            mActivity.showPayFragment(series, "");
        }
    }

    @Override
    public void channelClickBook(Book book) {
        // getOpenStatus returns 0 for the pay screen and 1 for the login dialog. Any other value
        // opens the book through ViewerWorker.
        int type = UIHelper.getOpenStatus(book);
        if (type == 0) {
            mActivity.showPayFragment(book, "");
        } else if (type == 1) {
            mActivity.showLoginDialog();
        } else {
            ViewerWorker.getInstance().openBookLoadingAndAddBookcase(mActivity, book);
        }
    }

    @Override
    public void onCategoryClick(Channel channel, Category category) {

    }

    @Override
    public void pagerIsLastPage(int channelPosition, boolean isLast) {

    }

    /**
     * 切换到 cover 的按钮点击回调
     */
    @Override
    public void onPackageChangeToCover() {
        // Rebinds adapter position 0 so the package banner redraws in the new mode.
        adapter.notifyItemChanged(0);
    }

    /**
     * 切换到 content 的按钮点击回调
     */
    @Override
    public void onPackageChangeToContent() {
        adapter.notifyItemChanged(0);
    }

    /**
     * cover模式下点击事件
     */
    @Override
    public void packageCoverClick() {
        mActivity.bookPackageSwitch();
    }

    /**
     * 处理得到 dataFragment传过来的数据
     */
    private void handleGetDataFromDataFrag(Intent intent) {
        // Reads the current list from the data fragment; the intent carries only the boolean
        // extras.
        this.channels = mActivity.getDataFragment().getBookSetData();

        // set ptr over
        setPtrOver();

        // Both flags default to false when the extra is missing.
        boolean clearPagerPositionArray = intent.getBooleanExtra(WHETHER_CLEAR_PAGER_POSITION, false);
        boolean scrollRv = intent.getBooleanExtra(WHETHER_SCROLL_RV, false);

        // Order matters: the list is refreshed first, then the download check and the backdrop
        // read the new channels.
        refreshRVData(clearPagerPositionArray, scrollRv);

        // 单一出版物时，下载尚未下载完成的已授权书籍
        checkDownloadAtSingleBook();

        // 设置模糊背景
        setBlurBg();
    }

    /**
     * 刷新RV数据
     */
    private void refreshRVData(boolean clearPagerPositionArray, boolean scrollRv) {
        // 0条数据时，不通知滚动
        if (adapter.getRealCount() == 0) {
            // getRealCount is read before refreshData, so it reflects the list shown before this
            // refresh. A first load onto an empty list therefore never scrolls.
            scrollRv = false;
        }
        // 清空页游标时，重置单一出版物的页位置
        if (clearPagerPositionArray) {
            // Also resets the single-publication page, so the backdrop falls back to the first
            // book.
            singlePagerPosition = 0;
        }
        // Passes the clear flag on to the adapter along with the new channels.
        adapter.refreshData(channels, clearPagerPositionArray);

        // Hides the backdrop when there are no channels. channels must be non-null here, which
        // holds because it was just read in handleGetDataFromDataFrag.
        if (channels.isEmpty()) {
            ivBlurBG.setVisibility(View.GONE);
        } else {
            ivBlurBG.setVisibility(View.VISIBLE);
        }

        // 需要滚动或需要恢复位置时，滚动到上次记录的位置
        if ((scrollRv) || restoreRVLastPosition) {
            ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(getRvLastPosition(), 0);
        }
    }

    /**
     * 设置模糊背景
     * 单一出版物时使用选中页书籍封面，否则使用第一个系列的频道封面，模糊后显示
     */
    private void setBlurBg() {
        // Store apps skip the backdrop entirely.
        if (isSingle || isPackage) {
            String url = null;
            if (isSingle) {
                Book book = getBookFromChannelByPosition();
                if (book != null) {
                    url = ImageUtil.getBookCoverUrlT3(book);
                }
            } else {
                if (channels != null && !channels.isEmpty()) {
                    Channel channel = channels.get(0);
                    if (!channel.seriesList.isEmpty()) {
                        Series series = channel.seriesList.get(0);
                        url = ImageUtil.getChannelCoverUrl(channel.companyIdentifier, channel.identifier, series.identifier, series.channelCover);
                    }
                }
            }

            // No URL means no book or series yet; the current backdrop image is kept.
            if (!TextUtils.isEmpty(url)) {
                findImage(url);
            }

        }
    }

    /**
     * 查找模糊图
     */
    private void findImage(String blurUrl) {
        // The cache key is the MD5 of the URL. Only the blurred-image callback acts; the other
        // outcomes leave the backdrop unchanged.
        ImageDownloadBlurUtil.doWorkFlow(blurUrl, DigestUtil.md5(blurUrl), true, null, 40, 4, null, new ImageDownloadBlurUtil.Callback() {
            @Override
            public void findImage(Bitmap bitmap) {

            }

            @Override
            public void findImageError() {

            }

            @Override
            public void findBlurError() {

            }

            @Override
            public void findBlurImage(Bitmap blurBitmap) {
                // The null check guards against a callback arriving before the views are found.
                setBlurBgWithBitmap(blurBitmap);
            }
        });
    }

    /**
     * 设置模糊背景
     */
    private void setBlurBgWithBitmap(Bitmap bitmap) {
        if (ivBlurBG != null)
            ivBlurBG.setImageBitmap(bitmap);
    }

    /**
     * 完全出版物下载
     */
    private void checkDownloadAtSingleBook() {
        // Runs only in single apps and not while epubFakeQuitBook is set.
        if (isSingle && VVPApplication.instance != null && !VVPApplication.instance.epubFakeQuitBook) {
            Series series = getSingleSeries();
            if (series != null) {
                boolean isShowSeriesUse = ItemTypeHelper.isShowSeriesUse(series);
                if (!isShowSeriesUse) {
                    for (Book book : series.bookList) {
                        if (book != null) {
                            // Queues every non-null book in the first series whose dStatus is not
                            // 3 and which is period-authorized, but only when isShowSeriesUse is
                            // false for that series.
                            if (book.dStatus != 3) {
                                if (book.periodAuthorized) {
                                    DownloadManagerHelper.downloadByGoods(book);
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Single-publication apps treat the first series of the first channel as the publication. It
     * returns null before data arrives or when that channel has no series.
     */
    private Series getSingleSeries() {
        if (channels != null && !channels.isEmpty()) {
            Channel channel = channels.get(0);
            if (!channel.seriesList.isEmpty()) {
                return channel.seriesList.get(0);
            }
        }
        return null;
    }

    private Book getBookFromChannelByPosition() {
        Series series = getSingleSeries();
        if (series != null && !series.bookList.isEmpty()) {
            // Clamps and stores the page index. For example, with 3 books and singlePagerPosition
            // 5, maxPosition is 2, so the field becomes 2 and the third book is returned.
            int maxPosition = series.bookList.size() - 1;
            if (singlePagerPosition > maxPosition) {
                singlePagerPosition = maxPosition;
            }
            return series.bookList.get(singlePagerPosition);
        }
        return null;
    }

    class BookSetPrimaryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null)
                return;

            // Checked before the switch because this action name includes the runtime tag and
            // cannot be a case label.
            if (action.equals(ACTION_APP_GET_APP_INFO_SUCCESS + volleyTag)) {
                mActivity.onGetAppInfoSuccess();
                return;
            }

            switch (action) {
                // Both outcomes of the page request move on to the purchase list.
                case ACTION_GET_PAGE_DATA_SUCCESS:
                case ACTION_GET_PAGE_DATA_FAIL:
                    getBuyListFromServer();
                    break;

                // A fresh purchase list reloads local data and clears the pager positions, so
                // every channel returns to its first page.
                case ACTION_GET_BUY_LIST_SUCCESS:
                    getDataFromDataFragment(true, true, false);
                    break;

                // A failed purchase list still reloads local data, keeping the current pager
                // positions.
                case ACTION_GET_BUY_LIST_FAIL:
                    getDataFromDataFragment(true, false, false);
                    break;

                case ACTION_RETURN_BOOK_SET_DATA:
                    handleGetDataFromDataFrag(intent);
                    break;

                case ACTION_SERIES_PAY_SUCCESS:
                case ACTION_BOOK_PAY_SUCCESS:
                    getDataFromDataFragment(true, false, false);
                    break;

                // Login forces a full server reload, ignoring needSendRequest.
                case ACTION_GLOBAL_LOGIN_NOTIFY:
                    getDataFromServer(false);
                    break;

                // Logout reloads, clears the pager positions, and asks for the list to scroll back
                // to the recorded position.
                case ACTION_LOGOUT_SUCCESS:
                    getDataFromDataFragment(true, true, true);
                    break;

                case ACTION_DOWNLOAD_OK:
                    getDataFromDataFragment(true, false, false);
                    break;

                case ACTION_UPDATE_ITEM_SUCCESS:
                    getDataFromDataFragment(true, false, false);
                    break;

                case ACTION_HAS_GOT_PURCHASE:
                    // One-shot skip: the first has_got_purchase after a purchase-list response is
                    // ignored and clears the flag. Later ones reload local data again.
                    if (!notHandleGotPurchase) {
                        getDataFromDataFragment(true, false, false);
                    } else {
                        notHandleGotPurchase = false;
                    }
                    break;

                case ACTION_QUIT_VIEWER:
                    onQuitViewer();
                    break;
            }
        }
    }
}
