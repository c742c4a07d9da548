/*
 * Base FragmentPagerAdapter that only passes the fragment manager to its superclass.
 */
package com.bravano.vvportal;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public abstract class VVPBasePagerAdapter extends FragmentPagerAdapter {

    public VVPBasePagerAdapter(FragmentManager fm) {
        super(fm);
    }

}
