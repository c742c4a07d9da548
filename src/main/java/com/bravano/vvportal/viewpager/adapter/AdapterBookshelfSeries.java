/*
 * Shows a series' books in fragment pages of at most six books each, passing each page's books and
 * position to a BookShelfSeriesItemFragment. refreshDataAndIsEmpty swaps in a new series' books
 * and reports whether none remain.
 */
package com.bravano.vvportal.viewpager.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.VVPBaseStatePagerAdapter;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.fragment.BookShelfSeriesItemFragment;

import java.util.ArrayList;

public class AdapterBookshelfSeries extends VVPBaseStatePagerAdapter {

    private ArrayList<Book> mBooks;

    public AdapterBookshelfSeries(FragmentManager fm, Series series) {
        super(fm);
        if (series == null || series.bookList == null) {
            mBooks = new ArrayList<>();
        } else {
            // The series' own list is kept, not copied, so refreshDataAndIsEmpty's clear and
            // addAll act on it directly.
            mBooks = series.bookList;
        }
    }

    @Override
    public Fragment getItem(int position) {
        ArrayList<Book> books = new ArrayList<>();

        int bookSize = mBooks.size();
        // Example: with 14 books, position 2 starts at 12 and loops up to 6 times, but breaks at
        // index 14, so the page gets 2 books.
        int start = position * 6;
        int size = bookSize;
        if (bookSize >= 6) {
            size = 6;
        }

        for (int i = 0; i < size; i++) {
            int index = start + i;
            if(index > (bookSize - 1)) {
                break;
            }
            Book book = mBooks.get(index);
            books.add(book);
        }
        return BookShelfSeriesItemFragment.newInstance(books, position);
    }

    @Override
    public int getCount() {
        int bookSize = mBooks.size();
        if (bookSize == 0) {
            return 0;
        }
        // Ceiling division by six: 14 books give 14 / 6 + 1 = 3 pages.
        return bookSize % 6 == 0 ? bookSize / 6 : bookSize / 6 + 1;
    }

    public boolean refreshDataAndIsEmpty(Series seriesResult) {
        boolean isEmpty = true;
        mBooks.clear();
        // seriesResult must not be null; the method returns true when the new series has no books.
        if (seriesResult.bookList != null && !seriesResult.bookList.isEmpty()) {
            mBooks.addAll(seriesResult.bookList);
            isEmpty = false;
        }
        notifyDataSetChanged();
        return isEmpty;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE rebuilds all pages after a refresh so the new books are shown.
        return POSITION_NONE;
    }
}
