/*
 * Runs a dialog in which the signed-in member changes their password. Commit first validates the
 * three fields locally, in a fixed order, and shows inline alerts that a shared Handler hides
 * after a resource-defined delay. When every check passes, the old and new passwords are
 * MD5-hashed and sent through RequestWorker on the application's apiService executor, and the
 * commit button stays unclickable while the request is pending. The outcome arrives as a
 * ChangePWDResponseEvent on the main thread. That event either closes the dialog or shows a
 * message and re-enables commit. Requests carry volleyTag so that onDestroy can cancel them.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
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
import com.bravano.vvportal.VVPBaseDialogFragment;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.login.event.ChangePWDResponseEvent;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.util.DialogTool;
import com.bravano.vvportal.util.DigestUtil;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.worker.uiworker.RegisterWorker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;

public class ModifyPasswordFragment extends VVPBaseDialogFragment implements View.OnClickListener {
    /**
     * Set in onAttachContext and cleared in onDetach, so code that can run after detach has to
     * null-check it.
     */
    VVPTokenActivity mActivity;
    /**
     * Stays unique per instance because it joins the class's simple name with the creation time in
     * milliseconds, for example "ModifyPasswordFragment" followed by the current millis.
     */
    private String volleyTag;

    private EditText etOld, etNew, etNewConfirm;
    private View btnCommit;
    private View icModAlert, icNewAlert;
    private TextView tvModAlert, tvNewAlert;
    private PopupFragmentTitle pft;
    private View btnDismiss;

    /**
     * Created in onCreate and shared by both alerts, so clearing its queue cancels every pending
     * hide task at once.
     */
    private Handler mHandler;

    public static ModifyPasswordFragment newInstance() {
        return new ModifyPasswordFragment();
    }

    @Override
    protected void onAttachContext(Context context) {
        // Throws ClassCastException if the host activity is not a VVPTokenActivity.
        mActivity = (VVPTokenActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onDestroy() {
        // Drops pending hide tasks so they cannot touch views after destroy, then cancels any
        // request still queued under this fragment's tag.
        mHandler.removeCallbacksAndMessages(null);
        VVPApplication.instance.cancelReqQueue(volleyTag);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style has to be set before super.onCreate, which comes before the dialog is built,
        // for it to take effect.
        setStyle(STYLE_NO_TITLE, R.style.dialog_fragment_theme_no_full_screen);
        super.onCreate(savedInstanceState);
        volleyTag = this.getClass().getSimpleName() + System.currentTimeMillis();
        mHandler = new Handler();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Tablets get a sized dialog, and phones get a full-screen one.
        if (DimensionTool.isPad()) {
            DialogTool.setLoginDialogSize(getDialog(), getResources(), 1);
        } else {
            DialogTool.setFullSize(getDialog());
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView, so response events are delivered only
        // while the views exist.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogTool.setDialogCancelStyle(this, true);
        View v = inflater.inflate(R.layout.dialog_modify_password, container, false);

        getViews(v);
        setListeners();

        //点击空白处隐藏键盘
        v.setOnTouchListener((v1, event) -> {
            UITool.hideInput(mActivity);
            return true;
        });
        EventBus.getDefault().register(this);
        return v;
    }

    private void setListeners() {
        btnCommit.setOnClickListener(this);
        btnCommit.setClickable(true);

        // This branch must match getViews, because only one of btnDismiss and pft is looked up and
        // the other stays null.
        if (DimensionTool.isPad()) {
            btnDismiss.setOnClickListener(this);
        } else {
            pft.setPTFReturnCallback(this::dismissAllowingStateLoss);
            pft.setMicroLibStyle(mActivity instanceof MicroLibActivity, mActivity.getThemeColor());
        }

    }

    private void getViews(View v) {
        etOld = v.findViewById(R.id.et_modify_old_password);

        etNew = v.findViewById(R.id.et_modify_password_password);
        etNewConfirm = v.findViewById(R.id.et_modify_password_confirm_password);

        icModAlert = v.findViewById(R.id.ic_mod_alert);
        tvModAlert = v.findViewById(R.id.tv_mod_alert);

        icNewAlert = v.findViewById(R.id.ic_new_alert);
        tvNewAlert = v.findViewById(R.id.tv_new_alert);

        btnCommit = v.findViewById(R.id.btn_modify_password_commit);

        if (DimensionTool.isPad()) {
            btnDismiss = v.findViewById(R.id.btn_modify_password_dismiss_dialog);
        } else {
            pft = v.findViewById(R.id.pft_mod_password);
        }
    }

    private void showModAlert(String s) {
        // Clears all pending hide tasks so that an older timer cannot hide this fresh message
        // early; the caller then schedules a new one.
        mHandler.removeCallbacksAndMessages(null);
        icModAlert.setVisibility(View.VISIBLE);
        tvModAlert.setVisibility(View.VISIBLE);
        TextTool.setText(tvModAlert, s);
    }

    private void showNewAlert(String s) {
        mHandler.removeCallbacksAndMessages(null);
        icNewAlert.setVisibility(View.VISIBLE);
        tvNewAlert.setVisibility(View.VISIBLE);
        TextTool.setText(tvNewAlert, s);
    }

    private void hideModAlert() {
        Resources resources = getResources();
        // The delay is read from R.integer.alert_dismiss_time and is used as milliseconds by
        // postDelayed.
        mHandler.postDelayed(() -> {
            icModAlert.setVisibility(View.GONE);
            tvModAlert.setVisibility(View.GONE);
        }, resources.getInteger(R.integer.alert_dismiss_time));
    }

    private void hideNewAlert() {
        Resources resources = getResources();
        mHandler.postDelayed(() -> {
            icNewAlert.setVisibility(View.GONE);
            tvNewAlert.setVisibility(View.GONE);
        }, resources.getInteger(R.integer.alert_dismiss_time));
    }

    @Override
    public void onClick(View v) {
        // Ignores a click that UITool.quickClick reports as too quick, which stops a double tap
        // from sending two requests.
        if (UITool.quickClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_modify_password_commit:
                UITool.hideInput(getDialog());
                checkPass();
                break;
            case R.id.btn_modify_password_dismiss_dialog:
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    /**
     * The first failing check wins. For example, old "abc123" and new "abc123" show the
     * same-as-old alert even if the confirmation differs.
     */
    private void checkPass() {
        String pOld = etOld.getText().toString();
        String pNew = etNew.getText().toString();
        String pNewConfirm = etNewConfirm.getText().toString();

        if (TextUtils.isEmpty(pOld) || TextTool.oldPasswordNotValid(pOld)) {//判断旧密码
            oldError();
        } else if (TextUtils.isEmpty(pNew) || TextTool.passwordNotValid(pNew)) {//判断新密码
            newError();
        } else if (TextUtils.equals(pNew, pOld)) {//新老密码相同
            passSameTheOld();
        } else if (!TextUtils.equals(pNew, pNewConfirm)) {//两次新密码不一致
            passNotSame();
        } else {
            // Only MD5 digests go to the server; the plain text never leaves this method.
            modifyPwd(DigestUtil.md5(pOld), DigestUtil.md5(pNew));
        }
    }

    private void modifyPwd(String old, String neW) {
        // Returns before the button is disabled, so the user can simply tap again.
        if (!RequestWorker.networkIsAvailable() || VVPApplication.instance.member == null) {
            mActivity.errToastNetwork();
            return;
        }
        // Stays disabled until onError, the exception path or a non-closing response re-enables
        // it.
        btnCommit.setClickable(false);

        // Runs off the UI thread, which is why the exception path posts the button reset through
        // runOnUiThread.
        VVPApplication.instance.apiService.execute(() -> {
            try {
                RequestWorker.modifyPwd(volleyTag, VVPApplication.instance.member.account, old, neW, new VVPRequestCallback() {
                    @Override
                    public void onResponse(String json, Map<String, String> body) {
                        // Only parses the reply; the dialog's reaction happens in
                        // onChangePWDResponse.
                        RegisterWorker.parseChange(json, body);
                    }

                    @Override
                    public void onError(Throwable error) {
                        mActivity.errToastNetwork();
                        // Re-enables commit so the user can retry.
                        setCommitDef();
                    }
                });
            } catch (Exception e) {
                LogTool.error(e);
                // The fragment may have detached while the task ran, which would leave mActivity
                // null.
                if (mActivity != null) {
                    mActivity.errToastNetwork();
                    mActivity.runOnUiThread(this::setCommitDef);
                }
            }
        });
    }

    /**
     * Package-private and final so the anonymous callback and the runOnUiThread lambda can call
     * it.
     */
    final void setCommitDef() {
        btnCommit.setClickable(true);
    }

    private void passNotSame() {
        showNewAlert(getResources().getString(R.string.sts_12015));
        hideNewAlert();
    }

    private void passSameTheOld() {
        showNewAlert(getResources().getString(R.string.sts_12035));
        hideNewAlert();
    }

    private void newError() {
        showNewAlert(getResources().getString(R.string.sts_12016));
        hideNewAlert();
    }

    /**
     * Uses the same message as newError but shows it under the old-password field.
     */
    private void oldError() {
        showModAlert(getResources().getString(R.string.sts_12016));
        hideModAlert();
    }

    // Maps server status codes to user messages
    private void showModifyFailToast(int status) {
        // Status 1101 shows the inline old-password alert instead of a toast, and 1124 shows the
        // same message as any unlisted code.
        if (status == 1104) {
            mActivity.showToast(R.string.sts_12042);
        } else if (status == 1120) {
            mActivity.showToast(R.string.sts_12015);
        } else if (status == 1107) {
            mActivity.showToast(R.string.sts_12016);
        } else if (status == 1124) {
            mActivity.showToast(R.string.sts_12053);
        } else if (status == 1101) {
            oldError();
        } else {
            mActivity.showToast(R.string.sts_12053);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePWDResponse(ChangePWDResponseEvent event) {
        // Status 1 means success: show a toast and close.
        if (event.status == 1) {
            mActivity.showToast(R.string.sts_12052);
            dismissAllowingStateLoss();
        } else if (event.status == 1215) {

            showModifyFailToast(event.status);
            dismissAllowingStateLoss();
        } else {
            // Every other status keeps the dialog open and makes commit clickable again for
            // another attempt.
            showModifyFailToast(event.status);
            setCommitDef();
        }
    }
}
