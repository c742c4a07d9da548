/*
 * Binds one search result row and, on tap, posts TurnSearchPageEvent with that result's chapter
 * and page.
 */
package com.bravano.vvportal.epubx.search;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.epubx.event.TurnSearchPageEvent;
import com.bravano.vvportal.epubx.search.entity.SearchEPubXListItem;

import org.greenrobot.eventbus.EventBus;

/**
 * 搜索结果：章节名 + 关键字所在的文字，点击跳到结果所在页
 */
public class XSearchHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TextView tvChapter;
    private final TextView tvResult;
    private SearchEPubXListItem mItem;

    public XSearchHolder(View itemView) {
        super(itemView);
        tvChapter = itemView.findViewById(R.id.chaptername);
        tvResult = itemView.findViewById(R.id.resultx);
        itemView.setOnClickListener(this);
    }

    public void bindModel(SearchEPubXListItem item) {
        // Stored before the null check, so a row bound to null ignores taps instead of jumping to
        // a previously bound item.
        mItem = item;
        if (item == null) {
            return;
        }
        String title = item.getChaptertTitle();
        if (TextUtils.isEmpty(title)) {
            // Without a title the row shows a numbered chapter label, e.g. chapter 3 gives 第3章.
            title = "第" + item.getChapterNum() + "章";
        }
        tvChapter.setText(title);
        tvResult.setText(item.getItem());
    }

    @Override
    public void onClick(View v) {
        if (mItem != null) {
            EventBus.getDefault().post(new TurnSearchPageEvent(mItem.getChapterNum(), mItem.getPageNum()));
        }
    }
}
