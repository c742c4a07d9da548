/*
 * Lists every purchase record of one purchased item as rows in a vertical layout and lets the user
 * pull down to refresh. A refresh requests the member's consumption record on the API executor and
 * hands the response to PersonalWorker. A local receiver registered in onCreate reacts to the
 * buy-list success and fail broadcasts. Success reloads the matching folder from the bookshelf and
 * viewer databases on a background executor and rebuilds the rows on the UI thread. The folder is
 * kept across recreation through the arguments and the saved state.
 */
package com.bravano.vvportal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.database.dao.bookshelf.PayDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.entity.Purchase;
import com.bravano.vvportal.entity.PurchaseFolder;
import com.bravano.vvportal.helper.DateHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.worker.uiworker.PersonalWorker;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 购买记录：一件已购商品（PurchaseFolder）的全部购买记录，下拉时重新获取购买记录
 */
public class PurchaseRecordFragment extends VVPBaseFragment {

    /**
     * Bundle key used for the folder in both the creation arguments and the saved instance state.
     */
    private static final String KEY_FOLDER = "KEY_FOLDER";

    /**
     * Set in onAttachContext and cleared in onDetach; background callbacks check it for null
     * before posting work to the UI thread.
     */
    private VVPTokenActivity mActivity;

    private PurchaseFolder folder;
    /**
     * Per-instance request tag built from the class name and creation time; onDestroy cancels the
     * queued requests carrying it.
     */
    private String volleyTag;
    // 本页发起的刷新
    private boolean refreshing;

    private SmartRefreshLayout srl;
    private LinearLayout llRecord;
    private RecordReceiver mReceiver;

    public static PurchaseRecordFragment newInstance(PurchaseFolder folder) {
        PurchaseRecordFragment fragment = new PurchaseRecordFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_FOLDER, folder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a VVPTokenActivity; any other host makes this cast throw.
        mActivity = (VVPTokenActivity) getActivity();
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
        // Saved state wins over the arguments, so a folder replaced by reloadFolder survives
        // recreation instead of reverting to the one passed in.
        if (savedInstanceState != null) {
            folder = (PurchaseFolder) savedInstanceState.getSerializable(KEY_FOLDER);
        } else if (getArguments() != null) {
            folder = (PurchaseFolder) getArguments().getSerializable(KEY_FOLDER);
        }

        mReceiver = new RecordReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("personal_buy_list_success");
        filter.addAction("personal_buy_list_fail");
        // Registered with the fragment rather than the view, so a broadcast can arrive while no
        // view exists; the handlers null-check srl or the view before using them.
        BroadcastTool.registerLocalReceiver(mReceiver, filter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_FOLDER, folder);
    }

    @Override
    public void onDestroy() {
        VVPApplication.instance.cancelReqQueue(volleyTag);
        BroadcastTool.unregisterLocalReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_purchase_record, container, false);

        PopupFragmentTitle pft = view.findViewById(R.id.pft_purchase_record);
        srl = view.findViewById(R.id.srl_purchase_record);
        llRecord = view.findViewById(R.id.ll_purchase_record);

        // Uses mActivity without a null check, relying on onAttachContext having run before the
        // view is created.
        pft.setMicroLibStyle(mActivity instanceof MicroLibActivity, mActivity.getThemeColor());
        pft.setPTFReturnCallback(() -> {
            if (mActivity != null) mActivity.closePurchaseRecordFragment();
        });

        // Load-more is off; only a pull-down refresh starts a new request.
        srl.setEnableLoadMore(false);
        srl.setOnRefreshListener(refreshLayout -> getBuyList());

        showRecords(inflater);
        // Consumes every touch so taps do not fall through to views beneath this fragment.
        view.setOnTouchListener((v, event) -> true);
        return view;
    }

    private void showRecords(LayoutInflater inflater) {
        // Old rows are removed first, so a call after a reload replaces them rather than adding
        // duplicates; a null folder or list leaves the layout empty.
        llRecord.removeAllViews();
        if (folder == null || folder.recordList == null) return;

        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        SimpleDateFormat dateFormat = DateHelper.getDateFormat();

        for (Purchase purchase : folder.recordList) {
            View item = inflater.inflate(R.layout.holder_purchase_record, llRecord, false);
            TextView tvName = item.findViewById(R.id.tv_purchase_record_name);
            TextView tvTime = item.findViewById(R.id.tv_purchase_record_time);
            TextView tvPrice = item.findViewById(R.id.tv_purchase_record_price);
            TextView tvPeriod = item.findViewById(R.id.tv_purchase_record_period);

            TextTool.setText(tvName, purchase.name);
            // Stored times are multiplied by 1000, treating them as seconds and converting to the
            // milliseconds Date takes.
            TextTool.setText(tvTime, getString(R.string.main_purchase_record_time, timeFormat.format(new Date(purchase.buyTime * 1000))));

            // Team-buy purchases show the team price and others the item price, formatted to two
            // decimals, e.g. 12.5 shows as 12.50.
            double price = purchase.isTeamBuy() ? purchase.buyTeamBuyPrice : purchase.itemBuyPrice;
            TextTool.setText(tvPrice, getString(R.string.main_purchase_record_price, String.format(Locale.getDefault(), "%.2f", price)));

            // A validity period appears only when endTime is positive and not FOREVER_END_TIME;
            // zero, negative or the forever marker show the permanent text.
            if (purchase.endTime > 0 && purchase.endTime != PeriodGoods.FOREVER_END_TIME) {
                TextTool.setText(tvPeriod, getString(R.string.main_purchase_record_period,
                        dateFormat.format(new Date(purchase.startTime * 1000)),
                        dateFormat.format(new Date(purchase.endTime * 1000))));
            } else {
                TextTool.setText(tvPeriod, R.string.main_purchase_record_forever);
            }
            llRecord.addView(item);
        }
    }

    private void getBuyList() {
        // Without network or a logged-in member, no request is made and the failure path runs at
        // once, ending the refresh animation and showing the network error toast.
        if (RequestWorker.networkIsAvailable() && VVPApplication.instance.member != null) {
            // Marks a refresh by this page as pending, so the receiver acts on a fail broadcast
            // only while it is set.
            refreshing = true;
            final int id = VVPApplication.instance.member.id;
            VVPApplication.instance.apiService.execute(() -> {
                try {
                    RequestWorker.getConsumptionRecord(volleyTag, new VVPRequestCallback() {
                        @Override
                        public void onResponse(String response, Map<String, String> headers) {
                            // The response goes to PersonalWorker with the member id read before
                            // the task started; a success here does not end the refresh, which
                            // waits for the receiver's handlers.
                            PersonalWorker.parseBuyList(82, id, response);
                        }

                        @Override
                        public void onError(Throwable error) {
                            // Errors may arrive off the UI thread, so the failure handler is
                            // posted through runOnUiThread; if the activity is already detached,
                            // nothing runs.
                            if (mActivity != null) mActivity.runOnUiThread(() -> getBuyListFail());
                        }
                    });
                } catch (Exception e) {
                    LogTool.error(e);
                    if (mActivity != null) mActivity.runOnUiThread(() -> getBuyListFail());
                }
            });
        } else {
            getBuyListFail();
        }
    }

    private void getBuyListFail() {
        // Clearing the flag makes later fail broadcasts from other requests be ignored.
        refreshing = false;
        if (srl != null) srl.finishRefresh();
        if (mActivity != null) mActivity.errToastNetwork();
    }

    /**
     * 购买记录更新后，从数据库重新取得本商品的记录
     */
    private void reloadFolder() {
        // Cleared on every success broadcast, including ones this page did not start.
        refreshing = false;
        // With no first record there is nothing to match by, so the refresh simply ends.
        if (folder == null || folder.recordList == null || folder.recordList.isEmpty()) {
            if (srl != null) srl.finishRefresh();
            return;
        }
        // The member's folders are searched for the one whose first record has the same id and
        // type as this folder's first record.
        final Purchase first = folder.recordList.get(0);
        VVPApplication.instance.executorService.execute(() -> {
            // Both databases are closed in finally, so they are released even when the DAO throws.
            BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
            ViewerDBMP viewerDbmp = ViewerDBM.getInstance().openDatabase();
            PurchaseFolder found = null;
            try {
                ArrayList<PurchaseFolder> list = PayDAO.getInstance().getPurchaseByMember(dbmp, viewerDbmp);
                for (PurchaseFolder pf : list) {
                    // Folders with empty record lists are skipped and the first match wins; if
                    // none matches, the old rows stay on screen.
                    if (!pf.recordList.isEmpty() && pf.recordList.get(0).id == first.id && pf.recordList.get(0).type == first.type) {
                        found = pf;
                        break;
                    }
                }
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
                ViewerDBM.getInstance().closeDatabase();
            }
            final PurchaseFolder result = found;
            if (mActivity != null) {
                mActivity.runOnUiThread(() -> {
                    // The view may have been destroyed while the query ran, in which case the
                    // result is dropped.
                    if (srl == null || getView() == null) return;
                    srl.finishRefresh();
                    if (result != null) {
                        folder = result;
                        showRecords(LayoutInflater.from(mActivity));
                    }
                });
            }
        });
    }

    class RecordReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A null action is ignored, and so is any action other than the two registered ones.
            if (action == null) return;
            switch (action) {
                case "personal_buy_list_success":
                    reloadFolder();
                    break;
                case "personal_buy_list_fail":
                    // Fail broadcasts are handled only while this page's own refresh is pending,
                    // so failures of other requests show no toast here.
                    if (refreshing) getBuyListFail();
                    break;
            }
        }
    }
}
