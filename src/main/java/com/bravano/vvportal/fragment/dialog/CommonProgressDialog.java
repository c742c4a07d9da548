/*
 * Plain progress dialog that inflates a fixed progress layout with no title. Its cancel behaviour
 * is configured by DialogTool.setDialogCancelStyle. It holds no state and needs no arguments, so
 * newInstance simply creates an empty instance.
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

public class CommonProgressDialog extends VVPBaseDialogFragment {
    public CommonProgressDialog() {
    }

    public static CommonProgressDialog newInstance() {
        return new CommonProgressDialog();
    }

    @Override
    protected void onAttachContext(Context context) { }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Applies the shared cancel behaviour before inflating, the same call the other dialogs in
        // this package make.
        DialogTool.setDialogCancelStyle(this, true);

        return inflater.inflate(R.layout.dialog_common_progress, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialog_fragment_theme_no_full_screen);
    }
}
