/*
 * Login screen that runs account and password login and QQ or WeiXin third-party login, and
 * reports each outcome to a ForceLoginClickListener set by the host. onCreateView finds the views,
 * and whether each third-party login is available decides which buttons show; when the fragment is
 * created with bindPhone, the view is hidden and the listener is told at once. The account, QQ and
 * WeiXin paths all disable the buttons and show the groupPro overlay, and ForceLoginReceiver
 * broadcasts or the QQ EventBus events restore them. The host must be a VVPTokenActivity, which
 * owns the QQ instance and the wxLogin flag this fragment sets.
 */
package com.bravano.vvportal.fragment.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.login.event.QQLoginCancelEvent;
import com.bravano.vvportal.login.event.QQLoginCompleteEvent;
import com.bravano.vvportal.login.event.QQLoginErrorEvent;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.DigestUtil;
import com.bravano.vvportal.worker.uiworker.LoginWorker;
import com.bravano.vvportal.worker.uiworker.ThirdPartyLoginWorker;
import com.bravano.vvportal.worker.uiworker.ThirdPartyWorker;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;

public class ForceLoginFragment extends VVPBaseFragment implements View.OnClickListener {

    public Button btnForgetPwd, btnRegister, btnLogin, btnGuestLogin;
    public EditText etAccount, etPwd;
    public View btnQQ;
    public View btnWeiXin;
    public View splitView;
    public NetworkImageView ivLogo;
    VVPTokenActivity mActivity;
    public View thirdBtnGroup;

    /**
     * Tag for this instance's network requests, built in onCreate and used in onDestroy to cancel
     * whatever is still queued under it.
     */
    private String volleyTag;

    /**
     * Availability of each third-party login, read once in onCreateView; they decide which buttons
     * show and guard the two click handlers.
     */
    private boolean weixinExist;
    private boolean qqExist;

    private ForceLoginClickListener listener;

    private Unbinder unbinder;

    /**
     * Progress overlay bound by ButterKnife; it is shown while a login runs and hidden again by
     * setBtnEnable.
     */
    @BindView(R.id.group_pro)
    View groupPro;

    /**
     * Read from the arguments; when true the screen skips its own UI and goes straight to the
     * phone-binding step.
     */
    private  boolean bindPhone;
    private ForceLoginReceiver mReceiver;

    private static final String KEY_BIND_PHONE = "KEY_BIND_PHONE";

    /**
     * Created only when WeiXin login is available, so weiXinLoginClick checks weixinExist before
     * using it.
     */
    private IWXAPI iwxapi;

    public static ForceLoginFragment newInstance(boolean bindPhone) {
        ForceLoginFragment fragment = new ForceLoginFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_BIND_PHONE, bindPhone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The cast fails at once if any other activity type hosts the fragment; many methods below
        // call into VVPTokenActivity.
        mActivity = (VVPTokenActivity)getActivity();
    }

    @Override
    public void onDetach() {
        // Cleared so that work finishing after detach can tell the activity is gone, as the catch
        // path in login does.
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Pairs with initReceiver in onCreate, and cancels any login request still queued under
        // this fragment's tag.
        BroadcastTool.unregisterLocalReceiver(mReceiver);
        VVPApplication.instance.cancelReqQueue(volleyTag);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The class name followed by the millisecond clock value, so two instances do not share a
        // request tag.
        volleyTag = getClass().getSimpleName() + System.currentTimeMillis();

        Bundle bundle = getArguments();
        if (bundle != null) {
            bindPhone = bundle.getBoolean(KEY_BIND_PHONE, false);
        }
        // Registered here rather than with the view, so third-login broadcasts are received until
        // onDestroy.
        initReceiver();
    }

    @Override
    public void onDestroyView() {
        // Balances the register call at the end of onCreateView; unbind clears the
        // ButterKnife-bound groupPro.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // Only groupPro is bound by ButterKnife; every other view is looked up by id below.
        unbinder = ButterKnife.bind(this, view);
        btnLogin = view.findViewById(R.id.btn_force_login);
        btnGuestLogin = view.findViewById(R.id.btn_force_guest_login);
        btnForgetPwd = view.findViewById(R.id.btn_force_forget_pwd);
        btnRegister = view.findViewById(R.id.btn_force_register);
        etAccount = view.findViewById(R.id.et_force_account);
        etPwd = view.findViewById(R.id.et_force_pwd);
        btnQQ = view.findViewById(R.id.btn_force_qq);
        btnWeiXin = view.findViewById(R.id.btn_force_weixin);
        splitView = view.findViewById(R.id.v_force_split);
        ivLogo = view.findViewById(R.id.iv_force_logo);
        thirdBtnGroup = view.findViewById(R.id.rl_force_third);

        // These must be read before setViews and the init calls below, which all branch on them.
        qqExist = ThirdPartyWorker.getQQExist();
        weixinExist = ThirdPartyWorker.getWXLoginExist();

        // swallow touches while the progress overlay is shown
        groupPro.setOnTouchListener((v, event) -> true);

        // In this branch the listener is called during view creation, so
        // setForceLoginClickListener must come first; no click listeners are attached here.
        if (bindPhone) {
            view.setVisibility(View.INVISIBLE);
            listener.thirdLoginNeedBindPn();
        } else {
            view.setVisibility(View.VISIBLE);
            setViews();
            setListeners();

            if (qqExist) {
                initQQLogin();
            }

            if (weixinExist) {
                initWeixinLogin();
            }
        }

        // Touches on empty parts of the screen hide the soft keyboard and are consumed.
        view.setOnTouchListener((v, event) -> {
            listener.hideInput();
            return true;
        });

        EventBus.getDefault().register(this);

        return view;
    }

    private void initWeixinLogin() {
        // The same app id string goes to creation and registration; the API object is needed later
        // for the installed check and the auth request.
        iwxapi = WXAPIFactory.createWXAPI(VVPApplication.instance, "WX_APP_ID_PLACEHOLDER", true);
        iwxapi.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    private void initQQLogin() {
        // QQ state lives in the activity, which owns the mTencent and qqListener that qqLoginClick
        // uses.
        mActivity.initQQInstanceAndListener();
    }

    private void setViews() {

        // There are three modes: closed hides the guest, register and all third-party buttons;
        // semi-open hides only guest; any other mode shows everything, with the third-party
        // buttons filtered by availability.
        if (LoginWorker.isLoginClose()) {
            btnGuestLogin.setVisibility(View.GONE);
            btnRegister.setVisibility(View.GONE);
            thirdBtnGroup.setVisibility(View.GONE);

        } else if (LoginWorker.isLoginSemiOpen()) {
            btnGuestLogin.setVisibility(View.GONE);
            setBtnThird();
        } else {
            setBtnThird();
        }

        // The cover image URL is the speed URL and the theme's cover path joined by a slash.
        String loginCoverUrl = VVPApplication.instance.appInfo.speedUrl + "/" + VVPApplication.instance.appTheme.loginCoverUrl;
        ImageUtil.setImageUrl(ivLogo, loginCoverUrl);
    }

    private void setBtnThird() {
        // When both logins are available, both buttons show with the divider between them.
        if (qqExist && weixinExist) {
            btnQQ.setVisibility(View.VISIBLE);
            btnWeiXin.setVisibility(View.VISIBLE);
            splitView.setVisibility(View.VISIBLE);

        } else {
            splitView.setVisibility(View.GONE);

            if (qqExist) {
                btnQQ.setVisibility(View.VISIBLE);
                btnWeiXin.setVisibility(View.GONE);

                // only one button left: center it
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnQQ.getLayoutParams();
                // Dropping the rule that places QQ beside WeiXin lets CENTER_IN_PARENT center it
                // on its own.
                params.removeRule(RelativeLayout.START_OF);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);

            } else if (weixinExist) {
                btnQQ.setVisibility(View.GONE);
                btnWeiXin.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnWeiXin.getLayoutParams();
                // Mirrors the QQ case: the rule that ties WeiXin to the QQ button is removed so it
                // can be centered.
                params.removeRule(RelativeLayout.END_OF);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);

            } else {
                // When neither is available, the group stays visible but holds no buttons.
                btnQQ.setVisibility(View.GONE);
                btnWeiXin.setVisibility(View.GONE);
                splitView.setVisibility(View.GONE);
            }
        }
    }

    private void setListeners() {
        btnLogin.setOnClickListener(this);
        btnGuestLogin.setOnClickListener(this);
        btnForgetPwd.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnQQ.setOnClickListener(this);
        btnWeiXin.setOnClickListener(this);
        etAccount.addTextChangedListener(new ForceFragTextWatcher());
        etPwd.addTextChangedListener(new ForceFragTextWatcher());
    }

    /**
     * Both fields share this watcher, and after any edit it re-checks both, so the login button is
     * selected only when neither is empty; for example, a filled account with an empty password
     * leaves it unselected.
     */
    class ForceFragTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String account = etAccount.getText().toString();
            String pwd = etPwd.getText().toString();

            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
                btnLogin.setSelected(false);
            } else {
                btnLogin.setSelected(true);
            }
        }
    }


    /**
     * Undoes setBtnDisable and also sets the activity's wxLogin flag to false, so the flag is
     * false after any path that re-enables the buttons.
     */
    final void setBtnEnable() {
        mActivity.wxLogin = false;
        btnLogin.setClickable(true);
        btnGuestLogin.setClickable(true);
        btnForgetPwd.setClickable(true);
        btnRegister.setClickable(true);
        btnQQ.setClickable(true);
        btnWeiXin.setClickable(true);

        groupPro.setVisibility(View.GONE);
    }

    /**
     * Blocks further clicks and shows the overlay, whose touch listener swallows touches, while a
     * login runs.
     */
    private void setBtnDisable() {
        btnLogin.setClickable(false);
        btnGuestLogin.setClickable(false);
        btnForgetPwd.setClickable(false);
        btnRegister.setClickable(false);
        btnQQ.setClickable(false);
        btnWeiXin.setClickable(false);

        groupPro.setVisibility(View.VISIBLE);
    }

    /**
     * Callbacks the host implements; guest, forgot-password and register clicks go straight to
     * them, and third-party results arrive through the receiver and the event handlers.
     */
    public interface ForceLoginClickListener {
        void hideInput();

        void thirdLoginFail(boolean needTip);

        void forceForgetPwdClick();

        void forceRegisterClick();

        void forceGuestLoginClick();

        void forceThirdScreen();

        void forceResetThirdScreen();

        void forceKickMember(String account, String pwd);

        void thirdLoginKickMember(Member member);

        void thirdLoginNeedBindPn();

        void forceLoginSuccess();
    }

    public void setForceLoginClickListener(ForceLoginClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity against the fields assigned in onCreateView.
        if (v == btnLogin) {
            loginCheck();
        } else if (v == btnGuestLogin) {
            listener.forceGuestLoginClick();
        } else if (v == btnForgetPwd) {
            listener.forceForgetPwdClick();
        } else if (v == btnRegister) {
            listener.forceRegisterClick();
        } else if (v == btnQQ) {
            qqLoginClick();
        } else if (v == btnWeiXin) {
            weiXinLoginClick();
        }
    }

    private void loginCheck() {
        String account = etAccount.getText().toString();
        String pwd = etPwd.getText().toString();
        // An empty account or an empty password gives the same alert; the password is sent only as
        // its MD5 digest, so login and parseLogin get the hash, not the typed text.
        if (TextUtils.isEmpty(account)) {
            contentEmpty();
        } else if (TextUtils.isEmpty(pwd)) {
            contentEmpty();
        } else {
            login(account, DigestUtil.md5(pwd));
        }
    }

    private void qqLoginClick() {
        if (qqExist) {
            if (RequestWorker.networkIsAvailable()) {
                // The buttons are disabled before the SDK login starts, so a second tap cannot
                // start another; the QQ SDK gets the scope all and the activity's listener.
                setBtnDisable();
                listener.forceThirdScreen();
                mActivity.wxLogin = false;
                VVPApplication.instance.toOtherAct = true;
                mActivity.mTencent.login(mActivity, "all", mActivity.qqListener);
            } else {
                mActivity.errToastNetwork();
            }
        }
    }

    private void weiXinLoginClick() {
        if (weixinExist) {

            if (RequestWorker.networkIsAvailable()) {

                // The installed check comes before setBtnDisable, so a missing app only shows a
                // toast and leaves the screen usable.
                if (!iwxapi.isWXAppInstalled()) {
                    mActivity.showToast(R.string.sts_13053);
                    return;
                }

                setBtnDisable();
                // Marks the activity as being in a WeiXin login; setBtnEnable sets it back to
                // false on every reset path.
                mActivity.wxLogin = true;
                listener.forceThirdScreen();
                ThirdPartyLoginWorker.wxAuth(iwxapi, 2);
            } else {
                mActivity.errToastNetwork();
            }
        }
    }

    private void contentEmpty() {
        showAlert(getString(R.string.sts_12025));
    }

    private void showAlert(String str) {
        mActivity.showAlertDialog("ALERT_FORCE_LOGIN_PAGE", str);
    }

    private void login(final String account, final String pwd) {
        if (RequestWorker.networkIsAvailable()) {

            // The request is sent from the app's apiService executor, off the UI thread.
            setBtnDisable();
            mActivity.wxLogin = false;

            VVPApplication.instance.apiService.execute(() -> {
                try {
                    RequestWorker.login(volleyTag, account, pwd, new VVPRequestCallback() {

                        @Override
                        public void onResponse(String response, Map<String, String> headers) {
                            // A successful reply goes to LoginWorker.parseLogin with the hashed
                            // password; the buttons stay disabled at this point.
                            LoginWorker.parseLogin(headers, response, account, pwd);
                        }

                        @Override
                        public void onError(Throwable e) {
                            mActivity.errToastNetwork();
                            setBtnEnable();
                        }
                    });
                } catch (Exception e) {
                    // This catches exceptions thrown while sending the request; mActivity is
                    // checked because the fragment may have detached, and the re-enable is posted
                    // to the UI thread because this code runs on the executor.
                    LogTool.error(e);
                    if (mActivity != null) {
                        mActivity.errToastNetwork();
                        mActivity.runOnUiThread(() -> setBtnEnable());
                    }
                }
            });
        } else {
            mActivity.errToastNetwork();
        }
    }

    /**
     * Local broadcasts carry the third-party login results; the receiver is registered in onCreate
     * and removed in onDestroy.
     */
    private void initReceiver() {
        mReceiver = new ForceLoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("third_login_set_btn_true");
        filter.addAction("third_login_fail");
        filter.addAction("third_login_kick_member");
        filter.addAction("third_login_bind_pn");
        filter.addAction("third_login_success");
        BroadcastTool.registerLocalReceiver(mReceiver, filter);
    }

    class ForceLoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the five actions in the filter reach this receiver, and a null action is
            // ignored.
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "third_login_success":
                        handleThirdLoginSuccess(intent);
                        break;
                    case "third_login_kick_member":
                        // The member to kick travels as a serializable extra under
                        // KEY_WORKER_DATA.
                        Member member = (Member) intent.getSerializableExtra("KEY_WORKER_DATA");
                        listener.thirdLoginKickMember(member);
                        setBtnEnable();
                        listener.forceResetThirdScreen();
                        break;
                    // Unlike the other failure actions, this one leaves the buttons and overlay as
                    // they are.
                    case "third_login_bind_pn":
                        listener.thirdLoginNeedBindPn();
                        listener.forceResetThirdScreen();
                        break;
                    case "third_login_fail":
                        listener.thirdLoginFail(true);
                        setBtnEnable();
                        listener.forceResetThirdScreen();
                        break;
                    case "third_login_set_btn_true":
                        setBtnEnable();
                        listener.forceResetThirdScreen();
                        break;
                }
            }
        }
    }

    private void handleThirdLoginSuccess(Intent intent) {
        // result is -1 when missing, and a missing kick flag counts as false, which goes straight
        // to success. With the flag set, 1 succeeds, 1216 fails with a tip, and 1110 shows
        // sts_12025 as a toast and fails with needTip false; any other code, including -1, fails
        // with a tip.
        int result = intent.getIntExtra("KEY_WORKER_DATA", -1);
        boolean needKickMember = intent.getBooleanExtra("KEY_IS_THIRD_KICK_MEMBER", false);

        if (needKickMember) {
            if (result == 1) {
                listener.forceLoginSuccess();
            } else if (result == 1216) {
                listener.thirdLoginFail(true);
                listener.forceResetThirdScreen();
            } else {
                boolean needShowToast = true;
                if (result == 1110) {
                    needShowToast = false;
                    mActivity.showToast(R.string.sts_12025);
                }
                listener.thirdLoginFail(needShowToast);
                listener.forceResetThirdScreen();
            }
        } else {
            listener.forceLoginSuccess();
        }
    }


    /**
     * Maps a result code to an alert: 1110 to sts_12025, 1150 to pwd_max, and any other code to
     * sts_12009.
     */
    private void showLoginFailToast(int resultCode) {
        if (resultCode == 1110) {
            showAlert(getString(R.string.sts_12025));
        } else if (resultCode == 1150) {
            showAlert(getString(R.string.pwd_max));
        } else {
            showAlert(getString(R.string.sts_12009));
        }
    }

    /**
     * EventBus delivers these handlers on the main thread while the view exists; a completed QQ
     * login goes to ThirdPartyLoginWorker.parseQQVerify with the activity's QQ instance.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQQLoginComplete(QQLoginCompleteEvent event) {
        ThirdPartyLoginWorker.parseQQVerify(mActivity.mTencent, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQQLoginError(QQLoginErrorEvent event) {
        // Error and cancel take the same path: re-enable the buttons, report failure with a tip,
        // and reset the third-party screen.
        setBtnEnable();
        listener.thirdLoginFail(true);
        listener.forceResetThirdScreen();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQQLoginCancel(QQLoginCancelEvent event) {
        setBtnEnable();
        listener.thirdLoginFail(true);
        listener.forceResetThirdScreen();
    }
}
