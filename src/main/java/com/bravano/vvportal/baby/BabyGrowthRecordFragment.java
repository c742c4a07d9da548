/*
 * Shows the baby's growth records and hosts BabyGRAddFragment as a child for adding and editing.
 * loadData first shows the local database rows, then, if online, refreshes baby info from the
 * server and shows the rows again. Saves, deletes and date picks are coordinated through EventBus,
 * which is registered in onCreateView and unregistered in onDestroyView. Every path that ends a
 * request posts GetBabyGRDataEvent or BabySaveGREvent, and their handlers hide the progress
 * overlay or reset the child form.
 */
package com.bravano.vvportal.baby;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.baby.bean.BabyInfo;
import com.bravano.vvportal.baby.bean.GrowthRecord;
import com.bravano.vvportal.baby.event.BabyGRChildCloseEvent;
import com.bravano.vvportal.baby.event.BabySaveGREvent;
import com.bravano.vvportal.baby.event.GRAddDateClickEvent;
import com.bravano.vvportal.baby.event.GetBabyGRDataEvent;
import com.bravano.vvportal.baby.event.HideBabyGRInput;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.database.dao.bookshelf.GrowthRecordDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.fragment.dialog.DatePickerFragment;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.util.UITool;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 亲子内容 成长记录列表，添加/编辑由子页面 BabyGRAddFragment 完成
 */
public class BabyGrowthRecordFragment extends VVPBaseFragment {

    /**
     * Tag of the single add/edit child, used to find it, avoid opening a second one and close it.
     */
    private static final String TAG_ADD = "FRAG_BABY_GR_ADD";
    private static final String TAG_DATE = "FRAG_BABY_GR_DATE";

    private VVPTokenActivity mActivity;

    private RecyclerView rv;
    private TextView tvEmpty;
    private View groupPro;
    private GRAdapter adapter;

    public static BabyGrowthRecordFragment newInstance() {
        return new BabyGrowthRecordFragment();
    }

    @Override
    protected void onAttachContext(Context context) {
        mActivity = (VVPTokenActivity) getActivity();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_baby_growth_record, container, false);

        PopupFragmentTitle pft = v.findViewById(R.id.pft_baby_gr);
        rv = v.findViewById(R.id.rv_baby_gr);
        tvEmpty = v.findViewById(R.id.tv_baby_gr_empty);
        groupPro = v.findViewById(R.id.group_pro);

        // The title's return button closes this page. The title takes its style from whether the
        // host is a MicroLibActivity, plus the host's theme colour.
        pft.setPTFReturnCallback(this::close);
        pft.setMicroLibStyle(mActivity instanceof MicroLibActivity, mActivity.getThemeColor());

        adapter = new GRAdapter();
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        rv.setAdapter(adapter);

        v.findViewById(R.id.btn_baby_gr_add).setOnClickListener(v1 -> {
            if (!UITool.quickClick()) showAddFrag(null);
        });
        // Both the overlay and the root consume touches so taps do not pass through to views
        // underneath.
        groupPro.setOnTouchListener((v1, event) -> true);
        v.setOnTouchListener((v1, event) -> true);

        EventBus.getDefault().register(this);
        loadData();
        return v;
    }

    /**
     * If the parent has back-stack entries it pops one; otherwise this fragment removes itself.
     * commitAllowingStateLoss lets this run after state is saved.
     */
    private void close() {
        UITool.hideInput(mActivity);
        FragmentManager fm = getParentFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            fm.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * 先取本地数据，再从服务器更新
     */
    private void loadData() {
        // Runs on the shared executor because it opens the database. The first event shows cached
        // rows at once. Offline, nothing more happens; online, the list is read again after the
        // server reply has been parsed with the database open.
        VVPApplication.instance.executorService.execute(() -> {
            EventBus.getDefault().post(new GetBabyGRDataEvent(queryLocal(), false));
            if (!RequestWorker.networkIsAvailable()) return;
            try {
                RequestWorker.getBabyInfo().subscribe(pair -> {
                    BookshelfDBMP db = BookshelfDBM.getInstance().openDatabase();
                    try {
                        BabyInfo info = ResponseWorker.parseGetBabyInfo(db, pair.first, pair.second);
                        if (info != null) {
                            // Only a non-null parse result replaces the app-wide babyInfo, so a
                            // bad reply keeps the old one.
                            VVPApplication.instance.babyInfo = info;
                        }
                    } finally {
                        BookshelfDBM.getInstance().closeDatabase();
                    }
                    EventBus.getDefault().post(new GetBabyGRDataEvent(queryLocal(), true));
                }, LogTool::error);
            } catch (Exception e) {
                LogTool.error(e);
            }
        });
    }

    /**
     * Each call opens and then closes the database. A failed query returns an empty list, so the
     * page shows its empty message instead of failing.
     */
    private static List<GrowthRecord> queryLocal() {
        BookshelfDBMP db = BookshelfDBM.getInstance().openDatabase();
        try {
            return GrowthRecordDAO.getInstance().query(db);
        } catch (Exception e) {
            LogTool.error(e);
            return new ArrayList<>();
        } finally {
            BookshelfDBM.getInstance().closeDatabase();
        }
    }

    /**
     * Only one child form can exist at a time, so taps while it is open are ignored. A null record
     * opens it in add mode.
     */
    private void showAddFrag(GrowthRecord gr) {
        FragmentManager fm = getChildFragmentManager();
        if (fm.findFragmentByTag(TAG_ADD) != null) return;
        fm.beginTransaction().add(R.id.fl_baby_gr_child, BabyGRAddFragment.newInstance(gr), TAG_ADD).commitAllowingStateLoss();
    }

    private BabyGRAddFragment getAddFrag() {
        Fragment f = getChildFragmentManager().findFragmentByTag(TAG_ADD);
        return f == null ? null : (BabyGRAddFragment) f;
    }

    /**
     * Needs the network up front. The progress overlay stays visible until GetBabyGRDataEvent
     * arrives; both callbacks post it with a fresh local read, and only a status of 1 avoids the
     * failure toast.
     */
    private void delete(GrowthRecord gr) {
        if (!RequestWorker.networkIsAvailable()) {
            mActivity.errToastNetwork();
            return;
        }
        groupPro.setVisibility(View.VISIBLE);
        // The callbacks use this local copy, so onDetach setting mActivity to null does not affect
        // them.
        final VVPTokenActivity act = mActivity;
        try {
            RequestWorker.delGrowthRecord(gr)
                    .subscribeOn(Schedulers.io())
                    .subscribe(pair -> {
                        int status;
                        BookshelfDBMP db = BookshelfDBM.getInstance().openDatabase();
                        try {
                            status = ResponseWorker.parseDelGrowthRecord(db, pair.first, pair.second, gr);
                        } finally {
                            BookshelfDBM.getInstance().closeDatabase();
                        }
                        if (status != 1) {
                            act.showToast(R.string.baby_gr_delete_fail);
                        }
                        EventBus.getDefault().post(new GetBabyGRDataEvent(queryLocal(), false));
                    }, th -> {
                        LogTool.error(th);
                        act.showToast(R.string.baby_gr_delete_fail);
                        EventBus.getDefault().post(new GetBabyGRDataEvent(queryLocal(), false));
                    });
        } catch (Exception e) {
            LogTool.error(e);
            groupPro.setVisibility(View.GONE);
        }
    }

    /**
     * Called from the bus and directly by onSaveGRSuccess. The empty message depends on the
     * adapter's count after null data has become an empty list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetLocalData(GetBabyGRDataEvent event) {
        groupPro.setVisibility(View.GONE);
        adapter.setData(event.data);
        tvEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChildHideInput(HideBabyGRInput event) {
        UITool.hideInput(mActivity);
    }

    /**
     * Also used to close the add form by TAG_ADD after a successful save.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseChildFrag(BabyGRChildCloseEvent event) {
        UITool.hideInput(mActivity);
        Fragment f = getChildFragmentManager().findFragmentByTag(event.tag);
        if (f != null) {
            getChildFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveGRSuccess(BabySaveGREvent event) {
        // On success the list returned by the save replaces the rows without another database
        // read, and the form closes. On failure the form stays open and its save button is
        // re-enabled.
        if (event.success) {
            mActivity.showToast(R.string.baby_gr_saved);
            onGetLocalData(new GetBabyGRDataEvent(event.ret, false));
            onCloseChildFrag(new BabyGRChildCloseEvent(TAG_ADD));
        } else {
            mActivity.showToast(R.string.baby_gr_save_fail);
            BabyGRAddFragment f = getAddFrag();
            if (f != null) f.setSaving(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGRAddDateClick(GRAddDateClickEvent event) {
        BabyGRAddFragment f = getAddFrag();
        // The picker starts at the form's current date, or now if the form is gone. The picked
        // date goes back to the form as a DatePickedEvent of the growth-record type.
        long time = f != null ? f.getRecordTime() : System.currentTimeMillis();
        DatePickerFragment.newInstance(time, DatePickerFragment.TYPE_GROWTH_RECORD).show(getChildFragmentManager(), TAG_DATE);
    }

    /**
     * Keeps its own copy of the records; setData clears it first, so each event replaces all rows.
     */
    private class GRAdapter extends RecyclerView.Adapter<BabyGrowthRecordHolder> {
        private final List<GrowthRecord> list = new ArrayList<>();

        void setData(List<GrowthRecord> data) {
            list.clear();
            if (data != null) list.addAll(data);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public BabyGrowthRecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_baby_growth_record, parent, false);
            return new BabyGrowthRecordHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BabyGrowthRecordHolder holder, int position) {
            GrowthRecord gr = list.get(position);
            View item = holder.itemView;
            ((TextView) item.findViewById(R.id.tv_gr_holder_date)).setText(gr.timeFormat);
            ((TextView) item.findViewById(R.id.tv_gr_holder_month)).setText(gr.monthStr);
            holder.tvHeight.setText(gr.heightStr);
            holder.tvWeight.setText(gr.weightStr);
            holder.tvHead.setText(gr.headStr);
            // A tap on the row body opens the form to edit this record; the delete button removes
            // it from the server and then from the list.
            item.findViewById(R.id.group_gr_holder_content).setOnClickListener(v -> {
                if (!UITool.quickClick()) showAddFrag(gr);
            });
            item.findViewById(R.id.btn_gr_holder_delete).setOnClickListener(v -> {
                if (!UITool.quickClick()) delete(gr);
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
