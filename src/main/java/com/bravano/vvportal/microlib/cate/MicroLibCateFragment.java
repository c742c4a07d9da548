/*
 * Shows the categories under one top-level kind of a micro library book, lets the user switch
 * kinds, and opens a category when its row is tapped. When the view is created, the fragment
 * registers on EventBus, loads cached kinds from the local database on a background executor, and
 * requests fresh categories for the channel from the server. The server response is parsed on the
 * executor; a MicroLibCateDataEvent with non-null data triggers a reload of the local cache, while
 * null data means parsing failed. The right title button posts the kinds and the current index so
 * a picker can be shown, and the chosen position comes back as a MicroLibCateTopClickEvent. Event
 * registration and pending requests are tied to the view's lifetime.
 */
package com.bravano.vvportal.microlib.cate;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.CateLevelTopListEvent;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.microlib.bean.MicroLibCategory;
import com.bravano.vvportal.microlib.bean.MicroLibKind;
import com.bravano.vvportal.microlib.cate.event.MicroLibCateTopClickEvent;
import com.bravano.vvportal.microlib.database.dao.MicroLibKindDAO;
import com.bravano.vvportal.microlib.event.MicroLibCateDataEvent;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.util.UITool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 微库分类：一级分类（可切换）下的分类列表，点击打开分类条目
 */
public class MicroLibCateFragment extends VVPBaseFragment {

    /**
     * Argument key under which newInstance stores the Channel and onCreate reads it back.
     */
    private static final String KEY_CHANNEL = "KEY_CHANNEL";

    private MicroLibActivity mActivity;
    /**
     * Built from the class name plus the current millisecond time so each instance's requests can
     * be tagged and cancelled together in onDestroyView.
     */
    private String volleyTag;
    private Channel channel;

    /**
     * Replaced as a whole by loadLocal on the main thread, never edited in place.
     */
    private ArrayList<MicroLibKind> kinds = new ArrayList<>();
    /**
     * Index of the selected kind. loadLocal resets it to 0 when it falls outside the new list, and
     * onTopLevelSelect rejects out-of-range positions.
     */
    private int kindIndex;

    private TextView btnKind;
    private View tvEmpty;
    private CateAdapter adapter;

    public static MicroLibCateFragment newInstance(Channel channel) {
        MicroLibCateFragment fragment = new MicroLibCateFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_CHANNEL, channel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        // Assumes the host is a MicroLibActivity. onCreateView dereferences mActivity without a
        // check, so the fragment must be attached by then.
        mActivity = (MicroLibActivity) getActivity();
    }

    @Override
    public void onDetach() {
        // Cleared so that background callbacks, which test mActivity for null, stop touching the
        // activity after detach.
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        volleyTag = getClass().getSimpleName() + System.currentTimeMillis();
        if (getArguments() != null) channel = (Channel) getArguments().getSerializable(KEY_CHANNEL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_micro_lib_cate, container, false);
        View title = v.findViewById(R.id.ll_micro_lib_title);
        // A theme color of 0 is treated as unset, so the layout's own background stays.
        if (mActivity.getThemeColor() != 0) title.setBackgroundColor(mActivity.getThemeColor());
        TextView tvTitle = v.findViewById(R.id.tv_micro_lib_title);
        tvTitle.setText(channel != null && !TextUtils.isEmpty(channel.name) ? channel.name : getString(R.string.microlib_cate_title));
        v.findViewById(R.id.btn_micro_lib_title_return).setOnClickListener(view -> {
            if (!UITool.quickClick()) mActivity.onBackPressed();
        });
        btnKind = v.findViewById(R.id.btn_micro_lib_title_right);
        btnKind.setOnClickListener(view -> {
            // The click is ignored when UITool.quickClick() returns true or no kinds have been
            // loaded yet.
            if (!UITool.quickClick() && !kinds.isEmpty()) {
                EventBus.getDefault().post(new CateLevelTopListEvent(kinds, kindIndex));
            }
        });
        tvEmpty = v.findViewById(R.id.tv_micro_lib_cate_empty);

        RecyclerView rv = v.findViewById(R.id.rv_micro_lib_cate);
        adapter = new CateAdapter(mActivity);
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        rv.setAdapter(adapter);

        // Registered before any loading starts so the parse-failure or reload event is not missed;
        // it is balanced by unregister in onDestroyView, which allows a recreated view to register
        // again.
        EventBus.getDefault().register(this);
        loadLocal();
        getCateFromServer();
        // Consuming every touch keeps taps from reaching views that lie beneath this fragment.
        v.setOnTouchListener((view, event) -> true);
        return v;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // Cancels in-flight requests with this fragment's tag so their callbacks do not arrive
        // after the view is gone.
        VVPApplication.instance.cancelReqQueue(volleyTag);
        super.onDestroyView();
    }

    private void loadLocal() {
        // Book id and identifier are read on the main thread before dispatching, while mActivity
        // is still known to be set.
        final int bookId = mActivity.getBookId();
        final String bookIdf = mActivity.getBookIdentifier();
        VVPApplication.instance.executorService.execute(() -> {
            ArrayList<MicroLibKind> list;
            try {
                list = MicroLibKindDAO.getInstance().query(bookId, bookIdf);
            } catch (Exception e) {
                LogTool.error(e);
                list = new ArrayList<>();
            }
            final ArrayList<MicroLibKind> result = list;
            // Results are dropped if the fragment was detached or its view destroyed meanwhile,
            // since btnKind and adapter would belong to a dead view.
            if (mActivity != null) mActivity.runOnUiThread(() -> {
                if (getView() == null) return;
                kinds = result;
                // For example, if kind 2 was selected and the reload returns two kinds, the index
                // resets to 0; with an empty list it also becomes 0 and showKind handles the null
                // kind.
                if (kindIndex >= kinds.size()) kindIndex = 0;
                showKind();
            });
        });
    }

    private void showKind() {
        MicroLibKind kind = kinds.isEmpty() ? null : kinds.get(kindIndex);
        // The switch button only appears when there is more than one kind to choose from.
        btnKind.setVisibility(kinds.size() > 1 ? View.VISIBLE : View.GONE);
        btnKind.setText(kind == null ? "" : kind.name);
        adapter.refreshData(kind == null ? null : kind.children);
        // The empty hint shows when there are no kinds or the selected kind has no children.
        tvEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void getCateFromServer() {
        // When offline or without a channel, only the local cache is shown.
        if (!RequestWorker.networkIsAvailable() || channel == null) return;
        final int bookId = mActivity.getBookId();
        final String bookIdf = mActivity.getBookIdentifier();
        try {
            RequestWorker.getMicroLibCate(volleyTag, bookId, channel.id, new VVPRequestCallback() {
                @Override
                public void onResponse(String response, Map<String, String> params) {
                    VVPApplication.instance.executorService.execute(() -> {
                        try {
                            // Parsing runs off the main thread; any exception is turned into a
                            // null-data event so the UI reports a system error.
                            ResponseWorker.parseMicroLibCate(bookId, bookIdf, response);
                        } catch (Exception e) {
                            LogTool.error(e);
                            EventBus.getDefault().post(new MicroLibCateDataEvent(null));
                        }
                    });
                }

                @Override
                public void onError(Throwable throwable) {
                    LogTool.error(throwable);
                    // Guarded because the network callback can arrive after the fragment has
                    // detached.
                    if (mActivity != null) mActivity.errToastNetwork();
                }
            });
        } catch (Exception e) {
            LogTool.error(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMicroLibCateDataEvent(MicroLibCateDataEvent event) {
        // Null data marks a failed parse; any other data means the database now holds fresh
        // categories, which are reloaded.
        if (event.data == null) {
            mActivity.errToastSystem();
        } else {
            // 本地数据中每个分类带有“其他”
            loadLocal();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopLevelSelect(MicroLibCateTopClickEvent event) {
        // Stale positions, for example from a picker opened before the kinds were reloaded to a
        // shorter list, are ignored.
        if (event.position < 0 || event.position >= kinds.size()) return;
        kindIndex = event.position;
        showKind();
    }

    /**
     * 分类列表，点击打开分类的条目
     */
    static class CateAdapter extends RecyclerView.Adapter<CateAdapter.CateHolder> {
        private final LayoutInflater inflater;
        /**
         * Owned by the adapter. refreshData copies the entries, so the displayed rows change only
         * on the next refresh, and null simply clears the list.
         */
        private final List<MicroLibCategory> list = new ArrayList<>();

        CateAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        void refreshData(List<MicroLibCategory> data) {
            list.clear();
            if (data != null) list.addAll(data);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public CateHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CateHolder(inflater.inflate(R.layout.holder_micro_lib_cate, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CateHolder holder, int position) {
            holder.bindModel(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        static class CateHolder extends RecyclerView.ViewHolder {
            private final TextView tvName;
            /**
             * Holds the currently bound category so that the click listener, set once in the
             * constructor, always opens the row's current item; it is null until the first bind.
             */
            private MicroLibCategory category;

            CateHolder(@NonNull View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_micro_lib_cate);
                itemView.setOnClickListener(v -> {
                    if (!UITool.quickClick() && category != null) {
                        EventBus.getDefault().post(new OpenMicroLibCateItemEvent(category));
                    }
                });
            }

            void bindModel(MicroLibCategory category) {
                this.category = category;
                tvName.setText(category.name);
            }
        }
    }
}
