/*
 * Supplies a group's detail pager with two fragments, an info page and then a menu page, both
 * built from the same group.
 */
package com.bravano.vvportal.microlib.detail;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.VVPBaseStatePagerAdapter;
import com.bravano.vvportal.microlib.bean.MicroLibGroup;

public class GroupDetailPagerAdapter extends VVPBaseStatePagerAdapter {
    private final MicroLibGroup microLibGroup;

    public GroupDetailPagerAdapter(FragmentManager fm, MicroLibGroup microLibGroup) {
        super(fm);
        this.microLibGroup = microLibGroup;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 gives the info fragment, and every other position gives the menu fragment.
        return position == 0 ? GroupDetailInfoFragment.newInstance(microLibGroup) : GroupDetailMenuFragment.newInstance(microLibGroup);
    }

    @Override
    public int getCount() {
        // A null group yields no pages.
        return microLibGroup == null ? 0 : 2;
    }

    public void refresh() {
    }
}
