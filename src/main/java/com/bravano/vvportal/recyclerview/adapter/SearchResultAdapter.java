/*
 * Shows search results as MoreBookHolder rows, using the cover size from MoreBaseAdapter and a
 * shared listener that opens a book. It copies the incoming books into its own list. Later changes
 * to the caller's list therefore do not reach the adapter, whose list changes only through
 * clearData and refreshData.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.interfaces.StoreOpenBookDetailListener;
import com.bravano.vvportal.recyclerview.adapter.base.MoreBaseAdapter;
import com.bravano.vvportal.recyclerview.viewholder.MoreBookHolder;

import java.util.ArrayList;

public class SearchResultAdapter extends MoreBaseAdapter {
    private final LayoutInflater inflater;
    private final StoreOpenBookDetailListener listener;
    private final ArrayList<Book> books;

    public SearchResultAdapter(Activity activity, ArrayList<Book> books, StoreOpenBookDetailListener listener) {
        this.inflater = LayoutInflater.from(activity);
        this.listener = listener;
        // Copies into a private list, so a null argument simply means no results.
        this.books = new ArrayList<>();
        if (books != null) this.books.addAll(books);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.holder_more_book, parent, false);
        MoreBookHolder holder = new MoreBookHolder(v, w, h);
        holder.setOnItemClickListener(listener);
        return holder;
    }

    /**
     * The cast holds because onCreateViewHolder only builds MoreBookHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MoreBookHolder) holder).bindModel(position, books.get(position));
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    public void clearData() {
        books.clear();
        notifyDataSetChanged();
    }

    /**
     * Clears the list, then copies the new results in. A null argument leaves the list empty, and
     * the full notify redraws every row.
     */
    public void refreshData(ArrayList<Book> list) {
        books.clear();
        if (list != null) books.addAll(list);
        notifyDataSetChanged();
    }
}
