/*
 * Dialog for choosing male or female, either for the member's profile or for a baby's, as the type
 * argument selects. On opening it preselects from the stored member or baby data and tracks the
 * radio choice as a code, 1 for male and 2 for female. Tapping the finish view posts a
 * GenderPickedEvent with that code and the type, then dismisses.
 */
package com.bravano.vvportal.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseDialogFragment;
import com.bravano.vvportal.util.DialogTool;
import com.bravano.vvportal.util.UITool;

import org.greenrobot.eventbus.EventBus;

public class GenderPickerFragment extends VVPBaseDialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String KEY_TYPE = "KEY_TYPE";

    private TextView btnFinish;
    private RadioGroup radioGroup;

    private int genderType;
    private int type;

    /**
     * Values for type; any value other than TYPE_BABY_INFO reads from the member.
     */
    public static final int TYPE_MEMBER_INFO = 1;
    public static final int TYPE_BABY_INFO = 2;

    public static GenderPickerFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        GenderPickerFragment fragment = new GenderPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialog_fragment_theme_no_full_screen);

        Bundle bundle = getArguments();
        if (bundle != null) {
            this.type = bundle.getInt(KEY_TYPE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogTool.setFullSize(getDialog());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogTool.setDialogCancelStyle(this, true);
        View view = inflater.inflate(R.layout.dialog_gender_picker, container, false);
        getViews(view);
        setViews();
        setListeners();
        // Tapping the root view dismisses the dialog without posting a result.
        view.setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }

    private void setViews() {
        // For the baby type, a missing babyInfo or a sex other than 1 preselects female; the
        // member path reads gender directly.
        boolean isMaleChecked = (type == TYPE_BABY_INFO) ? (VVPApplication.instance.babyInfo != null && VVPApplication.instance.babyInfo.sex == 1) : (VVPApplication.instance.member.gender == 1);
        if (isMaleChecked) {
            // setListeners runs after this, so check does not fire onCheckedChanged, and
            // genderType must be set here.
            radioGroup.check(R.id.gender_male);
            setGenderMale();

        } else {
            radioGroup.check(R.id.gender_female);
            setGenderFemale();
        }
    }

    private void setListeners() {
        radioGroup.setOnCheckedChangeListener(this);
        btnFinish.setOnClickListener(this);
    }

    private void getViews(View view) {
        btnFinish = (TextView) view.findViewById(R.id.tv_gender_picker_title);
        radioGroup = (RadioGroup) view.findViewById(R.id.gender_radio);
    }

    @Override
    public void onClick(View v) {
        // Only btnFinish uses this listener; quickClick drops rapid repeat taps.
        if (UITool.quickClick()) return;
        EventBus.getDefault().post(new GenderPickedEvent(genderType, type));
        dismissAllowingStateLoss();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other id leaves genderType unchanged.
        switch (checkedId) {
            case R.id.gender_male:
                setGenderMale();
                break;
            case R.id.gender_female:
                setGenderFemale();
                break;
        }
    }

    private void setGenderMale() {
        genderType = 1;
    }

    private void setGenderFemale() {
        genderType = 2;
    }
}
