/*
 * Dialog fragment that only shows the pay progress layout; it takes no arguments and does nothing
 * beyond applying the cancel style.
 */
package com.bravano.vvportal.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseDialogFragment;
import com.bravano.vvportal.util.DialogTool;

public class PayProgressDialog extends VVPBaseDialogFragment {

    public static PayProgressDialog newInstance() {
        return new PayProgressDialog();
    }

    @Override
    protected void onAttachContext(Context context) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applied before the layout is inflated, as the gender picker in this package also does.
        DialogTool.setDialogCancelStyle(this, true);
        return inflater.inflate(R.layout.dialog_pay_progress, container, false);
    }

}
