/*
 * A full-size dialog for editing one name-like value: a nickname, a baby's name, or a student
 * number when the type is TYPE_STU_NUM. It prefills the field with the passed name, keeps the
 * delete button visible only while the field has text, and checks the trimmed input on commit. It
 * does not save the value itself; it posts a NicknameModEvent on EventBus with code 5 for a
 * student number and 3 otherwise, and leaves the rest to whoever handles that event.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseDialogFragment;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.util.DialogTool;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;

import org.greenrobot.eventbus.EventBus;

public class ModifyNickNameFragment extends VVPBaseDialogFragment implements View.OnClickListener {
    private static final String KEY_NAME = "KEY_NAME";
    public static final int TYPE_MEMBER_INFO = 1;
    public static final int TYPE_BABY_INFO = 2;
    public static final int TYPE_STU_NUM = 3;
    private static final String KEY_TYPE = "KEY_TYPE";
    private String name;
    /**
     * Holds one of the TYPE_ constants. A missing argument leaves it 0, which takes the
     * non-student-number paths.
     */
    private int type;

    private EditText etNickName;
    private View btnDel;
    private View btnCommit;
    private PopupFragmentTitle pft;

    private VVPTokenActivity mActivity;

    public static ModifyNickNameFragment newInstance(String name, int type) {
        Bundle args = new Bundle();
        args.putString(KEY_NAME, name);
        args.putInt(KEY_TYPE, type);

        ModifyNickNameFragment fragment = new ModifyNickNameFragment();
        fragment.setArguments(args);
        return fragment;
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
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, when the dialog exists, so it can be resized to full size.
        DialogTool.setFullSize(getDialog());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialog_fragment_theme_no_full_screen);

        Bundle bundle = getArguments();
        if (bundle != null) {
            name = bundle.getString(KEY_NAME);
            type = bundle.getInt(KEY_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_modify_nick_name, container, false);
        DialogTool.setDialogCancelStyle(this, true);
        getViews(view);
        setListeners();
        setViews();
        // Tapping outside the field hides the keyboard, and returning true consumes the touch.
        view.setOnTouchListener((v, event) -> {
            UITool.hideInput(mActivity);
            return true;
        });
        return view;
    }

    private void getViews(View view) {
        etNickName = view.findViewById(R.id.et_modify_nick_name);
        btnCommit = view.findViewById(R.id.btn_modify_nick_name_commit);
        pft = view.findViewById(R.id.pft_mod_nick_name);
        btnDel = view.findViewById(R.id.btn_delete_mnn);
    }

    private void setViews() {
        pft.setMicroLibStyle(mActivity instanceof MicroLibActivity, mActivity.getThemeColor());
        if (type == TYPE_STU_NUM) {
            pft.setTitle(R.string.stu_num);
            etNickName.setHint(R.string.sts_15018_2);
        } else {
            pft.setTitle(R.string.sts_15011);
            etNickName.setHint(R.string.sts_15018);
        }
        if (!TextUtils.isEmpty(name)) {
            etNickName.setText(name);
            // Puts the cursor after the prefilled text.
            etNickName.setSelection(name.length());
        }
        if (type == TYPE_BABY_INFO) {
            // Only baby names are capped at 10 characters while typing; the other types are
            // checked only on commit.
            InputFilter[] fs = {new InputFilter.LengthFilter(10)};
            etNickName.setFilters(fs);
        }
    }

    private void setListeners() {
        pft.setPTFReturnCallback(this::dismissAllowingStateLoss);
        btnCommit.setOnClickListener(this);
        etNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the EditText rather than s; both hold the same text at this point.
                if (TextUtils.isEmpty(etNickName.getText().toString())) {
                    btnDel.setVisibility(View.INVISIBLE);
                } else {
                    btnDel.setVisibility(View.VISIBLE);
                }
            }
        });
        btnDel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // When UITool.quickClick() reports a quick click, the click is dropped before any button
        // is handled.
        if (UITool.quickClick()) return;

        int id = v.getId();

        if (R.id.btn_delete_mnn == id) {
            // Hides the delete button directly, as well as through the text watcher that clearing
            // the text triggers.
            etNickName.getText().clear();
            btnDel.setVisibility(View.INVISIBLE);
        } else if (R.id.btn_modify_nick_name_commit == id) {
            commitClick();
        }
    }

    /**
     * Checks the network before any validation, so no network shows only the network toast. Input
     * is trimmed first, so "  Amy  " is checked as "Amy" with length 3.
     */
    private void commitClick() {
        if (RequestWorker.networkIsAvailable()) {
            UITool.hideInput(mActivity);

            String nickname = etNickName.getText().toString().trim();
            if ("".equals(nickname)) {
                // An empty value is rejected for names but passed on to the student-number check.
                if (type != TYPE_STU_NUM) {
                    mActivity.showToast(R.string.sts_15019);
                    return;
                }
            }

            if (type == TYPE_STU_NUM) {
                // A student number must be at most 20 characters and pass TextTool.stuNumIsValid,
                // while other names may be up to 42 characters.
                if (nickname.length() > 20 || !TextTool.stuNumIsValid(nickname)) {
                    mActivity.showToast(R.string.stu_num_regex);
                    return;
                }
            } else {
                if (nickname.length() > 42) {
                    mActivity.showToast(R.string.sts_15012);
                    return;
                }
            }

            if (type == TYPE_STU_NUM) {
                EventBus.getDefault().post(new NicknameModEvent(nickname, type, 5));
            } else {
                EventBus.getDefault().post(new NicknameModEvent(nickname, type, 3));
            }
        } else {
            mActivity.errToastNetwork();
        }
    }
}
