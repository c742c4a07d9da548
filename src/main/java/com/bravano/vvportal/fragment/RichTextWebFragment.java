/*
 * Turns the visibility hint into onWebResume and onWebPause calls, which do nothing by default, so
 * subclasses can pause and resume web content.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.VVPBaseFragment;

public abstract class RichTextWebFragment extends VVPBaseFragment {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            onWebResume();
        } else {
            onWebPause();
        }
    }

    protected void onWebPause() {

    }

    protected void onWebResume() {

    }

}
