/*
 * Shows the own-account login form: it checks that account and password are filled, hashes the
 * password with DigestUtil.md5 and sends the login request on the application's apiService
 * executor. The response goes to LoginWorker.parseLogin, and a failed request or exception
 * restores the login button and shows a network toast. Register, forgot-password and title-return
 * taps and keyboard hiding are passed to the VVPLoginCallback, which must be set before the view
 * is created. mHandler times the hiding of the inline alert, and volleyTag ties this fragment's
 * requests together so onDestroy can cancel them.
 */
package com.bravano.vvportal.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.DigestUtil;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.worker.uiworker.LoginWorker;

import java.util.Map;

public class VVPLoginFragment extends VVPBaseFragment implements View.OnClickListener, PopupFragmentTitle.PFTReturnListener {

    private View btnLogin;
    private View btnRegister;
    private View icAlert;

    /**
     * Host activity, package-visible; cast in onAttachContext and set to null in onDetach.
     */
    VVPTokenActivity mActivity;
    private View btnForgetPassword;
    private EditText etAccount;
    private EditText etPwd;
    private TextView tvAlert;

    private VVPLoginFragment.LoginReceiver mReceiver;

    private View btnDismiss;
    private View groupPro;

    private PopupFragmentTitle pft;
    private VVPLoginCallback vvpLoginCallback;
    // 单独handler 在固定时间后隐藏Alert
    private Handler mHandler;
    /**
     * Request tag for this instance, so onDestroy cancels only this fragment's requests.
     */
    private String volleyTag;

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
    public void onDestroy() {
        // Clears every pending task on mHandler, including a scheduled alert hide, before
        // cancelling requests tagged with volleyTag.
        mHandler.removeCallbacksAndMessages(null);
        VVPApplication.instance.cancelReqQueue(volleyTag);
        BroadcastTool.unregisterLocalReceiver(mReceiver);

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timestamp makes tags of two instances differ unless both were created in the same
        // millisecond.
        volleyTag = this.getClass().getSimpleName() + System.currentTimeMillis();
        // The no-argument Handler binds to the looper of the thread running onCreate, so the alert
        // tasks it posts run there.
        mHandler = new Handler();
        initReceiver();
    }

    public static VVPLoginFragment newInstance() {
        return new VVPLoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login_vvp, container, false);

        getViews(v);
        setListeners();

        // 登录页面不能点击穿透
        groupPro.setOnTouchListener((v1, event) -> true);

        // 点击Login页面空白处键盘进行收起
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                vvpLoginCallback.hideInput();
                // Returning true consumes the touch on the blank area.
                return true;
            }
        });

        return v;
    }

    private void setListeners() {
        pft.setPTFReturnCallback(this);
        // Uses mActivity, so onAttachContext must have run; the title bar is told whether the host
        // is a MicroLibActivity, along with its theme color.
        pft.setMicroLibStyle(mActivity instanceof MicroLibActivity, mActivity.getThemeColor());
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnForgetPassword.setOnClickListener(this);

        if (btnDismiss != null) {
            btnDismiss.setOnClickListener(this);
        }
        // Starts idle: overlay hidden and login button clickable.
        setBtnLoginClickable(true);
    }

    /**
     * False shows the progress overlay and makes the login button unclickable; true reverses both.
     * It touches views, so from a background thread it goes through runOnUiThread, as in the
     * exception path of login.
     */
    final void setBtnLoginClickable(boolean clickable) {
        if (clickable) {
            groupPro.setVisibility(View.GONE);
        } else {
            groupPro.setVisibility(View.VISIBLE);
        }
        btnLogin.setClickable(clickable);
    }

    private void getViews(View view) {
        btnLogin = view.findViewById(R.id.btn_login_login);
        btnRegister = view.findViewById(R.id.btn_login_register);
        btnForgetPassword = view.findViewById(R.id.btn_login_forget_password);
        etAccount = view.findViewById(R.id.et_login_account);
        etPwd = view.findViewById(R.id.et_login_password);
        icAlert = view.findViewById(R.id.ic_lgoin_account_alert);
        tvAlert = view.findViewById(R.id.tv_lgoin_account_alert);
        pft = view.findViewById(R.id.pft_vvp_login);
        groupPro = view.findViewById(R.id.group_pro);
    }

    /**
     * Schedules the alert to disappear after the alert_dismiss_time integer resource, read as
     * milliseconds by postDelayed.
     */
    private void hideAlert() {
        Resources r = getResources();
        mHandler.postDelayed(() -> {
            icAlert.setVisibility(View.GONE);
            tvAlert.setVisibility(View.GONE);
        }, r.getInteger(R.integer.alert_dismiss_time));
    }

    private void showAlert(String s) {
        // Cancels any pending hide first, so an alert shown soon after an earlier one is not cut
        // short by the earlier timer.
        mHandler.removeCallbacksAndMessages(null);
        icAlert.setVisibility(View.VISIBLE);
        tvAlert.setVisibility(View.VISIBLE);
        TextTool.setText(tvAlert, s);
    }

    @Override
    public void onPFTReturnClick() {
        vvpLoginCallback.vvpLoginReturnClick();
    }

    @Override
    public void onClick(View v) {
        if (UITool.quickClick())
            return;
        switch (v.getId()) {
            case R.id.btn_login_login:
                checkEdit();
                break;
            case R.id.btn_login_register:
                vvpLoginCallback.vvpRegisterClick();
                break;
            case R.id.btn_login_forget_password:
                vvpLoginCallback.vvpForgetPasswordClick();
                break;
        }
    }

    // 检测编辑框中的信息
    private void checkEdit() {
        // An empty account or an empty password shows the same alert; only when both are filled is
        // the password hashed and sent. Whitespace-only input counts as filled, because
        // TextUtils.isEmpty checks only for null or zero length.
        String account = etAccount.getText().toString();
        String pwd = etPwd.getText().toString();

        if (TextUtils.isEmpty(account)) {
            contentEmpty();
        } else if (TextUtils.isEmpty(pwd)) {
            contentEmpty();
        } else {
            // The request carries DigestUtil.md5 of the password, not the plain text, and the same
            // hashed value reaches parseLogin.
            login(account, DigestUtil.md5(pwd));
        }
    }

    /**
     * Shows the empty-field alert, then schedules it to hide.
     */
    private void contentEmpty() {
        showAlert(getResources().getString(R.string.sts_12025));
        hideAlert();
    }

    /**
     * 请求登录
     */
    private void login(final String account, final String pwd) {
        // With no network nothing is sent and the button stays clickable; only the toast appears.
        if (RequestWorker.networkIsAvailable()) {
            // Locked before the task is queued, so a second tap cannot send a second request.
            setBtnLoginClickable(false);
            VVPApplication.instance.apiService.execute(() -> {
                try {
                    RequestWorker.login(volleyTag, account, pwd, new VVPRequestCallback() {
                        @Override
                        public void onResponse(String response, Map<String, String> additionalData) {
                            // Success only hands the response, extra data, account and hashed
                            // password to LoginWorker.parseLogin; the button stays locked in this
                            // callback.
                            LoginWorker.parseLogin(additionalData, response, account, pwd);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed request unlocks the button and reports a network error
                            // through the activity.
                            setBtnLoginClickable(true);
                            mActivity.errToastNetwork();
                        }
                    });
                } catch (Exception e) {
                    LogTool.error(e);
                    // mActivity is null if the fragment detached while the task ran; the toast and
                    // unlock are then skipped.
                    if (mActivity != null) {
                        mActivity.errToastNetwork();
                        mActivity.runOnUiThread(() -> setBtnLoginClickable(true));
                    }
                }
            });
        } else {
            mActivity.errToastNetwork();
        }
    }

    private void initReceiver() {
        // Registered once from onCreate and removed in onDestroy.
        mReceiver = new VVPLoginFragment.LoginReceiver();

        IntentFilter intentFilter = new IntentFilter();

        BroadcastTool.registerLocalReceiver(mReceiver, intentFilter);
    }

    class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
        }
    }

    /**
     * Maps an error code to the inline alert: 1110 and 1150 each have their own message and any
     * other code gets a general one, after which the alert hides after the configured delay.
     */
    private void showLoginFailToast(int errCode) {
        Resources r = getResources();
        if (errCode == 1110) {
            showAlert(r.getString(R.string.sts_12025));
        } else if (errCode == 1150) {
            showAlert(getString(R.string.pwd_max));
        } else {
            showAlert(r.getString(R.string.sts_12009));
        }
        hideAlert();
    }

    public void setVVPLoginCallback(VVPLoginCallback clickListener) {
        this.vvpLoginCallback = clickListener;
    }

    /**
     * Host callbacks. The root touch listener and button clicks call them without null checks, so
     * set this before the user can interact.
     */
    public interface VVPLoginCallback {
        void vvpForgetPasswordClick();

        void vvpLoginDismissClick();

        void vvpRegisterClick();

        void vvpLoginKickMember(String account, String pwd);

        void vvpLoginReturnClick();

        void hideInput();
    }
}
