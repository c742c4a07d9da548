/*
 * Feeds a state-saving pager with one CourseCardFragment per CourseCardItem. Each page gets its
 * position, its item, the book id and the favourite flag shared by every page. A null list becomes
 * an empty list, so the pager then shows zero pages.
 */
package com.bravano.vvportal.course.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.VVPBaseStatePagerAdapter;
import com.bravano.vvportal.course.datasource.local.CourseCardItem;

import java.util.ArrayList;
import java.util.List;

public class CourseCardAdapter extends VVPBaseStatePagerAdapter {

    private final List<CourseCardItem> itemList;
    private final int bookId;
    private final boolean isFav;

    public CourseCardAdapter(FragmentManager fm, List<CourseCardItem> list, int bookId, boolean isFav) {
        super(fm);
        this.bookId = bookId;
        this.isFav = isFav;

        if (list == null) {
            itemList = new ArrayList<>();
        }
        else {
            // The caller's list is kept by reference, so getCount and getItem always read whatever
            // that list currently holds.
            itemList = list;
        }
    }

    @Override
    public Fragment getItem(int position) {
        return CourseCardFragment.newInstance(position, itemList.get(position), bookId, isFav);
    }

    @Override
    public int getCount() {
        return itemList.size();
    }
}
