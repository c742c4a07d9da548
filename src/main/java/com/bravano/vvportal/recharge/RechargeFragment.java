/*
 * Shows the user's coin balance, a grid of recharge options and a choice of payment method, and
 * drives a recharge through EventBus. onCreateView registers for events and requests the options
 * on a background executor, and the result comes back as GetRechargeCoinEvent. Tapping an option
 * posts OnRechargeCoinClickEvent, which starts the payment and sets paying. Order info, success
 * and failure events are acted on only while paying is true, so payment events not started from
 * this page are ignored. onDestroyView unregisters, matching the registration in onCreateView.
 */
package com.bravano.vvportal.recharge;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.alipay.PayEventFail;
import com.bravano.vvportal.alipay.PayEventSuccess;
import com.bravano.vvportal.alipay.PayOrderInfoSuccessEvent;
import com.bravano.vvportal.alipay.PayUtil;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.entity.PayEntity;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.multimedia.event.LoginNotifyEvent;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.preference.AppPreference;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.worker.uiworker.ThirdPartyWorker;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 充值：显示余额和充值项，选择支付方式后向支付宝/微信支付
 */
public class RechargeFragment extends VVPBaseFragment implements View.OnClickListener {

    /**
     * The option grid has three columns.
     */
    private static final int SPAN_COUNT = 3;

    /**
     * Host activity, cast in onAttachContext and cleared in onDetach. The fragment must be
     * attached to a VVPTokenActivity, otherwise the cast throws.
     */
    private VVPTokenActivity mActivity;

    private TextView tvBalance;
    private View btnAlipay, btnWx;
    private CoinAdapter adapter;

    /**
     * Created only when WeChat purchase is available. Null means only Alipay is offered and the
     * WeChat button is hidden.
     */
    private IWXAPI wxapi;
    /**
     * 0 selects Alipay and 1 selects WeChat, matching the button selection in setPayMethod.
     */
    private int payMethodIndex;
    // 本页发起了充值，等待支付结果
    private boolean paying;

    public static RechargeFragment newInstance() {
        return new RechargeFragment();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ThirdPartyWorker.getWXPurchaseExist()) {
            wxapi = WXAPIFactory.createWXAPI(VVPApplication.instance, null);
            wxapi.registerApp("YOUR_WX_APP_ID");
            // Any stored value other than 1 falls back to 0. Without WeChat the index keeps its
            // default of 0, so Alipay is chosen.
            payMethodIndex = AppPreference.getPayMethodIndex() == 1 ? 1 : 0;
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onCreateView. A recreated view can
        // then register again, where EventBus would otherwise reject registering a subscriber
        // twice.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recharge, container, false);

        PopupFragmentTitle pft = v.findViewById(R.id.pft_recharge);
        tvBalance = v.findViewById(R.id.tv_recharge_balance);
        btnAlipay = v.findViewById(R.id.btn_recharge_alipay);
        btnWx = v.findViewById(R.id.btn_recharge_wx);
        RecyclerView rv = v.findViewById(R.id.rv_recharge_coin);

        // The return callback dereferences mActivity, which is set only while the fragment is
        // attached.
        pft.setPTFReturnCallback(() -> mActivity.hideRechargeDialog());
        pft.setMicroLibStyle(mActivity instanceof MicroLibActivity, mActivity.getThemeColor());

        adapter = new CoinAdapter();
        rv.setLayoutManager(new GridLayoutManager(mActivity, SPAN_COUNT));
        rv.setAdapter(adapter);

        btnAlipay.setOnClickListener(this);
        btnWx.setOnClickListener(this);
        btnWx.setVisibility(wxapi != null ? View.VISIBLE : View.GONE);
        // The root view consumes every touch, so taps on empty areas do not reach views behind the
        // panel.
        v.setOnTouchListener((v1, event) -> true);

        // setPayMethod also writes the index back to preferences and syncs both buttons, so the
        // restored choice is shown and kept.
        setPayMethod(payMethodIndex);
        setBalance();

        // Registration comes before requestCoin, so the result event cannot be posted before this
        // fragment subscribes.
        EventBus.getDefault().register(this);
        requestCoin();
        return v;
    }

    private void setPayMethod(int index) {
        payMethodIndex = index;
        // Persisting each change means the next instance starts with the same method.
        AppPreference.setPayMethodIndex(index);
        btnAlipay.setSelected(index == 0);
        btnWx.setSelected(index == 1);
    }

    private void setBalance() {
        // With no member, a balance of 0 is shown.
        double yue = VVPApplication.instance.member != null ? VVPApplication.instance.member.yue : 0d;
        tvBalance.setText(getString(R.string.recharge_balance, yue, VVPApplication.instance.appInfo.coinName));
    }

    /**
     * 获取充值项，同时更新余额
     */
    private void requestCoin() {
        // With no network, the method only shows a toast, so the grid keeps whatever it showed
        // before.
        if (!RequestWorker.networkIsAvailable()) {
            mActivity.errToastNetwork();
            return;
        }
        // The request is issued on the app's apiService executor, and a response is handed to
        // ResponseWorker.parseRechargeCoin on that executor again. Errors from the callback, and
        // exceptions thrown while issuing the request, both post a failed GetRechargeCoinEvent so
        // that onGetRechargeCoin shows a toast.
        VVPApplication.instance.apiService.execute(() -> {
            try {
                RequestWorker.getRechargeCoin(new VVPRequestCallback() {
                    @Override
                    public void onResponse(String response, Map<String, String> params) {
                        VVPApplication.instance.apiService.execute(() -> ResponseWorker.parseRechargeCoin(response));
                    }

                    @Override
                    public void onError(Throwable e) {
                        EventBus.getDefault().post(new GetRechargeCoinEvent(false, null));
                    }
                });
            } catch (Exception e) {
                LogTool.error(e);
                EventBus.getDefault().post(new GetRechargeCoinEvent(false, null));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_recharge_alipay:
                setPayMethod(0);
                break;
            case R.id.btn_recharge_wx:
                setPayMethod(1);
                break;
        }
    }

    /**
     * Shared end of a payment on success or failure. Clearing paying lets the next option tap
     * start a new order.
     */
    private void payFinish() {
        paying = false;
        PayUtil.hidePayProgressDialog(mActivity.getSupportFragmentManager());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderInfoSuccess(PayOrderInfoSuccessEvent event) {
        // Ignores order info for payments not started from this page.
        if (!paying) return;
        PayEntity entity = event.payEntity;
        // The progress dialog covers only the order request and is hidden before control passes to
        // WeChat or Alipay.
        PayUtil.hidePayProgressDialog(mActivity.getSupportFragmentManager());
        // payMethod 1 means WeChat, the same value as payMethodIndex for the WeChat button.
        if (entity.payMethod == 1) {
            if (wxapi != null && wxapi.isWXAppInstalled()) {
                PayUtil.wxPay(entity, wxapi);
            } else {
                // If WeChat is missing, the attempt ends here: paying is cleared so the user can
                // pick Alipay and tap again.
                paying = false;
                mActivity.showImgToast(R.string.sts_13053, false);
            }
        } else {
            PayUtil.alipay(mActivity, entity);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PayEventSuccess event) {
        if (!paying) return;
        payFinish();
        mActivity.showImgToast(R.string.sts_13033, true);
        // Refetching the options also refreshes the balance after the recharge, through
        // onGetRechargeCoin.
        requestCoin();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayFail(PayEventFail event) {
        if (!paying) return;
        payFinish();
        mActivity.showImgToast(R.string.sts_13035, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetRechargeCoin(GetRechargeCoinEvent event) {
        if (event.success) {
            // A success with a null list means only the balance changed, so the grid keeps its
            // current items.
            if (event.list != null) {
                adapter.setData(event.list);
            }
            setBalance();
        } else {
            mActivity.showToast(R.string.recharge_coin_fail);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRechargeCoinClick(OnRechargeCoinClickEvent event) {
        // Guests and logged-out users get the login dialog, and no order is started.
        if (VVPApplication.instance.member == null || VVPApplication.instance.member.isGuest()) {
            mActivity.showLoginDialog();
        } else if (!RequestWorker.networkIsAvailable()) {
            mActivity.errToastNetwork();
        } else if (!paying) {
            paying = true;
            PayUtil.showPayProgressDialog(mActivity.getSupportFragmentManager());
            // Uses the method selected when the tap happens.
            PayUtil.payStartForRecharge(payMethodIndex, event.coin);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyLogin(LoginNotifyEvent event) {
        // Login changes the member, so the balance and the options are both reloaded.
        setBalance();
        requestCoin();
    }

    /**
     * Grid adapter over its own copy of the options. Each cell posts OnRechargeCoinClickEvent
     * rather than calling the fragment, so the click goes through the same EventBus path as the
     * other events.
     */
    private class CoinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<RechargeCoin> list = new ArrayList<>();

        void setData(List<RechargeCoin> data) {
            // Replaces the whole list and redraws every cell. A null argument would throw, which
            // onGetRechargeCoin avoids by checking first.
            list.clear();
            list.addAll(data);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recharge_coin, parent, false);
            // An anonymous subclass is used because ViewHolder is abstract. The text view is
            // looked up on each bind.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RechargeCoin coin = list.get(position);
            TextView tv = holder.itemView.findViewById(R.id.tv_recharge_coin);
            // getString needs the fragment to be attached, which holds while the grid is shown.
            tv.setText(getString(R.string.recharge_coin_value, coin.value, VVPApplication.instance.appInfo.coinName));
            holder.itemView.setOnClickListener(v -> {
                // quickClick filters rapid repeat taps, so a burst of taps posts only one event.
                if (!UITool.quickClick()) EventBus.getDefault().post(new OnRechargeCoinClickEvent(coin));
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
