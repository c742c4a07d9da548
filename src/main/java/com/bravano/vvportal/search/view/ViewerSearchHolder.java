/*
 * Binds one search hit, showing its highlighted text and page label; a tap posts a
 * SearchClickResultEvent carrying the bound item, which the search fragment uses to turn to that
 * page.
 */
package com.bravano.vvportal.search.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.search.model.SearchResultItem;

import org.greenrobot.eventbus.EventBus;

/**
 * 阅读器搜索结果一条
 */
public class ViewerSearchHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TextView tvContent;
    private final TextView tvPage;
    private SearchResultItem model;

    public ViewerSearchHolder(View itemView) {
        super(itemView);
        tvContent = itemView.findViewById(R.id.tv_search_result_content);
        tvPage = itemView.findViewById(R.id.tv_search_result_page);
        itemView.setOnClickListener(this);
    }

    public void bindModel(SearchResultItem model) {
        this.model = model;
        tvContent.setText(model.ssb);
        tvPage.setText(itemView.getResources().getString(R.string.viewer_search_result_page, model.pageNo));
    }

    @Override
    public void onClick(View v) {
        // model stays null until bindModel runs, so a tap on an unbound row posts nothing.
        if (model != null) {
            EventBus.getDefault().post(new SearchClickResultEvent(model));
        }
    }
}
