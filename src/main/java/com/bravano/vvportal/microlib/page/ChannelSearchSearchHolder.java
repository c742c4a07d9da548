/*
 * Binds a search channel shown as a channel image above a search box; both the box and the button
 * post OpenMicroLibSearchEvent with the channel's first component. bindModel sets the hint, the
 * button color and the logo, and the shared listener reads the component stored by the latest
 * bind.
 */
package com.bravano.vvportal.microlib.page;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.microlib.bean.MicroLibComponent;
import com.bravano.vvportal.microlib.event.OpenMicroLibSearchEvent;
import com.bravano.vvportal.util.UITool;

import org.greenrobot.eventbus.EventBus;

/**
 * 微库图片检索频道：频道图和检索框，点击进入检索
 */
public class ChannelSearchSearchHolder extends RecyclerView.ViewHolder {

    private final ImageView ivLogo;
    private final TextView tvSearch;
    private final TextView btnSearch;
    /**
     * Reassigned on each bind and read at click time, so a recycled holder searches with its
     * current channel's component, or null when that channel has none.
     */
    private MicroLibComponent component;

    public ChannelSearchSearchHolder(@NonNull View itemView) {
        super(itemView);
        ivLogo = itemView.findViewById(R.id.iv_channel_search_search_logo);
        tvSearch = itemView.findViewById(R.id.tv_channel_search_search);
        btnSearch = itemView.findViewById(R.id.btn_channel_search_search);
        View.OnClickListener listener = v -> {
            if (!UITool.quickClick()) EventBus.getDefault().post(new OpenMicroLibSearchEvent(component));
        };
        tvSearch.setOnClickListener(listener);
        btnSearch.setOnClickListener(listener);
    }

    public void bindModel(Channel channel, int themeColor) {
        component = channel.componentList == null || channel.componentList.isEmpty() ? null : channel.componentList.get(0);
        // With an empty placeholder the hint keeps its previous value.
        if (component != null && !TextUtils.isEmpty(component.componentPlaceHolder)) {
            tvSearch.setHint(component.componentPlaceHolder);
        }
        // A theme color of 0 leaves the button background unchanged.
        if (themeColor != 0) btnSearch.setBackgroundColor(themeColor);

        // The extend's logo comes first, then the phone logo; with neither the image is hidden.
        // Unlike ChannelSearchImgHolder, the URL uses the channel's own library and company
        // identifiers with no fallback.
        String logo = channel.microLibPageExtend != null && !TextUtils.isEmpty(channel.microLibPageExtend.logo) ? channel.microLibPageExtend.logo : channel.logoPhone;
        if (TextUtils.isEmpty(logo)) {
            ivLogo.setVisibility(View.GONE);
        } else {
            ivLogo.setVisibility(View.VISIBLE);
            ImageUtil.loadImageWithUrl(itemView, ivLogo, ImageUtil.getMicroLibChannelCoverUrl(channel.microLibBookIdf, channel.companyIdentifier, logo, channel.identifier, null, true, true));
        }
    }
}
