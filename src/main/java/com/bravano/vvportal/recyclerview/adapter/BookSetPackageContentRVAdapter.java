/*
 * Lists the books of one series, one card per book, passing the same image width and height,
 * series and click listener to every BookSetPackageContentRVHolder. The book list is set in the
 * constructor and replaced in place by refreshData.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.interfaces.ChannelClickListener;
import com.bravano.vvportal.recyclerview.viewholder.BookSetPackageContentRVHolder;

import java.util.ArrayList;

public class BookSetPackageContentRVAdapter extends RecyclerView.Adapter<BookSetPackageContentRVHolder> {

    private final LayoutInflater layoutInflater;
    private final float ivWidth;
    private final float ivHeight;
    private final Series series;
    private ArrayList<Book> books;
    private Activity mActivity;
    private ChannelClickListener channelClickListener;

    public BookSetPackageContentRVAdapter(Activity mActivity, ArrayList<Book> books, float ivWidth, float ivHeight, Series series, ChannelClickListener channelClickListener) {
        this.mActivity = mActivity;
        this.ivWidth = ivWidth;
        this.ivHeight = ivHeight;
        this.series = series;
        this.channelClickListener = channelClickListener;
        layoutInflater = LayoutInflater.from(mActivity);
        // A non-null list is kept as the caller's own object, not copied, so the clear in
        // refreshData also empties the list the caller passed in.
        if (books == null) this.books = new ArrayList<>();
        else this.books = books;
    }

    @Override
    public BookSetPackageContentRVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_package_content_book, parent, false);
        // The holder's constructor takes the height before the width, the reverse of this
        // adapter's constructor.
        return new BookSetPackageContentRVHolder(view, mActivity, ivHeight, ivWidth, series, channelClickListener);
    }

    @Override
    public void onBindViewHolder(BookSetPackageContentRVHolder holder, int position) {
        Book book = books.get(position);
        holder.bindModel(position, book);
    }


    @Override
    public int getItemCount() {
        return books.size();
    }

    public void refreshData(ArrayList<Book> l) {
        books.clear();
        // A null or empty argument leaves the adapter empty; the whole set is redrawn either way.
        if (l != null && !l.isEmpty()) books.addAll(l);
        notifyDataSetChanged();
    }
}
