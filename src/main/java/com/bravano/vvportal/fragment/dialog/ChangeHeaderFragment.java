/*
 * Bottom-sheet style dialog that offers camera, photo library or cancel for changing the header.
 * It forwards the choice to a listener set by the caller. The caller must register the listener
 * with setOnChangeHeaderClickListener before the user taps camera or photo. Every tap not cut off
 * by the quick-click guard dismisses the dialog, including cancel.
 */
package com.bravano.vvportal.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseDialogFragment;
import com.bravano.vvportal.util.DialogTool;
import com.bravano.vvportal.util.UITool;

public class ChangeHeaderFragment extends VVPBaseDialogFragment implements View.OnClickListener {
    private View btnCamera;
    private View btnPhoto;
    private View btnCancel;

    /**
     * Receiver of camera and photo choices. It is not saved in arguments, so the owner supplies it
     * on each new instance.
     */
    private OnChangeHeaderClickListener mOnChangeHeaderClickListener;

    public ChangeHeaderFragment() {
    }

    public static ChangeHeaderFragment newInstance() {
        return new ChangeHeaderFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialog_fragment_theme_no_full_screen);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        DialogTool.setDialogCancelStyle(this, true);
        View view = inflater.inflate(R.layout.dialog_change_header, container, false);
        getViews(view);
        setListeners();
        // An empty click listener makes the root consume taps, so touching the background neither
        // dismisses the dialog nor reaches views below.
        view.setOnClickListener(v -> {});
        return view;
    }

    private void setListeners() {
        btnCamera.setOnClickListener(this);
        btnPhoto.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // Turns clickability on for all three buttons after their listeners are attached.
        setBtnClickable(true);
    }

    private void setBtnClickable(boolean clicked) {
        btnCamera.setClickable(clicked);
        btnPhoto.setClickable(clicked);
        btnCancel.setClickable(clicked);
    }

    private void getViews(View view) {
        btnCamera = view.findViewById(R.id.btn_head_dialog_camera);
        btnPhoto = view.findViewById(R.id.btn_head_dialog_photo);
        btnCancel = view.findViewById(R.id.btn_head_dialog_cancel);
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogTool.setFullSize(getDialog());
    }

    @Override
    public void onClick(View v) {
        // Drops taps that follow too quickly after a previous one, so the listener is not called
        // twice.
        if (UITool.quickClick()) return;

        // Only camera and photo reach the listener; cancel and any other id fall through to the
        // dismiss.
        switch (v.getId()) {
            case R.id.btn_head_dialog_camera:
                mOnChangeHeaderClickListener.onCameraClick();
                break;
            case R.id.btn_head_dialog_photo:
                mOnChangeHeaderClickListener.onPhotoClick();
                break;
        }
        dismissAllowingStateLoss();
    }

    public void setOnChangeHeaderClickListener(OnChangeHeaderClickListener onChangeHeaderClickListener) {
        mOnChangeHeaderClickListener = onChangeHeaderClickListener;
    }

    @Override
    protected void onAttachContext(Context context) {
    }

    public interface OnChangeHeaderClickListener {
        void onCameraClick();

        void onPhotoClick();
    }
}
