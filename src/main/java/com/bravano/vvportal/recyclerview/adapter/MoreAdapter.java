/*
 * Shows a flat list of books in MoreBookHolder rows, and every row gets the listener that opens a
 * book. The cover size w and h comes from MoreBaseAdapter. When the caller passes a non-null list,
 * the constructor keeps that same list object. The caller, getBooks, clearData, refreshData and
 * addData therefore all work on one shared list.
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

public class MoreAdapter extends MoreBaseAdapter {
    private final LayoutInflater inflater;
    private final StoreOpenBookDetailListener listener;
    private final ArrayList<Book> books;

    public MoreAdapter(Activity activity, ArrayList<Book> books, StoreOpenBookDetailListener listener) {
        this.inflater = LayoutInflater.from(activity);
        this.listener = listener;
        // A null argument becomes a fresh empty list, so later methods need no null check.
        this.books = books == null ? new ArrayList<>() : books;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.holder_more_book, parent, false);
        MoreBookHolder holder = new MoreBookHolder(v, w, h);
        holder.setOnItemClickListener(listener);
        return holder;
    }

    /**
     * The cast holds because onCreateViewHolder creates no holder type other than MoreBookHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MoreBookHolder) holder).bindModel(position, books.get(position));
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    public ArrayList<Book> getBooks() {
        return books;
    }

    public void clearData() {
        books.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents in place instead of swapping the reference, so the list shared with
     * the caller stays the same object.
     */
    public void refreshData(ArrayList<Book> list) {
        books.clear();
        if (list != null) books.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * A null or empty page is ignored and triggers no notify.
     */
    public void addData(ArrayList<Book> list) {
        if (list != null && !list.isEmpty()) {
            books.addAll(list);
            notifyDataSetChanged();
        }
    }
}
