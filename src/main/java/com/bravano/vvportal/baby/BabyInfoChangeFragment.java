/*
 * Edits the baby profile held in VVPApplication.instance.babyInfo. Each row opens a picker dialog
 * on the activity's fragment manager. The dialog's result comes back as an event, which is
 * filtered by its type. The handler copies the profile, applies the one change, sends it on an io
 * thread and posts BabyInfoChangeEvent. That event's handler hides the progress overlay, shows the
 * error panel on failure and redraws every field from the shared profile. The rare-disease
 * checkboxes take the same save path straight from onCheckedChanged.
 */
package com.bravano.vvportal.baby;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.baby.bean.BabyInfo;
import com.bravano.vvportal.baby.event.BabyErrCloseEvent;
import com.bravano.vvportal.baby.event.BabyInfoChangeEvent;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.event.PersonalChildCloseEvent;
import com.bravano.vvportal.fragment.ModifyNickNameFragment;
import com.bravano.vvportal.fragment.NicknameModEvent;
import com.bravano.vvportal.fragment.dialog.BloodPickedEvent;
import com.bravano.vvportal.fragment.dialog.BloodTypePickerFragment;
import com.bravano.vvportal.fragment.dialog.DatePickedEvent;
import com.bravano.vvportal.fragment.dialog.DatePickerFragment;
import com.bravano.vvportal.fragment.dialog.GenderPickedEvent;
import com.bravano.vvportal.fragment.dialog.GenderPickerFragment;
import com.bravano.vvportal.helper.DateHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.util.UITool;

import io.reactivex.schedulers.Schedulers;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 亲子内容 修改宝贝信息
 */
public class BabyInfoChangeFragment extends VVPBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG_FRAG_NICK_NAME = "frag_baby_nick_name";
    private static final String TAG_FRAG_GENDER = "frag_baby_gender";
    private static final String TAG_FRAG_DATE = "frag_baby_date";
    private static final String TAG_FRAG_BLOOD = "frag_baby_blood";

    // BabyInfoChangeEvent.type：修改的是哪一项
    private static final int CHANGE_NICKNAME = 1;
    private static final int CHANGE_SEX = 2;
    private static final int CHANGE_BIRTHDAY = 3;
    private static final int CHANGE_BLOOD = 4;
    private static final int CHANGE_RARE = 5;

    private VVPTokenActivity mActivity;
    private FragmentManager manager;

    private TextView tvNickname, tvSex, tvBirthday, tvBlood;
    private CompoundButton cbRare1, cbRare2;
    private View groupErr, groupPro;

    public static BabyInfoChangeFragment newInstance() {
        return new BabyInfoChangeFragment();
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
        // Uses the activity's manager, so the dialogs attach to the activity rather than to this
        // fragment. mActivity must already be set by onAttachContext.
        manager = mActivity.getSupportFragmentManager();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_baby_info_change, container, false);

        PopupFragmentTitle pft = v.findViewById(R.id.pft_baby_info_change);
        tvNickname = v.findViewById(R.id.tv_baby_change_nickname);
        tvSex = v.findViewById(R.id.tv_baby_change_sex);
        tvBirthday = v.findViewById(R.id.tv_baby_change_birthday);
        tvBlood = v.findViewById(R.id.tv_baby_change_blood);
        cbRare1 = v.findViewById(R.id.cb_baby_change_rare1);
        cbRare2 = v.findViewById(R.id.cb_baby_change_rare2);
        groupErr = v.findViewById(R.id.group_baby_err);
        groupPro = v.findViewById(R.id.group_pro);

        pft.setPTFReturnCallback(() -> EventBus.getDefault().post(new PersonalChildCloseEvent()));
        pft.setMicroLibStyle(mActivity instanceof MicroLibActivity, mActivity.getThemeColor());

        v.findViewById(R.id.rl_baby_change_nickname).setOnClickListener(this);
        v.findViewById(R.id.rl_baby_change_sex).setOnClickListener(this);
        v.findViewById(R.id.rl_baby_change_birthday).setOnClickListener(this);
        v.findViewById(R.id.rl_baby_change_blood).setOnClickListener(this);
        // The error panel's close button reaches closeErrAlert through the bus rather than hiding
        // the panel directly.
        v.findViewById(R.id.btn_baby_err_close).setOnClickListener(v1 -> EventBus.getDefault().post(new BabyErrCloseEvent()));
        groupErr.setOnTouchListener((v1, event) -> true);
        groupPro.setOnTouchListener((v1, event) -> true);
        v.setOnTouchListener((v1, event) -> true);

        setViews();
        EventBus.getDefault().register(this);
        return v;
    }

    /**
     * The checkbox listeners are removed while setChecked runs, so redrawing does not trigger
     * onCheckedChanged and start another save. When babyInfo is null the views keep their current
     * text.
     */
    private void setViews() {
        BabyInfo info = VVPApplication.instance.babyInfo;
        cbRare1.setOnCheckedChangeListener(null);
        cbRare2.setOnCheckedChangeListener(null);
        if (info != null) {
            tvNickname.setText(info.nickName);
            // The sex row shows the boy string, the girl string or "unset", depending on which
            // check passes.
            tvSex.setText(info.isBoy() ? R.string.sts_15010 : info.isGirl() ? R.string.sts_15013 : R.string.baby_unset);
            tvBirthday.setText(info.birthday > 0 ? DateHelper.getDateFormat().format(new Date(info.birthday)) : "");
            tvBlood.setText(TextUtils.isEmpty(info.bloodType) ? "" : getString(R.string.baby_info_blood, info.bloodType));
            cbRare1.setChecked(info.rare1Enable());
            cbRare2.setChecked(info.rare2Enable());
        }
        cbRare1.setOnCheckedChangeListener(this);
        cbRare2.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        BabyInfo info = VVPApplication.instance.babyInfo;
        // With no profile loaded, every row does nothing.
        if (info == null || UITool.quickClick()) return;
        switch (v.getId()) {
            case R.id.rl_baby_change_nickname:
                ModifyNickNameFragment.newInstance(info.nickName, ModifyNickNameFragment.TYPE_BABY_INFO).show(manager, TAG_FRAG_NICK_NAME);
                break;
            case R.id.rl_baby_change_sex:
                GenderPickerFragment.newInstance(GenderPickerFragment.TYPE_BABY_INFO).show(manager, TAG_FRAG_GENDER);
                break;
            case R.id.rl_baby_change_birthday:
                // When no birthday is set (0 or less), the picker opens at today.
                DatePickerFragment.newInstance(info.birthday > 0 ? info.birthday : System.currentTimeMillis(),
                        DatePickerFragment.TYPE_BABY_CHANGE_BIRTHDAY).show(manager, TAG_FRAG_DATE);
                break;
            case R.id.rl_baby_change_blood:
                BloodTypePickerFragment.newInstance(info.bloodType, BloodTypePickerFragment.TYPE_BABY_INFO).show(manager, TAG_FRAG_BLOOD);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        BabyInfo info = copyBabyInfo();
        if (info == null) return;
        // Any button other than cbRare1 is treated as cbRare2; only these two have this listener.
        if (buttonView == cbRare1) {
            if (isChecked) info.addRare1(); else info.delRare1();
        } else {
            if (isChecked) info.addRare2(); else info.delRare2();
        }
        save(info, CHANGE_RARE);
    }

    /**
     * 修改用的副本（rareDisease 也需复制）
     */
    private BabyInfo copyBabyInfo() {
        BabyInfo src = VVPApplication.instance.babyInfo;
        if (src == null) return null;
        BabyInfo info = (BabyInfo) src.clone();
        info.deserializeRareDisease(src.serializeRareDisease());
        return info;
    }

    private void save(BabyInfo info, int changeType) {
        // Offline, no request is sent, and setViews puts a toggled checkbox back to the stored
        // value.
        if (!RequestWorker.networkIsAvailable()) {
            mActivity.errToastNetwork();
            setViews();
            return;
        }
        groupPro.setVisibility(View.VISIBLE);
        try {
            RequestWorker.saveBabyInfo(info)
                    .subscribeOn(Schedulers.io())
                    .subscribe(pair -> {
                        // Only a status of 1 counts as success. Errors and exceptions post a
                        // failure event for the same change type.
                        int status = ResponseWorker.parseSaveBabyInfo(pair.first, pair.second);
                        EventBus.getDefault().post(new BabyInfoChangeEvent(status == 1, changeType));
                    }, th -> {
                        LogTool.error(th);
                        EventBus.getDefault().post(new BabyInfoChangeEvent(false, changeType));
                    });
        } catch (Exception e) {
            LogTool.error(e);
            EventBus.getDefault().post(new BabyInfoChangeEvent(false, changeType));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeErrAlert(BabyErrCloseEvent event) {
        groupErr.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNickNameMod(NicknameModEvent event) {
        if (event.type != ModifyNickNameFragment.TYPE_BABY_INFO) return;
        BabyInfo info = copyBabyInfo();
        if (info == null) return;
        info.nickName = event.name;
        save(info, CHANGE_NICKNAME);
        // The nickname dialog is closed once the save has started, whatever the result.
        ModifyNickNameFragment nickFrag = (ModifyNickNameFragment) manager.findFragmentByTag(TAG_FRAG_NICK_NAME);
        if (nickFrag != null) {
            nickFrag.dismissAllowingStateLoss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGenderPicked(GenderPickedEvent event) {
        if (event.type != GenderPickerFragment.TYPE_BABY_INFO) return;
        BabyInfo info = copyBabyInfo();
        if (info == null) return;
        info.sex = event.gender;
        save(info, CHANGE_SEX);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDatePicked(DatePickedEvent event) {
        if (event.type != DatePickerFragment.TYPE_BABY_CHANGE_BIRTHDAY) return;
        BabyInfo info = copyBabyInfo();
        if (info == null) return;
        info.birthday = event.date.getTime();
        save(info, CHANGE_BIRTHDAY);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBloodPicked(BloodPickedEvent event) {
        if (event.type != BloodTypePickerFragment.TYPE_BABY_INFO) return;
        BabyInfo info = copyBabyInfo();
        if (info == null) return;
        // The picker's srcTxt is stored if it is present; otherwise its data value is used.
        info.bloodType = TextUtils.isEmpty(event.srcTxt) ? event.data : event.srcTxt;
        save(info, CHANGE_BLOOD);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeEvent(BabyInfoChangeEvent event) {
        // Runs for success and failure alike: the overlay is always hidden and the fields are
        // redrawn from the shared profile.
        groupPro.setVisibility(View.GONE);
        if (!event.success) {
            groupErr.setVisibility(View.VISIBLE);
        }
        setViews();
    }
}
