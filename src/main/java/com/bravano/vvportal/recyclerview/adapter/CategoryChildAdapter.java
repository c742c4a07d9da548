/*
 * Lists the child entries of one Category. It inflates each row from holder_category_child and
 * gives every holder the same click listener. Rows bind by position into category.childList, so
 * the item count and the binding read the same list.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.recyclerview.viewholder.CategoryChildHolder;

public class CategoryChildAdapter extends RecyclerView.Adapter<CategoryChildHolder> {
    private final LayoutInflater inflater;
    private final Category category;
    private final CategoryChildHolder.CategoryChildClickListener listener;

    public CategoryChildAdapter(Context context, Category category, CategoryChildHolder.CategoryChildClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        // The Category is kept as a reference, so changes to its childList appear only after a
        // notify call on this adapter.
        this.category = category;
        this.listener = listener;
    }

    @Override
    public CategoryChildHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.holder_category_child, parent, false);
        return new CategoryChildHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(CategoryChildHolder holder, int position) {
        // The holder receives both the position and the child entry at that position.
        holder.bindModel(position, category.childList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null category gives an empty list. A non-null category must have a non-null childList.
        return category == null ? 0 : category.childList.size();
    }
}
