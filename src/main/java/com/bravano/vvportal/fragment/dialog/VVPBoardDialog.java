/*
 * Shows the promo helper layout as a dialog that only its dismiss button closes. The root view
 * consumes every touch, so taps on the backdrop area of the layout do nothing. Unlike the other
 * dialogs here, it sizes its window in onStart with DialogTool.setBoardDialogSize instead of
 * setFullSize. The arguments bundle is empty, and the dialog keeps no state of its own.
 */
package com.bravano.vvportal.fragment.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseDialogFragment;
import com.bravano.vvportal.util.DialogTool;

public class VVPBoardDialog extends VVPBaseDialogFragment {

    public VVPBoardDialog() {}

    public static VVPBoardDialog newInstance() {
        VVPBoardDialog f = new VVPBoardDialog();
        Bundle b = new Bundle();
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
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        DialogTool.setDialogCancelStyle(this, true);
        View v = inflater.inflate(R.layout.dialog_promo_helper, container, false);
        // The button is looked up once, at inflation, and is the only code path in this class that
        // dismisses the dialog.
        v.findViewById(R.id.btn_promo_helper_dismiss_dialog).setOnClickListener((view) -> dismissAllowingStateLoss());
        v.setOnTouchListener((v1, event) -> true);
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every onStart, so the size is applied again whenever the dialog returns to
        // the foreground.
        DialogTool.setBoardDialogSize(getDialog());
    }
}
