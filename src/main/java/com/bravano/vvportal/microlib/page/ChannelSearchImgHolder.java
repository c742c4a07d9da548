/*
 * Binds the search channel row of the micro library home page: background color, logo, search
 * hint, category entry and the history keyword flow. Taps on the search box, the category button
 * and a history keyword each post an EventBus event rather than acting directly. Every bindModel
 * posts OnBindSearchImgHolder, which MicroLibPageFragment answers by loading history keywords and
 * passing them to its adapter's refreshHistoryTags; setFlowLayout fills the flow from a keyword
 * list and colors it.
 */
package com.bravano.vvportal.microlib.page;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.customview.FlowLayout;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.MicroLibPageExtend;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.microlib.bean.MicroLibComponent;
import com.bravano.vvportal.microlib.bean.MicroLibKeyword;
import com.bravano.vvportal.microlib.event.OnBindSearchImgHolder;
import com.bravano.vvportal.microlib.event.OpenMicroLibCateEvent;
import com.bravano.vvportal.microlib.event.OpenMicroLibSearchEvent;
import com.bravano.vvportal.microlib.event.OpenMicroLibSearchWithWordEvent;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.worker.uiworker.DetailWorker;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 微库检索频道（总是发布）：logo、检索框、分类入口和历史检索词
 */
public class ChannelSearchImgHolder extends RecyclerView.ViewHolder {

    private final String bookIdentifier;
    private final String bookCompanyIdentifier;

    private final ImageView ivLogo;
    private final TextView tvSearch;
    private final TextView btnCate;
    private final View tvHistory;
    private final FlowLayout flHistory;

    /**
     * Kept from the last bindModel so the click listeners and setFlowLayout read the channel
     * currently bound.
     */
    private Channel channel;
    private MicroLibComponent component;

    public ChannelSearchImgHolder(@NonNull View itemView, int bookId, String bookIdentifier, String bookCompanyIdentifier) {
        super(itemView);
        this.bookIdentifier = bookIdentifier;
        this.bookCompanyIdentifier = bookCompanyIdentifier;
        ivLogo = itemView.findViewById(R.id.iv_channel_search_img_logo);
        tvSearch = itemView.findViewById(R.id.tv_channel_search_img_search);
        btnCate = itemView.findViewById(R.id.btn_channel_search_img_cate);
        tvHistory = itemView.findViewById(R.id.tv_channel_search_img_history);
        flHistory = itemView.findViewById(R.id.fl_channel_search_img_history);

        tvSearch.setOnClickListener(v -> {
            // component can be null when the channel has no components; the event is posted with
            // it anyway.
            if (!UITool.quickClick()) EventBus.getDefault().post(new OpenMicroLibSearchEvent(component));
        });
        btnCate.setOnClickListener(v -> {
            if (!UITool.quickClick() && channel != null && channel.categoryChannel != null) {
                EventBus.getDefault().post(new OpenMicroLibCateEvent(channel.categoryChannel));
            }
        });
    }

    public void bindModel(Channel channel) {
        this.channel = channel;
        // Only the first component is used; a missing or empty list leaves it null.
        this.component = channel.componentList == null || channel.componentList.isEmpty() ? null : channel.componentList.get(0);

        MicroLibPageExtend extend = channel.microLibPageExtend;
        // The color is applied only when an extend exists and does not use an image background;
        // otherwise the item view keeps whatever background it has.
        if (extend != null && !extend.isImgBg()) {
            itemView.setBackgroundColor(extend.bgColor);
        }
        // The extend's logo takes priority, the channel's phone logo is the fallback, and with
        // neither the image is hidden.
        String logo = extend != null && !TextUtils.isEmpty(extend.logo) ? extend.logo : channel.logoPhone;
        if (TextUtils.isEmpty(logo)) {
            ivLogo.setVisibility(View.GONE);
        } else {
            ivLogo.setVisibility(View.VISIBLE);
            // A channel without its own library identifier uses the book identifier given to the
            // holder.
            String libIdf = TextUtils.isEmpty(channel.microLibBookIdf) ? bookIdentifier : channel.microLibBookIdf;
            ImageUtil.loadImageWithUrl(itemView, ivLogo, ImageUtil.getMicroLibChannelCoverUrl(libIdf, bookCompanyIdentifier, logo, channel.identifier, null, true, true));
        }
        // With an empty placeholder the search box keeps its current hint.
        if (component != null && !TextUtils.isEmpty(component.componentPlaceHolder)) {
            tvSearch.setHint(component.componentPlaceHolder);
        }
        btnCate.setVisibility(channel.categoryChannel == null ? View.GONE : View.VISIBLE);
        if (channel.categoryChannel != null) btnCate.setText(channel.categoryChannel.name);

        // 取历史检索词
        EventBus.getDefault().post(new OnBindSearchImgHolder());
    }

    public void setFlowLayout(List<MicroLibKeyword> keywords) {
        // DetailWorker's return value decides whether the history title shows; the click handler
        // expects the tapped view's tag to be a MicroLibKeyword and ignores a null tag.
        boolean show = DetailWorker.setMicroLibFlowLayout(keywords, flHistory, v -> {
            if (UITool.quickClick()) return;
            MicroLibKeyword keyword = (MicroLibKeyword) v.getTag();
            if (keyword != null) EventBus.getDefault().post(new OpenMicroLibSearchWithWordEvent(keyword.word));
        });
        tvHistory.setVisibility(show ? View.VISIBLE : View.GONE);
        // Colors are applied only when the flow is shown and the channel has an extend; every
        // child is cast to TextView.
        if (show && channel != null && channel.microLibPageExtend != null) {
            for (int i = 0; i < flHistory.getChildCount(); i++) {
                ((TextView) flHistory.getChildAt(i)).setTextColor(channel.microLibPageExtend.historyColor);
            }
        }
    }
}
