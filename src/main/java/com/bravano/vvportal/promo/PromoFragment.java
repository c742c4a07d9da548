/*
 * Shows the rebate summary and the month-grouped income and withdrawal lists for the current
 * member, and runs the withdrawal flow. onCreateView sets up the views and the WeChat API,
 * registers for EventBus, draws the current tab, loads stored data through loadLocalData and asks
 * the server for fresh records. Server replies are parsed into the database by parseInDB, and
 * RebateRecordEvent or CheckoutEvent make the fragment reload from it. A withdrawal goes from
 * checkout through WeChat authorization with entry type 3, then onWXAuthEvent and doToCash, and
 * ends in onCheckoutEvent. rebateCash, the two lists and showCheckout are shared state that
 * showCash and showTab read; they are replaced only on the main thread.
 */
package com.bravano.vvportal.promo;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.customview.stickyitemdecoration.StickyHeadEntity;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.event.CheckoutEvent;
import com.bravano.vvportal.event.RebateRecordEvent;
import com.bravano.vvportal.event.WXAuthEvent;
import com.bravano.vvportal.helper.DateHelper;
import com.bravano.vvportal.interfaces.FragReturnClickListener;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.promo.database.RebateCashDAO;
import com.bravano.vvportal.promo.database.RebateDataCheckoutDAO;
import com.bravano.vvportal.promo.database.RebateDataIncomeDAO;
import com.bravano.vvportal.promo.model.PromoEntry;
import com.bravano.vvportal.promo.model.RebateCash;
import com.bravano.vvportal.promo.model.RebateData;
import com.bravano.vvportal.recyclerview.RecyclerViewNoAlphaAnim;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.worker.uiworker.ThirdPartyLoginWorker;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 推广返利：返利金额汇总、收入明细 / 提现记录（按月分组），微信授权后提现
 */
public class PromoFragment extends VVPBaseFragment implements View.OnClickListener {
    // 提现需要微信授权（wxEntryType 3）
    private static final int WX_ENTRY_CHECKOUT = 3;

    private VVPTokenActivity mActivity;
    /**
     * Optional; when it is unset, the title's return button does nothing.
     */
    private FragReturnClickListener listener;

    private TextView tvRemainder;
    private TextView tvRebateTotal;
    private TextView tvCashTotal;
    private TextView tvThisMonth;
    private TextView tvTabIncome;
    private TextView tvTabCheckout;
    private View tvEmpty;
    private PromoAdapter adapter;

    /**
     * Stays null until the first local load finishes; checkout refuses to start while it is null.
     */
    private RebateCash rebateCash;
    private List<RebateData> incomeList = new ArrayList<>();
    private List<RebateData> checkoutList = new ArrayList<>();
    /**
     * Selects which list showTab draws: false for income, true for withdrawals.
     */
    private boolean showCheckout;

    private IWXAPI iwxapi;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static PromoFragment newInstance() {
        return new PromoFragment();
    }

    public void setFragClickListeners(FragReturnClickListener listener) {
        this.listener = listener;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promo, container, false);
        PopupFragmentTitle pft = view.findViewById(R.id.pft_promo);
        pft.setTitle(R.string.sts_15049);
        pft.setPTFReturnCallback(() -> {
            if (listener != null) listener.fragmentReturnClick();
        });
        tvRemainder = view.findViewById(R.id.tv_promo_remainder);
        tvRebateTotal = view.findViewById(R.id.tv_promo_rebate_total);
        tvCashTotal = view.findViewById(R.id.tv_promo_cash_total);
        tvThisMonth = view.findViewById(R.id.tv_promo_this_month);
        tvTabIncome = view.findViewById(R.id.tv_promo_tab_income);
        tvTabCheckout = view.findViewById(R.id.tv_promo_tab_checkout);
        tvEmpty = view.findViewById(R.id.tv_promo_empty);
        view.findViewById(R.id.btn_promo_checkout).setOnClickListener(this);
        tvTabIncome.setOnClickListener(this);
        tvTabCheckout.setOnClickListener(this);

        RecyclerView rv = view.findViewById(R.id.rv_promo);
        adapter = new PromoAdapter(mActivity);
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        rv.setItemAnimator(new RecyclerViewNoAlphaAnim());
        rv.addItemDecoration(new SpaceItemDecoration(mActivity));
        rv.setAdapter(adapter);

        String appId = VVPApplication.instance.getWXAppId();
        iwxapi = WXAPIFactory.createWXAPI(VVPApplication.instance, appId, true);
        // Created and registered on each view creation; checkout later uses it to test whether the
        // app is installed and to start authorization.
        iwxapi.registerApp(appId);

        EventBus.getDefault().register(this);
        // Drawing the tab first shows the empty lists and the empty hint until loadLocalData
        // returns.
        showTab();
        loadLocalData();
        getRebateRecord();
        view.setOnTouchListener((v, event) -> true);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // Disposing here cancels pending loads and requests, so their callbacks do not touch
        // destroyed views.
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored whenever UITool.quickClick() returns true.
        if (UITool.quickClick()) return;
        int id = v.getId();
        if (id == R.id.tv_promo_tab_income) {
            showCheckout = false;
            showTab();
        } else if (id == R.id.tv_promo_tab_checkout) {
            showCheckout = true;
            showTab();
        } else if (id == R.id.btn_promo_checkout) {
            checkout();
        }
    }

    private void checkout() {
        // The checks run in order: with a remainder of 0 the no-cash message shows even when
        // offline, and the app-installed check comes only after the network check.
        if (rebateCash == null || rebateCash.remainder <= 0) {
            mActivity.showToast(R.string.store_promo_no_cash);
        } else if (!RequestWorker.networkIsAvailable()) {
            mActivity.errToastNetwork();
        } else if (!iwxapi.isWXAppInstalled()) {
            mActivity.showToast(R.string.sts_13053);
        } else {
            // The authorization result arrives later as a WXAuthEvent.
            ThirdPartyLoginWorker.wxAuth(iwxapi, WX_ENTRY_CHECKOUT);
        }
    }

    /**
     * 读取本地保存的返利数据
     */
    private void loadLocalData() {
        if (VVPApplication.instance.member == null) return;
        final int userId = VVPApplication.instance.member.id;
        // The three queries share one open database on an io thread, and array slots 0 to 2 must
        // match the casts in the consumer below.
        disposables.add(Single.fromCallable(() -> {
            SimpleDateFormat sdf = DateHelper.getPromoMonthFormat();
            SimpleDateFormat stf = DateHelper.getPromoResultFormat();
            DecimalFormat df = new DecimalFormat("0.00");
            BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
            try {
                Object[] result = new Object[3];
                result[0] = RebateCashDAO.getInstance().get(dbmp, userId);
                result[1] = RebateDataIncomeDAO.getInstance().get(dbmp, userId, sdf, stf, df);
                result[2] = RebateDataCheckoutDAO.getInstance().get(dbmp, userId, sdf, stf, df);
                return result;
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // State is replaced here on the main thread before showCash and showTab redraw
                    // it.
                    rebateCash = (RebateCash) result[0];
                    incomeList = (List<RebateData>) result[1];
                    checkoutList = (List<RebateData>) result[2];
                    showCash();
                    showTab();
                }, LogTool::error));
    }

    /**
     * 从服务器获取返利记录，保存后发出 RebateRecordEvent
     */
    private void getRebateRecord() {
        // Skipped without a logged-in member or network, which leaves only the stored data on
        // screen.
        if (VVPApplication.instance.member == null || !RequestWorker.networkIsAvailable()) return;
        disposables.add(Single.defer(() -> RequestWorker.getRebateRecord())
                .subscribeOn(Schedulers.io())
                .subscribe(pair -> parseInDB(pair, false), th -> {
                    LogTool.error(th);
                    // A failed request still posts RebateRecordEvent, so onDataEvent reloads
                    // whatever is stored.
                    EventBus.getDefault().post(new RebateRecordEvent());
                }));
    }

    private void doToCash(String openId, String nickName) {
        // The current rebateCash is captured and its whole remainder is sent as the amount; with
        // no loaded data nothing is requested.
        final RebateCash cash = rebateCash;
        if (cash == null) return;
        disposables.add(Single.defer(() -> RequestWorker.doToCash(String.valueOf(cash.remainder), openId, nickName))
                .subscribeOn(Schedulers.io())
                .subscribe(pair -> parseInDB(pair, true), th -> {
                    LogTool.error(th);
                    EventBus.getDefault().post(new CheckoutEvent(false));
                }));
    }

    /**
     * Runs on the io thread of the calling request, with the database opened and closed around a
     * single parse call.
     */
    private void parseInDB(Pair<String, Map<String, String>> pair, boolean isCheckout) {
        BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
        try {
            if (isCheckout) {
                // The checkout parser also receives the rebateCash object that is on screen.
                ResponseWorker.parseDoToCash(dbmp, pair.first, pair.second, rebateCash);
            } else {
                ResponseWorker.parseRebateRecord(dbmp, pair.first, pair.second);
            }
        } catch (Exception e) {
            LogTool.error(e);
            // A parse error posts the same event as a network error for that request type, so the
            // UI reacts the same way to both.
            EventBus.getDefault().post(isCheckout ? new CheckoutEvent(false) : new RebateRecordEvent());
        } finally {
            BookshelfDBM.getInstance().closeDatabase();
        }
    }

    private void showCash() {
        DecimalFormat df = new DecimalFormat("0.00");
        // Amounts are shown with exactly two decimals; for example, 12.5 shows as 12.50.
        tvRemainder.setText(df.format(rebateCash.remainder));
        tvRebateTotal.setText(getString(R.string.store_promo_rebate_total, df.format(rebateCash.rebateTotal)));
        tvCashTotal.setText(getString(R.string.store_promo_cash_total, df.format(rebateCash.cashTotal)));
        tvThisMonth.setText(getString(R.string.store_promo_this_month, df.format(rebateCash.thisMonthRebate)));
    }

    private void showTab() {
        tvTabIncome.setSelected(!showCheckout);
        tvTabCheckout.setSelected(showCheckout);
        List<RebateData> list = showCheckout ? checkoutList : incomeList;
        List<StickyHeadEntity<PromoEntry>> entries = new ArrayList<>();
        // month starts as null, so the first item gets a heading unless its monthStr is null;
        // items must arrive grouped by month, or a heading repeats.
        String month = null;
        for (RebateData d : list) {
            // 每个月份前加月份标题
            if (!TextUtils.equals(month, d.monthStr)) {
                month = d.monthStr;
                entries.add(new StickyHeadEntity<>(new PromoEntry(month), PromoAdapter.TYPE_STICKY_HEAD));
            }
            entries.add(new StickyHeadEntity<>(new PromoEntry(d, showCheckout), PromoAdapter.TYPE_DATA));
        }
        adapter.refreshData(entries);
        tvEmpty.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataEvent(RebateRecordEvent event) {
        loadLocalData();
    }

    // 微信授权结果可能在子线程发出
    @Subscribe
    public void onWXAuthEvent(WXAuthEvent event) {
        // Without a threadMode this handler runs on the posting thread, so the failure toast is
        // moved to the UI thread, and doToCash starts its own io request.
        if (event.success && !TextUtils.isEmpty(event.openId)) {
            doToCash(event.openId, event.nickName);
        } else {
            // Copying mActivity into a local keeps the posted toast from seeing it cleared by
            // onDetach.
            VVPTokenActivity activity = mActivity;
            if (activity != null) activity.runOnUiThread(() -> activity.showToast(R.string.store_promo_auth_fail));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckoutEvent(CheckoutEvent event) {
        // Events that arrive after detach are ignored.
        if (mActivity == null) return;
        // After a successful withdrawal, both the stored data and the server records are reloaded,
        // so the totals on screen are refreshed.
        if (event.success) {
            mActivity.showToast(R.string.store_promo_checkout_success);
            loadLocalData();
            getRebateRecord();
        } else {
            mActivity.showToast(R.string.store_promo_checkout_fail);
        }
    }
}
