/*
 * Row shown when a search finds nothing.
 */
package com.bravano.vvportal.epubx.search;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.epubx.search.entity.SearchEPubXListItem;

/**
 * 没有搜索结果
 */
public class XSearchEmptyHolder extends RecyclerView.ViewHolder {

    private final TextView tvEmpty;

    public XSearchEmptyHolder(View itemView) {
        super(itemView);
        tvEmpty = itemView.findViewById(R.id.tv_search_epubx_empty);
    }

    public void bindModel(String keyWord) {
        // A null keyword is passed on as an empty string; the shown text is whatever
        // SearchEPubXListItem builds from it.
        tvEmpty.setText(new SearchEPubXListItem(keyWord == null ? "" : keyWord).getItem());
    }
}
