/*
 * Binds one child category label and reports clicks to a listener. bindModel stores the position
 * and the child, and marks the item as the "all" entry when its id is -1. It shows the name bold
 * in the highlight colour or normal in the plain colour. A click on the item passes the stored
 * position, the all flag and the child to the listener.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.entity.CategoryChild;

public class CategoryChildHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final CategoryChildClickListener listener;
    private final TextView tv;

    private boolean isAll;
    private CategoryChild categoryChild;
    private int position;

    public CategoryChildHolder(View itemView, CategoryChildClickListener listener) {
        super(itemView);
        this.listener = listener;
        tv = itemView.findViewById(R.id.tv_category_child_item);
        // The whole item view is the click target.
        itemView.setOnClickListener(this);
    }

    public void bindModel(int position, CategoryChild categoryChild) {
        this.position = position;
        // An id of -1 marks the child that stands for all categories.
        if (categoryChild.id == -1) {
            isAll = true;
        } else {
            isAll = false;
        }

        this.categoryChild = categoryChild;
        tv.setText(categoryChild.name);
        // Colour and typeface are both reset on every bind, so a recycled holder never keeps the
        // highlight from an earlier item.
        if (categoryChild.highlight) {
            tv.setTextColor(VVPApplication.instance.getResources().getColor(R.color.text_child_category_img_name_high_light));
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            tv.setTextColor(VVPApplication.instance.getResources().getColor(R.color.text_child_category_img_name));
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    @Override
    public void onClick(View v) {
        if (this.listener != null) {
            // Passes the values from the last bindModel call.
            this.listener.onCategoryChildClick(position, isAll, categoryChild);
        }
    }

    public interface CategoryChildClickListener {
        void onCategoryChildClick(int position, boolean isAll, CategoryChild categoryChild);
    }
}
