/*
 * Settings screen. Its about, agreement, privacy and clear-cache buttons are passed on to an
 * OnSettingBtnClickListener, and a switch stores the mobile-network choice in AppPreference as 1
 * (on) or 2 (off). Logout runs in four steps: a confirm dialog, then SettingAlertListener, then a
 * request on a background executor, then EditInfoWorker.parseLogout. Its outcome comes back as a
 * setting_logout_success or setting_logout_fail local broadcast, which SettingReceiver handles.
 * The host must call setOnSettingBtnClickListener before the view is created, because onCreateView
 * posts onSettingFragmentCreate and onClick calls that listener without a null check. The receiver
 * and the handler's pending posts are released in onDestroy.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.customview.swbtn.SwitchButton;
import com.bravano.vvportal.fragment.dialog.TestPageFragment;
import com.bravano.vvportal.fragment.dialog.VVPAlertDialog;
import com.bravano.vvportal.interfaces.AlertBtnClickAdapter;
import com.bravano.vvportal.interfaces.FragReturnClickListener;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.preference.AppPreference;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.worker.uiworker.EditInfoWorker;

import java.util.Map;

public class SettingFragment extends VVPBaseFragment implements View.OnClickListener {

    private FragReturnClickListener fragReturnClickListener;

    /**
     * One instance serves both new logout dialogs and a dialog already held by the child manager,
     * so a positive click always reaches this fragment.
     */
    private SettingAlertListener mAlertListener;

    private View btnAboutUs, btnAgreement, btnPrivacy, btnClearCache, btnLogout;
    private TextView tvCacheSize, tvGuestId;
    private SwitchButton switchBtn;
    private PopupFragmentTitle pft;

    private FragmentManager manager;
    private VVPTokenActivity mActivity;

    /**
     * Used without null checks in onCreateView, onClick and logoutSuccess, so it must be set
     * before the view exists.
     */
    private OnSettingBtnClickListener mOnSettingBtnClickListener;

    private SettingReceiver mReceiver;

    /**
     * Created in onCreate and used to post the onSettingFragmentCreate call.
     */
    private Handler mHandler;

    public SettingFragment() {
    }

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public void onDestroy() {
        // Drops a pending onSettingFragmentCreate post, so the listener is not called after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
        BroadcastTool.unregisterLocalReceiver(mReceiver);
        super.onDestroy();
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
        mAlertListener = new SettingAlertListener();
        // The child manager scopes the ALERT_LOGOUT tag to this fragment, so initFragment and
        // showLogoutDialog look in the same place.
        manager = getChildFragmentManager();
        mHandler = new Handler();
        // Re-attaches the alert listener to an ALERT_LOGOUT dialog the manager already holds, for
        // example one restored with the fragment.
        initFragment();
        initReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        getViews(view);
        setViews();
        setListeners();
        // Posted, so the host hears about creation only after onCreateView has returned the view.
        mHandler.post(() -> mOnSettingBtnClickListener.onSettingFragmentCreate());
        view.setOnTouchListener((v, event) -> true);
        // The test-page button is always hidden.
        setTestPage(view);
        return view;
    }

    private void setTestPage(View view) {
        View btnTestPage = view.findViewById(R.id.btn_test_page);
        btnTestPage.setVisibility(View.GONE);
    }

    private void showTestPage(View v) {
        if (UITool.quickClick()) {
            FragmentManager mng = getChildFragmentManager();
            if (mng.findFragmentByTag("TEST_PAGE_FRAG") == null) {
                TestPageFragment.newInstance().show(mng, "TEST_PAGE_FRAG");
            }
        }
    }

    private void initFragment() {
        Fragment fragment = manager.findFragmentByTag("ALERT_LOGOUT");
        if (fragment != null) {
            ((VVPAlertDialog) fragment).setBtnListener(mAlertListener);
        }
    }

    public void setFragClickListeners(FragReturnClickListener fragReturnClickListener) {
        this.fragReturnClickListener = fragReturnClickListener;
    }

    private void getViews(View view) {
        tvCacheSize = view.findViewById(R.id.tv_setting_cache_size);
        tvGuestId = view.findViewById(R.id.tv_guest_id);
        btnAboutUs = view.findViewById(R.id.btn_setting_about_us);
        btnAgreement = view.findViewById(R.id.btn_setting_agreement);
        btnPrivacy = view.findViewById(R.id.btn_setting_privacy);
        btnClearCache = view.findViewById(R.id.btn_setting_cache);
        btnLogout = view.findViewById(R.id.btn_setting_logout);

        switchBtn = view.findViewById(R.id.sw_setting);
        pft = view.findViewById(R.id.pft_setting);
    }

    private void setListeners() {
        btnAboutUs.setOnClickListener(this);
        btnAgreement.setOnClickListener(this);
        btnPrivacy.setOnClickListener(this);
        btnClearCache.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
    }

    private void setViews() {
        // Assumes a member is set. Type 2 hides the logout button; any other type shows it.
        if (VVPApplication.instance.member.type == 2) {
            btnLogout.setVisibility(View.GONE);
        } else {
            btnLogout.setVisibility(View.VISIBLE);
        }

        pft.setMicroLibStyle(mActivity instanceof MicroLibActivity, mActivity.getThemeColor());
        // Zero duration while setting the stored state, so the switch jumps to position. The post
        // restores 300 ms after that first frame.
        switchBtn.setAnimationDuration(0);
        // Stored 1 means checked; any other value, including an unset one, means unchecked.
        if (AppPreference.getMobileNetworkState() == 1) {
            switchBtn.setChecked(true);
        } else {
            switchBtn.setChecked(false);
        }
        switchBtn.post(() -> switchBtn.setAnimationDuration(300));
        // The listener is attached after setChecked, so loading the stored state does not write it
        // back.
        switchBtn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                AppPreference.setMobileNetworkState(1);
            } else {
                AppPreference.setMobileNetworkState(2);
            }
        });

        pft.setPTFReturnCallback(() -> {
            if (null != fragReturnClickListener) {
                fragReturnClickListener.fragmentReturnClick();
            }
        });
        if (VVPApplication.instance.guestMember != null) {
            // Fills the guest id into a string resource; without a guest member the text is
            // cleared.
            TextTool.setText(tvGuestId, getString(R.string.sts_20008, String.valueOf(VVPApplication.instance.guestMember.id)));
        } else {
            TextTool.setText(tvGuestId, null);
        }

        // Shows 0.00M until a caller passes a real size through setCacheSize.
        setCacheSize("0.00M");
    }

    public void setCacheSize(String size) {
        TextTool.setText(tvCacheSize, size);
    }

    @Override
    public void onClick(View v) {
        // Any click is ignored when UITool.quickClick() returns true.
        if (UITool.quickClick()) return;
        switch (v.getId()) {
            case R.id.btn_setting_about_us:
                mOnSettingBtnClickListener.onAboutUsClick();
                break;
            case R.id.btn_setting_agreement:
                mOnSettingBtnClickListener.onAgreementClick();
                break;
            case R.id.btn_setting_privacy:
                mOnSettingBtnClickListener.onPrivacyClick();
                break;
            case R.id.btn_setting_cache:
                mOnSettingBtnClickListener.onClearCacheClick();
                break;
            case R.id.btn_setting_logout:
                showLogoutDialog();
                break;
            default:
                break;
        }
    }

    private void logout() {
        if (RequestWorker.networkIsAvailable()) {
            // Disabled while the request runs; logoutSuccess or logoutFail enables it again.
            btnLogout.setClickable(false);
            // The request runs on the app's apiService executor. A response goes to
            // EditInfoWorker.parseLogout, whose result arrives later as a broadcast handled by
            // SettingReceiver.
            VVPApplication.instance.apiService.execute(() -> {
                try {
                    RequestWorker.logout(null, new VVPRequestCallback() {
                        @Override
                        public void onResponse(String result, Map<String, String> header) {
                            EditInfoWorker.parseLogout(result, header);
                        }

                        @Override
                        public void onError(Throwable error) {
                            logoutFail();
                        }
                    });
                } catch (Exception e) {
                    // An exception while starting the request is logged and reported as a failure
                    // on the UI thread, but only while the activity is still attached.
                    LogTool.error(e);
                    if (mActivity != null) {
                        mActivity.runOnUiThread(this::logoutFail);
                    }
                }
            });
        } else {
            // Without a network, logout only shows a toast; the button was never disabled, so it
            // stays clickable.
            mActivity.errToastNetwork();
        }
    }

    private void showLogoutDialog() {
        Resources resources = getResources();
        // This tag matches the one initFragment looks up, so a restored dialog gets its listener
        // back.
        VVPAlertDialog dialog = VVPAlertDialog.newInstance(
                "ALERT_LOGOUT",
                resources.getString(R.string.sts_12030),
                resources.getString(R.string.sts_12031),
                resources.getString(R.string.sts_14028),
                resources.getString(R.string.sts_14027),
                true, true);
        dialog.show(manager, "ALERT_LOGOUT");
        dialog.setBtnListener(mAlertListener);
    }

    final void logoutFail() {
        btnLogout.setClickable(true);
        mActivity.showToast(R.string.sts_12004);
    }

    private void logoutSuccess() {
        btnLogout.setClickable(true);
        mActivity.showToast(R.string.sts_12003);
        // Only on success is the host told, after the toast.
        mOnSettingBtnClickListener.onLogoutSuccess();
    }

    private class SettingAlertListener extends AlertBtnClickAdapter {
        @Override
        public void onAlertPosClick(String alertTag, View view) {
            logout();
        }
    }

    private void initReceiver() {
        mReceiver = new SettingReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("setting_logout_success");
        intentFilter.addAction("setting_logout_fail");
        BroadcastTool.registerLocalReceiver(mReceiver, intentFilter);
    }

    public void setOnSettingBtnClickListener(OnSettingBtnClickListener onSettingBtnClickListener) {
        mOnSettingBtnClickListener = onSettingBtnClickListener;
    }

    public interface OnSettingBtnClickListener {
        void onPrivacyClick();

        void onAboutUsClick();

        void onClearCacheClick();

        void onAgreementClick();

        void onLogoutSuccess();

        void onSettingFragmentCreate();
    }

    class SettingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (null == action) return;
            // Defaults to -1 when the extra is missing. On the success action that value is
            // neither 1 nor 1215, so it is treated as a failure.
            int result = intent.getIntExtra("KEY_WORKER_DATA", -1);
            switch (action) {
                case "setting_logout_success":
                    // Example: result 1 gives logoutSuccess, 1215 gives nothing, and 0 or -1 gives
                    // logoutFail.
                    if (result == 1) {
                        logoutSuccess();
                    } else if (result != 1215) {
                        // 1215 is ignored without any feedback
                        logoutFail();
                    }
                    break;
                case "setting_logout_fail":
                    // The fail action always reports failure, whatever result it carries.
                    logoutFail();
                    break;
            }
        }
    }
}
