/*
 * Base FragmentStatePagerAdapter that only passes the fragment manager to its superclass
 * constructor.
 */
package com.bravano.vvportal;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public abstract class VVPBaseStatePagerAdapter extends FragmentStatePagerAdapter {

    public VVPBaseStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

}
