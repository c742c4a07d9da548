/*
 * Shows the logged-in member's purchases in a grid inside a pull-to-refresh layout, and routes
 * taps to opening, buying or collecting the item. Local data is requested first by sending a
 * per_get_purchase broadcast. Server data is requested next on a background executor and handed to
 * PersonalWorker. The adapter is refilled only when a per_return_purchase broadcast arrives
 * carrying the list. Other broadcasts and a pay-success EventBus event send the local request
 * again, and failure broadcasts end the refresh with a toast. The receiver lives from onCreate to
 * onDestroy; the EventBus registration lives from onCreateView to onDestroyView.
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.BookHouseActivity;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.alipay.PaySuccessEvent;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Purchase;
import com.bravano.vvportal.entity.PurchaseFolder;
import com.bravano.vvportal.event.AddBookDetailFragEvent;
import com.bravano.vvportal.fragment.base.RVBaseFragment;
import com.bravano.vvportal.helper.AppTypeHelper;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.interfaces.FragReturnClickListener;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.recyclerview.RecyclerViewNoAlphaAnim;
import com.bravano.vvportal.recyclerview.adapter.PurchaseAdapter;
import com.bravano.vvportal.recyclerview.viewholder.NoPurchaseHolder;
import com.bravano.vvportal.recyclerview.viewholder.PurchaseHolder;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.worker.uiworker.PersonalWorker;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PurchaseFragment extends RVBaseFragment implements PurchaseHolder.PurchaseClickListener, NoPurchaseHolder.NoPurchaseHeightListener {

    /**
     * The flag goes into the arguments Bundle so it survives fragment recreation; onCreate reads
     * it back, and when true the first server request skips the cache-age check.
     */
    public static PurchaseFragment newInstance(boolean whetherForceGetData) {
        PurchaseFragment fragment = new PurchaseFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(WHETHER_FORCE_GET_DATA, whetherForceGetData);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Set on attach and cleared on detach, so the background error path checks it for null before
     * posting to the UI thread.
     */
    private VVPTokenActivity mActivity;

    @Override
    protected void onAttachContext(Context context) {
        // Assumes the host is a VVPTokenActivity; any other host throws ClassCastException here.
        mActivity = (VVPTokenActivity) getActivity();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    private BuyListReceiver mReceiver;

    /**
     * Grid span count chosen in setViews: 1 on phones, 2 on a pad in portrait, 3 on a pad in
     * landscape.
     */
    private int itemCount;
    private GridLayoutManager gridLayoutManager;
    /**
     * Tag for this fragment's network requests; onDestroy cancels every pending request carrying
     * it.
     */
    private String volleyTag;

    /**
     * One-shot: getBuyList clears it on its first call, so only that call can bypass the cache
     * check.
     */
    private boolean whetherForceGetData;

    private TouchHelperView touchLayer;
    private SmartRefreshLayout srl;
    private RecyclerView rv;
    private PurchaseAdapter adapter;
    private PopupFragmentTitle pft;

    private final static String WHETHER_FORCE_GET_DATA = "WHETHER_FORCE_GET_DATA";

    @Override
    public void onDestroy() {
        // Cancels requests still in flight so their callbacks do not run against a destroyed
        // fragment.
        VVPApplication.instance.cancelReqQueue(volleyTag);

        // Pairs with initReceiver in onCreate.
        BroadcastTool.unregisterLocalReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * On return from the viewer, the local purchase data is requested again so changes made while
     * reading show up.
     */
    private void onQuitViewer() {
        getPurchaseDataFromDataFragment(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The timestamp keeps tags distinct between instances of this class, so cancelling one
        // does not cancel another's requests.
        volleyTag = getClass().getSimpleName() + System.currentTimeMillis();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments the flag keeps its default of false.
            whetherForceGetData = bundle.getBoolean(WHETHER_FORCE_GET_DATA, false);
        }

        initReceiver();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_purchase, container, false);
        restoreData(savedInstanceState);

        getViews(view);
        setViews();

        //先显示可用数据组件
        getPurchaseDataFromDataFragment(false);
        //再去请求后台
        getBuyList(true, false);
        // Consumes every touch that reaches the root view, so taps on empty areas are not passed
        // on to views behind this fragment.
        view.setOnTouchListener((v, event) -> true);
        // Registered only after the views exist, because onPaySuccess leads to broadcasts that
        // update the adapter.
        EventBus.getDefault().register(this);
        return view;
    }

    private void restoreData(Bundle savedInstanceState) {

    }

    /**
     * checkDb is false when the force flag is set or useCache is false, and then the request is
     * always sent. Pull-to-refresh passes useCache false, so it always hits the server. Otherwise
     * RequestWorker.needSendRequest(db, 5) decides. With no network or no member, the call goes
     * straight to the failure path.
     */
    private void getBuyList(boolean useCache, boolean showToast) {
        if (RequestWorker.networkIsAvailable() && VVPApplication.instance.member != null) {
            // id and checkDb are captured on the calling thread so the executor task uses the
            // values from the moment of the call.
            final int id = VVPApplication.instance.member.id;
            final boolean checkDb = !whetherForceGetData && useCache;
            whetherForceGetData = false;
            VVPApplication.instance.apiService.execute(() -> {
                // The database is opened on the executor thread; the finally block closes it
                // whether the request was sent, skipped or threw.
                BookshelfDBMP db = BookshelfDBM.getInstance().openDatabase();
                try {
                    if (!checkDb || RequestWorker.needSendRequest(db, 5)) {
                        RequestWorker.getConsumptionRecord(volleyTag, new VVPRequestCallback() {
                            @Override
                            public void onResponse(String response, Map<String, String> headers) {
                                // The response is not applied to the list here; the adapter only
                                // changes when a per_return_purchase broadcast is handled.
                                PersonalWorker.parseBuyList(82, id, response);
                            }

                            @Override
                            public void onError(Throwable error) {
                                getBuyListFail(showToast);
                            }
                        });
                    }
                } catch (Exception e) {
                    LogTool.error(e);
                    // An exception in the task always shows the network toast, whatever showToast
                    // was; it is posted to the UI thread and dropped if the fragment has detached.
                    if (mActivity != null) {
                        mActivity.runOnUiThread(() -> getBuyListFail(true));
                    }
                } finally {
                    BookshelfDBM.getInstance().closeDatabase();
                }
            });
        } else {
            getBuyListFail(showToast);
        }
    }

    /**
     * Stops the refresh spinner and shows a toast only on request. The first load passes false,
     * while pull-to-refresh and the failure broadcast pass true.
     */
    final void getBuyListFail(boolean showToast) {
        setPtrOver();
        if (showToast) {
            mActivity.errToastNetwork();
        }
    }

    /**
     * The scroll flag travels as WHETHER_SCROLL_RV, the same extra that handleGetDataFromDataFrag
     * reads from per_return_purchase intents; every call here passes false.
     */
    private void getPurchaseDataFromDataFragment(boolean whetherScrollRV) {
        Intent intent = new Intent("per_get_purchase");
        intent.putExtra("WHETHER_SCROLL_RV", whetherScrollRV);
        LocalBroadcastManager.getInstance(VVPApplication.instance).sendBroadcast(intent);
    }

    private FragReturnClickListener listener;

    public void setFragClickListeners(FragReturnClickListener fragClick) {
        listener = fragClick;
    }

    private void setViews() {
        pft.setMicroLibStyle(mActivity instanceof MicroLibActivity, mActivity.getThemeColor());

        // Nested scrolling shows or hides the media controls, but only when the host is a
        // BookStoreActivity.
        touchLayer.setCallback(new TouchHelperView.Callback(){
            @Override
            public void onNestedScrollDown() {
                if(mActivity instanceof BookStoreActivity) {
                    ((BookStoreActivity) mActivity).showMyMediaCtl();
                }
            }

            @Override
            public void onNestedScrollUp() {
                if(mActivity instanceof BookStoreActivity) {
                    ((BookStoreActivity) mActivity).hideMyMediaCtl();
                }
            }
        });
        // The return button does nothing until setFragClickListeners has supplied a listener.
        pft.setPTFReturnCallback(() -> {
            if (listener != null) listener.fragmentReturnClick();
        });

        itemCount = 1;
        if (DimensionTool.isPad()) itemCount = DimensionTool.isLandscape() ? 3 : 2;
        // The fragment is passed twice, once as the purchase click listener and once as the
        // empty-state height provider.
        adapter = new PurchaseAdapter(mActivity, this, this, mActivity.isMicroLibActPure(), mActivity.isMicroLibActStore());
        rv.setItemAnimator(new RecyclerViewNoAlphaAnim());
        gridLayoutManager = new GridLayoutManager(mActivity, itemCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                // view type 0 spans the whole row
                if (type == 0) {
                    return itemCount;
                } else {
                    return 1;
                }
            }
        });
        rv.setLayoutManager(gridLayoutManager);
        rv.setAdapter(adapter);
        // The whole list arrives in one request, so there is no paging; a pull to refresh fetches
        // from the server and shows a toast on failure.
        srl.setEnableLoadMore(false);
        srl.setOnRefreshListener(refreshLayout -> getBuyList(false, true));
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (gridLayoutManager != null) {
                    // Records the last fully visible item so handleGetDataFromDataFrag can scroll
                    // back to it after the data is refilled.
                    setRvLastPosition(gridLayoutManager.findLastCompletelyVisibleItemPosition());
                }
            }
        });
    }

    private void getViews(View view) {
        srl = view.findViewById(R.id.srl_purchase);
        rv = view.findViewById(R.id.rv_purchase);
        pft = view.findViewById(R.id.pft_purchase);
        touchLayer = view.findViewById(R.id.touch_layer_purchase);
    }

    private void setPtrOver() {
        srl.finishRefresh();
    }

    @Override
    public void onPurchaseHolderClick(View v, Purchase purchase, int pos) {
        if (ItemTypeHelper.isBook(purchase.type)) {
            // Without goods details, the book is opened from the purchase's ids alone.
            if (purchase.goods == null) {
                ViewerWorker.getInstance().openBookLoadingAndAddBookcase(mActivity, purchase.id, purchase.goodsType, purchase.companyId, purchase.companyIdentifier, purchase.identifier);
            } else {
                Book book = (Book) purchase.goods;
                // In the store app, a book flagged for the detail action is shown through an
                // AddBookDetailFragEvent instead of being opened.
                if (AppTypeHelper.isStoreApp() && book.isOpenDetailActionType() && book.shouldShowDetail()) {
                    EventBus.getDefault().post(new AddBookDetailFragEvent(book));
                } else {
                    // Status 2 opens the book, 1 asks for login, and any other value opens the pay
                    // screen.
                    int i = UIHelper.getOpenStatus(book);
                    if (i == 2) {
                        ViewerWorker.getInstance().openBookLoadingAndAddBookcase(mActivity, book);
                    } else if (i == 1) {
                        mActivity.showLoginDialog();
                    } else {
                        mActivity.showPayFragment(purchase.goods, "");
                    }
                }
            }
        } else {
            // Non-book items: in BookStoreActivity this fragment is closed through the listener
            // before switching to the bookshelf; in BookHouseActivity the series dialog opens;
            // other hosts ignore the tap.
            if (mActivity instanceof BookStoreActivity) {
                listener.fragmentReturnClick();
                ((BookStoreActivity) mActivity).turnToBookshelfAndAddCollection(purchase.id, purchase.periodAuthorized, purchase.identifier, purchase.companyId, purchase.companyIdentifier);
            } else if (mActivity instanceof BookHouseActivity) {
                ((BookHouseActivity) mActivity).openSeriesDialog(purchase.id, purchase.periodAuthorized);
            }
        }
    }

    @Override
    public void onPurchaseRecordClick(View v, Purchase purchase, int pos, PurchaseFolder folder) {
        mActivity.openPurchaseRecordFragment(folder);
    }

    @Override
    public int getNoPurchaseHeight() {
        // Gives the empty-state holder the height of the fragment's root view; this is 0 until the
        // view has been laid out.
        return view.getHeight();
    }

    /**
     * Listens for six local actions; BuyListReceiver maps each one to a handler.
     */
    private void initReceiver() {
        mReceiver = new BuyListReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("personal_buy_list_fail");
        filter.addAction("per_return_purchase");
        filter.addAction("has_got_purchase");
        filter.addAction("quit_viewer");
        filter.addAction("update_item_success");
        filter.addAction("update_item_list_success");
        BroadcastTool.registerLocalReceiver(mReceiver, filter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PaySuccessEvent event) {
        // A completed payment can change the list, so the local data is requested again.
        getPurchaseDataFromDataFragment(false);
    }

    /**
     * Maps the action to a code, then the code to a handler. An unmatched action leaves -1 and
     * does nothing. Codes 0, 1, 2 and 4 all end up re-requesting local data without scrolling.
     */
    class BuyListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;

            int what = -1;
            switch (action) {
                case "quit_viewer":
                    what = 0;
                    break;
                case "update_item_success":
                    what = 1;
                    break;
                case "update_item_list_success":
                    what = 2;
                    break;
                case "per_return_purchase":
                    what = 3;
                    break;
                case "has_got_purchase":
                    what = 4;
                    break;
                case "personal_buy_list_fail":
                    what = 5;
                    break;
            }

            switch (what) {
                case 0:
                    onQuitViewer();
                    break;
                case 1:
                    getPurchaseDataFromDataFragment(false);
                    break;
                case 2:
                    getPurchaseDataFromDataFragment(false);
                    break;
                case 3:
                    handleGetDataFromDataFrag(intent);
                    break;
                case 4:
                    getPurchaseDataFromDataFragment(false);
                    break;
                case 5:
                    getBuyListFail(true);
                    break;
            }
        }
    }

    /**
     * Ends any running refresh, refills the adapter from the intent, and scrolls back to the saved
     * position if the intent asks for it or the base class's restoreRVLastPosition is set.
     */
    private void handleGetDataFromDataFrag(Intent intent) {
        setPtrOver();
        ArrayList<Purchase> purchaseList = (ArrayList<Purchase>) intent.getSerializableExtra("KEY_DATA_FRAG_DATA");
        boolean whetherScrollRV = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);
        adapter.refreshData(purchaseList);
        if (whetherScrollRV || restoreRVLastPosition) {
            rv.scrollToPosition(getRvLastPosition());
        }
    }

}
