/*
 * Shows the no-result message with the keyword filled into a string resource; a null keyword is
 * passed as an empty string so the format still gets its argument.
 */
package com.bravano.vvportal.search.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;

/**
 * 阅读器搜索无结果
 */
public class ViewerSearchHolderEmpty extends RecyclerView.ViewHolder {

    private final TextView tvEmpty;

    public ViewerSearchHolderEmpty(View itemView) {
        super(itemView);
        tvEmpty = itemView.findViewById(R.id.tv_search_empty);
    }

    public void bindModel(String keyword) {
        tvEmpty.setText(itemView.getResources().getString(R.string.viewer_search_empty, keyword == null ? "" : keyword));
    }
}
