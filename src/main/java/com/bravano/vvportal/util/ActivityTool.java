/*
 * Adds a fragment to a container in a back-stack transaction, and later pops it by checking its
 * tag.
 */
package com.bravano.vvportal.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class ActivityTool {
    public static void addFragment(FragmentManager fragmentManager, int containerViewId,
                                   Fragment fragment, String fragmentTag) {
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        transaction.add(containerViewId, fragment, fragmentTag);
        transaction.addToBackStack(null);
        // Allowing state loss lets the commit run even after the activity has saved its state, at
        // the price that the addition may be gone when that state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * The tag is used only to check that the fragment exists; popBackStack removes the top
     * back-stack entry, which is this fragment when it was the last one added through addFragment.
     */
    public static void removeFragment(FragmentManager fragmentManager, String fragmentTag) {
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null) {
            fragmentManager.popBackStack();
        }
    }
}
