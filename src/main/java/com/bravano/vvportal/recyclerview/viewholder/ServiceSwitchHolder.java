/*
 * Shows a two-button read/join switch and reports which button was tapped. The selected page, held
 * in readJoinPage, is applied in the constructor and again on each bindModel. Clicks only notify
 * the listener and do not change the highlight, so the owner must rebind with the new page to move
 * it.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;

public class ServiceSwitchHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final OnServiceSwitchBtnClickListener listener;

    private int readJoinPage;

    private TextView tvRead;
    private TextView tvJoin;

    public ServiceSwitchHolder(View itemView, int readJoinPage, OnServiceSwitchBtnClickListener listener) {
        super(itemView);

        this.readJoinPage = readJoinPage;
        this.listener = listener;

        getViews(itemView);

        setViews();

    }

    private void setViews() {
        setBtnSelect();
        tvRead.setOnClickListener(this);
        tvJoin.setOnClickListener(this);
    }

    /**
     * Any value other than -1 selects join. The selected button gets the selected background and
     * white text, and the other gets the plain background and blue text.
     */
    private void setBtnSelect() {
        Resources rs = VVPApplication.instance.getResources();

        // -1 selects the read page
        if (readJoinPage == -1) {
            tvRead.setBackground(rs.getDrawable(R.drawable.bg_corner_list_switch_left_selected));
            tvJoin.setBackground(rs.getDrawable(R.drawable.bg_corner_list_switch_right));

            tvRead.setTextColor(rs.getColor(R.color.white));
            tvJoin.setTextColor(rs.getColor(R.color.blue));
        } else {
            tvRead.setBackground(rs.getDrawable(R.drawable.bg_corner_list_switch_left));
            tvJoin.setBackground(rs.getDrawable(R.drawable.bg_corner_list_switch_right_selected));

            tvRead.setTextColor(rs.getColor(R.color.blue));
            tvJoin.setTextColor(rs.getColor(R.color.white));
        }
    }

    private void getViews(View itemView) {
        tvRead = itemView.findViewById(R.id.tv_service_read);
        tvJoin = itemView.findViewById(R.id.tv_service_join);
    }

    public void bindModel(int readJoinPage) {
        this.readJoinPage = readJoinPage;

        setBtnSelect();
    }

    @Override
    public void onClick(View v) {
        // Routes by view id; only the two buttons register this holder as their listener.
        switch (v.getId()) {
            case R.id.tv_service_read:
                listener.onReadClick();
                break;
            case R.id.tv_service_join:
                listener.onJoinClick();
                break;
        }
    }

    public interface OnServiceSwitchBtnClickListener {
        void onReadClick();

        void onJoinClick();
    }
}
