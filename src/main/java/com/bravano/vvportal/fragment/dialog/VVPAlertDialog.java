/*
 * Builds a general alert with a title, a message and up to three buttons, all passed to
 * newInstance as fragment arguments. A button is shown only when its text is non-empty, and the
 * number of visible buttons decides which left, right or single background each one gets. A click
 * disables the buttons, hands the dialog's tag and the clicked view to an OnAlertBtnClickListener
 * if one is set, and then dismisses, except for a forced update. Values given through
 * setReleaseDeviceFields and setForceUpdateFlag are not in the arguments, so they go through the
 * saved instance state. For the "ALERT_KICK_MEMBER" and "ALERT_UPDATE_APP" tags they are attached
 * to the buttons as view tags. The listener is a plain field that is not saved, so after
 * recreation it must be set again or clicks only dismiss.
 */
package com.bravano.vvportal.fragment.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseDialogFragment;
import com.bravano.vvportal.util.DialogTool;
import com.bravano.vvportal.util.TextTool;

public class VVPAlertDialog extends VVPBaseDialogFragment implements View.OnClickListener {
    private static final String KEY_POS = "KEY_POS";
    private static final String KEY_NEG = "KEY_NEG";
    private static final String KEY_MID = "KEY_MID";
    private static final String KEY_MSG = "KEY_MSG";
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_CANCELABLE = "KEY_CANCELABLE";
    private static final String KEY_CANCELABLE_OUTSIDE = "KEY_CANCELABLE_OUTSIDE";
    private static final String KEY_TAG = "KEY_TAG";
    private TextView btnPos;
    private TextView btnNeg;
    private TextView btnMid;
    private TextView tvTitle;
    private TextView tvMessage;
    private String posText;
    private String negText;
    private String midText;
    private String msgText;
    private String titleText;
    private String tag;
    private boolean cancelable;
    private boolean cancelableOutside;
    private OnAlertBtnClickListener mBtnListener;
    /**
     * Counts the buttons made visible during one setViews pass and selects the background scheme.
     */
    private int btnVisibleCount;
    private View breakLine;
    private View divider;
    private View divider2;
    private boolean forceUpdateFlag;
    private String acc;
    private String pass;
    private int userType;
    private String loginToken;
    private static final String KEY_ACCOUNT = "KEY_ACCOUNT";
    private static final String KEY_PASSWORD = "KEY_PASSWORD";
    private static final String KEY_USER_TYPE = "KEY_USER_TYPE";
    private static final String KEY_LOGIN_TOKEN = "KEY_LOGIN_TOKEN";
    private static final String KEY_FORCE_UPDATE = "KEY_FORCE_UPDATE";

    public VVPAlertDialog() {}

    public static VVPAlertDialog newInstance(String tag, String title, String message, String posBtnText, String negText,
                                             boolean cancelableOutside, boolean cancelable) {
        // Passes null as the middle text, so this overload always gives a dialog with at most two
        // buttons.
        return newInstance(tag, title, message, posBtnText, negText, null, cancelableOutside, cancelable);
    }

    public static VVPAlertDialog newInstance(String tag, String title, String message, String posBtnText, String negText, String midText,
                                             boolean cancelableOutside, boolean cancelable) {
        VVPAlertDialog f = new VVPAlertDialog();
        Bundle b = new Bundle();
        b.putString(KEY_POS, posBtnText);
        b.putString(KEY_NEG, negText);
        b.putString(KEY_MID, midText);
        b.putString(KEY_MSG, message);
        b.putString(KEY_TITLE, title);
        b.putBoolean(KEY_CANCELABLE_OUTSIDE, cancelableOutside);
        b.putBoolean(KEY_CANCELABLE, cancelable);
        b.putString(KEY_TAG, tag);
        f.setArguments(b);
        return f;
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
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment_theme_no_full_screen);
        // Saved state and arguments use separate keys, so restoring first and then reading the
        // arguments does not overwrite either set.
        restoreFields(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            posText = b.getString(KEY_POS);
            negText = b.getString(KEY_NEG);
            midText = b.getString(KEY_MID);
            titleText = b.getString(KEY_TITLE);
            msgText = b.getString(KEY_MSG);
            tag = b.getString(KEY_TAG);
            cancelableOutside = b.getBoolean(KEY_CANCELABLE_OUTSIDE);
            // A missing boolean reads as false, which makes the dialog non-cancelable in both
            // ways.
            cancelable = b.getBoolean(KEY_CANCELABLE);
        }
    }

    private void restoreFields(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            acc = savedInstanceState.getString(KEY_ACCOUNT);
            pass = savedInstanceState.getString(KEY_PASSWORD);
            userType = savedInstanceState.getInt(KEY_USER_TYPE);
            loginToken = savedInstanceState.getString(KEY_LOGIN_TOKEN);
            forceUpdateFlag = savedInstanceState.getBoolean(KEY_FORCE_UPDATE);
        }
    }

    private void saveFields(Bundle outState) {
        outState.putString(KEY_ACCOUNT, acc);
        outState.putString(KEY_PASSWORD, pass);
        outState.putInt(KEY_USER_TYPE, userType);
        outState.putString(KEY_LOGIN_TOKEN, loginToken);
        outState.putBoolean(KEY_FORCE_UPDATE, forceUpdateFlag);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        saveFields(outState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the flags read in onCreate, so cancel behaviour always follows the arguments.
        DialogTool.setDialogCancelStyle(this, cancelable, cancelableOutside);
        View v = inflater.inflate(R.layout.dialog_alert, container, false);
        getViews(v);
        setViews();
        // A tap on the root view dismisses only when cancelableOutside was requested; otherwise it
        // is swallowed.
        v.setOnClickListener((view) -> {
            if (cancelableOutside) {
                dismissAllowingStateLoss();
            }
        });
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    private void getViews(View v) {
        btnPos = v.findViewById(R.id.alert_dialog_btn_pos);
        btnNeg = v.findViewById(R.id.alert_dialog_btn_neg);
        btnMid = v.findViewById(R.id.alert_dialog_btn_mid);
        tvTitle = v.findViewById(R.id.tv_alert_dialog_title);
        tvMessage = v.findViewById(R.id.tv_alert_dialog_message);
        breakLine = v.findViewById(R.id.alert_dialog_bl);
        divider = v.findViewById(R.id.alert_dialog_btn_divider);
        divider2 = v.findViewById(R.id.alert_dialog_btn_divider2);
        btnNeg.setOnClickListener(this);
        btnPos.setOnClickListener(this);
        btnMid.setOnClickListener(this);
    }

    private void setViews() {
        // The count is reset because setViews runs again whenever the view is recreated, and each
        // set*Btn call adds to it.
        btnVisibleCount = 0;
        setPosBtn(posText);
        setNegBtn(negText);
        setMidBtn(midText);
        setMsg(msgText);
        setTitle(titleText);
        // With one visible button, all three get the single-button background; the hidden ones are
        // unaffected visually.
        if (btnVisibleCount == 1) {
            Drawable draw = VVPApplication.instance.getResources().getDrawable(R.drawable.alert_btn_single_selector);
            btnPos.setBackground(draw);
            btnNeg.setBackground(draw);
            btnMid.setBackground(draw);
        } else if (btnVisibleCount == 2) {
            Drawable leftDraw = VVPApplication.instance.getResources().getDrawable(R.drawable.alert_btn_left_selector);
            Drawable rightDraw = VVPApplication.instance.getResources().getDrawable(R.drawable.alert_btn_right_selector);
            boolean hasPos = false, hasNeg = false;
            if (btnPos.getVisibility() == View.VISIBLE) {
                btnPos.setBackground(rightDraw);
                hasPos = true;
            }
            if (btnNeg.getVisibility() == View.VISIBLE) {
                btnNeg.setBackground(leftDraw);
                hasNeg = true;
            }
            if (btnMid.getVisibility() == View.VISIBLE) {
                if (hasPos) {
                    btnMid.setBackground(leftDraw);
                } else if (hasNeg) {
                    btnMid.setBackground(rightDraw);
                }
            }
        } else if (btnVisibleCount == 3) {
            // With all three buttons, neg is on the left, mid is in the middle with the single
            // background, and pos is on the right.
            Drawable singleDraw = VVPApplication.instance.getResources().getDrawable(R.drawable.alert_btn_single_selector);
            Drawable leftDraw = VVPApplication.instance.getResources().getDrawable(R.drawable.alert_btn_left_selector);
            Drawable rightDraw = VVPApplication.instance.getResources().getDrawable(R.drawable.alert_btn_right_selector);
            btnPos.setBackground(rightDraw);
            btnNeg.setBackground(leftDraw);
            btnMid.setBackground(singleDraw);
        }
        // The extra values are copied into button tags here, at view creation, so the setters must
        // be called before onCreateView for the listener to see them through the clicked View.
        if (tag.equals("ALERT_KICK_MEMBER")) {
            btnPos.setTag(R.id.release_device_login_password, pass);
            btnPos.setTag(R.id.release_device_login_account, acc);
            btnPos.setTag(R.id.release_device_user_type, userType);
            btnPos.setTag(R.id.release_device_login_token, loginToken);
            btnNeg.setTag(R.id.release_device_login_password, pass);
            btnNeg.setTag(R.id.release_device_login_account, acc);
            btnNeg.setTag(R.id.release_device_user_type, userType);
            btnNeg.setTag(R.id.release_device_login_token, loginToken);
        } else if (tag.equals("ALERT_UPDATE_APP")) {
            btnPos.setTag(R.id.alert_update_app, forceUpdateFlag);
            btnNeg.setTag(R.id.alert_update_app, forceUpdateFlag);
        }
    }

    public void setBtnListener(OnAlertBtnClickListener l) {
        this.mBtnListener = l;
    }

    /**
     * Needs the views from getViews to exist. Null or empty text leaves the button as the layout
     * set it and does not count it. The backgrounds are chosen only in setViews, so a later call
     * does not restyle them.
     */
    public void setPosBtn(String t) {
        if (!TextUtils.isEmpty(t)) {
            TextTool.setText(btnPos, t);
            btnPos.setVisibility(View.VISIBLE);
            breakLine.setVisibility(View.VISIBLE);
            btnVisibleCount++;
        }
    }

    /**
     * Besides the button, this shows divider and breakLine, which separate it from its neighbours.
     */
    public void setNegBtn(String t) {
        if (!TextUtils.isEmpty(t)) {
            TextTool.setText(btnNeg, t);
            btnNeg.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            breakLine.setVisibility(View.VISIBLE);
            btnVisibleCount++;
        }
    }

    public void setMidBtn(String t) {
        if (!TextUtils.isEmpty(t)) {
            TextTool.setText(btnMid, t);
            btnMid.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            breakLine.setVisibility(View.VISIBLE);
            btnVisibleCount++;
        }
    }

    public void setTitle(String t) {
        if (!TextUtils.isEmpty(t)) {
            TextTool.setText(tvTitle, t);
            tvTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike setTitle, this never changes visibility; an empty message just leaves the layout's
     * text.
     */
    public void setMsg(String m) {
        if (!TextUtils.isEmpty(m)) {
            TextTool.setText(tvMessage, m);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogTool.setFullSize(getDialog());
    }

    @Override
    public void onClick(View v) {
        // All buttons are disabled before the listener runs, so a quick second tap cannot fire
        // another callback.
        btnNeg.setClickable(false);
        btnPos.setClickable(false);
        btnMid.setClickable(false);
        switch (v.getId()) {
            case R.id.alert_dialog_btn_pos:
                if (mBtnListener != null) {
                    mBtnListener.onAlertPosClick(tag, v);
                }
                break;
            case R.id.alert_dialog_btn_neg:
                if (mBtnListener != null) {
                    mBtnListener.onAlertNegClick(tag, v);
                }
                break;
            case R.id.alert_dialog_btn_mid:
                if (mBtnListener != null) {
                    mBtnListener.onAlertMidClick(tag, v);
                }
                break;
        }
        // A forced update keeps the dialog open and enables the buttons again. Every other case
        // dismisses after the callback, including when no listener is set.
        if (tag.equals("ALERT_UPDATE_APP") && forceUpdateFlag) {
            btnNeg.setClickable(true);
            btnPos.setClickable(true);
            btnMid.setClickable(true);
        } else {
            dismissAllowingStateLoss();
        }
    }

    /**
     * These values are saved by onSaveInstanceState and reach the buttons only if set before
     * setViews runs.
     */
    public void setReleaseDeviceFields(String acc, String pass, int userType, String token) {
        this.acc = acc;
        this.pass = pass;
        this.userType = userType;
        this.loginToken = token;
    }

    /**
     * When true together with the "ALERT_UPDATE_APP" tag, clicks never dismiss the dialog.
     */
    public void setForceUpdateFlag(boolean forceUpdateFlag) {
        this.forceUpdateFlag = forceUpdateFlag;
    }

    /**
     * Each callback receives the dialog's tag, so one listener can serve several alerts, and the
     * clicked View, which carries any tags set in setViews.
     */
    public interface OnAlertBtnClickListener {
        void onAlertPosClick(String tag, View view);

        void onAlertNegClick(String tag, View view);

        void onAlertMidClick(String tag, View view);
    }
}
