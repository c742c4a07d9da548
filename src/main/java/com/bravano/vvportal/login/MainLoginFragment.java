/*
 * Shows the entry login screen with one to three buttons: the app's own account login plus QQ and
 * Weixin login, depending on which ones ThirdPartyWorker reports as available. A click is mapped
 * through the button's integer tag to the matching login path, and results are passed to the
 * listener set with setMainLoginOnClickListener. Third-party results come back two ways: local
 * broadcasts handled by MainLoginReceiver, which is registered in onCreate and removed in
 * onDestroy, and QQ EventBus events, subscribed from onCreateView until onDestroyView. While a
 * third-party login runs, setBtnFalse shows the progress overlay; setBtnTrue clears it and resets
 * the activity's wxLogin flag.
 */
package com.bravano.vvportal.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.login.event.QQLoginCancelEvent;
import com.bravano.vvportal.login.event.QQLoginCompleteEvent;
import com.bravano.vvportal.login.event.QQLoginErrorEvent;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.worker.uiworker.ThirdPartyLoginWorker;
import com.bravano.vvportal.worker.uiworker.ThirdPartyWorker;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainLoginFragment extends VVPBaseFragment implements View.OnClickListener, PopupFragmentTitle.PFTReturnListener {
    /**
     * Argument key under which newInstance stores the bind-phone flag that onCreate reads back.
     */
    private static final String KEY_BIND_PHONE = "KEY_BIND_PHONE";
    /**
     * Tag values stored on the login buttons; onLoginClick switches on them to pick the login
     * path, so slot position and login type are decoupled.
     */
    private static final int LOGIN_TYPE_VVP = 1;
    private static final int LOGIN_TYPE_QQ = 2;
    private static final int LOGIN_TYPE_WEIXIN = 3;

    private PopupFragmentTitle pft;
    private View btnDismiss;
    private ImageView btnLogin1;
    private ImageView btnLogin2;
    private ImageView btnLogin3;
    private TextView tvLogin1;
    private TextView tvLogin2;
    private TextView tvLogin3;
    /**
     * Containers for the second and third button slots; setViews hides the ones not needed.
     */
    private View rl2,rl3;
    /**
     * Progress overlay, made visible by setBtnFalse and hidden again by setBtnTrue.
     */
    private View groupPro;
    /**
     * Availability flags read in onCreateView; they decide how many buttons setViews shows and
     * which login SDKs get set up.
     */
    private boolean qqExist;
    private boolean weixinExist;
    /**
     * When true, the view is made invisible and the listener is asked at once to bind a phone
     * number instead of showing the buttons.
     */
    private boolean bindPhone;

    /**
     * Casts the host activity, so this fragment may only be attached to a VVPTokenActivity or a
     * subclass; any other host throws ClassCastException here.
     */
    @Override
    protected void onAttachContext(Context context) {
        mActivity = (VVPTokenActivity) getActivity();
    }

    private VVPTokenActivity mActivity;
    private MainLoginOnClickListener mMainLoginOnClickListener;
    private MainLoginReceiver mReceiver;
    private IWXAPI iwxapi;

    /**
     * Passes the bind-phone flag through the arguments bundle, which the platform restores when
     * the fragment is re-created.
     */
    public static MainLoginFragment newInstance(boolean bindPn) {
        MainLoginFragment fragment = new MainLoginFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_BIND_PHONE, bindPn);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Pairs with initReceiver in onCreate, so broadcasts reach this fragment for its whole
        // life, including while its view is gone.
        BroadcastTool.unregisterLocalReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Defaults to false when the key is absent; with no arguments at all the field keeps
            // its false default too.
            bindPhone = bundle.getBoolean(KEY_BIND_PHONE, false);
        }
        initReceiver();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call at the end of onCreateView, so QQ events are delivered only
        // while the view exists.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login_main, container, false);
        // Read on every view creation, so availability is checked again whenever the view is
        // rebuilt.
        qqExist = ThirdPartyWorker.getQQExist();
        weixinExist = ThirdPartyWorker.getWXLoginExist();
        getViews(v);

        // 主登录页面不能点击穿透
        groupPro.setOnTouchListener((v1, event) -> true);

        // The listener must already be set at this point, since this branch calls it during view
        // creation.
        if (bindPhone) {
            v.setVisibility(View.INVISIBLE);
            mMainLoginOnClickListener.thirdLoginNeedBindPn();
        } else {
            v.setVisibility(View.VISIBLE);
            // Must run after getViews, which fills in the button and container fields it uses.
            setViews();

            if (qqExist) {
                initQQLogin();
            }

            if (weixinExist) {
                initWeiXinLogin();
            }
        }

        // 点击MainLogin页面空白处键盘进行收起
        v.setOnTouchListener((v1, event) -> {
            mMainLoginOnClickListener.hideInput();
            // Returning true marks the touch as handled, so the root view consumes taps that no
            // child takes.
            return true;
        });
        // Registered last so the subscriber methods can only run once the views they touch exist;
        // onDestroyView unregisters it.
        EventBus.getDefault().register(this);
        return v;
    }

    private void initWeiXinLogin() {
        // Created only when Weixin login is available; weixinLoginClick uses it and is reached
        // only through a Weixin-tagged button, which setBtnTagImgTxt assigns only in that same
        // case.
        iwxapi = WXAPIFactory.createWXAPI(VVPApplication.instance, "YOUR_WX_APP_ID", true);
        iwxapi.registerApp("YOUR_WX_APP_ID");
    }

    private void initQQLogin() {
        // Sets up the QQ instance and listener on the activity that qqLoginClick later uses as
        // mActivity.mTencent and mActivity.qqListener.
        mActivity.initQQInstanceAndListener();
    }

    private void getViews(View v) {
        pft = v.findViewById(R.id.pft_main_login);
        // Uses mActivity, so onAttachContext must already have run.
        pft.setMicroLibStyle(mActivity instanceof MicroLibActivity, mActivity.getThemeColor());
        btnLogin1 = v.findViewById(R.id.btn_third_login_1);
        btnLogin2 = v.findViewById(R.id.btn_third_login_2);
        btnLogin3 = v.findViewById(R.id.btn_third_login_3);
        tvLogin1 = v.findViewById(R.id.tv_third_login_1);
        tvLogin2 = v.findViewById(R.id.tv_third_login_2);
        tvLogin3 = v.findViewById(R.id.tv_third_login_3);
        rl2 = v.findViewById(R.id.rl_third_login_2);
        rl3 = v.findViewById(R.id.rl_third_login_3);
        groupPro = v.findViewById(R.id.group_pro);
    }

    private void setViews() {
        // Counts buttons: one for the own-account login plus one per available third party. For
        // example qqExist true and weixinExist false gives 2 + 0 = 2, so slot two is shown and
        // slot three hidden.
        int num = qqExist ? 2 : 1;
        num += weixinExist? 1 : 0;

        if (num == 1) {
            rl2.setVisibility(View.GONE);
            rl3.setVisibility(View.GONE);
        } else if (num == 2) {
            rl2.setVisibility(View.VISIBLE);
            rl3.setVisibility(View.GONE);
            // Only slots that are shown get a click listener; slot one gets one in every case
            // below.
            btnLogin2.setOnClickListener(this);
        } else {
            rl2.setVisibility(View.VISIBLE);
            rl3.setVisibility(View.VISIBLE);
            btnLogin2.setOnClickListener(this);
            btnLogin3.setOnClickListener(this);
        }
        setBtnTagImgTxt(num, qqExist);
        btnLogin1.setOnClickListener(this);

        if (btnDismiss != null) {
            btnDismiss.setOnClickListener(this);
            pft.hideReturn();
        }
        // Return taps in the title bar go to onPFTReturnClick.
        pft.setPTFReturnCallback(this);
    }

    /**
     * Assigns tag, image and label per slot, with the own-account login always in the last visible
     * slot. With num 2 the first slot is QQ when qq is true and Weixin otherwise; with num 3 the
     * order is QQ, Weixin, own account.
     */
    private void setBtnTagImgTxt(int num, boolean qq) {
        if (num == 1) {
            btnLogin1.setTag(LOGIN_TYPE_VVP);
            btnLogin1.setImageResource(R.mipmap.btn_login_vvp);
            tvLogin1.setText(R.string.sts_12048);
        } else if (num == 2) {
            if (qq) {
                btnLogin1.setTag(LOGIN_TYPE_QQ);
                btnLogin1.setImageResource(R.mipmap.btn_login_qq);
                tvLogin1.setText(R.string.sts_12001);
            } else {
                btnLogin1.setTag(LOGIN_TYPE_WEIXIN);
                btnLogin1.setImageResource(R.mipmap.btn_login_weixin);
                tvLogin1.setText(R.string.sts_19015);
            }

            btnLogin2.setTag(LOGIN_TYPE_VVP);
            btnLogin2.setImageResource(R.mipmap.btn_login_vvp);
            tvLogin2.setText(R.string.sts_12048);
        } else {
            btnLogin1.setTag(LOGIN_TYPE_QQ);
            btnLogin1.setImageResource(R.mipmap.btn_login_qq);
            tvLogin1.setText(R.string.sts_12001);
            btnLogin2.setTag(LOGIN_TYPE_WEIXIN);
            btnLogin2.setImageResource(R.mipmap.btn_login_weixin);
            tvLogin2.setText(R.string.sts_19015);
            btnLogin3.setTag(LOGIN_TYPE_VVP);
            btnLogin3.setImageResource(R.mipmap.btn_login_vvp);
            tvLogin3.setText(R.string.sts_12048);
        }
    }

    /**
     * Makes buttons one and three unclickable and shows the overlay while a third-party login is
     * in progress; setBtnTrue undoes both.
     */
    public void setBtnFalse() {
        btnLogin1.setClickable(false);
        btnLogin3.setClickable(false);
        groupPro.setVisibility(View.VISIBLE);
    }

    public void setBtnTrue() {
        // Also clears the activity's wxLogin flag, which weixinLoginClick sets before starting
        // authorization.
        mActivity.wxLogin = false;
        btnLogin1.setClickable(true);
        btnLogin3.setClickable(true);
        groupPro.setVisibility(View.GONE);
    }

    @Override
    public void onPFTReturnClick() {
        mMainLoginOnClickListener.mainLoginDismissClick();
    }

    @Override
    public void onClick(View v) {
        if (UITool.quickClick()) return;
        // All three button ids share one path; the tag, not the id, decides the login type.
        switch (v.getId()) {
            case R.id.btn_third_login_1:
            case R.id.btn_third_login_2:
            case R.id.btn_third_login_3:
                onLoginClick(v.getTag());
                break;
        }
    }

    /**
     * Views without a tag are ignored; a tag that is not an Integer would throw ClassCastException
     * at the cast.
     */
    private void onLoginClick(Object tagObj) {
        if (tagObj != null) {
            int type = (int) tagObj;
            switch (type) {
                case LOGIN_TYPE_VVP : mMainLoginOnClickListener.vvpLoginBegin(); break;
                case LOGIN_TYPE_QQ : qqLoginClick(); break;
                case LOGIN_TYPE_WEIXIN : weixinLoginClick(); break;
            }
        }
    }

    /**
     * Checks the network first, then whether the Weixin app is installed, showing a toast for
     * whichever check fails. Only when both pass does it lock the buttons and set wxLogin before
     * ThirdPartyLoginWorker starts authorization.
     */
    private void weixinLoginClick() {
        if (RequestWorker.networkIsAvailable()) {
            if (iwxapi.isWXAppInstalled()) {
                setBtnFalse();
                mActivity.wxLogin = true;
                ThirdPartyLoginWorker.wxAuth(iwxapi, 2);
            } else {
                mActivity.showToast(R.string.sts_13053);
            }
        } else {
            mActivity.errToastNetwork();
        }
    }

    /**
     * With a network it locks the buttons, then starts the QQ SDK login using the instance and
     * listener set up by initQQLogin. The subscriber methods below handle the complete, error and
     * cancel events.
     */
    private void qqLoginClick() {
        if (RequestWorker.networkIsAvailable()) {
            setBtnFalse();
            mActivity.wxLogin = false;
            // Sets the application-wide toOtherAct flag before control is handed to the QQ SDK.
            VVPApplication.instance.toOtherAct = true;
            mActivity.mTencent.login(mActivity, "all", mActivity.qqListener);
        } else {
            mActivity.errToastNetwork();
        }
    }

    /**
     * Listens for the five third-party login actions; called once per instance from onCreate, and
     * the receiver is removed in onDestroy.
     */
    private void initReceiver() {
        mReceiver = new MainLoginReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("third_login_success");
        intentFilter.addAction("third_login_fail");
        intentFilter.addAction("third_login_bind_pn");
        intentFilter.addAction("third_login_kick_member");
        intentFilter.addAction("third_login_set_btn_true");

        BroadcastTool.registerLocalReceiver(mReceiver, intentFilter);
    }

    public void setMainLoginOnClickListener(MainLoginOnClickListener clickListener) {
        this.mMainLoginOnClickListener = clickListener;
    }

    /**
     * Dispatches each action: fail and kick-member both notify the listener and then restore the
     * buttons, bind-phone only notifies, and set-btn-true only restores the buttons.
     */
    class MainLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "third_login_success" : handleThirdLoginSuccess(intent); break;
                    case "third_login_fail" : mMainLoginOnClickListener.thirdLoginFail(true); setBtnTrue(); break;
                    // The kicked member arrives as a Serializable extra under KEY_WORKER_DATA.
                    case "third_login_kick_member" : Member member = (Member) intent.getSerializableExtra("KEY_WORKER_DATA"); mMainLoginOnClickListener.thirdLoginKickMember(member); setBtnTrue(); break;
                    case "third_login_bind_pn" : mMainLoginOnClickListener.thirdLoginNeedBindPn(); break;
                    case "third_login_set_btn_true" : setBtnTrue(); break;
                }
            }
        }
    }

    /**
     * Acts only when KEY_IS_THIRD_KICK_MEMBER is true; otherwise a success broadcast does nothing
     * here. Code 1216 reports failure directly, 1110 shows a toast and reports isFail false, and
     * any other code, including the default -1 for a missing extra, reports isFail true. For
     * example errCode 500 with the flag set ends in thirdLoginFail(true).
     */
    private void handleThirdLoginSuccess(Intent intent) {
        // Same KEY_WORKER_DATA key as the kick-member case, read here as an int error code instead
        // of a Member.
        int errCode = intent.getIntExtra("KEY_WORKER_DATA", -1);
        boolean isLoginKickMember = intent.getBooleanExtra("KEY_IS_THIRD_KICK_MEMBER", false);
        boolean isFail = false;
        if (isLoginKickMember) {
            if (errCode == 1216) {
                mMainLoginOnClickListener.thirdLoginFail(true);
            } else {
                if (errCode == 1110) {
                    mActivity.showToast(R.string.sts_12025);
                } else {
                    isFail = true;
                }
                mMainLoginOnClickListener.thirdLoginFail(isFail);
            }
        }
    }

    /**
     * Passes the completed QQ result and the activity's Tencent instance to ThirdPartyLoginWorker
     * for verification; the buttons are not unlocked in this method.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQQLoginComplete(QQLoginCompleteEvent event) {
        ThirdPartyLoginWorker.parseQQVerify(mActivity.mTencent, event);
    }

    /**
     * Error and cancel are handled alike: unlock the buttons and report a failure to the listener.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQQLoginError(QQLoginErrorEvent event) {
        setBtnTrue();
        mMainLoginOnClickListener.thirdLoginFail(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQQLoginCancel(QQLoginCancelEvent event) {
        setBtnTrue();
        mMainLoginOnClickListener.thirdLoginFail(true);
    }

    /**
     * Callbacks to the host. Set this before the view is created, since onCreateView and the
     * receiver call it without null checks.
     */
    public interface MainLoginOnClickListener {

        void vvpLoginBegin();

        void thirdLoginKickMember(Member member);

        void thirdLoginFail(boolean isFail);

        void thirdLoginNeedBindPn();

        void mainLoginDismissClick();

        void hideInput();
    }
}
