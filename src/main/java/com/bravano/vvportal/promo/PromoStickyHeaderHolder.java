/*
 * Binds the month header row of the promo list by writing the entry's title into its single
 * TextView.
 */
package com.bravano.vvportal.promo;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.customview.stickyitemdecoration.StickyHeadEntity;
import com.bravano.vvportal.promo.model.PromoEntry;
import com.bravano.vvportal.util.TextTool;

/**
 * 返利列表的月份标题
 */
public class PromoStickyHeaderHolder extends RecyclerView.ViewHolder {
    private final TextView tvTitle;

    public PromoStickyHeaderHolder(View itemView) {
        super(itemView);
        tvTitle = itemView.findViewById(R.id.tv_promo_sticky_header);
    }

    public void bindModel(StickyHeadEntity<PromoEntry> model) {
        // For a record entry the title equals its RebateData.monthStr, so a header built for a
        // month shows the same text that its records carry.
        TextTool.setText(tvTitle, model.getData().title);
    }
}
