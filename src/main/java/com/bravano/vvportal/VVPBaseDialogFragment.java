/*
 * Base dialog fragment that passes the attached context to the subclass hook onAttachContext right
 * after the framework's onAttach.
 */
package com.bravano.vvportal;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

public abstract class VVPBaseDialogFragment extends DialogFragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        onAttachContext(context);
    }

    protected abstract void onAttachContext(Context context);

}
