/*
 * Hosts the login dialog: a DialogFragment whose child FragmentManager stacks sub-pages (forced
 * login, main login, account login, register, forgot-password, phone binding, agreement) in one
 * container, with a progress overlay and a register-result overlay on top. Child pages report back
 * either through the three listener interfaces or through EventBus events, which are received only
 * between onCreateView and onDestroyView. Navigation uses addPage's tagged back stack and
 * popBackStack by tag. Login completes once, in loginSuccess, sometimes after waiting for baby
 * info, and the dialog is closed through the host VVPTokenActivity.
 */
package com.bravano.vvportal.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseDialogFragment;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.baby.BabyInfoWorker;
import com.bravano.vvportal.baby.event.BabyInfoInitEvent;
import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.fragment.AgreementFragment;
import com.bravano.vvportal.fragment.dialog.ForceLoginFragment;
import com.bravano.vvportal.login.event.CloseLoginEvent;
import com.bravano.vvportal.login.event.CloseRegisterOneEvent;
import com.bravano.vvportal.login.event.CloseRegisterResultEvent;
import com.bravano.vvportal.login.event.CloseRegisterTwoEvent;
import com.bravano.vvportal.login.event.HideLoginInputEvent;
import com.bravano.vvportal.login.event.LoginFailEvent;
import com.bravano.vvportal.login.event.LoginResponseEvent;
import com.bravano.vvportal.login.event.QQLoginCancelEvent;
import com.bravano.vvportal.login.event.QQLoginCompleteEvent;
import com.bravano.vvportal.login.event.QQLoginErrorEvent;
import com.bravano.vvportal.login.event.RegisterOneSuccessEvent;
import com.bravano.vvportal.login.event.RegisterTwoSuccessEvent;
import com.bravano.vvportal.login.event.ThirdLoginBindPNEvent;
import com.bravano.vvportal.login.event.ThirdLoginFailEvent;
import com.bravano.vvportal.login.event.ThirdLoginKickMemberEvent;
import com.bravano.vvportal.login.event.ThirdLoginSetBtnEnableEvent;
import com.bravano.vvportal.login.event.ThirdLoginSuccessEvent;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.DialogTool;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.worker.uiworker.ThirdPartyWorker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录框：承载主登录、账号登录、强制登录、注册/找回密码/绑定手机号、协议等子页面
 */
public class LoginFragment extends VVPBaseDialogFragment implements MainLoginFragment.MainLoginOnClickListener,
        VVPLoginFragment.VVPLoginCallback, ForceLoginFragment.ForceLoginClickListener {

    /**
     * Except for TAG_FRAG_LOGIN, each tag is also the back-stack entry name given by addPage, so
     * popBackStack(tag, INCLUSIVE) removes that page and every page added after it.
     */
    private static final String TAG_FRAG_LOGIN = "FRAG_LOGIN";
    private static final String TAG_MAIN = "FRAG_LOGIN_MAIN";
    private static final String TAG_VVP = "FRAG_LOGIN_VVP";
    private static final String TAG_FORCE = "FRAG_LOGIN_FORCE";
    private static final String TAG_REGISTER_ONE = "FRAG_REGISTER_ONE";
    private static final String TAG_REGISTER_TWO = "FRAG_REGISTER_TWO";
    private static final String TAG_AGREEMENT = "FRAG_LOGIN_AGREEMENT";

    private static final String KEY_FORCE = "KEY_FORCE";
    private static final String KEY_BIND_PHONE = "KEY_BIND_PHONE";
    private static final String KEY_RESULT_TYPE = "KEY_RESULT_TYPE";
    private static final String KEY_WAIT_BABY_INIT = "KEY_WAIT_BABY_INIT";

    /**
     * Set on attach and nulled on detach; only onCancel checks it for null.
     */
    private VVPTokenActivity mActivity;

    private boolean force;
    private boolean bindPhone;

    private View groupProgress;
    private View groupResult;
    private TextView tvResult;

    // 注册结果页对应的类型，0 为未显示
    private int resultType;
    // 登录成功后等待宝贝信息初始化
    private boolean waitBabyInit;
    /**
     * Never reset and not saved, so one fragment instance completes login at most once.
     */
    private boolean loginHandled;

    public static void showFragment(FragmentManager fm, boolean force, boolean bindPhone) {
        // At most one login dialog per FragmentManager: a second call while one is attached does
        // nothing.
        if (fm.findFragmentByTag(TAG_FRAG_LOGIN) != null) return;

        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_FORCE, force);
        args.putBoolean(KEY_BIND_PHONE, bindPhone);
        fragment.setArguments(args);
        fm.beginTransaction().add(fragment, TAG_FRAG_LOGIN).commitAllowingStateLoss();
    }

    public static void closeFragment(FragmentManager fm) {
        LoginFragment fragment = (LoginFragment) fm.findFragmentByTag(TAG_FRAG_LOGIN);
        if (fragment != null) {
            // Allowing state loss lets the dialog close even after the host has saved its state.
            fragment.dismissAllowingStateLoss();
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a VVPTokenActivity, or this cast throws ClassCastException. Every later
        // close, toast and kick-member call goes through it.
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
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment_theme_no_full_screen);

        Bundle args = getArguments();
        if (args != null) {
            force = args.getBoolean(KEY_FORCE, false);
            bindPhone = args.getBoolean(KEY_BIND_PHONE, false);
        }
        // Restores the result overlay and the baby-info wait so a recreated dialog resumes where
        // it was. Listeners on child pages are plain fields lost on recreation; super.onCreate has
        // already restored the children, so resetChildListeners can find them by tag.
        if (savedInstanceState != null) {
            resultType = savedInstanceState.getInt(KEY_RESULT_TYPE);
            waitBabyInit = savedInstanceState.getBoolean(KEY_WAIT_BABY_INIT);
        }
        // 重建后恢复子页面的监听
        resetChildListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_RESULT_TYPE, resultType);
        outState.putBoolean(KEY_WAIT_BABY_INIT, waitBabyInit);
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogTool.setLoginDialogSize(getDialog(), getResources(), force ? 3 : 2);
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onCreateView, so events arriving while the view is gone
        // are not handled here.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogTool.setDialogCancelStyle(this, !force, false);
        View v = inflater.inflate(R.layout.dialog_login_host, container, false);

        groupProgress = v.findViewById(R.id.group_login_host_progress);
        groupResult = v.findViewById(R.id.group_login_host_result);
        tvResult = v.findViewById(R.id.tv_login_host_result);
        // The result button posts the same event as the back key, so both go through
        // onCloseRegisterResult.
        v.findViewById(R.id.btn_login_host_result).setOnClickListener(v1 -> EventBus.getDefault().post(new CloseRegisterResultEvent()));
        // 进度和结果页屏蔽下层点击
        groupProgress.setOnTouchListener((v1, event) -> true);
        groupResult.setOnTouchListener((v1, event) -> true);
        // Reapplies a restored resultType so the result overlay survives recreation.
        showResult(resultType);

        if (getDialog() != null) {
            // Back is routed through onDialogKey instead of the dialog's default handling.
            getDialog().setOnKeyListener(this::onDialogKey);
        }

        // After recreation the child pages come back from saved state, so the first page is added
        // only on a fresh start.
        if (savedInstanceState == null) {
            addFirstPage();
        }

        // Registered last, once every view the handlers touch exists.
        EventBus.getDefault().register(this);
        return v;
    }

    /**
     * Picks the root page: forced login first, then the main page when ThirdPartyWorker reports QQ
     * or WX login, then phone binding, and otherwise account login. The root is not on the back
     * stack, so a count of 0 means only the root is shown.
     */
    private void addFirstPage() {
        Fragment fragment;
        String tag;
        if (force) {
            ForceLoginFragment f = ForceLoginFragment.newInstance(bindPhone);
            f.setForceLoginClickListener(this);
            fragment = f;
            tag = TAG_FORCE;
        } else if (ThirdPartyWorker.getQQExist() || ThirdPartyWorker.getWXLoginExist()) {
            MainLoginFragment f = MainLoginFragment.newInstance(bindPhone);
            f.setMainLoginOnClickListener(this);
            fragment = f;
            tag = TAG_MAIN;
        } else if (bindPhone) {
            fragment = RegisterOneFragment.newInstance(RegisterOneFragment.TYPE_BIND_PHONE);
            tag = TAG_REGISTER_ONE;
        } else {
            VVPLoginFragment f = VVPLoginFragment.newInstance();
            f.setVVPLoginCallback(this);
            fragment = f;
            tag = TAG_VVP;
        }
        getChildFragmentManager().beginTransaction().add(R.id.fl_login_host, fragment, tag).commitAllowingStateLoss();
    }

    private void resetChildListeners() {
        FragmentManager fm = getChildFragmentManager();
        Fragment main = fm.findFragmentByTag(TAG_MAIN);
        if (main != null) ((MainLoginFragment) main).setMainLoginOnClickListener(this);
        Fragment vvp = fm.findFragmentByTag(TAG_VVP);
        if (vvp != null) ((VVPLoginFragment) vvp).setVVPLoginCallback(this);
        Fragment forceFrag = fm.findFragmentByTag(TAG_FORCE);
        if (forceFrag != null) ((ForceLoginFragment) forceFrag).setForceLoginClickListener(this);
    }

    /**
     * Returns true for every back event so the dialog never handles back itself, acting only on
     * ACTION_UP; other keys return false. In order, it closes the result overlay, else pops one
     * child page, else closes the dialog unless forced. A forced dialog showing only its root
     * swallows back.
     */
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
            return keyCode == KeyEvent.KEYCODE_BACK;
        }
        if (groupResult.getVisibility() == View.VISIBLE) {
            EventBus.getDefault().post(new CloseRegisterResultEvent());
        } else if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
        } else if (!force) {
            mActivity.removeLoginDialog();
        }
        return true;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mActivity != null) mActivity.removeLoginDialog();
    }

    /**
     * Ignores a tag that is already present, so repeated taps add one page. Each page goes on the
     * back stack under its own tag.
     */
    private void addPage(Fragment fragment, String tag) {
        FragmentManager fm = getChildFragmentManager();
        if (fm.findFragmentByTag(tag) != null) return;
        fm.beginTransaction().add(R.id.fl_login_host, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    private void showRegisterOne(int type) {
        addPage(RegisterOneFragment.newInstance(type), TAG_REGISTER_ONE);
    }

    /**
     * 0 hides the overlay. TYPE_REGISTER shows the register text, and any other non-zero type
     * shows the reset-password text. The value is kept for onSaveInstanceState.
     */
    private void showResult(int type) {
        resultType = type;
        if (type == 0) {
            groupResult.setVisibility(View.GONE);
        } else {
            tvResult.setText(type == RegisterOneFragment.TYPE_REGISTER ? R.string.register_result_success : R.string.reset_pwd_success);
            groupResult.setVisibility(View.VISIBLE);
        }
    }

    private void showProgress(boolean show) {
        groupProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 子页面的按钮恢复可点击
     */
    private void enableButtons() {
        showProgress(false);
        // The account-login button is reset only while that page has a view; third-party buttons
        // are reset through a local broadcast.
        Fragment vvp = getChildFragmentManager().findFragmentByTag(TAG_VVP);
        if (vvp != null && vvp.getView() != null) {
            ((VVPLoginFragment) vvp).setBtnLoginClickable(true);
        }
        BroadcastTool.sendLocalBroadcast(new Intent("third_login_set_btn_true"));
    }

    /**
     * Either hands off to loginSuccessBiz at once or, when baby info must load first, keeps the
     * progress overlay up and leaves completion to onBabyInit.
     */
    private void loginSuccess() {
        // 第三方登录成功同时有广播和事件，只处理一次
        if (loginHandled) return;
        loginHandled = true;
        showProgress(false);
        if (VVPApplication.instance.shouldInitBabyInfo()) {
            // 亲子版本登录后先取宝贝信息
            waitBabyInit = true;
            showProgress(true);
            BabyInfoWorker.initBabyInfo(true);
        } else {
            mActivity.loginSuccessBiz(true);
        }
    }

    /**
     * Maps two specific result codes to their own toasts; any other code gets the generic failure
     * text.
     */
    private void showLoginFailToast(int result) {
        if (result == 1110) {
            mActivity.showToast(R.string.sts_12025);
        } else if (result == 1150) {
            mActivity.showToast(R.string.pwd_max);
        } else {
            mActivity.showToast(R.string.sts_12009);
        }
    }

    /**
     * event **********************************************************************************************************************************************
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideInput(HideLoginInputEvent event) {
        UITool.hideInput(getDialog());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowAgreement(AgreementFragment.ShowAgreementEvent event) {
        addPage(AgreementFragment.newInstance(event.type), TAG_AGREEMENT);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseAgreement(AgreementFragment.CloseAgreementEvent event) {
        FragmentManager fm = getChildFragmentManager();
        if (fm.findFragmentByTag(TAG_AGREEMENT) != null) {
            fm.popBackStack(TAG_AGREEMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginResponse(LoginResponseEvent event) {
        // 注册第二步的自动登录由 RegisterTwoFragment 处理
        if (getChildFragmentManager().findFragmentByTag(TAG_REGISTER_TWO) != null) return;

        // Any result other than 1 first re-enables the buttons. 1216 then opens the kick-member
        // prompt with the entered account and password; other codes show a toast.
        if (event.result == 1) {
            loginSuccess();
        } else {
            enableButtons();
            if (event.result == 1216) {
                mActivity.showKickMember(event.account, event.pass);
            } else {
                showLoginFailToast(event.result);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyInit(BabyInfoInitEvent event) {
        // Ignores baby-info events this dialog did not ask for. Login completes even when init
        // fails; the failure only adds a dialog.
        if (!waitBabyInit) return;
        waitBabyInit = false;
        mActivity.loginSuccessBiz(true);
        if (!event.success) {
            mActivity.showBabyInitDialog(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginFail(LoginFailEvent event) {
        // While register step two is shown, that page handles its own auto-login failure.
        Fragment registerTwo = getChildFragmentManager().findFragmentByTag(TAG_REGISTER_TWO);
        if (registerTwo != null) {
            ((RegisterTwoFragment) registerTwo).onRegisterLoginFail();
            return;
        }
        enableButtons();
        mActivity.showToast(R.string.sts_12009);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQQLoginComplete(QQLoginCompleteEvent event) {
        // 已取得 QQ 授权，等待服务器登录
        showProgress(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQQLoginError(QQLoginErrorEvent event) {
        showProgress(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQQLoginCancel(QQLoginCancelEvent event) {
        showProgress(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThirdLoginSuccess(ThirdLoginSuccessEvent event) {
        // A third-party login that also bound a phone adds a toast, then takes the usual login
        // path.
        if (event.isBindPN) {
            mActivity.showToast(R.string.bind_phone_success);
        }
        loginSuccess();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThirdLoginFail(ThirdLoginFailEvent event) {
        // Passing true makes thirdLoginFail show the failure toast.
        thirdLoginFail(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThirdLoginBindPN(ThirdLoginBindPNEvent event) {
        enableButtons();
        thirdLoginNeedBindPn();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThirdLoginKickMember(ThirdLoginKickMemberEvent event) {
        thirdLoginKickMember(event.member);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThirdLoginSetBtn(ThirdLoginSetBtnEnableEvent event) {
        enableButtons();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterOneSuccess(RegisterOneSuccessEvent event) {
        // Step two is pushed only when step one reports isVerify.
        if (event.isVerify) {
            addPage(RegisterTwoFragment.newInstance(event.registerChangeType, event.account), TAG_REGISTER_TWO);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterTwoSuccess(RegisterTwoSuccessEvent event) {
        UITool.hideInput(getDialog());
        FragmentManager fm = getChildFragmentManager();
        // Popping REGISTER_ONE inclusive also removes REGISTER_TWO, which was added after it. The
        // result overlay then shows for the change type.
        if (fm.findFragmentByTag(TAG_REGISTER_ONE) != null && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(TAG_REGISTER_ONE, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        showResult(event.registerChangeType);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseLogin(CloseLoginEvent event) {
        mActivity.removeLoginDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseRegisterOne(CloseRegisterOneEvent event) {
        UITool.hideInput(getDialog());
        FragmentManager fm = getChildFragmentManager();
        // With pages on the back stack, this removes register-one and anything above it.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(TAG_REGISTER_ONE, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (!force) {
            // 绑定手机号为唯一页面时关闭登录框
            mActivity.removeLoginDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseRegisterTwo(CloseRegisterTwoEvent event) {
        UITool.hideInput(getDialog());
        getChildFragmentManager().popBackStack(TAG_REGISTER_TWO, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseRegisterResult(CloseRegisterResultEvent event) {
        // resultType must be read before showResult(0) clears it.
        int type = resultType;
        showResult(0);
        if (type == RegisterOneFragment.TYPE_REGISTER) {
            // 注册成功即已登录
            loginSuccess();
        }
    }

    /**
     * MainLoginFragment / VVPLoginFragment / ForceLoginFragment ***************************************************************************************
     */

    @Override
    public void vvpLoginBegin() {
        // If account login is already open, addPage drops this new instance.
        VVPLoginFragment f = VVPLoginFragment.newInstance();
        f.setVVPLoginCallback(this);
        addPage(f, TAG_VVP);
    }

    @Override
    public void thirdLoginKickMember(Member member) {
        showProgress(false);
        // A null member only hides the progress overlay.
        if (member != null) {
            mActivity.showKickMember(member);
        }
    }

    @Override
    public void thirdLoginFail(boolean isFail) {
        showProgress(false);
        if (isFail) {
            mActivity.showToast(R.string.login_third_fail);
        }
    }

    @Override
    public void thirdLoginNeedBindPn() {
        showProgress(false);
        // Phone binding opens on top of the current page.
        showRegisterOne(RegisterOneFragment.TYPE_BIND_PHONE);
    }

    @Override
    public void mainLoginDismissClick() {
        mActivity.removeLoginDialog();
    }

    @Override
    public void hideInput() {
        UITool.hideInput(getDialog());
    }

    @Override
    public void vvpForgetPasswordClick() {
        showRegisterOne(RegisterOneFragment.TYPE_FORGET_PWD);
    }

    @Override
    public void vvpLoginDismissClick() {
        mActivity.removeLoginDialog();
    }

    @Override
    public void vvpRegisterClick() {
        showRegisterOne(RegisterOneFragment.TYPE_REGISTER);
    }

    @Override
    public void vvpLoginKickMember(String account, String pwd) {
        mActivity.showKickMember(account, pwd);
    }

    @Override
    public void vvpLoginReturnClick() {
        UITool.hideInput(getDialog());
        // Goes back one page, or closes the dialog when account login is the root.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
        } else {
            mActivity.removeLoginDialog();
        }
    }

    @Override
    public void forceForgetPwdClick() {
        showRegisterOne(RegisterOneFragment.TYPE_FORGET_PWD);
    }

    @Override
    public void forceRegisterClick() {
        showRegisterOne(RegisterOneFragment.TYPE_REGISTER);
    }

    @Override
    public void forceGuestLoginClick() {
        // Guest login closes the dialog even when the dialog is forced.
        mActivity.removeLoginDialog();
    }

    @Override
    public void forceThirdScreen() {
        // The progress overlay stays up while the forced page runs a third-party login, until
        // forceResetThirdScreen hides it.
        showProgress(true);
    }

    @Override
    public void forceResetThirdScreen() {
        showProgress(false);
    }

    @Override
    public void forceKickMember(String account, String pwd) {
        mActivity.showKickMember(account, pwd);
    }

    @Override
    public void forceLoginSuccess() {
        loginSuccess();
    }
}
