/*
 * Binds one rebate income or withdrawal row of the promo list. bindModel unwraps the
 * StickyHeadEntity to a PromoEntry and fills name, buyer, time and a signed amount from its
 * RebateData, whose display strings must already be set by prepareDate.
 */
package com.bravano.vvportal.promo;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.customview.stickyitemdecoration.StickyHeadEntity;
import com.bravano.vvportal.promo.model.PromoEntry;
import com.bravano.vvportal.promo.model.RebateData;
import com.bravano.vvportal.util.TextTool;

/**
 * 一条返利收入（商品、购买人）或提现记录：时间、金额
 */
public class PromoHolder extends RecyclerView.ViewHolder {
    private final TextView tvName;
    private final TextView tvBuyer;
    private final TextView tvTime;
    private final TextView tvPrice;

    public PromoHolder(View itemView) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tv_promo_name);
        tvBuyer = itemView.findViewById(R.id.tv_promo_buyer);
        tvTime = itemView.findViewById(R.id.tv_promo_time);
        tvPrice = itemView.findViewById(R.id.tv_promo_price);
    }

    /**
     * Header entries carry no RebateData, so the null check returns early and leaves the views as
     * they were.
     */
    public void bindModel(StickyHeadEntity<PromoEntry> model) {
        PromoEntry entry = model.getData();
        RebateData data = entry.data;
        if (data == null) return;
        // Withdrawal rows show a fixed label, hide the buyer line and prefix "-". Income rows show
        // the item name and buyer and prefix "+".
        if (entry.isCheckout) {
            TextTool.setText(tvName, R.string.store_promo_checkout_item);
            tvBuyer.setVisibility(View.GONE);
            // priceStr comes unsigned from prepareDate, so the sign is added here. For example,
            // "12.50" becomes "-12.50" for a withdrawal and "+12.50" for income.
            TextTool.setText(tvPrice, "-" + data.priceStr);
        } else {
            TextTool.setText(tvName, data.itemName);
            tvBuyer.setVisibility(View.VISIBLE);
            TextTool.setText(tvBuyer, VVPApplication.instance.getString(R.string.store_promo_buyer, data.buyName));
            TextTool.setText(tvPrice, "+" + data.priceStr);
        }
        // The time line is set in both branches, from the string made by prepareDate.
        TextTool.setText(tvTime, data.timeStr);
    }
}
