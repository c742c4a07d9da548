/*
 * Keeps a PaySuccessTask reference in a fragment that is retained across configuration changes, so
 * a host can set it with setPaySuccessTask and read it back with getSetPaySuccessTask after the
 * activity is re-created.
 */
package com.bravano.vvportal.fragment.data;

import android.content.Context;
import android.os.Bundle;

import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.task.PaySuccessTask;

public class TokenDataFragment extends VVPBaseFragment {

    private PaySuccessTask paySuccessTask;

    @Override
    protected void onAttachContext(Context context) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the paySuccessTask field alive when the activity is
        // rebuilt, so it does not have to be saved into a Bundle.
        setRetainInstance(true);
    }

    public void setPaySuccessTask(PaySuccessTask paySuccessTask) {
        this.paySuccessTask = paySuccessTask;
    }

    public PaySuccessTask getSetPaySuccessTask() {
        return paySuccessTask;
    }
}
