/*
 * Lets the user enter an activation code, submits it through PersonalWorker when the network is
 * up, and reacts to the result, which arrives later as a local broadcast rather than as a return
 * value. A receiver registered in onCreate and unregistered in onDestroy handles
 * "activate_success" and "activate_fail". Errors show in an alert view that a handler hides after
 * a delay. On success, the independent flag chooses between returning through the listener, which
 * refreshes a BookHouseActivity personal page, and broadcasting a switch to purchase.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.BookHouseActivity;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.interfaces.FragReturnClickListener;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.worker.uiworker.PersonalWorker;

public class ActivateFragment extends VVPBaseFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onCreate and false when there are none; turnToPurchase uses it to
     * choose between the return path and the purchase broadcast.
     */
    private boolean independent;

    private View rlAlert;
    private TextView tvAlert;
    private View btnCommit;
    private EditText etActivate;
    private PopupFragmentTitle pft;

    private VVPTokenActivity mActivity;

    private ActivateReceiver mReceiver;

    /**
     * Used only for the delayed alert hide, so clearing all its callbacks cancels just that
     * pending hide.
     */
    private Handler mHandler;

    /**
     * A per-instance tag made of the class's simple name followed by the creation time in
     * milliseconds; onDestroy cancels the request queue under it.
     */
    private String volleyTag;

    private FragReturnClickListener fragReturnClickListener;

    public static ActivateFragment newInstance(boolean independent) {
        ActivateFragment fragment = new ActivateFragment();
        Bundle bundle = new Bundle();
        // The same key is read back in onCreate.
        bundle.putBoolean("KEY_INDEPENDENT", independent);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        // Cast from the host activity, so the host must be a VVPTokenActivity or the cast throws;
        // setViews and the receiver call through this field.
        mActivity = (VVPTokenActivity) getActivity();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Drop any pending alert hide, cancel queued requests under this fragment's tag, and
        // unregister the receiver before the fragment goes away.
        mHandler.removeCallbacksAndMessages(null);
        VVPApplication.instance.cancelReqQueue(volleyTag);
        BroadcastTool.unregisterLocalReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        volleyTag = this.getClass().getSimpleName() + System.currentTimeMillis();
        mHandler = new Handler();

        // Registered in onCreate, not in onCreateView, so broadcasts are received for the
        // fragment's whole life until onDestroy unregisters it.
        initReceiver();

        Bundle bundle = getArguments();
        if (bundle != null) {
            independent = bundle.getBoolean("KEY_INDEPENDENT");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_activate, container, false);

        getViews(v);
        setViews();

        // consume touches so they don't reach views underneath
        v.setOnTouchListener((view, motionEvent) -> true);

        return v;
    }

    public void setFragClickListeners(FragReturnClickListener fragReturnClickListener) {
        this.fragReturnClickListener = fragReturnClickListener;
    }

    private void setViews() {
        pft.setPTFReturnCallback(this::clickReturn);
        // Needs mActivity, which onAttachContext has already set by the time the view is built.
        pft.setMicroLibStyle((mActivity instanceof MicroLibActivity), mActivity.getThemeColor());
        btnCommit.setOnClickListener(this);
    }

    private void clickReturn() {
        if (fragReturnClickListener != null) {
            fragReturnClickListener.fragmentReturnClick();
        }
    }

    private void getViews(View v) {
        etActivate = v.findViewById(R.id.et_activate);
        btnCommit = v.findViewById(R.id.btn_activate_commit);
        rlAlert = v.findViewById(R.id.rl_activate_alert);
        tvAlert = v.findViewById(R.id.tv_activate_alert);
        pft = v.findViewById(R.id.pft_activate);
    }

    private void showAlert(String msg) {
        // Cancels any pending hide, so a second error shown within the dismiss time is not cut
        // short by the first error's timer.
        mHandler.removeCallbacksAndMessages(null);

        rlAlert.setVisibility(View.VISIBLE);
        tvAlert.setText(msg);
    }

    private void hideAlert() {
        Resources res = getResources();
        // The delay in milliseconds comes from the alert_dismiss_time integer resource.
        mHandler.postDelayed(() -> rlAlert.setVisibility(View.INVISIBLE), res.getInteger(R.integer.alert_dismiss_time));
    }

    @Override
    public void onClick(View v) {
        // Taps that UITool treats as too quick are dropped before any check or request.
        if (UITool.quickClick()) return;

        checkActivateCode();
    }

    private void checkActivateCode() {
        // Empty input shows a local error and sends nothing; non-empty input is sent only when the
        // network is available, otherwise the host shows a network toast.
        String code = etActivate.getText().toString();

        if (!TextUtils.isEmpty(code)) {
            if (RequestWorker.networkIsAvailable()) {
                // Only the code varies; the other arguments are fixed at -1, empty strings and
                // null.
                PersonalWorker.activate(code, -1, -1, -1, -1, "", "", null);
            } else {
                mActivity.errToastNetwork();
            }
        } else {
            codeError(getString(R.string.sts_16015));
        }
    }

    private void codeError(String error) {
        showAlert(error);
        hideAlert();
    }

    private void initReceiver() {
        mReceiver = new ActivateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("activate_success");
        intentFilter.addAction("activate_fail");
        BroadcastTool.registerLocalReceiver(mReceiver, intentFilter);
    }

    class ActivateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A null action or any other action is ignored.
            if (action != null) {
                if (action.equals("activate_success")) {
                    mActivity.showToast(R.string.sts_16005);
                    turnToPurchase();
                } else if (action.equals("activate_fail")) {
                    handleActivateError(intent);
                }
            }
        }
    }

    private void handleActivateError(Intent intent) {
        // API_RESULT falls back to 0 when absent, which leads to the general message; only 4005
        // and 5002 get their own messages.
        int result = intent.getIntExtra("API_RESULT", 0);
        if (result == 4005) {
            codeError(getString(R.string.sts_13027));
        } else if (result == 5002) {
            codeError(getString(R.string.sts_16008));
        } else {
            codeError(getString(R.string.sts_16007));
        }
    }

    private void turnToPurchase() {
        if (independent) {
            // The listener is told to return first, then a BookHouseActivity host is switched to
            // its personal page.
            clickReturn();
            if (mActivity instanceof BookHouseActivity){
                BookHouseActivity bookHouseActivity= (BookHouseActivity) mActivity;
                // The first argument is the inverse of whether the current personal page is
                // activated.
                bookHouseActivity .turnToPersonal(!bookHouseActivity.currentPersonalIsActivate(),false,false);
            }
        } else {
            BroadcastTool.personalSwitchToPurchase(false);
        }
    }
}
