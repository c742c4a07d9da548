/*
 * Dialog wrapping a DatePicker that publishes the chosen date on the default EventBus. newInstance
 * stores an initial time and a type code in the arguments, and onCreate reads them back.
 * onCreateView creates the Calendar and then positions the picker. For growth records it also
 * limits the picker's range. The finish view posts a DatePickedEvent with that type, while tapping
 * the root only dismisses.
 */
package com.bravano.vvportal.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseDialogFragment;
import com.bravano.vvportal.util.DialogTool;
import com.bravano.vvportal.util.UITool;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class DatePickerFragment extends VVPBaseDialogFragment implements View.OnClickListener {
    public static final int TYPE_MEMBER_INFO = 1;
    public static final int TYPE_BABY_BIRTHDAY = 2;
    public static final int TYPE_BABY_DUE_DATE = 3;
    public static final int TYPE_BABY_CHANGE_BIRTHDAY = 4;
    public static final int TYPE_GROWTH_RECORD = 5;

    private static final String KEY_INIT_TIME = "KEY_INIT_TIME";
    private static final String KEY_TYPE = "KEY_TYPE";

    private TextView btnFinish;
    /**
     * Initial time in epoch milliseconds; 0 leaves the picker on its default date.
     */
    private long initTime;
    private int type;
    /**
     * Created in onCreateView and reused in onClick, so the posted date keeps the time of day from
     * initTime, or from creation time when initTime is 0.
     */
    private Calendar calendar;

    private DatePicker picker;

    public static DatePickerFragment newInstance(long initTime, int type) {
        Bundle b = new Bundle();
        b.putLong(KEY_INIT_TIME, initTime);
        b.putInt(KEY_TYPE, type);
        DatePickerFragment f = new DatePickerFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    protected void onAttachContext(Context context) { }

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
            initTime = bundle.getLong(KEY_INIT_TIME);
            type = bundle.getInt(KEY_TYPE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogTool.setFullSize(getDialog());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        DialogTool.setDialogCancelStyle(this, true);
        View view = inflater.inflate(R.layout.dialog_date_picker, container, false);
        calendar = Calendar.getInstance();
        getViews(view);
        setViews();
        setListeners();
        view.setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }

    private void setViews() {
        // Calendar months are zero-based, as DatePicker.updateDate expects, so the values pass
        // straight through.
        if (initTime != 0) {
            calendar.setTime(new Date(initTime));
            picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        // Growth records cannot be dated in the future. When baby info is loaded they also cannot
        // be dated before the baby's birthday.
        if (type == TYPE_GROWTH_RECORD) {
            picker.setMaxDate(System.currentTimeMillis());

            if (VVPApplication.instance.babyInfo != null) {
                picker.setMinDate(VVPApplication.instance.babyInfo.birthday);
            }
        }
    }

    private void setListeners() {
        btnFinish.setOnClickListener(this);
    }

    private void getViews(View view) {
        btnFinish = (TextView) view.findViewById(R.id.tv_date_picker_title);
        picker = (DatePicker) view.findViewById(R.id.date_picker);
    }

    @Override
    public void onClick(View v) {
        if (UITool.quickClick()) return;

        // Only the year, month and day are replaced, so hour, minute and second stay as they were
        // in the calendar.
        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        EventBus.getDefault().post(new DatePickedEvent(calendar.getTime(), type));
        dismissAllowingStateLoss();
    }
}
