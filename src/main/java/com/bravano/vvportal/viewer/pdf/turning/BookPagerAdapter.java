/*
 * Supplies one BookPageFragment per position through a state pager adapter. The page count is
 * whatever setPositionCount last stored, and it is 0 until that is called.
 */
package com.bravano.vvportal.viewer.pdf.turning;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.VVPBaseStatePagerAdapter;

public class BookPagerAdapter extends VVPBaseStatePagerAdapter {
    private int positionCount;

    public void setPositionCount(int position) {
        this.positionCount = position;
    }

    public BookPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return BookPageFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return positionCount;
    }
}
