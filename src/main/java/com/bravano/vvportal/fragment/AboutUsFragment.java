/*
 * Shows company details (a logo, a mail line, a telephone line and a text built with DemoTool)
 * under a PopupFragmentTitle, starting from values cached in AppPreference. onCreate loads the
 * cached array and registers a local receiver, then onCreateView binds the views and may start a
 * server refresh. The request and its parsing run on VVPApplication's apiService executor. A
 * successful parse updates the fields, saves them back to preferences and sends a local broadcast
 * whose receiver reruns setViews. Every failure path sends a fail broadcast that leaves the shown
 * values as they were.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.awsomedemo.DemoTool;
import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.interfaces.FragReturnClickListener;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.preference.AppPreference;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.TextTool;

import java.util.Map;

public class AboutUsFragment extends VVPBaseFragment {

    private VVPTokenActivity mActivity;
    private FragReturnClickListener fragReturnClickListener;

    private NetworkImageView ivLogo;
    private TextView tvVersion;
    private TextView tvMail;
    private TextView tvTel;

    private PopupFragmentTitle pft;

    private String name;
    private String mail;
    private String tel;
    private String logo;

    private AboutUsReceiver mReceiver;

    public AboutUsFragment() {
        super();
    }

    public static AboutUsFragment newInstance() {
        return new AboutUsFragment();
    }

    @Override
    protected void onAttachContext(Context context) {
        // Casting the host context throws ClassCastException if the fragment is attached to
        // anything other than a VVPTokenActivity, and setViews later relies on this field for
        // theme and style.
        mActivity = (VVPTokenActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // This call pairs with the registration made in onCreate, so the receiver stops getting
        // broadcasts once the fragment is gone.
        BroadcastTool.unregisterLocalReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here, before onCreateView can start a request, so a fast
        // success broadcast is never sent before anyone listens.
        initReceiver();
        // The array order is name, logo, tel, mail, which is the same order parse reads from the
        // server result and writes back with putCompanyInfo.
        String[] infoArr = AppPreference.getCompanyInfo();
        name = infoArr[0];
        logo = infoArr[1];
        tel = infoArr[2];
        mail = infoArr[3];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about_us, container, false);
        getViews(v);
        setViews();
        getServerData();
        // Returning true consumes every touch on the root view, so taps do not pass through to
        // views beneath this fragment.
        v.setOnTouchListener((v1, event) -> true);
        return v;
    }

    private void getViews(View v) {
        ivLogo = v.findViewById(R.id.iv_about_us_company_logo);
        tvVersion = v.findViewById(R.id.iv_about_us_company_version);
        tvMail = v.findViewById(R.id.iv_about_us_company_mail);
        tvTel = v.findViewById(R.id.iv_about_us_company_tel);
        pft = v.findViewById(R.id.pft_about_us);
    }

    public void setFragClickListeners(FragReturnClickListener fragReturnClickListener) {
        this.fragReturnClickListener = fragReturnClickListener;
    }

    private void setViews() {
        // When no return listener has been set, the title's return action does nothing.
        pft.setPTFReturnCallback(() -> {
            if (fragReturnClickListener != null) {
                fragReturnClickListener.fragmentReturnClick();
            }
        });
        pft.setMicroLibStyle(mActivity instanceof MicroLibActivity, mActivity.getThemeColor());
        ImageUtil.setImageUrl(ivLogo, logo);
        TextTool.setText(tvVersion, String.format(getString(R.string.sts_11004), DemoTool.socialETeemo()));
        TextTool.setText(tvMail, String.format(getString(R.string.sts_15007), mail));
        TextTool.setText(tvTel, String.format(getString(R.string.sts_15006), tel));
    }

    private void getServerData() {
        if (RequestWorker.networkIsAvailable()) {
            long time = AppPreference.getCompanyTime();
            // The stored time is compared in seconds. For example, with time at 1,000,000 and now
            // at 1,050,000, the gap of 50,000 is not above 86,400, so no request is made.
            long now = System.currentTimeMillis() / 1000L;
            // refresh company info at most once a day
            if (now - time > 86400L) {
                doRequest();
            }
        } else {
            // When offline, the fail broadcast is sent, and the receiver ignores it, so the cached
            // values stay on screen.
            getServiceDataFail();
        }
    }

    private void doRequest() {
        // Both the request and the later parse run on the apiService executor rather than the
        // calling thread. The database is opened just for parsing and closed in finally, so every
        // open is matched by a close even if parse throws.
        VVPApplication.instance.apiService.execute(() -> {
            try {
                RequestWorker.getCompanyInfo(new VVPRequestCallback() {
                    @Override
                    public void onResponse(String response, Map<String, String> headers) {
                        VVPApplication.instance.apiService.execute(() -> {
                            BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
                            try {
                                parse(dbmp, response, headers);
                            } finally {
                                BookshelfDBM.getInstance().closeDatabase();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        getServiceDataFail();
                    }
                });
            } catch (Exception e) {
                LogTool.error(e);
                getServiceDataFail();
            }
        });
    }

    /**
     * This runs on a background thread and only updates fields and preferences. The views are
     * rebound later, when the success broadcast reaches AboutUsReceiver.
     */
    final void parse(BookshelfDBMP dbmp, String response, Map<String, String> headers) {
        try {
            String[] infoArr = ResponseWorker.parseGetCompanyInfo(dbmp, response, headers);
            if (infoArr != null) {
                name = infoArr[0];
                logo = infoArr[1];
                tel = infoArr[2];
                mail = infoArr[3];

                // Saving the values here means the next onCreate shows the refreshed details
                // straight away.
                AppPreference.putCompanyInfo(name, logo, tel, mail);

                getServiceDataSuccess();
            } else {
                getServiceDataFail();
            }
        } catch (Exception e) {
            LogTool.error(e);
            getServiceDataFail();
        }
    }

    private void getServiceDataSuccess() {
        BroadcastTool.sendLocalBroadcast(new Intent("get_company_info_success"));
    }

    final void getServiceDataFail() {
        BroadcastTool.sendLocalBroadcast(new Intent("get_company_info_fail"));
    }

    private void initReceiver() {
        mReceiver = new AboutUsReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("get_company_info_success");
        filter.addAction("get_company_info_fail");

        BroadcastTool.registerLocalReceiver(mReceiver, filter);
    }

    /**
     * On success, the receiver reruns setViews, which also reattaches the return callback and
     * reapplies the style. The fail case does nothing on purpose, so whatever was already shown is
     * kept.
     */
    class AboutUsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "get_company_info_success":
                        setViews();
                        break;
                    case "get_company_info_fail":
                        break;
                }
            }
        }
    }
}
