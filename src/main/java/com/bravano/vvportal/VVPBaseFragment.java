/*
 * Base fragment that calls the subclass hook onAttachContext with the context right after the
 * framework's onAttach.
 */
package com.bravano.vvportal;

import android.content.Context;

import androidx.fragment.app.Fragment;

public abstract class VVPBaseFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        onAttachContext(context);
    }

    protected abstract void onAttachContext(Context context);

}
