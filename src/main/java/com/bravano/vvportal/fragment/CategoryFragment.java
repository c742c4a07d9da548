/*
 * Shows one book category as a horizontal row of subcategory tabs above a grid of books that loads
 * one page at a time. Requests carry the fragment's volley tag, and MoreWorker.parseSeriesBook
 * gets that tag with the JSON. Results come back as local broadcasts whose actions end in the same
 * tag, and CategoryReceiver uses them to replace or extend the grid and advance the page. Picking
 * another tab, a login or a logout cancels tagged requests and reloads from page zero. The page
 * number, end flag and selected tab go into saved state, while the book list is kept in the
 * activity's data fragment.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.customview.commontitlebar.TitleBarClickListenerAdapter;
import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.entity.CategoryChild;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.interfaces.FragReturnClickListener;
import com.bravano.vvportal.interfaces.StoreOpenSearchListener;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.recyclerview.RecyclerViewNoAlphaAnim;
import com.bravano.vvportal.recyclerview.adapter.CategoryBookAdapter;
import com.bravano.vvportal.recyclerview.adapter.CategoryChildAdapter;
import com.bravano.vvportal.recyclerview.viewholder.CategoryChildHolder;
import com.bravano.vvportal.task.WhetherGetIndexAgainTask;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.worker.uiworker.MoreWorker;

import java.util.ArrayList;
import java.util.Map;

/**
 * Receives tab taps from the subcategory row through onCategoryChildClick, since setRVChildName
 * passes this fragment to CategoryChildAdapter.
 */
public class CategoryFragment extends VVPBaseFragment implements CategoryChildHolder.CategoryChildClickListener {
    // title bar
    private SuperTitleBar stb;

    /**
     * Built from resources in onCreate; supplies the grid's span count and is handed to the book
     * adapter for item sizing.
     */
    private ChannelDimension mDimension;

    private View rootView;
    private RecyclerView rvChildName;
    private RecyclerView rvChildBook;
    /**
     * Its nested-scroll callbacks show or hide the activity's media controls, wired in setView.
     */
    private TouchHelperView mTouchLayer;

    private CategoryChildAdapter childAdapter;
    private CategoryBookAdapter bookAdapter;
    // listener
    private FragReturnClickListener returnListener;
    private StoreOpenSearchListener searchListener;
    private ChannelClickListener channelClickListener;
    // data
    private int page;
    private int spanCount;
    /**
     * Comes from the activity's data fragment rather than the saved bundle, so books loaded before
     * recreation reappear in the new adapter.
     */
    private ArrayList<Book> bookData;
    /**
     * By the time views are built, childList starts with a placeholder child of id -1 that stands
     * for the whole category, so tab position 0 always means the parent category.
     */
    private Category category;
    private Channel channel;
    /**
     * Tags both the network requests, so they can be cancelled as a group, and the broadcast
     * actions, so that only this instance reacts to its own results.
     */
    String volleyTag;
    // broadcast receiver
    private CategoryReceiver mReceiver;

    private GridLayoutManager glManager;
    /**
     * Set once a page comes back empty and blocks further load-more attempts until clearAndGetData
     * resets it.
     */
    private boolean doNotNeedLoadMore;
    /**
     * Guards against overlapping load-more requests; cleared on a success broadcast, a failure
     * broadcast or a request error.
     */
    private boolean loadingMore;

    /**
     * True when the last touch move went upward on screen, meaning the user is pulling the list
     * toward its end.
     */
    private boolean scrollDown;

    // child menu
    private int curPos;

    /**
     * Y of the previous touch event on the grid; each move compares against it and then replaces
     * it, and a cancel resets it to 0.
     */
    private float curY;

    /**
     * Created in onCreate; onDestroy removes every callback and message queued on it.
     */
    private Handler mHandler;

    // activity
    BookStoreActivity mActivity;

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a BookStoreActivity, or this cast throws; mActivity is later used for
        // toasts, media controls and the data fragment.
        mActivity = (BookStoreActivity) getActivity();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    /**
     * Packs the category, channel and tag into the arguments; the tag later forms part of
     * volleyTag. It also changes the passed category's childList in place, inserting the id -1
     * placeholder at index 0 unless one is already there, so calling it twice with the same
     * category adds only one placeholder.
     */
    public static CategoryFragment newInstance(Category category, long tag, Channel channel) {
        CategoryFragment fragment = new CategoryFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("tag", tag);
        bundle.putSerializable("data", category);
        bundle.putSerializable("channel", channel);

        if (category != null) {
            // The placeholder's company field takes the channel id, or 0 when there is no channel.
            int cmpId = channel == null ? 0 : channel.id;

            // a leading child with id -1 stands for the parent category itself
            if (category.childList.isEmpty()) {
                category.childList.add(0, new CategoryChild(
                        -1,
                        -1,
                        "",
                        -1,
                        "",
                        -1,
                        VVPApplication.instance.getResources().getString(R.string.sts_20003),
                        -1,
                        -1,
                        -1, cmpId));
            } else {
                // Only a list whose first child is not already the placeholder gets one, so a
                // category object reused across calls is not given a second leading tab.
                if (category.childList.get(0).id != -1) {
                    category.childList.add(0, new CategoryChild(
                            -1,
                            -1,
                            "",
                            -1,
                            "",
                            -1,
                            VVPApplication.instance.getResources().getString(R.string.sts_20003),
                            -1,
                            -1,
                            -1, cmpId));
                }
            }
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The listeners are not stored in the arguments, so the caller must set them on every
     * instance; the book adapter gets channelClickListener when views are built, and title bar
     * taps call the other two.
     */
    public void setFragClickListeners(ChannelClickListener channelClickListener, FragReturnClickListener returnListener,
                                      StoreOpenSearchListener searchListener) {
        this.channelClickListener = channelClickListener;
        this.returnListener = returnListener;
        this.searchListener = searchListener;
    }

    @Override
    public void onDestroy() {
        // Cancels requests under this fragment's tag, drops queued handler work and stops
        // broadcasts before the fragment goes away.
        VVPApplication.instance.cancelReqQueue(volleyTag);
        mHandler.removeCallbacksAndMessages(null);
        BroadcastTool.unregisterLocalReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initReceiver, because the receiver's filter actions are built from
        // volleyTag, which is set here.
        initBundleData(savedInstanceState);
        mHandler = new Handler();
        mDimension = new ChannelDimension(getResources());
        // The grid column count comes from the dimension helper, so it depends on the device
        // resources.
        spanCount = mDimension.smallImgSpanCount;
        initReceiver();
    }

    /**
     * Without arguments, category and channel stay null and the tag falls back to the current time
     * in milliseconds.
     */
    private void initBundleData(Bundle savedInstanceState) {
        long tag;
        Bundle bundle = getArguments();
        if (bundle != null) {
            category = (Category) bundle.getSerializable("data");
            channel = (Channel) bundle.getSerializable("channel");
            tag = bundle.getLong("tag");
        } else {
            tag = System.currentTimeMillis();
        }

        restoreVolleyTag(savedInstanceState, tag);
    }

    /**
     * A new instance builds the tag from the class's simple name plus the tag number, e.g.
     * "CategoryFragment" + 42 gives "CategoryFragment42". A recreated one reads back the saved
     * string, so the tag and the broadcast actions stay the same across recreation.
     */
    private void restoreVolleyTag(Bundle savedInstanceState, long tag) {
        if (savedInstanceState == null) {
            volleyTag = getClass().getSimpleName() + tag;
        } else {
            volleyTag = savedInstanceState.getString("KEY_FRAG_VOLLEY_TAG");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back by restoreVolleyTag and restoreData; the book list is handed to
        // the activity's data fragment instead of the bundle.
        outState.putString("KEY_FRAG_VOLLEY_TAG", volleyTag);
        outState.putInt("KEY_MORE_PAGE", page);
        outState.putBoolean("KEY_MORE_DO_NOT_NEED", doNotNeedLoadMore);
        outState.putInt("KEY_CATEGORY_POSITION", curPos);
        if (bookAdapter != null) {
            mActivity.getDataFragment().putCategoryData(bookAdapter.getBooks());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // restoreData must come before setView, which uses page, curPos and bookData to build the
        // grid and request the next page.
        rootView = inflater.inflate(R.layout.fragment_category, container, false);
        restoreData(savedInstanceState);
        getViews(rootView);
        setView();
        setRvScrollListener();
        // Returning true takes every touch that reaches the root view, so taps on empty space are
        // handled here.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return rootView;
    }

    private void restoreData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            page = savedInstanceState.getInt("KEY_MORE_PAGE", 0);
            doNotNeedLoadMore = savedInstanceState.getBoolean("KEY_MORE_DO_NOT_NEED", false);
            curPos = savedInstanceState.getInt("KEY_CATEGORY_POSITION", 0);
        }
        // Taken from the data fragment whether or not there is saved state.
        bookData = mActivity.getDataFragment().getCategoryData();
    }

    private void getViews(View v) {
        stb = v.findViewById(R.id.stb_category);
        rvChildName = v.findViewById(R.id.rv_category_child);
        rvChildBook = v.findViewById(R.id.rv_category_book);
        mTouchLayer = v.findViewById(R.id.touch_layer_category);
    }

    /**
     * With no category, nothing is wired up and no request is made, so bookAdapter stays null.
     */
    private void setView() {
        if (category != null) {
            rootView.setBackgroundColor(VVPApplication.instance.appTheme.bgColor);
            stb.setTitle(category.name);
            initHighlight();
            setRVChildName();
            setRVChildBook();

            // On a fresh start this is page 0; after recreation it is the restored page, so the
            // next page is fetched and appended to the restored books.
            getMoreData(page);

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
    }

    private void initHighlight() {
        // A position outside the list is reset to 0, the placeholder tab, and written back to
        // curPos; e.g. a saved position 5 with three children becomes 0. Exactly one child ends up
        // highlighted.
        int pos = curPos < 0 || curPos >= category.childList.size() ? (curPos = 0) : curPos;
        int len = category.childList.size();
        for (int i = 0; i < len; i++) {
            category.childList.get(i).highlight = i == pos;
        }
    }

    private void setRVChildBook() {
        rvChildBook.setHasFixedSize(true);
        glManager = new GridLayoutManager(VVPApplication.instance, spanCount);
        rvChildBook.setLayoutManager(glManager);
        bookAdapter = new CategoryBookAdapter(mActivity, bookData, mDimension, spanCount, channelClickListener);
        rvChildBook.setItemAnimator(new RecyclerViewNoAlphaAnim());
        rvChildBook.setAdapter(bookAdapter);
    }

    private void setRvScrollListener() {
        stb.setTitleClickListener(new TitleBarClickListenerAdapter() {
            @Override
            public void titleReturnClick() {
                returnListener.fragmentReturnClick();
            }

            @Override
            public void titleSearchClick() {
                searchListener.storeOpenSearch(null, category.companyId);
            }
        });

        // Only records the drag direction; returning false lets the RecyclerView handle the touch
        // as usual.
        rvChildBook.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    curY = motionEvent.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float curMoveY = motionEvent.getY();
                    // E.g. a move from y 400 to y 380 gives 380 - 400 = -20, which is below 0, so
                    // scrollDown is true.
                    scrollDown = curMoveY - curY < 0;

                    curY = curMoveY;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    curY = 0;
                    break;
            }
            return false;
        });

        rvChildBook.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A load starts only when the scroll state changes while the last item is fully
                // visible, the last drag went upward, more data may exist and no load is running.
                if (glManager.findLastCompletelyVisibleItemPosition() == glManager.getItemCount() - 1
                        && scrollDown && !doNotNeedLoadMore && !loadingMore) {
                    loadMore();
                }
            }
        });
    }

    /**
     * loadingMore is set before the request goes out and is cleared only by a success or failure
     * broadcast or a request error.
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

    /**
     * Returns 2 while the whole-category placeholder tab is selected and 1 for a subcategory tab;
     * the value is passed to WhetherGetIndexAgainTask.
     */
    public int getCurType() {
        return curPos == 0 ? 2 : 1;
    }

    /**
     * Returns the parent category's id for tab 0, the child's id for any other valid position, and
     * -1 for an out-of-range position.
     */
    public int getCurObjId() {
        Object obj = null;
        if (curPos == 0) {
            obj = category;
        } else if (curPos > 0 && curPos < category.childList.size()) {
            obj = category.childList.get(curPos);
        }
        int cateId = -1;
        if (obj != null) {
            if (obj instanceof Category) {
                cateId = ((Category) obj).id;
            } else {
                cateId = ((CategoryChild) obj).id;
            }
        }
        return cateId;
    }

    /**
     * The page parameter hides the field. Tab 0 asks by the parent category with isChild false,
     * other tabs ask by the child's ids with isChild true, and an out-of-range position sends
     * nothing.
     */
    private void getMoreData(int page) {
        if (RequestWorker.networkIsAvailable()) {
            if (curPos == 0) {
                getDataCate(page, category.id, category.companyId, category.companyIdentifier, false);
            } else {
                CategoryChild categoryChild = null;
                if (curPos >= 0 && curPos < category.childList.size()) {
                    categoryChild = category.childList.get(curPos);
                }
                if (categoryChild != null) {
                    getDataCate(page, categoryChild.id, categoryChild.companyId, categoryChild.companyIdentifier, true);
                }
            }
        } else {
            mActivity.errToastNetwork();
        }
    }

    private void setRVChildName() {
        rvChildName.setHasFixedSize(true);
        rvChildName.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        childAdapter = new CategoryChildAdapter(mActivity, category, this);
        rvChildName.setItemAnimator(new RecyclerViewNoAlphaAnim());
        rvChildName.setAdapter(childAdapter);
    }

    /**
     * Tapping the tab that is already selected does nothing; otherwise both affected tabs are
     * redrawn and the grid reloads from page 0 for the new tab.
     */
    @Override
    public void onCategoryChildClick(int pos, boolean highLight, CategoryChild categoryChild) {
        if (curPos != pos) {
            category.childList.get(curPos).highlight = false;
            childAdapter.notifyItemChanged(curPos);
            curPos = pos;
            category.childList.get(curPos).highlight = true;
            childAdapter.notifyItemChanged(curPos);
            clearAndGetData();
        }
    }

    /**
     * The request is started on the application's apiService executor, and the channel id, or 0
     * without a channel, goes with every request. A good response is handed to MoreWorker with the
     * tag; an error, or an exception while starting the request, shows the network error toast.
     */
    private void getDataCate(final int page, int objId, int companyId, String companyIdentifier, boolean isChild) {
        VVPApplication.instance.apiService.execute(() -> {
            try {
                RequestWorker.getCategoryBook(channel == null ? 0 : channel.id, objId,
                        companyId, companyIdentifier, page, isChild, volleyTag, new VVPRequestCallback() {
                            @Override
                            public void onResponse(String json, Map<String, String> headers) {
                                MoreWorker.parseSeriesBook(volleyTag, json);
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                loadMoreComplete();
                                mActivity.errToastNetwork();
                            }
                        });
            } catch (Exception e) {
                LogTool.error(e);
                mActivity.errToastNetwork();
            }
        });
    }

    private void loadMoreComplete() {
        loadingMore = false;
    }

    private void loadMoreStart() {
        loadingMore = true;
    }

    /**
     * Two actions are unique to this instance because they end in volleyTag; the login and logout
     * actions are shared by all instances.
     */
    private void initReceiver() {
        mReceiver = new CategoryReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("more_success" + volleyTag);
        intentFilter.addAction("more_fail" + volleyTag);
        intentFilter.addAction("global_login_notify");
        intentFilter.addAction("logout_success");
        BroadcastTool.registerLocalReceiver(mReceiver, intentFilter);
    }

    class CategoryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // Actions are compared with the tag appended, so broadcasts meant for another
            // instance's tag fall through without effect.
            if (action.equals("more_success" + volleyTag)) {
                moreSuccess(intent);
            } else if (action.equals("more_fail" + volleyTag)) {
                loadMoreComplete();
                mActivity.errToastNetwork();
            } else if (action.equals("global_login_notify")) {
                handleLoginAndLogout();
            } else if (action.equals("logout_success")) {
                handleLoginAndLogout();
            }
        }
    }

    /**
     * An empty page marks the end of data. Page 0 replaces the grid; a later page is appended and
     * the grid scrolls to its first new item, e.g. with 20 books shown and 20 more arriving,
     * scrollPos is 20.
     */
    private void moreSuccess(Intent intent) {
        ArrayList<Book> books = (ArrayList<Book>) intent.getSerializableExtra("KEY_WORKER_DATA");

        if (books.size() == 0) {
            doNotNeedLoadMore = true;
        }
        if (CategoryFragment.this.page == 0) {
            bookAdapter.refreshData(books);
        } else {
            int scrollPos = bookAdapter.getItemCount();
            bookAdapter.addData(books);
            rvChildBook.post(() -> rvChildBook.scrollToPosition(scrollPos));
        }
        // The page advances even when the page was empty.
        CategoryFragment.this.page += 1;

        // Once the end is reached, the total count loaded is passed on to decide whether the
        // category index must be fetched again.
        if (doNotNeedLoadMore) {
            int curType = getCurType();
            if (curType == 2 || curType == 1) {
                whetherGetCategoryAgain(bookAdapter.getItemCount());
            }
        }
        loadMoreComplete();
    }

    // check whether the category index has to be fetched again for the loaded item count
    private void whetherGetCategoryAgain(int curCount) {
        int curType = getCurType();
        int curId = getCurObjId();
        // No task is started when the current tab resolves to id -1.
        if (curId != -1) {
            WhetherGetIndexAgainTask whetherGetIndexAgainTask = new WhetherGetIndexAgainTask();
            whetherGetIndexAgainTask.executeOnExecutor(
                    VVPApplication.instance.executorService,
                    curCount, curId, curType
            );
        }

    }

    private void handleLoginAndLogout() {
        clearAndGetData();
    }

    /**
     * Cancels tagged requests, resets paging and the load flags, empties the grid, then requests
     * page 0 for the current tab.
     */
    private void clearAndGetData() {
        VVPApplication.instance.cancelReqQueue(volleyTag);
        page = 0;
        loadingMore = false;
        doNotNeedLoadMore = false;
        bookAdapter.clearData();
        getMoreData(page);
    }
}
