/*
 * Supplies the three child pages of the e-book menu pager: position 0 is the table of contents, 1
 * the bookmark list and 2 the note list, each built fresh with the ViewerEPubState given to the
 * constructor.
 */
package com.bravano.vvportal.epubx.menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.VVPBasePagerAdapter;
import com.bravano.vvportal.epubx.activity.variables.ViewerEPubState;

public class AdapterPagerEPubXMenu extends VVPBasePagerAdapter {
    private ViewerEPubState mEpubState;


    public AdapterPagerEPubXMenu(FragmentManager fm, ViewerEPubState epubState) {
        super(fm);
        this.mEpubState = epubState;

    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {

            case 0:
                return ViewerEPubXMenuMenuFragment.newInstance(mEpubState);

            case 1:
                return ViewerEPubXMenuBookmarkFragment.newInstance(mEpubState);

            case 2:
                return ViewerEPubXMenuNoteFragment.newInstance(mEpubState);

            default:
                // Unreachable while getCount stays at 3; positions outside 0 to 2 yield null.
                return null;

        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
