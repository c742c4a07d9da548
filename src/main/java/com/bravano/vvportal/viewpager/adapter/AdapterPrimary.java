/*
 * Supplies the main screen's tab fragments. Light-store mode has three tabs without Discover, and
 * the full mode has four.
 */
package com.bravano.vvportal.viewpager.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.VVPBasePagerAdapter;
import com.bravano.vvportal.fragment.BookshelfFragment;
import com.bravano.vvportal.fragment.DiscoverFragment;
import com.bravano.vvportal.fragment.PersonalFragment;
import com.bravano.vvportal.fragment.RecommendFragment;

public class AdapterPrimary extends VVPBasePagerAdapter {
    private final boolean isLightStore;
    public AdapterPrimary(FragmentManager fm, boolean isLightStore) {
        super(fm);
        this.isLightStore = isLightStore;
    }
    @Override
    public Fragment getItem(int position) {
        VVPBaseFragment fragment = null;

        // Leaving out Discover moves Bookshelf and Personal to positions 1 and 2 in light mode.
        if(isLightStore){
            switch (position) {
                case 0:
                    fragment = RecommendFragment.newInstance();
                    break;
                case 1:
                    fragment = BookshelfFragment.newInstance();
                    break;
                case 2:
                    fragment = PersonalFragment.newInstance();
                    break;
            }
        }else{
            switch (position) {
                case 0:
                    fragment = RecommendFragment.newInstance();
                    break;
                case 1:
                    fragment = DiscoverFragment.newInstance();
                    break;
                case 2:
                    fragment = BookshelfFragment.newInstance();
                    break;
                case 3:
                    fragment = PersonalFragment.newInstance();
                    break;
            }
        }
        // A position outside the switch cases returns null, so getCount must match the cases.
        return fragment;
    }

    @Override
    public int getCount() {
        // These counts match the cases above: three in light mode, four otherwise.
        return isLightStore ? 3 : 4;
    }
}
