/*
 * Shows a dialog where the user sets a baby's stage (prepare, pregnant or born), a due date or
 * birthday, a sex and a nickname, then saves them to the server. Button clicks change the fields
 * stage, dueDate, birthday and sex, and setViews redraws the dialog from them. Picked dates come
 * back from a child DatePickerFragment as a DatePickedEvent over EventBus. commit checks the input
 * for the chosen stage and builds a BabyInfo. save runs the request on an io thread, and
 * onSaveResult runs on the main thread to post change events and close the dialog through the host
 * activity, or to show the error panel.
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseDialogFragment;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.baby.bean.BabyInfo;
import com.bravano.vvportal.baby.event.BabyErrCloseEvent;
import com.bravano.vvportal.baby.event.BabyInfoChangeEvent;
import com.bravano.vvportal.baby.event.GetBabyInfoEvent;
import com.bravano.vvportal.fragment.dialog.DatePickedEvent;
import com.bravano.vvportal.fragment.dialog.DatePickerFragment;
import com.bravano.vvportal.helper.DateHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.util.DialogTool;
import com.bravano.vvportal.util.UITool;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 亲子内容 初始化宝贝信息：阶段（备孕、怀孕、已出生）、预产期或生日、性别、昵称
 */
public class BabyInitFragment extends VVPBaseDialogFragment implements View.OnClickListener {

    /**
     * showFragment uses this tag to detect an existing instance, and closeFragment uses it to find
     * the instance to dismiss.
     */
    private static final String TAG_FRAG = "FRAG_BABY_INIT";
    private static final String TAG_DATE_PICKER = "FRAG_BABY_INIT_DATE";
    private static final String KEY_FORCE_INIT = "KEY_FORCE_INIT";
    /**
     * These keys carry the user's choices across recreation; onSaveInstanceState writes them and
     * onCreate reads them back.
     */
    private static final String KEY_STAGE = "KEY_STAGE";
    private static final String KEY_DUE_DATE = "KEY_DUE_DATE";
    private static final String KEY_BIRTHDAY = "KEY_BIRTHDAY";
    private static final String KEY_SEX = "KEY_SEX";

    // 已出生时默认足月（孕周）
    private static final int DEFAULT_GESTATION_WEEKS = 40;

    /**
     * Set in onAttachContext by casting the host activity, so the host must be a VVPTokenActivity
     * or the cast throws. It is null after onDetach.
     */
    private VVPTokenActivity mActivity;
    /**
     * When true, the dialog cannot be cancelled and the close button is hidden, so the user can
     * only leave by saving.
     */
    private boolean forceInit;

    /**
     * -1 in dueDate or birthday means no date has been picked. setViews and commit treat any value
     * <= 0 as empty.
     */
    private int stage = BabyInfo.Stage.BORN;
    private long dueDate = -1;
    private long birthday = -1;
    private int sex = BabyInfo.Sex.BOY;

    private View btnPrepare, btnPregnant, btnBorn, btnBoy, btnGirl;
    private View groupDate, groupBornInfo, groupErr, groupPro, btnCommit;
    private TextView tvDateLabel, tvDate;
    private EditText etNickname;

    private Disposable saveDisposable;

    /**
     * Returns without adding anything when a fragment with TAG_FRAG is already present, so
     * repeated calls show at most one dialog. commitAllowingStateLoss lets this run even after the
     * host has saved its state.
     */
    public static void showFragment(FragmentManager fm, boolean forceInit) {
        if (fm.findFragmentByTag(TAG_FRAG) != null) return;
        BabyInitFragment fragment = new BabyInitFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_FORCE_INIT, forceInit);
        fragment.setArguments(args);
        fm.beginTransaction().add(fragment, TAG_FRAG).commitAllowingStateLoss();
    }

    public static void closeFragment(FragmentManager fm) {
        // The cast assumes that whatever is registered under TAG_FRAG is this class.
        BabyInitFragment fragment = (BabyInitFragment) fm.findFragmentByTag(TAG_FRAG);
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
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
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment_theme_no_full_screen);
        Bundle args = getArguments();
        // Missing arguments give a cancellable dialog.
        forceInit = args != null && args.getBoolean(KEY_FORCE_INIT, false);
        // Saved selections are restored only on recreation. A fresh instance keeps the defaults:
        // stage BORN, sex BOY and no dates.
        if (savedInstanceState != null) {
            stage = savedInstanceState.getInt(KEY_STAGE, stage);
            dueDate = savedInstanceState.getLong(KEY_DUE_DATE, -1);
            birthday = savedInstanceState.getLong(KEY_BIRTHDAY, -1);
            sex = savedInstanceState.getInt(KEY_SEX, sex);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_STAGE, stage);
        outState.putLong(KEY_DUE_DATE, dueDate);
        outState.putLong(KEY_BIRTHDAY, birthday);
        outState.putInt(KEY_SEX, sex);
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogTool.setFullSize(getDialog());
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // Disposing the pending save keeps onSaveResult from touching views after they are gone.
        // The unregister above pairs with the register at the end of onCreateView.
        if (saveDisposable != null) saveDisposable.dispose();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The second argument is the opposite of forceInit, so a forced dialog is not cancellable.
        DialogTool.setDialogCancelStyle(this, !forceInit, false);
        View v = inflater.inflate(R.layout.dialog_baby_init, container, false);

        btnPrepare = v.findViewById(R.id.btn_baby_init_prepare);
        btnPregnant = v.findViewById(R.id.btn_baby_init_pregnant);
        btnBorn = v.findViewById(R.id.btn_baby_init_born);
        groupDate = v.findViewById(R.id.group_baby_init_date);
        tvDateLabel = v.findViewById(R.id.tv_baby_init_date_label);
        tvDate = v.findViewById(R.id.tv_baby_init_date);
        groupBornInfo = v.findViewById(R.id.group_baby_init_born);
        btnBoy = v.findViewById(R.id.btn_baby_init_boy);
        btnGirl = v.findViewById(R.id.btn_baby_init_girl);
        etNickname = v.findViewById(R.id.et_baby_init_nickname);
        btnCommit = v.findViewById(R.id.btn_baby_init_commit);
        groupErr = v.findViewById(R.id.group_baby_err);
        groupPro = v.findViewById(R.id.group_pro);
        View btnClose = v.findViewById(R.id.btn_baby_init_close);

        btnPrepare.setOnClickListener(this);
        btnPregnant.setOnClickListener(this);
        btnBorn.setOnClickListener(this);
        groupDate.setOnClickListener(this);
        btnBoy.setOnClickListener(this);
        btnGirl.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnClose.setVisibility(forceInit ? View.GONE : View.VISIBLE);
        // The error close button posts an event instead of hiding the panel itself; closeErrAlert
        // does the hiding.
        v.findViewById(R.id.btn_baby_err_close).setOnClickListener(v1 -> EventBus.getDefault().post(new BabyErrCloseEvent()));
        // The error and progress overlays consume every touch, so taps never reach the controls
        // underneath.
        groupErr.setOnTouchListener((v1, event) -> true);
        groupPro.setOnTouchListener((v1, event) -> true);
        // A tap on an empty area hides the keyboard, and the touch is consumed.
        v.setOnTouchListener((v1, event) -> {
            UITool.hideInput(getDialog());
            return true;
        });

        // Views are filled before registering with EventBus, so any event delivered afterwards
        // finds the views already bound.
        setViews();
        EventBus.getDefault().register(this);
        return v;
    }

    /**
     * Redraws every control from the fields. The date row is hidden only for PREPARE, and the sex
     * and nickname group shows only for BORN.
     */
    private void setViews() {
        btnPrepare.setSelected(stage == BabyInfo.Stage.PREPARE);
        btnPregnant.setSelected(stage == BabyInfo.Stage.PREGNANT);
        btnBorn.setSelected(stage == BabyInfo.Stage.BORN);
        btnBoy.setSelected(sex == BabyInfo.Sex.BOY);
        btnGirl.setSelected(sex == BabyInfo.Sex.GIRL);

        groupDate.setVisibility(stage == BabyInfo.Stage.PREPARE ? View.GONE : View.VISIBLE);
        groupBornInfo.setVisibility(stage == BabyInfo.Stage.BORN ? View.VISIBLE : View.GONE);

        // For PREGNANT with dueDate -1, the label reads as due date and the text is empty. For
        // PREPARE the birthday is still chosen here, but its row is hidden.
        long date = stage == BabyInfo.Stage.PREGNANT ? dueDate : birthday;
        tvDateLabel.setText(stage == BabyInfo.Stage.PREGNANT ? R.string.baby_due_date : R.string.baby_birthday);
        tvDate.setText(date > 0 ? DateHelper.getDateFormat().format(new Date(date)) : "");
    }

    @Override
    public void onClick(View v) {
        // Taps that UITool.quickClick reports as too rapid are ignored.
        if (UITool.quickClick()) return;
        switch (v.getId()) {
            case R.id.btn_baby_init_prepare:
                stage = BabyInfo.Stage.PREPARE;
                setViews();
                break;
            case R.id.btn_baby_init_pregnant:
                stage = BabyInfo.Stage.PREGNANT;
                setViews();
                break;
            case R.id.btn_baby_init_born:
                stage = BabyInfo.Stage.BORN;
                setViews();
                break;
            case R.id.btn_baby_init_boy:
                sex = BabyInfo.Sex.BOY;
                setViews();
                break;
            case R.id.btn_baby_init_girl:
                sex = BabyInfo.Sex.GIRL;
                setViews();
                break;
            case R.id.group_baby_init_date:
                showDatePicker();
                break;
            case R.id.btn_baby_init_commit:
                UITool.hideInput(getDialog());
                commit();
                break;
            case R.id.btn_baby_init_close:
                // Closing goes through the host activity rather than dismissing the dialog
                // directly.
                mActivity.closeBabyInitDialog();
                break;
        }
    }

    /**
     * Seeds the picker with the stored date for the current stage, or with the current time when
     * none is set. The type tells onDatePicked which field to fill.
     */
    private void showDatePicker() {
        boolean pregnant = stage == BabyInfo.Stage.PREGNANT;
        long init = pregnant ? dueDate : birthday;
        DatePickerFragment fragment = DatePickerFragment.newInstance(init > 0 ? init : System.currentTimeMillis(),
                pregnant ? DatePickerFragment.TYPE_BABY_DUE_DATE : DatePickerFragment.TYPE_BABY_BIRTHDAY);
        fragment.show(getChildFragmentManager(), TAG_DATE_PICKER);
    }

    private void commit() {
        String nickname = etNickname.getText().toString().trim();
        BabyInfo info;
        // PREGNANT needs a due date. BORN needs a birthday and a non-blank nickname. PREPARE needs
        // nothing. Fields that do not apply to the stage are sent as -1, 0 or an empty string.
        if (stage == BabyInfo.Stage.PREGNANT) {
            if (dueDate <= 0) {
                mActivity.showToast(R.string.baby_due_date_empty);
                return;
            }
            info = new BabyInfo(VVPApplication.instance.member.id, stage, dueDate, -1, 0, -1, "", "", null, null);
        } else if (stage == BabyInfo.Stage.BORN) {
            if (birthday <= 0) {
                mActivity.showToast(R.string.baby_birthday_empty);
                return;
            }
            if (TextUtils.isEmpty(nickname)) {
                mActivity.showToast(R.string.sts_15019);
                return;
            }
            // A born baby is always sent with DEFAULT_GESTATION_WEEKS, which is 40.
            info = new BabyInfo(VVPApplication.instance.member.id, stage, -1, DEFAULT_GESTATION_WEEKS, sex, birthday, nickname, "", null, null);
        } else {
            info = new BabyInfo(VVPApplication.instance.member.id, stage, -1, -1, 0, -1, "", "", null, null);
        }

        // The network check comes after validation, so a missing-field toast takes priority over
        // the network toast.
        if (!RequestWorker.networkIsAvailable()) {
            mActivity.errToastNetwork();
            return;
        }
        save(info);
    }

    /**
     * The progress overlay appears before the request, and onSaveResult hides it on every outcome.
     * Both a stream error and an exception thrown while building the stream are reported as status
     * 0.
     */
    private void save(BabyInfo info) {
        groupPro.setVisibility(View.VISIBLE);
        try {
            saveDisposable = RequestWorker.saveBabyInfo(info)
                    .map(pair -> ResponseWorker.parseSaveBabyInfo(pair.first, pair.second))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onSaveResult, th -> {
                        LogTool.error(th);
                        onSaveResult(0);
                    });
        } catch (Exception e) {
            LogTool.error(e);
            onSaveResult(0);
        }
    }

    /**
     * Only status 1 counts as success. Any other value shows the error panel and leaves the dialog
     * open, so the user can retry.
     */
    private void onSaveResult(int status) {
        groupPro.setVisibility(View.GONE);
        if (status == 1) {
            // Tells listeners the baby info changed and asks for it to be fetched again, before
            // the dialog closes.
            EventBus.getDefault().post(new BabyInfoChangeEvent(true));
            EventBus.getDefault().post(new GetBabyInfoEvent());
            mActivity.closeBabyInitDialog();
        } else {
            groupErr.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDatePicked(DatePickedEvent event) {
        // Events of any other type are ignored, so date pickers opened elsewhere do not change
        // this dialog's dates.
        if (event.type == DatePickerFragment.TYPE_BABY_DUE_DATE) {
            dueDate = event.date.getTime();
            setViews();
        } else if (event.type == DatePickerFragment.TYPE_BABY_BIRTHDAY) {
            birthday = event.date.getTime();
            setViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeErrAlert(BabyErrCloseEvent event) {
        groupErr.setVisibility(View.GONE);
    }
}
