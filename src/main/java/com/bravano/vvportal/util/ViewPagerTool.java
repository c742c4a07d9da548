/*
 * Finds a ViewPager page's fragment by rebuilding the tag FragmentPagerAdapter gives it, which is
 * the view id and a 0-based position; other tags make the lookup return null.
 */
package com.bravano.vvportal.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

public class ViewPagerTool {
    private ViewPagerTool() {
    }

    /**
     * 通过ViewPager的指定位置，找到Fragment Tag格式为 android:switcher:{ViewPagerId}:{Position}. Position要从0开始
     */
    public static Fragment findFragment(FragmentManager fm, ViewPager viewPager, int position) {
        return fm.findFragmentByTag(makeFragmentName(viewPager.getId(), position));
    }

    /**
     * Example: view id 7 and index 0 give "android:switcher:7:0".
     */
    private static String makeFragmentName(long viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }

}
