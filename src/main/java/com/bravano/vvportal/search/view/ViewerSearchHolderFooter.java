/*
 * Footer row of a search list that asks for more results by posting a SearchClickMoreEvent
 * carrying its tag. In auto-load mode the request fires whenever the row is attached to the
 * window; otherwise the row shows a tap prompt and fires on click. ViewerSearchFragment handles
 * only events whose tag is null.
 */
package com.bravano.vvportal.search.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 搜索列表底部“更多”
 * autoLoad 为 true 时显示加载中，滑到底部出现即请求更多；否则点击请求更多
 */
public class ViewerSearchHolderFooter extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final String tag;

    public ViewerSearchHolderFooter(View itemView, boolean autoLoad, String tag) {
        super(itemView);
        this.tag = tag;

        TextView tvFooter = itemView.findViewById(R.id.tv_search_footer);
        if (autoLoad) {
            tvFooter.setText(R.string.viewer_search_loading_more);
            // Each attach posts another request, so a row that is attached again asks again; the
            // fragment's handler ignores requests once all results are shown.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    postMore();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        } else {
            tvFooter.setText(R.string.viewer_search_click_more);
            itemView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        postMore();
    }

    private void postMore() {
        EventBus.getDefault().post(new SearchClickMoreEvent(tag));
    }
}
