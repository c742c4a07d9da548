/*
 * Shows the current member's profile (account, nickname, birthday, gender, province, stuNum,
 * avatar) and lets the user edit each field through dialog fragments. A click opens a picker or
 * input dialog, and that dialog posts an EventBus event. The matching subscriber checks the
 * network and passes a field code and the new value to EditInfoWorker.saveUserInfo. The outcome
 * returns as a local broadcast to EditInfoReceiver, which redraws the affected row from
 * VVPApplication.instance.member and shows a toast. Avatar edits first go through a runtime
 * permission check, a PictureSelector crop and a downsampled decode saved by FileHelper.
 */
package com.bravano.vvportal.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.fragment.dialog.ChangeHeaderFragment;
import com.bravano.vvportal.fragment.dialog.DatePickedEvent;
import com.bravano.vvportal.fragment.dialog.DatePickerFragment;
import com.bravano.vvportal.fragment.dialog.GenderPickedEvent;
import com.bravano.vvportal.fragment.dialog.GenderPickerFragment;
import com.bravano.vvportal.fragment.dialog.ProvincePickedEvent;
import com.bravano.vvportal.fragment.dialog.ProvincePickerFragment;
import com.bravano.vvportal.helper.DateHelper;
import com.bravano.vvportal.helper.FileHelper;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.interfaces.FragReturnClickListener;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.worker.uiworker.EditInfoWorker;
import com.yanzhenjie.permission.AndPermission;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnChangeHeaderClickListener so the avatar dialog can call back into onCameraClick and
 * onPhotoClick.
 */
public class EditInfoFragment extends VVPBaseFragment implements View.OnClickListener, ChangeHeaderFragment.OnChangeHeaderClickListener {
    /**
     * Each dialog is shown under one of these tags, so it can be found again in the fragment
     * manager later.
     */
    private static final String TAG_FRAG_DATE_PICKER = "frag_date_picker";
    private static final String TAG_FRAG_PROVINCE_PICKER = "frag_province_picker";
    private static final String TAG_FRAG_GENDER_PICKER = "frag_gender_picker";
    private static final String TAG_FRAG_MOD_NICK_NAME = "frag_mod_nick_name";
    private static final String TAG_FRAG_MOD_PWD = "frag_mod_pwd";
    private static final String TAG_FRAG_HEAD = "frag_head";

    /**
     * Host activity cast from getActivity(); onCreate, the permission callbacks and the toasts all
     * depend on it, and it is cleared in onDetach.
     */
    private VVPTokenActivity mActivity;
    private FragmentManager manager;

    /**
     * Made from the class name plus the current time, so each instance gets its own tag for
     * cancelReqQueue in onDestroy.
     */
    private String volleyTag;
    /**
     * Pixel size of the avatar view; used both as the crop size and as the target when computing
     * the decode sample size.
     */
    private int logoSize;
    /**
     * Province names from resources; a member's province value is a 1-based index into this array,
     * and 0 or less means none is set.
     */
    private String[] provinceArray;

    //Receiver
    private EditInfoReceiver mReceiver;

    private PopupFragmentTitle pft;

    private View btnUserLogo;
    private View btnModifyPassword;
    private View btnNickName;
    private View btnUserAccount;
    private View btnBirthday;
    private View btnGender;
    private View btnProvince;
    private View btnStuNum;

    private CircleImageView ivUserLogo;
    private TextView tvNickName;
    private TextView tvAccount;
    private TextView tvBirthday;
    private TextView tvGender;
    private TextView tvProvince;
    private TextView tvStuNum;

    //Click Listener
    private OnEditInfoBtnClickListener mOnEditInfoBtnClickListener;

    /**
     * Plain factory; no arguments are passed, because everything shown is read from
     * VVPApplication.instance.
     */
    public static EditInfoFragment newInstance() {
        return new EditInfoFragment();
    }

    @Override
    protected void onAttachContext(Context context) {
        // onCreate uses mActivity straight away, so it must be set here before onCreate runs.
        mActivity = (VVPTokenActivity) getActivity();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView, so a view that is created again registers
        // only once.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The receiver is registered in onCreate, so it is removed at the matching point here
        // rather than with the view.
        BroadcastTool.unregisterLocalReceiver(mReceiver);
        VVPApplication.instance.cancelReqQueue(volleyTag);
        super.onDestroy();
    }

    //Click Listener
    private FragReturnClickListener fragReturnClickListener;
    public void setFragClickListeners(FragReturnClickListener fragReturnClickListener) {
        this.fragReturnClickListener = fragReturnClickListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Example: created at time 1700 ms, the tag reads "EditInfoFragment1700".
        volleyTag = getClass().getSimpleName() + System.currentTimeMillis();
        manager = mActivity.getSupportFragmentManager();
        Resources r = mActivity.getResources();
        logoSize = r.getDimensionPixelSize(R.dimen.personal_iv_user_head_size);

        this.provinceArray = r.getStringArray(R.array.province);
        // The receiver lives for the whole fragment, so upload results still arrive while the view
        // is being rebuilt.
        initReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_edit_info, container, false);
        // getViews must run before any of the calls below, since they all use the fields it fills.
        // setListeners must run before setViews, because setOnClickListener makes the account row
        // clickable again, and setViews then switches that off where needed.
        getViews(v);
        setListeners();
        setViews();
        initFragments();
        setUserLogo();

        // Returning true swallows every touch on the root, so taps do not reach views that lie
        // under this fragment.
        v.setOnTouchListener((v1, event) -> true);

        EventBus.getDefault().register(this);
        return v;
    }

    /**
     * Fills every row from the cached member; if the member is null, nothing is set and the rows
     * keep their layout defaults.
     */
    private void setViews() {
        if (VVPApplication.instance.member != null) {
            if (VVPApplication.instance.member.isVVPUser()) {
                btnModifyPassword.setVisibility(View.VISIBLE);
            }
            else {
                btnModifyPassword.setVisibility(View.GONE);
            }

            // 如果明文account为空，则设置其他信息
            if (TextUtils.isEmpty(VVPApplication.instance.member.account)) {
                if (!TextUtils.isEmpty(VVPApplication.instance.member.mail)) {
                    TextTool.setText(tvAccount, VVPApplication.instance.member.mail);
                }
                else if (VVPApplication.instance.member.isWXUserNoPN() && TextUtils.isEmpty(VVPApplication.instance.member.mobile)){
                    TextTool.setText(tvAccount, R.string.s0022);
                    tvAccount.setTextColor(Color.parseColor("#67b214"));
                    btnUserAccount.setClickable(true);
                }
                else {
                    TextTool.setText(tvAccount, VVPApplication.instance.member.mobile);
                    tvAccount.setTextColor(Color.parseColor("#8a8a8a"));
                    btnUserAccount.setClickable(false);
                }
            }
            else {
                TextTool.setText(tvAccount, VVPApplication.instance.member.account);
                btnUserAccount.setClickable(false);
            }

            if (VVPApplication.instance.member.nickname != null) {
                tvNickName.setText(VVPApplication.instance.member.nickname);
            }

            // A birthday of 0 means it is unset; any other value is epoch milliseconds passed to
            // Date.
            if (VVPApplication.instance.member.birthday == 0) {
                tvBirthday.setText("");
            }
            else {
                TextTool.setText(tvBirthday, DateHelper.getDateFormat().format(new Date(VVPApplication.instance.member.birthday)));
            }

            if (VVPApplication.instance.member.province <= 0) {
                TextTool.setText(tvProvince,"");
            }
            else {
                // Example: a province of 3 shows provinceArray[2].
                TextTool.setText(tvProvince, this.provinceArray[VVPApplication.instance.member.province - 1]);
            }

            // Gender code 1 or 2 picks one of two string resources; any other code leaves the
            // field blank.
            if (VVPApplication.instance.member.gender == 1) {
                tvGender.setText(getResources().getString(R.string.sts_15010));
            }
            else if (VVPApplication.instance.member.gender == 2) {
                tvGender.setText(getResources().getString(R.string.sts_15013));
            }
            else {
                tvGender.setText("");
            }

            // The stuNum row is shown only when the app enables it and the member is not a guest.
            if (VVPApplication.instance.appInfo.isStuNumEnable() && !VVPApplication.instance.member.isGuest()) {
                btnStuNum.setVisibility(View.VISIBLE);
                if (VVPApplication.instance.member.stuNum != null) {
                    tvStuNum.setText(VVPApplication.instance.member.stuNum);
                }
            } else {
                btnStuNum.setVisibility(View.GONE);
            }
        }
    }

    private void getViews(View v) {
        pft = v.findViewById(R.id.pft_edit_info);
        btnModifyPassword = v.findViewById(R.id.rl_edit_info_modify_password);
        btnUserLogo = v.findViewById(R.id.rl_edit_info_head);
        ivUserLogo = v.findViewById(R.id.iv_edit_info_head);
        btnUserAccount = v.findViewById(R.id.rl_edit_info_account);
        tvAccount = v.findViewById(R.id.tv_edit_info_account);
        btnBirthday = v.findViewById(R.id.rl_edit_info_birthday);
        tvBirthday = v.findViewById(R.id.tv_edit_info_birthday);
        btnProvince = v.findViewById(R.id.rl_edit_info_province);
        tvProvince = v.findViewById(R.id.tv_edit_info_province);
        btnGender = v.findViewById(R.id.rl_edit_info_gender);
        tvGender = v.findViewById(R.id.tv_edit_info_gender);
        btnNickName = v.findViewById(R.id.rl_edit_info_nick_name);
        tvNickName = v.findViewById(R.id.tv_edit_info_nick_name);
        btnStuNum = v.findViewById(R.id.rl_edit_info_stu_num);
        tvStuNum = v.findViewById(R.id.tv_edit_info_stu_num);
    }

    /**
     * If the manager still holds an avatar dialog under TAG_FRAG_HEAD, for example one restored
     * together with the activity, it is given this fragment as its listener again; otherwise its
     * camera and photo clicks would reach no one.
     */
    private void initFragments() {
        Fragment fragment;

        fragment = manager.findFragmentByTag(TAG_FRAG_HEAD);
        if (fragment != null) {
            ((ChangeHeaderFragment) fragment).setOnChangeHeaderClickListener(this);
        }
    }

    private void setListeners() {
        btnNickName.setOnClickListener(this);
        btnBirthday.setOnClickListener(this);
        btnGender.setOnClickListener(this);
        btnProvince.setOnClickListener(this);
        btnModifyPassword.setOnClickListener(this);
        btnUserLogo.setOnClickListener(this);
        btnUserAccount.setOnClickListener(this);
        btnStuNum.setOnClickListener(this);

        // The back arrow in the title bar is forwarded to the host only if the host has set a
        // listener.
        pft.setPTFReturnCallback(() -> {
            if(fragReturnClickListener != null) fragReturnClickListener.fragmentReturnClick();
        });
        pft.setMicroLibStyle(mActivity instanceof MicroLibActivity, mActivity.getThemeColor());
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing when there is no member or when member.type is 2. UITool.quickClick
        // drops repeated taps.
        if (VVPApplication.instance.member == null || VVPApplication.instance.member.type == 2) return;
        if (UITool.quickClick()) return;

        switch (v.getId()) {
            case R.id.rl_edit_info_head:
                showChangeHeaderDialog();
                break;

            case R.id.rl_edit_info_account:
                mActivity.showBindPhoneDialog();
                break;

            case R.id.rl_edit_info_modify_password:
                showModifyPasswordDialog();
                break;

            // The nickname and stuNum rows share ModifyNickNameFragment. The type argument (1 or
            // 3) tells the two apart and comes back on NicknameModEvent.
            case R.id.rl_edit_info_nick_name:
                showModifyNickNameDialog(VVPApplication.instance.member.nickname, 1);
                break;

            case R.id.rl_edit_info_stu_num:
                showModifyNickNameDialog(VVPApplication.instance.member.stuNum, 3);
                break;

            case R.id.rl_edit_info_birthday:
                showDateDialog();
                break;

            case R.id.rl_edit_info_gender:
                showGenderDialog();
                break;

            case R.id.rl_edit_info_province:
                showProvinceDialog();
                break;
        }
    }

    private void showChangeHeaderDialog() {
        ChangeHeaderFragment fragment = ChangeHeaderFragment.newInstance();
        fragment.setOnChangeHeaderClickListener(this);
        fragment.show(manager, TAG_FRAG_HEAD);
    }

    private void showModifyPasswordDialog() {
        ModifyPasswordFragment fragment = ModifyPasswordFragment.newInstance();
        fragment.show(manager, TAG_FRAG_MOD_PWD);
    }

    private void closeModifyPasswordDialog() {
        ModifyPasswordFragment fragment = ModifyPasswordFragment.newInstance();
        fragment.show(manager, TAG_FRAG_MOD_PWD);
    }

    private void closeModifyNickNameDialog() {
        Fragment fragment = manager.findFragmentByTag(TAG_FRAG_MOD_NICK_NAME);
        if (fragment != null) {
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    private void showModifyNickNameDialog(String name, int type) {
        ModifyNickNameFragment fragment = ModifyNickNameFragment.newInstance(name, type);
        fragment.show(manager, TAG_FRAG_MOD_NICK_NAME);
    }

    private void showDateDialog() {
        // Every picker is opened with type 1, and the subscribers below act only on events of type
        // 1, so picks made from pickers opened with other types are ignored here.
        DatePickerFragment fragment = DatePickerFragment.newInstance(VVPApplication.instance.member.birthday, 1);
        fragment.show(manager, TAG_FRAG_DATE_PICKER);
    }

    private void showGenderDialog() {
        GenderPickerFragment fragment = GenderPickerFragment.newInstance(1);
        fragment.show(manager, TAG_FRAG_GENDER_PICKER);
    }

    private void showProvinceDialog() {
        ProvincePickerFragment fragment = ProvincePickerFragment.newInstance(1);
        fragment.show(manager, TAG_FRAG_PROVINCE_PICKER);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDatePicked(DatePickedEvent event) {
        if (event.type == 1) {
            if (RequestWorker.networkIsAvailable()) {
                // Field code 0 saves the birthday; the result is shown later by uploadSuccess, not
                // here.
                EditInfoWorker.saveUserInfo(0, event.date);
            }
            else {
                mActivity.errToastNetwork();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProvincePicked(ProvincePickedEvent event) {
        if (event.type == 1) {
            // Turns the chosen name back into its 1-based id. Example: a match at index 4 gives 5.
            // A name not in the array leaves the id at 0, which reads as "no province".
            int provinceId = 0;
            for (int i = 0; i < this.provinceArray.length; i++) {
                if (event.data.equals(this.provinceArray[i])) {
                    provinceId = i + 1;
                    break;
                }
            }

            if (RequestWorker.networkIsAvailable()) {
                EditInfoWorker.saveUserInfo(1, provinceId);
            }
            else {
                mActivity.errToastNetwork();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGenderPicked(GenderPickedEvent event) {
        if (event.type == 1) {
            if (RequestWorker.networkIsAvailable()) {
                EditInfoWorker.saveUserInfo(2, event.gender);
            }
            else {
                mActivity.errToastNetwork();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNickNameMod(NicknameModEvent event) {
        if (event.type == 1 || event.type == 3) {
            if (RequestWorker.networkIsAvailable()) {
                // The field code comes from the event rather than a fixed value, so a single
                // handler serves both the nickname and stuNum dialogs.
                EditInfoWorker.saveUserInfo(event.editInfoType, event.name);
            }
            else {
                mActivity.errToastNetwork();
            }
        }
    }

    /**
     * Asks for camera permission; the rationale dialog is left to the activity, and only a grant
     * opens the camera.
     */
    @Override
    public void onCameraClick() {
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.CAMERA)
                .rationale((context, data, executor) -> mActivity.showPermissionDialog(R.string.cam_request, context, data, executor))
                .onGranted(data -> getImgFromCamera())
                .onDenied(data -> mActivity.showToast(R.string.cam_deny))
                .start();
    }

    @Override
    public void onPhotoClick() {
        // Gallery access asks for both storage permissions before the picker opens.
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .rationale((context, data, executor) -> mActivity.showPermissionDialog(R.string.sd_request, context, data, executor))
                .onGranted(data -> getImgFromGallery())
                .onDenied(data -> mActivity.showToast(R.string.sd_deny))
                .start();
    }

    /**
     * Takes a single photo and crops it to a logoSize square with a round overlay. The result
     * comes back to onActivityResult under CHOOSE_REQUEST.
     */
    private void getImgFromCamera() {
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(false)
                .isZoomAnim(false)
                .previewImage(false)
                .enableCrop(true)
                .cropWH(logoSize, logoSize)
                .circleDimmedLayer(true)
                .freeStyleCropEnabled(true)
                .showCropFrame(false)
                .showCropGrid(false)
                .rotateEnabled(true)
                .scaleEnabled(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Same crop setup as the camera path, but the image is picked from the gallery.
     */
    private void getImgFromGallery() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(false)
                .isZoomAnim(false)
                .previewImage(false)
                .enableCrop(true)
                .cropWH(logoSize, logoSize)
                .circleDimmedLayer(true)
                .freeStyleCropEnabled(true)
                .showCropFrame(false)
                .showCropGrid(false)
                .rotateEnabled(true)
                .scaleEnabled(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted CHOOSE_REQUEST counts. With single selection only the first entry is
        // used, and its cut path is the cropped file made by enableCrop.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> localMedias = PictureSelector.obtainMultipleResult(data);
            if (!localMedias.isEmpty()) {
                LocalMedia localMedia = localMedias.get(0);
                String imgUrl = localMedia.getCutPath();

                setCroppedHeader(Uri.fromFile(new File(imgUrl)));
            }
        }
    }

    /**
     * Decodes the cropped file, saves it through FileHelper, and starts the avatar upload with
     * field code 4 and no value, since the image has already been written to a file.
     */
    private void setCroppedHeader(Uri data) {
        BitmapFactory.Options options;
        int imageHeight;
        int imageWidth;
        int outPutScale;
        Bitmap gardenPic;

        try {
            options = new BitmapFactory.Options();
            // The first pass reads only the dimensions. The stream is then opened a second time,
            // because the first pass consumes it.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(VVPApplication.instance.getContentResolver().openInputStream(data), null, options);

            imageHeight = options.outHeight;
            imageWidth = options.outWidth;
            // The sample size is the average of the height and width ratios to logoSize. Example:
            // for an 800x600 image with logoSize 200, (4 + 3) / 2 = 3; BitmapFactory rounds that
            // down to 2. A result of 0 or 1 decodes at full size.
            outPutScale = (imageHeight / logoSize + imageWidth / logoSize) / 2;

            options.inJustDecodeBounds = false;
            options.inSampleSize = outPutScale;

            gardenPic = BitmapFactory.decodeStream(VVPApplication.instance.getContentResolver().openInputStream(data), null, options);

            FileHelper.saveHeadImg(gardenPic);

            // The upload starts only if decoding produced a bitmap; a missing file is printed and
            // nothing else happens.
            if (gardenPic != null) {
                if (RequestWorker.networkIsAvailable()) {
                    EditInfoWorker.saveUserInfo(4, null);
                } else {
                    mActivity.errToastNetwork();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the member's avatar URL into the round view, with the default logo from UIHelper as
     * the fallback. It runs on view creation and again after a successful avatar upload.
     */
    public void setUserLogo() {
        if (VVPApplication.instance.member != null) {
            String url = ImageUtil.getUserHeadUrl();
            ImageUtil.loadImageWithUrl(UIHelper.getUserLogoDef(), this, ivUserLogo,url);
        }
    }

    /**
     * The host sets this to hear about nickname and avatar saves; uploadSuccess calls it for types
     * 3 and 4.
     */
    public void setOnEditInfoBtnClickListener(OnEditInfoBtnClickListener mOnEditInfoBtnClickListener) {
        this.mOnEditInfoBtnClickListener = mOnEditInfoBtnClickListener;
    }

    /**
     * Listens for the two action strings the edit worker broadcasts through BroadcastTool's local
     * receiver.
     */
    private void initReceiver() {
        mReceiver = new EditInfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("edit_info_fail");
        filter.addAction("edit_info_success");
        BroadcastTool.registerLocalReceiver(mReceiver, filter);
    }

    class EditInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            // Worker flag 50 marks a user-info update; broadcasts with any other flag are ignored.
            int worker_flag = intent.getIntExtra("KEY_WORKER_FLAG", -1);

            // worker flag 50: user info update
            if (action.equals("edit_info_success")) {
                // On the success action, KEY_WORKER_DATA equal to 1 means the upload succeeded,
                // and any other value is treated as a failure. KEY_WORKER_DATA_2 names which field
                // changed, and a missing field type (-1) is dropped without a message. Example:
                // data 1 with type 2 refreshes the gender row.
                int upload_flag = intent.getIntExtra("KEY_WORKER_DATA", -1);

                if (worker_flag == 50) {
                    if (upload_flag == 1) {//upload success
                        int upload_type = intent.getIntExtra("KEY_WORKER_DATA_2", -1);
                        if (upload_type != -1) {
                            uploadSuccess(upload_type);
                        }
                    }
                    else {
                        uploadFail();
                    }
                }
            }
            else if (action.equals("edit_info_fail")) {
                if (worker_flag == 50) {
                    uploadFail();
                }
            }
        }
    }

    private void uploadFail() {
        mActivity.showToast(R.string.sts_15002);
    }

    /**
     * Reads the saved values back from VVPApplication.instance.member rather than from the
     * broadcast, then redraws only the row for the given type. Type 3 is nickname, 5 is stuNum, 0
     * is birthday, 1 is province, 2 is gender and 4 is avatar. The success toast is shown for any
     * type as long as there is a member.
     */
    private void uploadSuccess(int type) {
        if (VVPApplication.instance.member != null) {
            if (type == 3) {
                if (VVPApplication.instance.member.nickname != null) {
                    tvNickName.setText(VVPApplication.instance.member.nickname);
                }
                // After a nickname or stuNum save, the shared edit dialog is removed by its tag.
                // commitAllowingStateLoss lets this happen even after the state has been saved.
                closeModifyNickNameDialog();
                mOnEditInfoBtnClickListener.onSaveNickSuccess();
            }
            else if(type== 5){
                if (VVPApplication.instance.member.stuNum != null) {
                    tvStuNum.setText(VVPApplication.instance.member.stuNum);
                }
                closeModifyNickNameDialog();
            }
            else if (type == 0) {
                if (VVPApplication.instance.member.birthday != 0) {
                    TextTool.setText(tvBirthday,DateHelper.getDateFormat().format(new Date(VVPApplication.instance.member.birthday)));
                }
                else {
                    tvBirthday.setText("");
                }
            }
            else if (type == 1) {
                if (VVPApplication.instance.member.province <= 0) {
                    TextTool.setText(tvProvince,"");
                }
                else {
                    // This uses the same 1-based lookup as setViews, so both paths show the same
                    // name for a given province value.
                    TextTool.setText(tvProvince, this.provinceArray[VVPApplication.instance.member.province - 1]);
                }
            }
            else if (type == 2) {
                if (VVPApplication.instance.member.gender == 1) {
                    tvGender.setText(getResources().getString(R.string.sts_15010));
                }
                else if (VVPApplication.instance.member.gender == 2) {
                    tvGender.setText(getResources().getString(R.string.sts_15013));
                }
                else {
                    tvGender.setText("");
                }
            }
            else if (type == 4) {
                // Reloads the avatar from its URL before telling the host, so the new image is
                // requested here as well.
                setUserLogo();
                mOnEditInfoBtnClickListener.onSaveHeadSuccess();
            }

            mActivity.showToast(R.string.sts_15001);
        }
    }

    /**
     * Lets the host react to nickname and avatar changes, for example by refreshing its own
     * display of them.
     */
    public interface OnEditInfoBtnClickListener {
        void onSaveNickSuccess();

        void onSaveHeadSuccess();
    }

}
