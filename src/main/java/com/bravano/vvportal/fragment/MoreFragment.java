/*
 * Shows a paged grid of books whose pages are fetched on a background executor and whose parsed
 * results come back as local broadcasts. The arguments from newInstance decide the query: type 0
 * asks for series books, and types 1 and 2 ask for category books with or without the channel
 * flag. volleyTag is built in onCreate, and it both tags the requests for cancelling and suffixes
 * the broadcast actions MoreReceiver accepts. Reaching the last item after an upward finger move
 * loads the next page. moreSuccess stores results and advances page, networkNotOk shows the retry
 * view or a toast, and login or logout reloads from page 0.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.customview.commontitlebar.TitleBarClickListenerAdapter;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.interfaces.FragReturnClickListener;
import com.bravano.vvportal.interfaces.StoreOpenBookDetailListener;
import com.bravano.vvportal.interfaces.StoreOpenSearchListener;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.recyclerview.RecyclerViewNoAlphaAnim;
import com.bravano.vvportal.recyclerview.adapter.MoreAdapter;
import com.bravano.vvportal.task.WhetherGetIndexAgainTask;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.worker.uiworker.MoreWorker;

import java.util.ArrayList;
import java.util.Map;

public class MoreFragment extends VVPBaseFragment implements View.OnClickListener {
    /**
     * Set in onCreate to the class name plus the tag argument; onDestroy cancels queued requests
     * by it, and it suffixes the success and fail actions so each instance only reacts to its own
     * results.
     */
    String volleyTag;

    private BookStoreActivity mActivity;
    private BroadcastReceiver mReceiver;

    private TouchHelperView mTouchLayer;
    private RecyclerView rv;
    private View rlCry;
    private SuperTitleBar stb;

    /**
     * Stays -1 when no arguments were given, and setViews then skips the first request.
     */
    private int id;
    private int companyId;
    private String identifier;
    private String companyIdentifier;
    /**
     * Selects the request in getMoreData: 0 series, 1 category with channel flag, 2 category
     * without; any other value makes getMoreData send nothing.
     */
    private int type;
    private String title;
    /**
     * Generated on first creation and carried through saved state by onSaveInstanceState and
     * restoreData.
     */
    private String childFragmentTag;

    public static final String KEY_ID = "id";
    public static final String KEY_COMPANY_ID = "company_id";
    public static final String KEY_IDENTIFIER = "identifier";
    public static final String KEY_COMPANY_IDENTIFIER = "company_identifier";
    public static final String KEY_TYPE = "type";
    public static final String KEY_TAG = "tag";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_TITLE = "title";

    /**
     * List held by the activity's data fragment, so loaded books outlive a recreation of this
     * fragment; the adapter is built on it.
     */
    private ArrayList<Book> moreData;
    private GridLayoutManager gridLayoutManager;
    private MoreAdapter adapter;

    private Channel channel;

    private float curY;
    private boolean scrollDown;
    /**
     * True while a load-more request is in flight, so further scroll events do not start a second
     * one.
     */
    private boolean loadingMore;
    /**
     * Set once a page comes back empty; blocks further load-more until clearAndGetData resets it.
     */
    private boolean doNotNeedLoadMore;
    /**
     * Index of the next page to request; 0 also means nothing has loaded yet, which moreSuccess
     * and networkNotOk use to choose replace versus append and retry view versus toast.
     */
    private int page;

    /**
     * The tag becomes part of volleyTag, so two instances given the same tag would share broadcast
     * actions and request cancellation.
     */
    public static MoreFragment newInstance(int id, String identifier, int companyId, String companyIdentifier, int type, String title, long tag, Channel channel) {
        MoreFragment frag = new MoreFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_CHANNEL, channel);
        bundle.putInt(KEY_ID, id);
        bundle.putInt(KEY_COMPANY_ID, companyId);
        bundle.putString(KEY_IDENTIFIER, identifier);
        bundle.putString(KEY_COMPANY_IDENTIFIER, companyIdentifier);
        bundle.putInt(KEY_TYPE, type);
        bundle.putString(KEY_TITLE, title);
        bundle.putLong(KEY_TAG, tag);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a BookStoreActivity, otherwise this cast throws ClassCastException.
        mActivity = (BookStoreActivity) getActivity();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Pairs with onCreate: cancels this instance's pending requests and unregisters the
        // receiver registered there.
        VVPApplication.instance.cancelReqQueue(volleyTag);
        BroadcastTool.unregisterLocalReceiver(mReceiver);
        super.onDestroy();
    }

    private FragReturnClickListener mFragReturnClickListener;
    private StoreOpenSearchListener mStoreOpenSearchListener;
    private StoreOpenBookDetailListener mStoreOpenBookDetailListener;

    public void setFragClickListeners(StoreOpenSearchListener mStoreOpenSearchListener, StoreOpenBookDetailListener mStoreOpenBookDetailListener, FragReturnClickListener mFragReturnClickListener) {
        this.mStoreOpenSearchListener = mStoreOpenSearchListener;
        this.mStoreOpenBookDetailListener = mStoreOpenBookDetailListener;
        this.mFragReturnClickListener = mFragReturnClickListener;
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("KEY_FRAG_CHILD_TAG", childFragmentTag);
        outState.putInt("KEY_MORE_PAGE", page);
        outState.putBoolean("KEY_MORE_DO_NOT_NEED", doNotNeedLoadMore);
        // Books are not put into the bundle; the adapter's list is handed to the activity's data
        // fragment, which restoreData reads back.
        mActivity.getDataFragment().putMoreData(adapter.getBooks());
    }

    /**
     * Without saved state, page and both flags keep their defaults (0, false), so loading starts
     * fresh; the book list is always taken from the data fragment.
     */
    private void restoreData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            page = savedInstanceState.getInt("KEY_MORE_PAGE", 0);
            doNotNeedLoadMore = savedInstanceState.getBoolean("KEY_MORE_DO_NOT_NEED", false);
            childFragmentTag = savedInstanceState.getString("KEY_FRAG_CHILD_TAG");
        } else {
            childFragmentTag = this.getClass().getSimpleName() + System.currentTimeMillis();
        }
        moreData = mActivity.getDataFragment().getMoreData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        long tag;
        // Without arguments, id and type become -1, so no request is made; the tag falls back to
        // the current time so volleyTag still differs between instances, and channel stays null.
        if (bundle != null) {
            id = bundle.getInt(KEY_ID);
            companyId = bundle.getInt(KEY_COMPANY_ID);
            identifier = bundle.getString(KEY_IDENTIFIER);
            companyIdentifier = bundle.getString(KEY_COMPANY_IDENTIFIER);
            type = bundle.getInt(KEY_TYPE);
            title = bundle.getString(KEY_TITLE);
            tag = bundle.getLong(KEY_TAG);
            channel = (Channel) bundle.getSerializable(KEY_CHANNEL);
        } else {
            id = -1;
            companyId = -1;
            type = -1;
            title = "";
            identifier = "";
            companyIdentifier = "";
            tag = System.currentTimeMillis();
        }
        volleyTag = this.getClass().getSimpleName() + tag;
        // Registered here rather than in onCreateView so the receiver lives from creation until
        // onDestroy.
        initReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        // Must run before setViews, because the adapter is built on moreData and the first request
        // uses the restored page.
        restoreData(savedInstanceState);
        getViews(view);
        setViews();
        setListeners();
        // Returning true consumes touches on the root view so they do not reach views lying
        // beneath this fragment.
        view.setOnTouchListener((v, event) -> true);
        return view;
    }

    private void setViews() {
        setTitleBar();
        gridLayoutManager = UIHelper.getMoreGridLayoutManager(mActivity);
        // Takes the detail listener as it is now, so setFragClickListeners has to be called before
        // the view is created.
        adapter = new MoreAdapter(mActivity, moreData, mStoreOpenBookDetailListener);
        rv.setItemAnimator(new RecyclerViewNoAlphaAnim());
        rv.setHasFixedSize(true);
        rv.setLayoutManager(gridLayoutManager);
        rv.setAdapter(adapter);
        setTouchLayer();
        // On a fresh start this requests page 0; after a restore page counts the pages already
        // loaded, so the next page is fetched and appended instead of reloading.
        if(id != -1) getMoreData(page);
    }

    private void setListeners() {
        setRvScrollListener();
        rlCry.setOnClickListener(this);
        stb.setTitleClickListener(new TitleBarListener());
    }

    private void setTitleBar() {
        stb.setTitle(title);
    }

    private void getViews(View view) {
        rv = (RecyclerView) view.findViewById(R.id.rv_more);
        rlCry = view.findViewById(R.id.rl_book_detail_cry);
        stb = (SuperTitleBar) view.findViewById(R.id.stb_more);
        mTouchLayer = (TouchHelperView) view.findViewById(R.id.touch_layer_more);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setRvScrollListener() {
        // Only records vertical direction; returning false leaves the RecyclerView's own scrolling
        // untouched.
        rv.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    curY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float y = event.getY();
                    // Example: curY 500 and y 480 gives -20, so scrollDown is true, meaning the
                    // finger moved up and the list advances.
                    boolean down = y - curY < 0;
                    scrollDown = down;
                    curY = y;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture clears the reference point but leaves scrollDown as it
                    // was.
                    curY = 0;
                    break;
            }
            return false;
        });

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with 20 items the check passes when index 19 is completely visible. On
                // an empty list the layout manager returns RecyclerView.NO_POSITION (-1), which
                // equals 0 - 1, so the check passes there too.
                int lastVisibleItemPosition = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                if (lastVisibleItemPosition == gridLayoutManager.getItemCount() - 1) {
                    if (scrollDown) {
                        if (!doNotNeedLoadMore) {
                            if (!loadingMore) loadMore();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * loadingMore is set before the request and cleared by loadMoreComplete in either moreSuccess
     * or networkNotOk.
     */
    private void loadMore() {
        if (RequestWorker.networkIsAvailable()) {
            mActivity.showToast(R.string.sts_14036);
            loadMoreStart();
            getMoreData(page);
        } else {
            mActivity.errToastNetwork();
        }
    }

    private void getMoreData(int page) {
        // An unavailable network skips the request and goes straight to the error handling in
        // networkNotOk.
        if (RequestWorker.networkIsAvailable()) {
            if (type == 0) {
                getDataBook(page);
            } else if (type == 1) {
                getDataCate(page, true);
            } else if (type == 2) {
                getDataCate(page, false);
            }
        } else {
            networkNotOk();
        }
    }

    private void getDataBook(int page) {
        // Runs on the application's apiService executor; the response is handed to
        // MoreWorker.parseSeriesBook with volleyTag, the same suffix MoreReceiver listens for.
        VVPApplication.instance.apiService.execute(() -> {
            try {
                RequestWorker.getSeriesBook(id, identifier, companyId, companyIdentifier, page, volleyTag, new VVPRequestCallback() {
                    @Override
                    public void onResponse(String s, Map<String, String> map) {
                        MoreWorker.parseSeriesBook(volleyTag, s);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Both a request error and a thrown exception end in networkNotOk, which
                        // switches to the UI thread itself.
                        networkNotOk();
                    }
                });
            } catch (Exception e) {
                LogTool.error(e);
                networkNotOk();
            }
        });
    }

    private void getDataCate(int page, boolean fromChannel) {
        VVPApplication.instance.apiService.execute(() -> {
            try {
                // A null channel sends 0 as the channel id; fromChannel is true for type 1 and
                // false for type 2.
                RequestWorker.getCategoryBook(channel == null ? 0 : channel.id, id, companyId, companyIdentifier, page, fromChannel, volleyTag, new VVPRequestCallback() {
                    @Override
                    public void onResponse(String s, Map<String, String> map) {
                        MoreWorker.parseSeriesBook(volleyTag, s);
                    }

                    @Override
                    public void onError(Throwable t) {
                        networkNotOk();
                    }
                });
            } catch (Exception e) {
                LogTool.error(e);
                networkNotOk();
            }
        });
    }

    /**
     * Routes broadcasts: the success and fail actions carry this instance's volleyTag, while the
     * login and logout actions are shared by all instances and trigger a full reload.
     */
    class MoreReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("more_success" + volleyTag)) {
                    moreSuccess(intent);
                } else if (action.equals("more_fail" + volleyTag)) {
                    networkNotOk();
                } else if (action.equals("global_login_notify")) {
                    handleLoginAndLogout();
                } else if (action.equals("logout_success")) {
                    handleLoginAndLogout();
                }
            }
        }
    }

    private void initReceiver() {
        mReceiver = new MoreReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("more_success" + volleyTag);
        filter.addAction("more_fail" + volleyTag);
        filter.addAction("global_login_notify");
        filter.addAction("logout_success");
        BroadcastTool.registerLocalReceiver(mReceiver, filter);
    }

    /**
     * Can be called from background threads, so the UI work is posted with runOnUiThread and
     * skipped when the fragment has already detached.
     */
    final void networkNotOk() {
        BookStoreActivity activity = mActivity;
        if (activity != null) activity.runOnUiThread(() -> {
            // Page 0 means nothing is shown yet, so the full retry view appears; with earlier
            // pages on screen only a toast is shown.
            if (page == 0) {
                rlCry.setVisibility(View.VISIBLE);
            } else {
                mActivity.errToastNetwork();
            }
            loadMoreComplete();
        });
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeated taps as judged by UITool.quickClick.
        if (UITool.quickClick()) return;
        int i = v.getId();
        if (i == R.id.rl_book_detail_cry) {
            if (RequestWorker.networkIsAvailable()) {
                mActivity.showToast(R.string.sts_14036);
                rlCry.setVisibility(View.GONE);
                clearAndGetData();
            } else {
                mActivity.errToastNetwork();
            }
        }
    }

    /**
     * Resets all paging state and empties the adapter before asking for page 0, so the following
     * moreSuccess replaces data rather than appending.
     */
    private void clearAndGetData() {
        page = 0;
        loadingMore = false;
        doNotNeedLoadMore = false;
        adapter.clearData();
        getMoreData(page);
    }

    private void loadMoreComplete() {
        loadingMore = false;
    }

    private void loadMoreStart() {
        loadingMore = true;
    }

    /**
     * An empty page marks the list as exhausted. Page 0 replaces the adapter's data, and later
     * pages are appended. Example: with 20 books shown and 10 arriving, lastPosition is 20, so the
     * list scrolls to the first new book.
     */
    private void moreSuccess(Intent intent) {
        ArrayList<Book> arrayList = (ArrayList<Book>) intent.getSerializableExtra("KEY_WORKER_DATA");
        if (arrayList.size() == 0) doNotNeedLoadMore = true;

        if (page == 0) {
            adapter.refreshData(arrayList);
        } else {
            int lastPosition = adapter.getItemCount();
            adapter.addData(arrayList);
            rv.post(() -> rv.scrollToPosition(lastPosition));
        }

        // Advances after every successful response, including an empty one.
        page++;
        if (doNotNeedLoadMore) {
            // Only category lists, once exhausted, pass the total count, id and type to
            // WhetherGetIndexAgainTask on the application's executorService.
            if (type == 1 || type == 2) {
                whetherGetCategoryAgain(adapter.getItemCount());
            }
        }

        loadMoreComplete();
    }

    private void whetherGetCategoryAgain(int countAll) {
        new WhetherGetIndexAgainTask().executeOnExecutor(VVPApplication.instance.executorService, new Integer[]{countAll, id, type});
    }

    private void handleLoginAndLogout() {
        clearAndGetData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebinds all rows whenever the fragment starts; relies on the adapter created in
        // onCreateView.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void setTouchLayer() {
        // Nested scroll down on the touch layer shows the activity's media controls, and scroll up
        // hides them.
        mTouchLayer.setCallback(new TouchHelperView.Callback() {
            @Override
            public void onNestedScrollDown() {
                mActivity.showMyMediaCtl();
            }

            @Override
            public void onNestedScrollUp() {
                mActivity.hideMyMediaCtl();
            }
        });
    }

    /**
     * Forwards title bar clicks to the listeners set by setFragClickListeners; search passes null
     * as its first argument along with companyId.
     */
    class TitleBarListener extends TitleBarClickListenerAdapter {
        @Override
        public void titleReturnClick() {
            mFragReturnClickListener.fragmentReturnClick();
        }

        @Override
        public void titleSearchClick() {
            mStoreOpenSearchListener.storeOpenSearch(null, companyId);
        }
    }
}
