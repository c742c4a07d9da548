/*
 * Drives the first step of registration, password recovery and phone binding: the user enters a
 * phone number, requests a code, then submits the number and the code. Each request runs on the
 * application's apiService executor. Its outcome reaches this fragment only as an EventBus event,
 * which the @Subscribe methods handle on the main thread to update the UI and post follow-up
 * events. Registration with EventBus lasts from onCreateView to onDestroyView. The type argument,
 * fixed in onCreate, picks the title and visible buttons, and decides whether next() verifies the
 * code or binds the phone.
 */
package com.bravano.vvportal.login;

import android.content.Context;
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
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.fragment.AgreementFragment;
import com.bravano.vvportal.login.event.CloseRegisterOneEvent;
import com.bravano.vvportal.login.event.HideLoginInputEvent;
import com.bravano.vvportal.login.event.RegisterBindPNResponseEvent;
import com.bravano.vvportal.login.event.RegisterCodeResponseEvent;
import com.bravano.vvportal.login.event.RegisterOneSuccessEvent;
import com.bravano.vvportal.login.event.RegisterVerifyResponseEvent;
import com.bravano.vvportal.login.event.ThirdLoginKickMemberEvent;
import com.bravano.vvportal.login.event.ThirdLoginSetBtnEnableEvent;
import com.bravano.vvportal.login.event.ThirdLoginSuccessEvent;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.worker.uiworker.RegisterWorker;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 注册、找回密码的第一步（手机号 + 验证码），以及第三方登录用户绑定手机号
 */
public class RegisterOneFragment extends VVPBaseFragment implements View.OnClickListener {

    /**
     * Values of the type argument. TYPE_REGISTER is also the fallback when no argument is set.
     * TYPE_BIND_PHONE sends next() to bindPN and, on destroy, posts an event that re-enables the
     * third-party login buttons.
     */
    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_FORGET_PWD = 2;
    public static final int TYPE_BIND_PHONE = 3;

    /**
     * Bundle key under which newInstance stores the type and onCreate reads it back.
     */
    private static final String KEY_TYPE = "KEY_TYPE";

    // 重新获取验证码的等待秒数
    private static final int CODE_WAIT_SECONDS = 60;

    /**
     * Set on attach and cleared on detach. The subscribers use it without a null check, which
     * relies on EventBus being unregistered in onDestroyView, before onDetach runs.
     */
    private VVPTokenActivity mActivity;
    /**
     * Tag for this instance's requests: the simple class name plus the creation time in
     * milliseconds, e.g. "RegisterOneFragment" + 123 gives "RegisterOneFragment123". onDestroy
     * cancels everything queued under it.
     */
    private String volleyTag;
    /**
     * Created in onCreate on the main thread, so the countdown runnable runs there and may touch
     * views. onDestroyView clears its queue so no tick touches a destroyed view.
     */
    private Handler mHandler;

    private int type;
    /**
     * Seconds left before another code may be requested. Set to CODE_WAIT_SECONDS and decremented
     * once per tick in startCountDown.
     */
    private int countDown;

    private EditText etAccount, etCode;
    private TextView btnGetCode;
    private View btnNext, btnSkip, groupPro;

    /**
     * The type goes into the arguments rather than a field, so it is read back in onCreate.
     */
    public static RegisterOneFragment newInstance(int type) {
        RegisterOneFragment fragment = new RegisterOneFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        // Assumes the host is a VVPTokenActivity; any other host makes this cast throw.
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
        // The millisecond suffix keeps two instances of this fragment from sharing a tag, so
        // cancelling one instance's requests leaves the other's alone.
        volleyTag = getClass().getSimpleName() + System.currentTimeMillis();
        mHandler = new Handler();
        Bundle args = getArguments();
        // Missing arguments fall back to TYPE_REGISTER.
        type = args != null ? args.getInt(KEY_TYPE, TYPE_REGISTER) : TYPE_REGISTER;
    }

    @Override
    public void onDestroyView() {
        // Unregistering first means responses that arrive after the view is gone are not delivered
        // to handlers that would touch null or stale views.
        EventBus.getDefault().unregister(this);
        // Stops a running countdown, whose runnable would otherwise keep writing to btnGetCode.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Only requests issued with volleyTag are covered. The third-party branch of bindPN issues
        // its request without a tag.
        VVPApplication.instance.cancelReqQueue(volleyTag);
        // Posted whether or not the binding succeeded, so leaving this page in any way re-enables
        // the third-party login buttons.
        if (type == TYPE_BIND_PHONE) {
            // 第三方登录按钮恢复可点击
            EventBus.getDefault().post(new ThirdLoginSetBtnEnableEvent());
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register_one, container, false);

        PopupFragmentTitle pft = v.findViewById(R.id.pft_register_one);
        etAccount = v.findViewById(R.id.et_register_account);
        etCode = v.findViewById(R.id.et_register_code);
        btnGetCode = v.findViewById(R.id.btn_register_get_code);
        btnNext = v.findViewById(R.id.btn_register_next);
        btnSkip = v.findViewById(R.id.btn_register_skip);
        groupPro = v.findViewById(R.id.group_pro);
        View groupAgreement = v.findViewById(R.id.group_register_agreement);

        // The title follows the type, and any value other than the two checked here gets the
        // registration title.
        if (type == TYPE_FORGET_PWD) {
            pft.setTitle(R.string.forget_pwd_title);
        } else if (type == TYPE_BIND_PHONE) {
            pft.setTitle(R.string.bind_phone_title);
        } else {
            pft.setTitle(R.string.register_title);
        }
        // Matches the title bar to the micro-library theme when the host is a MicroLibActivity.
        pft.setMicroLibStyle(mActivity instanceof MicroLibActivity, mActivity.getThemeColor());
        // The back button does not close this fragment itself. It posts CloseRegisterOneEvent for
        // whichever component shows the page.
        pft.setPTFReturnCallback(() -> EventBus.getDefault().post(new CloseRegisterOneEvent()));

        // The agreement and privacy links are shown only for registration.
        groupAgreement.setVisibility(type == TYPE_REGISTER ? View.VISIBLE : View.GONE);
        // 第三方新用户可由用户决定是否绑定
        boolean canSkip = type == TYPE_BIND_PHONE && VVPApplication.instance.qqLoginMember != null
                && VVPApplication.instance.appInfo.isWXUserDecide();
        // Skip is offered only when binding during a third-party login (qqLoginMember is set) and
        // the app info lets the user decide. Otherwise the button is gone and bindPN's isSkip path
        // cannot be reached.
        btnSkip.setVisibility(canSkip ? View.VISIBLE : View.GONE);

        btnGetCode.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnSkip.setOnClickListener(this);
        v.findViewById(R.id.tv_register_agreement).setOnClickListener(this);
        v.findViewById(R.id.tv_register_privacy).setOnClickListener(this);

        // Swallows touches on the progress overlay, so the form beneath cannot be used while a
        // request runs.
        groupPro.setOnTouchListener((v1, event) -> true);
        // A touch on blank space hides the soft keyboard through HideLoginInputEvent and is
        // consumed.
        v.setOnTouchListener((v1, event) -> {
            EventBus.getDefault().post(new HideLoginInputEvent());
            return true;
        });

        // Registered only after every view field is assigned, because the subscribers use them.
        EventBus.getDefault().register(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped, so one tap cannot fire two requests.
        if (UITool.quickClick()) return;
        switch (v.getId()) {
            case R.id.btn_register_get_code:
                getCode();
                break;
            case R.id.btn_register_next:
                EventBus.getDefault().post(new HideLoginInputEvent());
                next();
                break;
            case R.id.btn_register_skip:
                // Skip binds with an empty number and code and isSkip set to true. The server
                // response decides the result like any other binding.
                bindPN("", "", true);
                break;
            case R.id.tv_register_agreement:
                EventBus.getDefault().post(new AgreementFragment.ShowAgreementEvent(AgreementFragment.TYPE_AGREEMENT));
                break;
            case R.id.tv_register_privacy:
                EventBus.getDefault().post(new AgreementFragment.ShowAgreementEvent(AgreementFragment.TYPE_PRIVACY));
                break;
        }
    }

    private String getAccount() {
        // Trimmed so that spaces around the number do not fail checkAccount.
        return etAccount.getText().toString().trim();
    }

    private void getCode() {
        String account = getAccount();
        // Checks run in order: phone format, then network. Either failure shows a toast and leaves
        // the button clickable.
        if (!TextTool.checkAccount(account)) {
            mActivity.showToast(R.string.register_phone_invalid);
            return;
        }
        if (!RequestWorker.networkIsAvailable()) {
            mActivity.errToastNetwork();
            return;
        }
        // The button stays disabled until a response event arrives. Success keeps it disabled
        // through the countdown, and failure re-enables it at once.
        btnGetCode.setClickable(false);
        // The request is issued off the main thread. An exception thrown while issuing it is
        // logged and turned into status 0, which the handler shows as a network error.
        VVPApplication.instance.apiService.execute(() -> {
            try {
                RequestWorker.getCode(volleyTag, account, type, new VVPRequestCallback() {
                    @Override
                    public void onResponse(String response, Map<String, String> params) {
                        // Parsing is delegated to RegisterWorker. This fragment reacts to the
                        // response event, not to this callback.
                        RegisterWorker.parseGetCode(response, params);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Status 0 is the value onGetCodeResponse treats as a network failure.
                        EventBus.getDefault().post(new RegisterCodeResponseEvent(0));
                    }
                });
            } catch (Exception e) {
                LogTool.error(e);
                EventBus.getDefault().post(new RegisterCodeResponseEvent(0));
            }
        });
    }

    /**
     * Validation order is phone format, code not empty, network. Only when all three pass does the
     * type choose between binding and verifying.
     */
    private void next() {
        String account = getAccount();
        String code = etCode.getText().toString().trim();
        if (!TextTool.checkAccount(account)) {
            mActivity.showToast(R.string.register_phone_invalid);
        } else if (TextUtils.isEmpty(code)) {
            mActivity.showToast(R.string.register_code_empty);
        } else if (!RequestWorker.networkIsAvailable()) {
            mActivity.errToastNetwork();
        } else if (type == TYPE_BIND_PHONE) {
            bindPN(account, code, false);
        } else {
            verify(account, code);
        }
    }

    private void verify(String account, String code) {
        // The overlay and the disabled Next button stay in place until onVerifyResponse clears
        // them.
        setProgress(true);
        VVPApplication.instance.apiService.execute(() -> {
            try {
                RequestWorker.verifyCode(volleyTag, account, code, new VVPRequestCallback() {
                    @Override
                    public void onResponse(String response, Map<String, String> params) {
                        RegisterWorker.parseVerify(response, params);
                    }

                    @Override
                    public void onError(Throwable e) {
                        EventBus.getDefault().post(new RegisterVerifyResponseEvent(0));
                    }
                });
            } catch (Exception e) {
                LogTool.error(e);
                EventBus.getDefault().post(new RegisterVerifyResponseEvent(0));
            }
        });
    }

    /**
     * 绑定手机号：第三方登录中的新用户提交第三方资料和手机号，已登录的微信用户只提交手机号
     */
    private void bindPN(String account, String code, boolean isSkip) {
        // Cleared by onBindPNResponse for both the third-party and the plain binding paths.
        setProgress(true);
        // Read on the main thread before the task starts, so the branch follows the login state at
        // click time.
        boolean thirdLogin = VVPApplication.instance.qqLoginMember != null;
        VVPApplication.instance.apiService.execute(() -> {
            try {
                if (thirdLogin) {
                    // The third-party path receives a pair of (response, params) and forwards
                    // isSkip, so the result event can tell a skip from a real binding.
                    RequestWorker.bindPN(account, code).subscribe(
                            pair -> RegisterWorker.parseBindPN(isSkip, pair.first, pair.second),
                            th -> EventBus.getDefault().post(new RegisterBindPNResponseEvent(0, isSkip)));
                } else {
                    // Phone binding for an already signed-in user. It never counts as a skip, so
                    // false is passed throughout.
                    RequestWorker.wxBindPhone(volleyTag, account, code, new VVPRequestCallback() {
                        @Override
                        public void onResponse(String response, Map<String, String> params) {
                            RegisterWorker.parseBindPN(false, response, params);
                        }

                        @Override
                        public void onError(Throwable e) {
                            EventBus.getDefault().post(new RegisterBindPNResponseEvent(0, false));
                        }
                    });
                }
            } catch (Exception e) {
                LogTool.error(e);
                // A failure while issuing the request keeps isSkip, matching the error path of the
                // branch that was taken.
                EventBus.getDefault().post(new RegisterBindPNResponseEvent(0, isSkip));
            }
        });
    }

    /**
     * Affects only the overlay and Next. The get-code button has its own clickable state, driven
     * by the code response and the countdown.
     */
    private void setProgress(boolean show) {
        groupPro.setVisibility(show ? View.VISIBLE : View.GONE);
        btnNext.setClickable(!show);
    }

    /**
     * Trace with 60: the first run shows 60 at once and leaves 59. One tick per second shows 59
     * down to 1. The run at 60 s finds 0, restores the label and makes the button clickable again.
     */
    private void startCountDown() {
        countDown = CODE_WAIT_SECONDS;
        // Drops any earlier countdown, so a second successful request restarts the count instead
        // of running two loops.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (countDown > 0) {
                    btnGetCode.setText(getString(R.string.register_code_countdown, countDown));
                    countDown--;
                    mHandler.postDelayed(this, 1000);
                } else {
                    btnGetCode.setText(R.string.register_get_code);
                    btnGetCode.setClickable(true);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCodeResponse(RegisterCodeResponseEvent event) {
        // Status 1 means the code was sent. 0 means a network failure; any other value means the
        // server refused.
        if (event.status == 1) {
            mActivity.showToast(R.string.register_code_sent);
            startCountDown();
        } else {
            btnGetCode.setClickable(true);
            mActivity.showToast(event.status == 0 ? R.string.err_toast_network : R.string.register_code_fail);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVerifyResponse(RegisterVerifyResponseEvent event) {
        // Progress is cleared before branching, so every outcome unlocks the form.
        setProgress(false);
        if (event.status == 1) {
            // The account is read again from the input field, so it carries whatever the field
            // holds when the response arrives.
            EventBus.getDefault().post(new RegisterOneSuccessEvent(true, type, getAccount(), false));
        } else {
            mActivity.showToast(event.status == 0 ? R.string.err_toast_network : R.string.register_verify_fail);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindPNResponse(RegisterBindPNResponseEvent event) {
        setProgress(false);
        // Result 1 clears the pending third-party member and avatar before announcing success, so
        // later screens no longer treat the login as a binding in progress. Result 1216 is
        // forwarded with the current member as ThirdLoginKickMemberEvent. Any other value shows a
        // toast.
        if (event.result == 1) {
            VVPApplication.instance.qqLoginMember = null;
            VVPApplication.instance.qqLoginBitmap = null;
            EventBus.getDefault().post(new ThirdLoginSuccessEvent(true));
        } else if (event.result == 1216) {
            EventBus.getDefault().post(new ThirdLoginKickMemberEvent(VVPApplication.instance.member));
        } else {
            mActivity.showToast(event.result == 0 ? R.string.err_toast_network : R.string.bind_phone_fail);
        }
    }
}
