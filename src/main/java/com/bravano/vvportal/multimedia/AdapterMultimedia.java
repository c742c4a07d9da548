/*
 * Feeds a two-page pager and builds a new fragment on each request: a MultimediaMainFragment for
 * the first page and a MultimediaLrcFragment for the second.
 */
package com.bravano.vvportal.multimedia;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.VVPBasePagerAdapter;
import com.bravano.vvportal.multimedia.info.MultimediaMainFragment;
import com.bravano.vvportal.multimedia.subtitle.MultimediaLrcFragment;

public class AdapterMultimedia extends VVPBasePagerAdapter {
    public AdapterMultimedia(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 returns the LRC fragment, including out-of-range ones, so only
        // the count of 2 returned below limits requests to the two real pages.
        if (position == 0) {
            return MultimediaMainFragment.newInstance();
        } else {
            return MultimediaLrcFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
