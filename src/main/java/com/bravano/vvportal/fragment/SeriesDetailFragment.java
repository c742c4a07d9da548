/*
 * Shows a series page: a header row with the series info, followed by a grid of the series' books.
 * Data is restored from the host activity's data fragment after recreation, or loaded from the
 * server by series id. getDataFromServer passes the response to DetailWorker, and the receiver
 * listens for "detail_success" or "detail_fail" plus this fragment's volleyTag. Those actions lead
 * to refreshViews or the network-error layer. Login, logout and the two purchase-related actions
 * reload the data. The host must be a BookStoreActivity, and it supplies the click listeners
 * through setFragClickListeners.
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.customview.commontitlebar.TitleBarClickListenerAdapter;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.SeriesDetail;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.interfaces.FragReturnClickListener;
import com.bravano.vvportal.interfaces.StoreOpenBookDetailListener;
import com.bravano.vvportal.interfaces.StoreOpenSearchListener;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.recyclerview.RecyclerViewNoAlphaAnim;
import com.bravano.vvportal.recyclerview.adapter.base.MoreBaseAdapter;
import com.bravano.vvportal.recyclerview.viewholder.MoreBookHolder;
import com.bravano.vvportal.recyclerview.viewholder.SeriesDetailHeadHolder;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.worker.uiworker.DetailWorker;
import com.bravano.vvportal.worker.uiworker.DialogFragmentWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 系列详情：系列封面、简介、价格 + 系列中的书
 */
public class SeriesDetailFragment extends VVPBaseFragment implements View.OnClickListener {
    /**
     * Argument keys read back in onCreate.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_IDENTIFIER = "identifier";
    private static final String KEY_COMPANY_ID = "company_id";
    private static final String KEY_COMPANY_IDENTIFIER = "company_identifier";
    private static final String KEY_TAG = "tag";

    private BookStoreActivity mActivity;

    /**
     * Set only through setFragClickListeners and possibly null; the title-bar clicks skip a
     * listener that is null.
     */
    private StoreOpenBookDetailListener mStoreOpenBookDetailListener;
    private StoreOpenSearchListener mStoreOpenSearchListener;
    private FragReturnClickListener mFragReturnClickListener;

    private SuperTitleBar stb;
    private RecyclerView rv;
    private View layoutNetErr;
    private TouchHelperView mTouchLayer;
    private SeriesDetailAdapter adapter;

    /**
     * -1 when no arguments were given, which makes getDataFromServer return without requesting.
     */
    private int seriesId;
    private String identifier;
    private int companyId;
    private String companyIdentifier;
    private String volleyTag;

    private SeriesDetail seriesDetail;
    private SeriesDetailReceiver mReceiver;

    /**
     * The tag becomes part of volleyTag; for example, tag 42 gives "SeriesDetailFragment42".
     */
    public static SeriesDetailFragment newInstance(int seriesId, String identifier, int companyId, String companyIdentifier, String coverUrl, long tag) {
        SeriesDetailFragment fragment = new SeriesDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ID, seriesId);
        bundle.putString(KEY_IDENTIFIER, identifier);
        bundle.putInt(KEY_COMPANY_ID, companyId);
        bundle.putString(KEY_COMPANY_IDENTIFIER, companyIdentifier);
        bundle.putLong(KEY_TAG, tag);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setFragClickListeners(StoreOpenBookDetailListener storeOpenBookDetailListener, StoreOpenSearchListener storeOpenSearchListener,
                                      FragReturnClickListener fragReturnClickListener) {
        mStoreOpenBookDetailListener = storeOpenBookDetailListener;
        mStoreOpenSearchListener = storeOpenSearchListener;
        mFragReturnClickListener = fragReturnClickListener;
        // The adapter may already exist, so its listener is updated too; onBindViewHolder passes
        // it on to holders as they bind.
        if (adapter != null) adapter.listener = storeOpenBookDetailListener;
    }

    @Override
    protected void onAttachContext(Context context) {
        mActivity = (BookStoreActivity) getActivity();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // Falls back to the current time when the arguments carry no tag.
        long tag = System.currentTimeMillis();
        if (b != null) {
            seriesId = b.getInt(KEY_ID, -1);
            identifier = b.getString(KEY_IDENTIFIER);
            companyId = b.getInt(KEY_COMPANY_ID, -1);
            companyIdentifier = b.getString(KEY_COMPANY_IDENTIFIER);
            tag = b.getLong(KEY_TAG, tag);
        } else {
            seriesId = -1;
        }
        // volleyTag must be set before initReceiver, because the receiver's actions include it.
        if (savedInstanceState == null) {
            volleyTag = getClass().getSimpleName() + tag;
        } else {
            volleyTag = savedInstanceState.getString("KEY_FRAG_VOLLEY_TAG");
        }
        initReceiver();
    }

    @Override
    public void onDestroy() {
        VVPApplication.instance.cancelReqQueue(volleyTag);
        BroadcastTool.unregisterLocalReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("KEY_FRAG_VOLLEY_TAG", volleyTag);
        // The loaded series is kept in the activity's data fragment rather than the bundle, and
        // onCreateView reads it back after recreation.
        if (mActivity != null && mActivity.getDataFragment() != null) {
            mActivity.getDataFragment().setSeriesDetail(seriesDetail);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_series_detail, container, false);
        stb = view.findViewById(R.id.stb_series_detail);
        rv = view.findViewById(R.id.rv_series_detail);
        layoutNetErr = view.findViewById(R.id.layout_series_detail_network_err);
        mTouchLayer = view.findViewById(R.id.touch_layer_series_detail);
        setViews();

        // Restores only on recreation; a first creation always requests from the server.
        if (savedInstanceState != null && mActivity.getDataFragment() != null) {
            seriesDetail = mActivity.getDataFragment().getSeriesDetail();
        }
        // A restored series is shown at once without a new request.
        if (seriesDetail != null) {
            refreshViews();
        } else {
            getDataFromServer();
        }
        // Returning true consumes every touch on the root view, so touches do not reach views
        // underneath.
        view.setOnTouchListener((v, event) -> true);
        return view;
    }

    private void setViews() {
        stb.setTitleClickListener(new TitleBarClickListenerAdapter() {
            @Override
            public void titleReturnClick() {
                if (mFragReturnClickListener != null) mFragReturnClickListener.fragmentReturnClick();
            }

            @Override
            public void titleSearchClick() {
                if (mStoreOpenSearchListener != null) mStoreOpenSearchListener.storeOpenSearch(null, companyId);
            }

            @Override
            public void titleShareClick() {
                if (seriesDetail != null && seriesDetail.series != null) {
                    DialogFragmentWorker.showShareDialog(mActivity.getSupportFragmentManager(), seriesDetail.series);
                }
            }
        });
        layoutNetErr.setOnClickListener(this);

        // The header takes the whole row and each book one cell; for example, with 3 spans
        // position 0 spans 3 and each later position spans 1.
        GridLayoutManager glm = UIHelper.getMoreGridLayoutManager(mActivity);
        final int spanCount = glm.getSpanCount();
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? spanCount : 1;
            }
        });
        adapter = new SeriesDetailAdapter(mActivity);
        adapter.listener = mStoreOpenBookDetailListener;
        rv.setLayoutManager(glm);
        rv.setItemAnimator(new RecyclerViewNoAlphaAnim());
        rv.setAdapter(adapter);

        // Scrolling down over the touch layer shows the activity's media controls, and scrolling
        // up hides them.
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

    private void getDataFromServer() {
        // Nothing is requested without a series id or a member. The member id is read now so the
        // parse uses the user who made the request.
        if (seriesId == -1 || VVPApplication.instance.member == null) return;
        if (!RequestWorker.networkIsAvailable()) {
            networkNotOk();
            return;
        }
        final int userId = VVPApplication.instance.member.id;
        DetailWorker.getSeriesInfo(false, seriesId, identifier, companyId, companyIdentifier, volleyTag, new VVPRequestCallback() {
            @Override
            public void onResponse(String res, Map<String, String> otherResponse) {
                // The volleyTag passed here is the suffix the receiver expects on the result
                // actions.
                DetailWorker.parseSeriesInfoInDetailFrag(volleyTag, 21, res, userId, true);
            }

            @Override
            public void onError(Throwable throwable) {
                networkNotOk();
            }
        });
    }

    /**
     * May run on a request callback thread, hence the post to the UI thread. The error layer
     * appears only when nothing has loaded yet, so a failed reload keeps the shown series.
     */
    private void networkNotOk() {
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> {
                if (layoutNetErr != null && seriesDetail == null) layoutNetErr.setVisibility(View.VISIBLE);
            });
        }
    }

    private void refreshViews() {
        layoutNetErr.setVisibility(View.GONE);
        // Share is enabled only once a series exists; titleShareClick also checks it.
        stb.enableBtnShare(true);
        stb.setTitle(seriesDetail.series.name);
        adapter.refreshData(seriesDetail);
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeat clicks.
        if (UITool.quickClick()) return;
        if (v.getId() == R.id.layout_series_detail_network_err) {
            // A retry hides the error layer and requests again; without network only the toast
            // appears.
            if (RequestWorker.networkIsAvailable()) {
                mActivity.showToast(R.string.sts_14036);
                layoutNetErr.setVisibility(View.GONE);
                getDataFromServer();
            } else {
                mActivity.errToastNetwork();
            }
        }
    }

    /**
     * The success and fail actions are per instance because they include volleyTag, while the
     * other four are shared actions.
     */
    private void initReceiver() {
        mReceiver = new SeriesDetailReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("detail_success" + volleyTag);
        filter.addAction("detail_fail" + volleyTag);
        filter.addAction("global_login_notify");
        filter.addAction("logout_success");
        filter.addAction("series_pay_success");
        filter.addAction("has_got_purchase");
        BroadcastTool.registerLocalReceiver(mReceiver, filter);
    }

    class SeriesDetailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            // A result counts as success only with serverStatus 1 and a non-null series; anything
            // else shows the error layer if nothing was loaded.
            if (action.equals("detail_success" + volleyTag)) {
                SeriesDetail sd = (SeriesDetail) intent.getSerializableExtra("KEY_WORKER_DATA");
                if (sd != null && sd.serverStatus == 1 && sd.series != null) {
                    seriesDetail = sd;
                    // Without a view the data is still stored, and onCreateView shows it later
                    // because seriesDetail is non-null.
                    if (getView() != null) refreshViews();
                } else {
                    networkNotOk();
                }
            } else if (action.equals("detail_fail" + volleyTag)) {
                networkNotOk();
            } else {
                // 登录、登出、购买后刷新
                getDataFromServer();
            }
        }
    }

    /**
     * Position 0 is the header and position n is book n-1. There are no items until data arrives,
     * then one plus the book count; for example, 4 books give 5 items.
     */
    static class SeriesDetailAdapter extends MoreBaseAdapter {
        private final LayoutInflater inflater;
        private final List<Book> books = new ArrayList<>();
        private SeriesDetail seriesDetail;
        StoreOpenBookDetailListener listener;

        SeriesDetailAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        void refreshData(SeriesDetail seriesDetail) {
            this.seriesDetail = seriesDetail;
            books.clear();
            // A null book list leaves only the header row.
            if (seriesDetail.series.bookList != null) books.addAll(seriesDetail.series.bookList);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new SeriesDetailHeadHolder(inflater.inflate(R.layout.holder_series_detail_head, parent, false));
            }
            MoreBookHolder holder = new MoreBookHolder(inflater.inflate(R.layout.holder_more_book, parent, false), w, h);
            holder.setOnItemClickListener(listener);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SeriesDetailHeadHolder) {
                ((SeriesDetailHeadHolder) holder).bindModel(seriesDetail);
            } else {
                MoreBookHolder h = (MoreBookHolder) holder;
                // The listener is set again on every bind so that a recycled holder uses the
                // current listener.
                h.setOnItemClickListener(listener);
                h.bindModel(position - 1, books.get(position - 1));
            }
        }

        @Override
        public int getItemCount() {
            return seriesDetail == null ? 0 : books.size() + 1;
        }
    }
}
