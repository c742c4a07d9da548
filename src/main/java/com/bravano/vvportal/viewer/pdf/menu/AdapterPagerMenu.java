/*
 * Supplies the three menu pages to a ViewPager by position: 0 is the menu, 1 the thumbnails and 2
 * the bookmarks, with each getItem call building a new fragment.
 */
package com.bravano.vvportal.viewer.pdf.menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.VVPBasePagerAdapter;

public class AdapterPagerMenu extends VVPBasePagerAdapter {
    public AdapterPagerMenu(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                return ViewerMenuMenuFragment.newInstance();
            case 1:
                return ViewerMenuThumbnailFragment.newInstance();
            case 2:
                return ViewerMenuBookmarkFragment.newInstance();
        }
        // Positions outside 0 to 2 return null; getCount keeps the pager inside that range.
        return null;
    }

    @Override
    public int getCount() {
        // Must equal the number of cases in getItem and match the page constants in
        // PDFMenuFragment.
        return 3;
    }
}
