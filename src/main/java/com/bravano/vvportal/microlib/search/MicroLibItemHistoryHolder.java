/*
 * Row holder for the list of items viewed before. It shows the item name. On a click that
 * UITool.quickClick does not flag, it posts an OpenMicroLibItemDetailEvent on the default EventBus
 * for a subscriber to open the detail. Clicks do nothing until bindModel has set an item.
 */
package com.bravano.vvportal.microlib.search;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.microlib.bean.MicroLibItem;
import com.bravano.vvportal.microlib.event.OpenMicroLibItemDetailEvent;
import com.bravano.vvportal.util.UITool;

import org.greenrobot.eventbus.EventBus;

/**
 * 浏览过的条目，点击打开条目详情
 */
public class MicroLibItemHistoryHolder extends RecyclerView.ViewHolder {

    private final TextView tvName;
    private MicroLibItem item;

    public MicroLibItemHistoryHolder(@NonNull View itemView) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tv_micro_lib_item_history);
        itemView.setOnClickListener(v -> {
            // The item is read at click time, so a recycled holder opens whichever item was bound
            // to it last.
            if (!UITool.quickClick() && item != null) {
                EventBus.getDefault().post(new OpenMicroLibItemDetailEvent(item, false));
            }
        });
    }

    public void bindModel(MicroLibItem item) {
        this.item = item;
        tvName.setText(item.name);
    }
}
