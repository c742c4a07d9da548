/*
 * Pager adapter with one page per SearchTab. getItem builds each page with
 * MicroLibAdvResultFragment.newInstance from that tab and the tag shared by the adapter.
 * getPageTitle shows the tab's title.
 */
package com.bravano.vvportal.microlib.search;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.VVPBasePagerAdapter;

import java.util.List;

public class MicroLibAdvAdapter extends VVPBasePagerAdapter {

    /**
     * Held by reference, so the page count follows any later changes to the caller's list.
     */
    private final List<SearchTab> tabList;
    private final String tag;

    public MicroLibAdvAdapter(FragmentManager fm, List<SearchTab> tabList, String tag) {
        super(fm);
        this.tabList = tabList;
        this.tag = tag;
    }

    @Override
    public Fragment getItem(int position) {
        return MicroLibAdvResultFragment.newInstance(tabList.get(position), tag);
    }

    @Override
    public int getCount() {
        return tabList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabList.get(position).title;
    }
}
