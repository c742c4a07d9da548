/*
 * Shows a category as a cover image with its name and open count, and reports cover clicks. The
 * constructor finds the views, sizes the cover from the channel dimension once and makes only the
 * cover clickable. bindModel builds the cover URL from the category's company, app, cover and id
 * fields and loads it, then sets the name and count. A cover click passes the channel and category
 * from the last bind to the listener.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.dimension.ChannelDimension;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.interfaces.CategoryClickListener;

public class CategoryImgHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final CategoryClickListener listener;
    /**
     * Supplies the small cover width and height used for every item this holder shows.
     */
    private final ChannelDimension mDimension;

    private NetworkImageView ivCover;
    private TextView tvName;
    private TextView tvCount;

    private Category category;
    private Channel channel;


    public CategoryImgHolder(View itemView, ChannelDimension dimension, CategoryClickListener listener) {
        super(itemView);
        mDimension = dimension;
        this.listener = listener;
        getViews(itemView);
        setViews();
    }

    private void setViews() {
        ivCover.setOnClickListener(this);
        // The size is set once here, not per bind, so every category shown by this holder uses the
        // same cover size.
        ViewGroup.LayoutParams lp = ivCover.getLayoutParams();
        lp.width = mDimension.smallW;
        lp.height = mDimension.smallH;
    }

    private void getViews(View itemView) {
        ivCover = itemView.findViewById(R.id.iv_category_img);
        tvName = itemView.findViewById(R.id.tv_category_img_name);
        tvCount = itemView.findViewById(R.id.tv_category_img_count);
    }


    public void bindModel(int position, Category category, Channel channel) {
        this.category = category;
        this.channel = channel;

        String url = ImageUtil.getCategoryCoverUrl(category.companyIdentifier, category.appIdentifier, category.cover, category.id);
        ImageUtil.setImageUrl(ivCover, url);

        tvName.setText(category.name);

        // The open count is shown as a plain number, zero included.
        tvCount.setText(String.valueOf(category.openCount));
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Does nothing when no listener was given.
            listener.onCategoryClick(channel, category);
        }
    }
}
