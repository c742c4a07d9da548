/*
 * Displays one history keyword as clickable text. Tapping the text posts an
 * OpenMicroLibSearchWithWordEvent with the bound word on the default EventBus. bindModel has to
 * run before a tap can post anything, because the word is read from the keyword stored there.
 */
package com.bravano.vvportal.microlib.page;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.entity.MicroLibPageExtend;
import com.bravano.vvportal.microlib.bean.MicroLibKeyword;
import com.bravano.vvportal.microlib.event.OpenMicroLibSearchWithWordEvent;
import com.bravano.vvportal.util.UITool;

import org.greenrobot.eventbus.EventBus;

public class SearchImgHistoryHolder extends RecyclerView.ViewHolder {

    private final TextView tv;
    private MicroLibKeyword keyword;

    public SearchImgHistoryHolder(@NonNull View itemView) {
        super(itemView);
        this.tv = itemView.findViewById(R.id.tv_microlib_search_history);
        // The listener is set once but reads the keyword field when tapped, so a recycled holder
        // posts the word from its latest bindModel.
        this.tv.setOnClickListener(v -> {
            // Returns without posting whenever UITool.quickClick() reports true.
            if (UITool.quickClick()) return;
            if (keyword != null) {
                EventBus.getDefault().post(new OpenMicroLibSearchWithWordEvent(keyword.word));
            }
        });
    }

    public void bindModel(MicroLibKeyword keyword, MicroLibPageExtend mlpe) {
        this.keyword = keyword;
        // A null mlpe skips setting the color, so a recycled holder keeps whatever color its
        // earlier binding set.
        if (mlpe != null) {
            this.tv.setTextColor(mlpe.historyColor);
        }
        // keyword is dereferenced here, so a null keyword throws NullPointerException.
        tv.setText(keyword.word);
    }
}
