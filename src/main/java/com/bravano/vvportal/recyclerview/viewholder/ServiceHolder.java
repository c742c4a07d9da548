/*
 * Shows one service notice with title, date and content, and reports taps to an
 * OnServiceReadClickListener with the last bound ServiceModel. Only the accessory view receives
 * the click listener; the rest of the row does not.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.entity.ServiceModel;
import com.bravano.vvportal.util.TextTool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ServiceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final OnServiceReadClickListener listener;

    private TextView tvTitle;
    private TextView tvDate;
    private TextView tvContent;

    private View btnReadService;

    private ServiceModel serviceModel;

    public ServiceHolder(View itemView, OnServiceReadClickListener listener) {
        super(itemView);

        this.listener = listener;

        getViews(itemView);

        setViews();
    }

    private void setViews() {
        btnReadService.setOnClickListener(this);
    }

    private void getViews(View itemView) {
        tvTitle = itemView.findViewById(R.id.tv_service_title);
        tvDate = itemView.findViewById(R.id.tv_service_date);
        tvContent = itemView.findViewById(R.id.tv_service_content);

        btnReadService = itemView.findViewById(R.id.rl_service_accessory);
    }

    public void bindModel(ServiceModel ss) {
        this.serviceModel = ss;
        TextTool.setText(tvTitle, ss.title);
        // A new formatter is made on each bind and uses the device's default time zone. date is in
        // seconds, and multiplying by 1000L makes the product a long, so 3,000,000 seconds gives
        // 3,000,000,000 ms instead of overflowing int.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
        TextTool.setText(tvDate, sdf.format(new Date(ss.date * 1000L)));
        TextTool.setText(tvContent, ss.content);
    }

    @Override
    public void onClick(View v) {
        listener.onServiceRead(serviceModel);
    }

    public interface OnServiceReadClickListener {
        void onServiceRead(ServiceModel serviceModel);
    }
}
