/*
 * Second step of registration or password reset: the user enters a password twice, and its MD5
 * hash is sent together with the account from step one. A registration response is parsed by
 * LoginWorker as a login, and a reset response by RegisterWorker. The results come back as
 * LoginResponseEvent or ChangePWDResponseEvent and are handled on the main thread. The waiting
 * flag is set by commit and cleared by every outcome, so each subscriber ignores events this page
 * did not ask for and events meant for the other type.
 */
package com.bravano.vvportal.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.login.event.ChangePWDResponseEvent;
import com.bravano.vvportal.login.event.CloseRegisterTwoEvent;
import com.bravano.vvportal.login.event.HideLoginInputEvent;
import com.bravano.vvportal.login.event.LoginResponseEvent;
import com.bravano.vvportal.login.event.RegisterTwoSuccessEvent;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.util.DigestUtil;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.worker.uiworker.LoginWorker;
import com.bravano.vvportal.worker.uiworker.RegisterWorker;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 注册、找回密码的第二步：设置密码
 * 注册成功后服务器返回用户，按登录处理
 */
public class RegisterTwoFragment extends VVPBaseFragment implements View.OnClickListener {

    /**
     * Bundle keys written by newInstance and read in onCreate.
     */
    private static final String KEY_TYPE = "KEY_TYPE";
    private static final String KEY_ACCOUNT = "KEY_ACCOUNT";

    private VVPTokenActivity mActivity;
    private String volleyTag;

    private int type;
    /**
     * Phone number confirmed in step one. It is the empty string when the argument lacks it.
     */
    private String account;
    // 是否在等待本页发出的请求结果
    private boolean waiting;

    private EditText etPwd, etPwdConfirm;
    private View btnCommit, groupPro;

    public static RegisterTwoFragment newInstance(int type, String account) {
        RegisterTwoFragment fragment = new RegisterTwoFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        args.putString(KEY_ACCOUNT, account);
        fragment.setArguments(args);
        return fragment;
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
        // Same scheme as in step one: class name plus creation milliseconds, used to cancel this
        // instance's requests in onDestroy.
        volleyTag = getClass().getSimpleName() + System.currentTimeMillis();
        Bundle args = getArguments();
        // With no arguments, type stays 0 and account stays null. A type of 0 follows the
        // registration branch wherever the code compares it with TYPE_FORGET_PWD.
        if (args != null) {
            type = args.getInt(KEY_TYPE, RegisterOneFragment.TYPE_REGISTER);
            account = args.getString(KEY_ACCOUNT, "");
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered with the view, so no handler runs against views that no longer exist.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cancels the requests queued under this instance's tag.
        VVPApplication.instance.cancelReqQueue(volleyTag);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register_two, container, false);

        PopupFragmentTitle pft = v.findViewById(R.id.pft_register_two);
        etPwd = v.findViewById(R.id.et_register_password);
        etPwdConfirm = v.findViewById(R.id.et_register_password_confirm);
        btnCommit = v.findViewById(R.id.btn_register_commit);
        groupPro = v.findViewById(R.id.group_pro);

        // Only password reset has its own title; every other type uses the registration title.
        pft.setTitle(type == RegisterOneFragment.TYPE_FORGET_PWD ? R.string.forget_pwd_title : R.string.register_title);
        pft.setMicroLibStyle(mActivity instanceof MicroLibActivity, mActivity.getThemeColor());
        // The back button posts CloseRegisterTwoEvent instead of closing the page itself.
        pft.setPTFReturnCallback(() -> EventBus.getDefault().post(new CloseRegisterTwoEvent()));

        btnCommit.setOnClickListener(this);
        // Consumes touches on the progress overlay while a request is pending.
        groupPro.setOnTouchListener((v1, event) -> true);
        v.setOnTouchListener((v1, event) -> {
            EventBus.getDefault().post(new HideLoginInputEvent());
            return true;
        });

        EventBus.getDefault().register(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeat taps. The page has only one click target, so no id check is needed.
        if (UITool.quickClick()) return;
        EventBus.getDefault().post(new HideLoginInputEvent());

        // The passwords are not trimmed, unlike the account in step one, so spaces count as
        // characters.
        String pwd = etPwd.getText().toString();
        String pwdConfirm = etPwdConfirm.getText().toString();
        // Order of checks: empty or invalid password, then a mismatch with the confirmation, then
        // network. Each failure shows its own toast and sends nothing.
        if (TextUtils.isEmpty(pwd) || TextTool.passwordNotValid(pwd)) {
            mActivity.showToast(R.string.sts_12016);
        } else if (!TextUtils.equals(pwd, pwdConfirm)) {
            mActivity.showToast(R.string.sts_12015);
        } else if (!RequestWorker.networkIsAvailable()) {
            mActivity.errToastNetwork();
        } else {
            // Only the MD5 hash goes on to commit and the request.
            commit(DigestUtil.md5(pwd));
        }
    }

    private void commit(String pwd) {
        // Set before the task starts, so a response event cannot arrive while waiting is still
        // false and be ignored.
        setWaiting(true);
        VVPApplication.instance.apiService.execute(() -> {
            try {
                VVPRequestCallback callback = new VVPRequestCallback() {
                    @Override
                    public void onResponse(String response, Map<String, String> params) {
                        // The type captured when the request was sent picks the parser, matching
                        // the endpoint chosen below.
                        if (type == RegisterOneFragment.TYPE_FORGET_PWD) {
                            RegisterWorker.parseChange(response, params);
                        } else {
                            // The account and the hashed password go with the response, so
                            // LoginWorker can handle the registration response as a login.
                            LoginWorker.parseLogin(params, response, account, pwd);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        onCommitError();
                    }
                };
                // Reset and registration take the same arguments and share one callback.
                if (type == RegisterOneFragment.TYPE_FORGET_PWD) {
                    RequestWorker.resetPwd(volleyTag, account, pwd, callback);
                } else {
                    RequestWorker.register(volleyTag, account, pwd, callback);
                }
            } catch (Exception e) {
                LogTool.error(e);
                onCommitError();
            }
        });
    }

    /**
     * May run on the worker thread or in a network callback. Only the UI reset is moved to the
     * main thread, and nothing happens once the fragment is detached and mActivity is null.
     */
    private void onCommitError() {
        if (mActivity != null) {
            mActivity.errToastNetwork();
            mActivity.runOnUiThread(() -> setWaiting(false));
        }
    }

    /**
     * The flag, the overlay and the commit button always change together, so a visible overlay
     * means a request is pending.
     */
    private void setWaiting(boolean waiting) {
        this.waiting = waiting;
        groupPro.setVisibility(waiting ? View.VISIBLE : View.GONE);
        btnCommit.setClickable(!waiting);
    }

    /**
     * 注册后登录解析出错（LoginFailEvent 由 LoginFragment 转交）
     */
    void onRegisterLoginFail() {
        // Package-private and called from outside this class. When no request of this page is
        // pending, the failure belongs to another screen and is ignored.
        if (!waiting) return;
        setWaiting(false);
        mActivity.showToast(R.string.register_fail);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginResponse(LoginResponseEvent event) {
        // Login events can come from other screens, and reset never produces one, so the event is
        // handled only while a registration is pending.
        if (!waiting || type == RegisterOneFragment.TYPE_FORGET_PWD) return;
        setWaiting(false);
        if (event.result == 1) {
            EventBus.getDefault().post(new RegisterTwoSuccessEvent(type));
        } else if (event.result == 1216) {
            // Result 1216 hands the account and password from the event to the activity's
            // kick-member flow.
            mActivity.showKickMember(event.account, event.pass);
        } else {
            mActivity.showToast(R.string.register_fail);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePWDResponse(ChangePWDResponseEvent event) {
        // Only a pending password reset consumes this event. A status of 1 is success, and
        // anything else shows the reset-failed toast.
        if (!waiting || type != RegisterOneFragment.TYPE_FORGET_PWD) return;
        setWaiting(false);
        if (event.status == 1) {
            EventBus.getDefault().post(new RegisterTwoSuccessEvent(type));
        } else {
            mActivity.showToast(R.string.reset_pwd_fail);
        }
    }
}
