/*
 * Shows one text choice in a list and reports taps with both the shown text and the raw value it
 * was built from. bindModel keeps the raw value and, for blood entries, formats it into the
 * baby_info_blood string resource before display.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.util.TextTool;

public class ProvinceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView tvProvinceItem;
    private final OnProvinceItemClickListener mOnProvinceItemClickListener;
    private String sourceText;

    public ProvinceHolder(View itemView, OnProvinceItemClickListener listener) {
        super(itemView);
        itemView.setOnClickListener(this);
        getViews(itemView);
        this.mOnProvinceItemClickListener = listener;
    }

    private void getViews(View itemView) {
        tvProvinceItem = itemView.findViewById(R.id.tv_province_item);
    }

    public void bindModel(String value, boolean isBlood) {
        sourceText = value;

        if (isBlood) {
            value = VVPApplication.instance.getString(R.string.baby_info_blood, value);
        }

        TextTool.setText(tvProvinceItem, value);
    }

    @Override
    public void onClick(View v) {
        // Reads the shown text, not sourceText. For a blood entry, the listener therefore gets the
        // formatted text as text and the unformatted value as source.
        String itemText = tvProvinceItem.getText().toString();

        mOnProvinceItemClickListener.onProvinceItemClick(itemText, sourceText);
    }

    public interface OnProvinceItemClickListener {
        void onProvinceItemClick(String text, String source);
    }
}
