/*
 * Supplies the pages of the course selection pager. Each page is a CourseSelectPageFragment for
 * one MenuNode taken from the given CourseMenu. The page list is built once in the constructor,
 * and getCount reports its size.
 */
package com.bravano.vvportal.course.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.VVPBaseStatePagerAdapter;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.multimedia.course.CourseMenu;
import com.bravano.vvportal.multimedia.playlist.MenuNode;

import java.util.ArrayList;

public class CourseSelectPageAdapter extends VVPBaseStatePagerAdapter {
    private final CourseSelectPageFragment.Callback callback;
    private final Book book;
    private final CourseMenu courseMenu;
    private ArrayList<MenuNode> data;

    public CourseSelectPageAdapter(FragmentManager fm, CourseMenu courseMenu, Book book, CourseSelectPageFragment.Callback callback) {
        super(fm);
        this.callback = callback;
        this.book = book;
        this.courseMenu = courseMenu;
        data = new ArrayList<>();
        // A raw lesson becomes a single page showing the menu itself; otherwise each child becomes
        // a page. For example, a non-raw menu with three children gives three pages, and page 1
        // uses child 1.
        if (courseMenu.isRawLesson()) {
            data.add(courseMenu);
        } else {
            data.addAll(courseMenu.children);
        }
    }

    @Override
    public Fragment getItem(int pos) {
        // Each call builds a new page fragment and gives it the shared callback. The node is cast
        // to CourseMenu, so every child must be a CourseMenu or the cast throws.
        CourseSelectPageFragment f = CourseSelectPageFragment.newInstance(pos, (CourseMenu) data.get(pos), book);
        f.setCallback(callback);
        return f;
    }

    @Override
    public int getCount() {
        return data.size();
    }
}
