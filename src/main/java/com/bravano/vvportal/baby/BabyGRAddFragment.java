/*
 * Child form for adding or editing one growth record, hosted by BabyGrowthRecordFragment and
 * talking to it only through EventBus. A date tap posts GRAddDateClickEvent; the parent reads
 * getRecordTime and opens the picker, and the resulting DatePickedEvent updates recordTime here.
 * Saving checks the three numbers, sends the record on an io thread, parses the reply into the
 * bookshelf database and posts BabySaveGREvent. The parent then closes this form or calls
 * setSaving(false). The fragment is registered on the bus in onCreateView and unregistered in
 * onDestroyView.
 */
package com.bravano.vvportal.baby;

import android.content.Context;
import android.os.Bundle;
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
import com.bravano.vvportal.baby.bean.GrowthRecord;
import com.bravano.vvportal.baby.event.BabyGRChildCloseEvent;
import com.bravano.vvportal.baby.event.BabySaveGREvent;
import com.bravano.vvportal.baby.event.GRAddDateClickEvent;
import com.bravano.vvportal.baby.event.HideBabyGRInput;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.fragment.dialog.DatePickedEvent;
import com.bravano.vvportal.fragment.dialog.DatePickerFragment;
import com.bravano.vvportal.helper.DateHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.util.UITool;

import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 亲子内容 添加/编辑一条成长记录（身高、体重、头围、日期）
 */
public class BabyGRAddFragment extends VVPBaseFragment implements View.OnClickListener {

    private static final String KEY_RECORD = "KEY_RECORD";
    private static final String KEY_TIME = "KEY_TIME";

    private VVPTokenActivity mActivity;

    // 编辑时的原记录，添加时为 null
    private GrowthRecord editRecord;
    /**
     * Epoch milliseconds of the record's date. It is saved under KEY_TIME so a picked date
     * survives recreation.
     */
    private long recordTime;

    private TextView tvDate;
    private EditText etHeight, etWeight, etHead;
    private View btnSave, groupPro;

    /**
     * Pass null to add a new record, or an existing record to edit it.
     */
    public static BabyGRAddFragment newInstance(GrowthRecord gr) {
        BabyGRAddFragment fragment = new BabyGRAddFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_RECORD, gr);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host activity must be a VVPTokenActivity, or this cast throws.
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
        Bundle args = getArguments();
        if (args != null) {
            editRecord = args.getParcelable(KEY_RECORD);
        }
        // Saved state is checked first, so a date picked before rotation is kept rather than reset
        // to the record's or today's date.
        if (savedInstanceState != null) {
            recordTime = savedInstanceState.getLong(KEY_TIME);
        } else {
            recordTime = editRecord != null ? editRecord.ct : System.currentTimeMillis();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_TIME, recordTime);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_baby_gr_add, container, false);

        tvDate = v.findViewById(R.id.tv_baby_gr_add_date);
        etHeight = v.findViewById(R.id.et_baby_gr_add_height);
        etWeight = v.findViewById(R.id.et_baby_gr_add_weight);
        etHead = v.findViewById(R.id.et_baby_gr_add_head);
        btnSave = v.findViewById(R.id.btn_baby_gr_add_save);
        groupPro = v.findViewById(R.id.group_pro);

        tvDate.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        v.findViewById(R.id.btn_baby_gr_add_close).setOnClickListener(this);
        // The progress overlay swallows touches so the fields cannot be used while saving. A touch
        // on the root asks the parent to hide the keyboard.
        groupPro.setOnTouchListener((v1, event) -> true);
        v.setOnTouchListener((v1, event) -> {
            EventBus.getDefault().post(new HideBabyGRInput());
            return true;
        });

        // Fields are filled only on first creation; after recreation the EditTexts restore what
        // the user had typed. Values of 0 or below show as blank.
        if (editRecord != null && savedInstanceState == null) {
            etHeight.setText(editRecord.height > 0d ? String.valueOf(editRecord.height) : "");
            etWeight.setText(editRecord.weight > 0d ? String.valueOf(editRecord.weight) : "");
            etHead.setText(editRecord.headSize > 0d ? String.valueOf(editRecord.headSize) : "");
        }
        setDateText();

        EventBus.getDefault().register(this);
        return v;
    }

    long getRecordTime() {
        return recordTime;
    }

    /**
     * The parent calls this with false after a failed save so the button works again.
     */
    void setSaving(boolean saving) {
        groupPro.setVisibility(saving ? View.VISIBLE : View.GONE);
        btnSave.setClickable(!saving);
    }

    private void setDateText() {
        tvDate.setText(DateHelper.getDateFormat().format(new Date(recordTime)));
    }

    @Override
    public void onClick(View v) {
        if (UITool.quickClick()) return;
        switch (v.getId()) {
            case R.id.tv_baby_gr_add_date:
                EventBus.getDefault().post(new HideBabyGRInput());
                EventBus.getDefault().post(new GRAddDateClickEvent());
                break;
            case R.id.btn_baby_gr_add_save:
                EventBus.getDefault().post(new HideBabyGRInput());
                save();
                break;
            case R.id.btn_baby_gr_add_close:
                EventBus.getDefault().post(new BabyGRChildCloseEvent(getTag()));
                break;
        }
    }

    /**
     * Blank input returns 0, meaning "not entered". Unparseable input returns -1 as an invalid
     * marker. For example "" gives 0, "12.5" gives 12.5 and "abc" gives -1; a typed "-3" is also
     * negative and is rejected.
     */
    private static double parseValue(EditText et) {
        String s = et.getText().toString().trim();
        if (TextUtils.isEmpty(s)) return 0d;
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return -1d;
        }
    }

    private void save() {
        double height = parseValue(etHeight);
        double weight = parseValue(etWeight);
        double head = parseValue(etHead);
        // Example: height 80, weight blank and head 45 give 80, 0 and 45, which pass both checks.
        // If all three are blank the result is 0, 0, 0, which shows the "empty" toast.
        if (height < 0 || weight < 0 || head < 0) {
            mActivity.showToast(R.string.baby_gr_input_invalid);
            return;
        }
        if (height == 0d && weight == 0d && head == 0d) {
            mActivity.showToast(R.string.baby_gr_input_empty);
            return;
        }
        if (!RequestWorker.networkIsAvailable()) {
            mActivity.errToastNetwork();
            return;
        }

        // A new record is sent with id 0; an edit keeps the original id.
        boolean isEdit = editRecord != null;
        GrowthRecord gr = new GrowthRecord(isEdit ? editRecord.id : 0, VVPApplication.instance.member.id,
                weight, height, head, recordTime);
        setSaving(true);
        try {
            RequestWorker.saveGrowthRecord(gr, isEdit)
                    .subscribeOn(Schedulers.io())
                    .subscribe(pair -> {
                        List<GrowthRecord> list;
                        BookshelfDBMP db = BookshelfDBM.getInstance().openDatabase();
                        try {
                            list = ResponseWorker.parseSaveGrowthRecord(db, pair.first, pair.second, isEdit);
                        } finally {
                            BookshelfDBM.getInstance().closeDatabase();
                        }
                        EventBus.getDefault().post(new BabySaveGREvent(list != null, list));
                    }, th -> {
                        LogTool.error(th);
                        EventBus.getDefault().post(new BabySaveGREvent(false, null));
                    });
        } catch (Exception e) {
            LogTool.error(e);
            EventBus.getDefault().post(new BabySaveGREvent(false, null));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDatePicked(DatePickedEvent event) {
        // Other screens post DatePickedEvent too, so only growth-record picks change this form.
        if (event.type == DatePickerFragment.TYPE_GROWTH_RECORD) {
            recordTime = event.date.getTime();
            setDateText();
        }
    }
}
