/*
 * Shows the signed-in user's bookshelf as a grid in the book store, with a header row whose
 * background is a blurred cover of the first book in the reading list. Data never comes back from
 * a direct call: getShelfData sends a "bs_get_data" local broadcast, and BookshelfReceiver later
 * gets "bs_return_data" and hands the lists to the adapter. Selecting the page runs a chain:
 * getSeriesBookIds, then getBuyList, then a refreshing getShelfData. Download, login, payment and
 * worker-result broadcasts update the adapter in place. Header changes are delayed through
 * bsHandler and tracked by lastReadRecord and checkHeaderChangeFlag; the receiver, the handlers
 * and the EventBus registration are set up in onCreate and released in onDestroy.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.download.DownloadManagerHelper;
import com.bravano.vvportal.download.event.ZipFileErrorEvent;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.entity.ShelfItem;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.image.ImageDownloadBlurUtil;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.interfaces.StorePageBookshelfSelectedListener;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.recyclerview.RecyclerViewNoAlphaAnim;
import com.bravano.vvportal.recyclerview.adapter.BookshelfAdapter;
import com.bravano.vvportal.recyclerview.viewholder.BookshelfBodyHolder;
import com.bravano.vvportal.recyclerview.viewholder.BookshelfHeadHolder;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.DigestUtil;
import com.bravano.vvportal.worker.uiworker.BookshelfWorker;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookshelfFragment extends VVPBaseFragment implements
        BookshelfBodyHolder.OnBSItemClickListener,
        BookshelfHeadHolder.OnRecordClickListener,
        View.OnTouchListener,
        StorePageBookshelfSelectedListener {

    /**
     * Bundle key under which lastReadRecord is kept across recreation.
     */
    private final static String KEY_LAST_RECORD = "KEY_LAST_RECORD";

    private BookshelfAdapter adapter;
    private RecyclerView rv;
    private BookshelfReceiver mReceiver;
    private BookStoreActivity mActivity;

    /**
     * Number of grid columns; header rows (view type 0) span all of them.
     */
    private int itemCount;

    /**
     * Last header blur bitmap taken from the data fragment; handed back to it in
     * onSaveInstanceState and cleared by setHeaderBgDef.
     */
    private Bitmap mBlurBM;

    /**
     * Tag on this fragment's network requests, so cancelReqQueue can drop them; it is restored
     * from the bundle so a recreated fragment cancels requests started under the same tag.
     */
    private String volleyTag;

    private boolean checkHeaderChangeFlag;//执行下一次获取背景图片
    private boolean headFirstChangeFlag;//在书城-书架第一次执行背景图片更新

    /**
     * -1 means no book is recorded; otherwise it is the id of the book whose cover the header last
     * loaded.
     */
    private int lastReadRecord;//最后阅读记录

    private Handler longClickHandler;//adapter handler
    private Handler bsHandler;//头部延时获取背景
    private Handler progressHandler;//更新item进度

    public static BookshelfFragment newInstance() {
        return new BookshelfFragment();
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a BookStoreActivity, or this cast throws; the context argument is not
        // used.
        mActivity = (BookStoreActivity) getActivity();
    }

    @Override
    public void onDetach() {
        // The listener is removed before the reference is dropped, so the activity stops calling
        // into a detached fragment.
        mActivity.setOnBookshelfPageSelectedListener(null);
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here, after onAttachContext has set mActivity, so page selection callbacks
        // can reach this fragment.
        mActivity.setOnBookshelfPageSelectedListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookZipError(ZipFileErrorEvent event) {
        // A zip error only triggers a non-refreshing reload of the shelf; EventBus delivers it on
        // the main thread.
        getShelfData(false);
    }

    @Override
    public void onDestroy() {
        // Pending requests, the receiver and all queued handler work are dropped, so no late
        // result or delayed post touches the adapter after destroy.
        VVPApplication.instance.cancelReqQueue(volleyTag);
        BroadcastTool.unregisterLocalReceiver(mReceiver);

        longClickHandler.removeCallbacksAndMessages(null);
        bsHandler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacksAndMessages(null);

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // The timestamp makes the tag unique for each new instance; a restored one reuses the
            // saved tag.
            volleyTag = this.getClass().getSimpleName() + System.currentTimeMillis();
        } else {
            volleyTag = savedInstanceState.getString("KEY_FRAG_VOLLEY_TAG");
        }

        // Set to -1 first; checkSavedInstance may replace it with the saved value.
        lastReadRecord = -1;
        initReceiver();
        checkSavedInstance(savedInstanceState);

        longClickHandler = new Handler();
        bsHandler = new Handler();
        // The adapter posts messages here with what 0 and the item position in obj, and each one
        // redraws that single item; returning false lets the Handler's own handleMessage run as
        // well.
        progressHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (adapter == null) return false;
                if (msg.what == 0) {
                    int position = (int) msg.obj;
                    adapter.notifyItemChanged(position);
                }

                return false;
            }
        });

        // Enables onBookZipError; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void checkSavedInstance(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            lastReadRecord = savedInstanceState.getInt(KEY_LAST_RECORD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bookshelf, container, false);
        getViews(v);
        setViews();

        //检查背景模糊图
        if (savedInstanceState != null) checkHeaderBg();

        //运行开始检查背景图片
        checkHeaderChangeFlag = true;

        // Only a fresh instance asks for data here; a restored one waits for page selection or a
        // broadcast to load it.
        if (savedInstanceState == null) getShelfData(false);

        // The root view consumes every touch, so touches stop here and are not passed to whatever
        // lies beneath the fragment.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return v;
    }

    private void onQuitViewer() {
        // Forcing the flag makes the next changeHeaderBg reload the blur even when the first
        // book's id is unchanged.
        checkHeaderChangeFlag = true;
        getShelfData(false);
    }

    private void checkHeaderBg() {
        // This bitmap was stored in the data fragment by onSaveInstanceState. The change is posted
        // so it runs after onCreateView has attached the adapter, and the stored copy is then
        // cleared so it is used only once.
        Bitmap bitmap = mActivity.getDataFragment().getBookshelfBlurBitmap();
        if (bitmap != null) {
            mBlurBM = bitmap;
            bsHandler.post(() -> adapter.changeHeaderBg(bitmap, false));
            mActivity.getDataFragment().clearBookshelfBlurBitmap();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getShelfData(boolean refresh) {
        // KEY_BS_UPDATE_FLAG carries the refresh choice; the answer arrives as a "bs_return_data"
        // broadcast handled by handleReturnData.
        Intent i = new Intent("bs_get_data");
        i.putExtra("KEY_BS_UPDATE_FLAG", refresh);
        LocalBroadcastManager.getInstance(VVPApplication.instance).sendBroadcast(i);
    }

    private void getViews(View v) {
        rv = v.findViewById(R.id.rv_book_shelf);
    }

    private void setViews() {
        rv.setHasFixedSize(true);
        rv.setItemAnimator(new RecyclerViewNoAlphaAnim());

        // The adapter posts long-click work to longClickHandler and progress redraws to
        // progressHandler; this fragment is both its item listener and its record listener.
        adapter = new BookshelfAdapter(mActivity, longClickHandler, progressHandler, this, this);

        // Phones get 3 columns; tablets get 6 in landscape and 4 in portrait.
        itemCount = 3;

        if (DimensionTool.isPad()) {
            itemCount = DimensionTool.isLandscape() ? 6 : 4;
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, itemCount);
        // Example: with 4 columns, a header item (type 0) takes all 4 spans and each book or
        // series takes 1, so books fill the rows below it four at a time.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == 0 ?
                        itemCount : 1;
            }
        });
        rv.setLayoutManager(gridLayoutManager);

        rv.setAdapter(adapter);

        // Routed to onTouch below, which can swallow the list's touches while the adapter reports
        // its shown state.
        rv.setOnTouchListener(this);
    }

    @Override
    public void onBookshelfPageSelected(boolean isGotoSeries, int seriesId, boolean periodAuthorized) {
        // Only the first selection forces a header reload; later selections leave the flag as it
        // is.
        if (!headFirstChangeFlag){
            checkHeaderChangeFlag = true;
            headFirstChangeFlag = true;
        }
        // A seriesId of -1 means no series dialog is opened.
        if (isGotoSeries && seriesId != -1) mActivity.openSeriesDialog(seriesId, periodAuthorized);
        // Starts the refresh chain every time the page is shown.
        getSeriesBookIds();
    }

    @Override
    public void onBookshelfPageNotSelected() {
        // Leaving the page drops in-flight requests and any delayed header update still queued.
        VVPApplication.instance.cancelReqQueue(volleyTag);
        bsHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBSDeleteClick(View v, int pos, ShelfItem item) {
        if (VVPApplication.instance.member != null) {
            // Flag 72 comes back in the worker broadcast, where handleWorkerSuccess shows a toast
            // and removes the item, and handleWorkerFail shows an error toast. Nothing is sent
            // when no member is signed in.
            BookshelfWorker.handleDelColl(
                    72,
                    item.goods.id,
                    item.type,
                    VVPApplication.instance.member.id
            );
        }
    }

    @Override
    public void onBSBottomClick(View v, int pos, ShelfItem item, int openStatus) {
        // Status 3 opens payment, 2 the login dialog, 4 stops the item's download, and any other
        // value starts its download.
        int st = openStatus;

        if (st == 3) {
            mActivity.showPayFragment(item.goods, "");
        } else if (st == 2)
            mActivity.showLoginDialog();
        else if (st == 4) {
            DownloadManagerHelper.stopDownloadByItem(item);
        } else {
            DownloadManagerHelper.downloadByShelfItem(item);
        }
    }

    @Override
    public void onBSSeriesClick(View v, int pos, ShelfItem item) {
        int seriesId = item.goods.id;
        mActivity.openSeriesDialog(seriesId, item.goods.periodAuthorized);
        Series series = (Series) item.goods;
        // The series' added-book count is reset in the adapter only when it is non-zero.
        if (series.addBookCount != 0) adapter.setAddCountDef(seriesId);
    }

    @Override
    public void onBSBookClick(View v, int pos, ShelfItem item) {
        // The goods are cast to Book. Status 2 opens the viewer, 1 asks for login, and any other
        // value opens payment.
        Book b = (Book) item.goods;
        int openStatus = UIHelper.getOpenStatus(b);
        if (openStatus == 2) {
            ViewerWorker.getInstance().openBookLoadingAndAddBookcase(mActivity, b);
        } else if (openStatus == 1) {
            mActivity.showLoginDialog();
        } else {
            mActivity.showPayFragment(item.goods, "");
        }
    }

    @Override
    public void onRecordClick(Book book) {
        // Same branching as onBSBookClick, for the book shown in the header record.
        int openStatus = UIHelper.getOpenStatus(book);
        if (openStatus == 2) {
            ViewerWorker.getInstance().openBookLoadingAndAddBookcase(mActivity, book);
        } else if (openStatus == 1) {
            mActivity.showLoginDialog();
        } else {
            mActivity.showPayFragment(book, "");
        }
    }

    private void getSeriesBookIds() {
        // The work runs on the application's apiService executor. Online, getBuyList is passed as
        // the callback for the series lookup over the current adapter items; offline, the lookup
        // is skipped.
        VVPApplication.instance.apiService.execute(() -> {
            if (RequestWorker.networkIsAvailable()) {
                BookshelfWorker.getBookIdBySeries(
                        volleyTag,
                        BookshelfFragment.this::getBuyList,
                        adapter.getItems()
                );
            } else {
                getBuyList();
            }
        });
    }

    private void getBuyList() {
        // Online, the callback given here shows the network error toast and then reloads with
        // refresh; offline, the reload happens at once.
        if (RequestWorker.networkIsAvailable()) {
            BookshelfWorker.getBuyList(
                    volleyTag,
                    () -> {
                        mActivity.errToastNetwork();
                        getShelfData(true);
                    }
            );
        } else {
            getShelfData(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_LAST_RECORD, lastReadRecord);
        outState.putString("KEY_FRAG_VOLLEY_TAG", volleyTag);

        // The bitmap is kept in the activity's data fragment rather than the bundle; checkHeaderBg
        // takes it back after recreation.
        if (mBlurBM != null) mActivity.getDataFragment().saveBookshelfBlurBitmap(mBlurBM);
    }

    private void buySuccess(int itemId, int itemType, PeriodGoods periodGoods) {
        adapter.buySuccess(itemId, itemType, periodGoods);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When the adapter reports true the touch is consumed and the RecyclerView does not handle
        // it; before setViews runs nothing is consumed.
        return adapter != null && adapter.getIsShowAndHideWhileIsShow();
    }

    private void initReceiver() {
        // Each action added here must have a case in onReceive, or it is received and ignored.
        mReceiver = new BookshelfReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("quit_viewer");
        filter.addAction("bs_success");
        filter.addAction("bs_fail");
        filter.addAction("bs_return_data");
        filter.addAction("download_wait");
        filter.addAction("download_start");
        filter.addAction("download_stop");
        filter.addAction("download_update_progress");
        filter.addAction("download_ok");
        filter.addAction("download_error");
        filter.addAction("global_login_notify");
        filter.addAction("logout_success");
        filter.addAction("has_got_purchase");
        filter.addAction("add_coll_to_bs");
        filter.addAction("rec_refresh_data_to_bs");
        filter.addAction("update_not_exist_item_success");
        filter.addAction("update_item_success");
        filter.addAction("clear_cache_success");
        filter.addAction("book_pay_success");
        filter.addAction("series_pay_success");
        BroadcastTool.registerLocalReceiver(mReceiver, filter);
    }

    class BookshelfReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Read for every action but used only by the worker success and fail cases; -1 when
            // absent.
            int flag = intent.getIntExtra("KEY_WORKER_FLAG", -1);
            if (action != null) {
                switch (action) {
                    case "quit_viewer":
                        onQuitViewer();
                        break;

                    case "bs_success":
                        handleWorkerSuccess(intent, flag);
                        break;

                    case "bs_fail":
                        handleWorkerFail(flag);
                        break;

                    case "bs_return_data":
                        handleReturnData(intent);
                        break;
                    case "download_wait":
                        handleDownloadWait(intent);
                        break;

                    case "download_start":
                        handleDownloadStart(intent);
                        break;

                    case "download_stop":
                        handleDownloadStop(intent);
                        break;

                    case "download_update_progress":
                        handleDownloadUpdateProgress(intent);
                        break;

                    case "download_ok":
                        handleDownloadFinish(intent);
                        break;

                    case "download_error":
                        // A download error is treated exactly like a stop.
                        handleDownloadStop(intent);
                        break;
                    case "global_login_notify":
                        handleLogin();
                        break;
                    case "logout_success":
                        handleLogout();
                        break;
                    case "has_got_purchase":
                        getShelfData(false);
                        break;
                    case "rec_refresh_data_to_bs":
                        getShelfData(false);
                        break;
                    case "add_coll_to_bs":
                        getShelfData(false);
                        break;
                    case "update_not_exist_item_success":
                    case "update_item_success":
                        getShelfData(false);
                        break;
                    case "clear_cache_success":
                        getShelfData(true);
                        break;
                    case "book_pay_success":
                    case "series_pay_success":
                        // Both pay actions update the adapter only when both id and type are
                        // present; the period goods may be null.
                        int itemId = intent.getIntExtra("KEY_DETAIL_ITEM_ID", -1);
                        int itemType = intent.getIntExtra("KEY_DETAIL_ITEM_TYPE", -1);
                        PeriodGoods periodGoods = (PeriodGoods) intent.getSerializableExtra("KEY_DETAIL_PERIOD_GOODS");
                        if (itemId != -1 && itemType != -1) {
                            buySuccess(itemId, itemType, periodGoods);
                        }
                        break;
                }
            }
        }
    }

    private void handleDownloadUpdateProgress(Intent intent) {
        int downloadId = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        // A missing id (-1) skips the update; missing progress counts as 0.
        int progress = intent.getIntExtra("KEY_DOWNLOAD_PROGRESS", 0);

        if (downloadId != -1) adapter.updateProgress(downloadId, progress);
    }

    private void handleDownloadStart(Intent intent) {
        int downloadId = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        if (downloadId != -1) adapter.downloadStart(downloadId);
    }

    private void handleDownloadStop(Intent intent) {
        int downloadId = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        if (downloadId != -1) adapter.downloadStop(downloadId);
    }

    private void handleDownloadFinish(Intent intent) {
        int downloadId = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        if (downloadId != -1) adapter.downloadFinish(downloadId);
    }

    private void handleDownloadWait(Intent intent) {
        int downloadId = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        if (downloadId != -1) adapter.downloadWait(downloadId);
    }

    private void handleLogin() {
        // Login and logout do the same thing: reset the header, empty the list and request fresh
        // data.
        setHeaderBgDef(true);
        adapter.clear();
        getShelfData(false);
    }

    private void handleLogout() {
        setHeaderBgDef(true);
        adapter.clear();
        getShelfData(false);
    }

    private void handleWorkerSuccess(Intent intent, int flag) {
        // Flag 73 continues the chain into getBuyList, 71 needs no action on success, and 72
        // removes the deleted item. The list the adapter returns then drives the header.
        if (flag == 73) {
            getBuyList();
        } else if (flag == 71) {

        } else if (flag == 72) {
            mActivity.showToast(R.string.sts_19027);
            int bItemID = intent.getIntExtra("KEY_BOOKSHELF_ITEM_ID", -1);
            int bItemType = intent.getIntExtra("KEY_BOOKSHELF_TYPE", -1);

            if (bItemID != -1 && bItemType != -1) {
                ArrayList<Book> bookList = adapter.remove(bItemID, bItemType);

                if (bookList != null) changeHeaderBg(bookList);
            }
        }
    }

    private void handleWorkerFail(int flag) {
        // On failure, 73 still moves on to getBuyList so the shelf is reloaded, 71 reloads with
        // refresh, and 72 only shows an error toast.
        if (flag == 73) {
            getBuyList();
        } else if (flag == 71) {
            getShelfData(true);
        } else if (flag == 72) {
            mActivity.showToast(R.string.sts_19028);
        }
    }

    private void handleReturnData(Intent intent) {
        ArrayList series = (ArrayList) intent.getSerializableExtra("KEY_DATA_FRAG_DATA");
        // Unchecked casts from the broadcast extras; the series list is raw.
        ArrayList<Book> bookList = (ArrayList<Book>) intent.getSerializableExtra("KEY_DATA_FRAG_DATA_2");
        adapter.refreshShelfData(series, bookList);
        changeHeaderBg(bookList);
        // The return value is discarded here.
        adapter.getIsShowAndHideWhileIsShow();
    }

    private void changeHeaderBg(ArrayList<Book> bookList) {
        // Each call queues its own runnable 500 ms ahead; earlier ones are not removed, so each
        // runs in turn. Example: with lastReadRecord 12, flag false and first book id 12, nothing
        // changes; with id 15 and a non-empty cover, the blur for book 15 is loaded.
        bsHandler.postDelayed(() -> {
            if (bookList == null || bookList.isEmpty()) {
                setHeaderBgDef(true);
            } else {
                Book b = bookList.get(0);

                if (checkHeaderChangeFlag || lastReadRecord != b.id) {
                    if (!TextUtils.isEmpty(b.cover)) {
                        checkHeaderChangeFlag = false;
                        lastReadRecord = b.id;
                        findBlurImg(b);
                    } else {
                        // No cover: the header falls back to the default without animation.
                        setHeaderBgDef(false);
                    }
                }
            }
        }, 500);
    }

    private void findBlurImg(final Book b) {
        if (b == null) adapter.changeHeaderBg(null, false);

        // The MD5 of the URL is passed beside the URL itself. findImage ignores the plain image;
        // only the blurred result reaches the header, and both error paths reset it to the
        // default.
        String url = ImageUtil.getBookCoverUrlAuto(b);

        ImageDownloadBlurUtil.doWorkFlow(url, DigestUtil.md5(url), true, null, 30, 4, null, new ImageDownloadBlurUtil.Callback() {
            @Override
            public void findImage(Bitmap bitmap) {

            }

            @Override
            public void findImageError() {
                // Each callback checks the adapter for null before using it.
                if (adapter != null) adapter.changeHeaderBg(null, false);
            }

            @Override
            public void findBlurImage(Bitmap bitmap) {
                if (adapter != null) adapter.changeHeaderBg(bitmap, false);
            }

            @Override
            public void findBlurError() {
                if (adapter != null) adapter.changeHeaderBg(null, false);
            }
        });
    }

    private void setHeaderBgDef(boolean isAnim) {
        // The tracking is reset, so the next changeHeaderBg with any non-empty list loads a cover
        // again.
        lastReadRecord = -1;
        checkHeaderChangeFlag = true;
        mBlurBM = null;

        adapter.changeHeaderBg(null, isAnim);
    }
}
