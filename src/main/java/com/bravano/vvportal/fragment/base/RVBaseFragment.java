/*
 * Keeps the RecyclerView's last scroll position and a one-shot restore flag, and saves both in
 * instance state so subclasses can scroll back after recreation.
 */
package com.bravano.vvportal.fragment.base;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.bravano.vvportal.VVPBaseFragment;

public abstract class RVBaseFragment extends VVPBaseFragment {
    private int rvLastPosition;
    protected boolean restoreRVLastPosition;

    protected void setRvLastPosition(int rvLastPosition) {
        // Negative positions such as -1 are ignored.
        if (rvLastPosition >= 0) {
            this.rvLastPosition = rvLastPosition;
        }
    }

    protected int getRvLastPosition() {
        // Reading the position clears the flag, so a restore is applied only once.
        restoreRVLastPosition = false;
        return rvLastPosition;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != savedInstanceState) {
            rvLastPosition = savedInstanceState.getInt("RV_POSITION", 0);
            restoreRVLastPosition = savedInstanceState.getBoolean("RESET_RV_POSITION", false);
        }
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("RV_POSITION", rvLastPosition);
        // Always true, so a recreated fragment restores the position.
        outState.putBoolean("RESET_RV_POSITION", true);
    }
}
