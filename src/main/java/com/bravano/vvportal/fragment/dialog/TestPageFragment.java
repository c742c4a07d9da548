/*
 * Hosts a test panel with a switch that keeps the ad-always-show preference, a switch that adds or
 * removes a log child fragment, and a field that sets the statistic interval count in both Const
 * and the preferences. The two static flags outlive each dialog instance, so reopening the panel
 * restores the switch positions and, if logging was on, adds the log fragment again. The clear
 * button only posts a LogFragment.LogEvent with a null payload on the default EventBus.
 */
package com.bravano.vvportal.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseDialogFragment;
import com.bravano.vvportal.activity.LogFragment;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.constants.Const;
import com.bravano.vvportal.preference.FunctionPreference;
import com.bravano.vvportal.util.DialogTool;

import org.greenrobot.eventbus.EventBus;

/**
 * 测试页面
 */

public class TestPageFragment extends VVPBaseDialogFragment {
    /**
     * The cast requires the host activity to be a VVPTokenActivity; any other host throws
     * ClassCastException when the fragment attaches.
     */
    private VVPTokenActivity mAct;
    private Switch swAd;
    private Switch swLog;
    private EditText etSta;
    private TextView btnClear;
    private TextView btnSta;
    /**
     * Read once from preferences when the class is initialized, then kept in step by the ad switch
     * listener.
     */
    public static boolean openAdForTest = FunctionPreference.getAdAlwaysShow();
    /**
     * Not persisted, so it resets to false whenever the process restarts.
     */
    public static boolean openLog = false;

    public static TestPageFragment newInstance() {
        return new TestPageFragment();
    }

    @Override
    protected void onAttachContext(Context context) {
        mAct = (VVPTokenActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment_theme_no_full_screen);
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogTool.setFullSize(getDialog());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        DialogTool.setDialogCancelStyle(this, true);
        View v = inflater.inflate(R.layout.test_page, container, false);
        getViews(v);
        setViews();
        // Consuming every touch that reaches the root means taps on empty space do nothing, and
        // the panel closes only through the dialog's own cancel handling.
        v.setOnTouchListener((v1, event) -> true);
        return v;
    }

    private void getViews(View v) {
        swAd = v.findViewById(R.id.sw_ad);
        swLog = v.findViewById(R.id.sw_log);
        etSta = v.findViewById(R.id.et_sta);
        btnSta = v.findViewById(R.id.btn_sta);
        btnClear = v.findViewById(R.id.tv_log_clear);
    }

    private void setViews() {
        // setChecked runs before the listener is attached, so restoring the switch state does not
        // write the preference back.
        swAd.setChecked(openAdForTest);
        swAd.setOnCheckedChangeListener((buttonView, isChecked) -> {
            openAdForTest = isChecked;
            FunctionPreference.setAdAlwaysShow(isChecked);
        });
        swLog.setChecked(openLog);
        // The log fragment is added explicitly here because no listener exists yet to react to the
        // restored check state.
        if (openLog) {
            openLogFragment();
        }
        swLog.setOnCheckedChangeListener((buttonView, isChecked) -> {
            openLog = isChecked;
            if (openLog) {
                openLogFragment();
            } else {
                closeLogFragment();
            }
        });
        etSta.setText(String.valueOf(Const.STATISTIC_INTERVAL_COUNT));
        btnSta.setOnClickListener((view) -> {
            String countText = etSta.getText().toString();
            try {
                // Empty text, non-digit input or values beyond int range throw
                // NumberFormatException. In that case an error toast is shown and neither Const
                // nor the preference changes. Input "30" sets both to 30.
                int count = Integer.parseInt(countText);
                Const.STATISTIC_INTERVAL_COUNT  = count;
                FunctionPreference.setStaticCount(count);
                Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
            } catch (NumberFormatException e) {
                Toast.makeText(getActivity(), "数字输入有误", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        });
        btnClear.setOnClickListener((view) -> EventBus.getDefault().post(new LogFragment.LogEvent(null)));
    }

    private void openLogFragment() {
        FragmentManager fm = getChildFragmentManager();
        // Looking up by the "FRAG_LOG" tag prevents a second log fragment from being added when
        // one is already attached, for example after recreation.
        LogFragment pageFragment = (LogFragment) fm.findFragmentByTag("FRAG_LOG");
        if (null == pageFragment) {
            // The fragment is placed in R.id.full_id of the test_page layout.
            // commitAllowingStateLoss lets the switch work even after state has been saved, at the
            // cost that the change may be lost on restore.
            fm.beginTransaction()
                    .add(R.id.full_id, LogFragment.newInstance(), "FRAG_LOG")
                    .commitAllowingStateLoss();
        }
    }

    private void closeLogFragment() {
        FragmentManager fm = getChildFragmentManager();
        Fragment pageFragment = fm.findFragmentByTag("FRAG_LOG");
        // If no log fragment is attached, turning the switch off does nothing.
        if (null != pageFragment) {
            fm.beginTransaction()
                    .remove(pageFragment)
                    .commitAllowingStateLoss();
        }
    }
}
