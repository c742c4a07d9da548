/*
 * Renders one news entry (WebUrlEntity) and routes taps on its parts to a BannerNewsClickListener.
 * bindModel decides from the entity's show flags which fields are visible and fills in the counts.
 * The holder keeps the entity so onClick can dispatch by view id to praise, comment, share or open
 * the content. Praise and share taps update the entity's counters and the text views directly, so
 * the shown numbers change without a rebind.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.database.DatabaseWorker;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.WebUrlEntity;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.interfaces.BannerNewsClickListener;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;

/**
 * 新闻快讯条目：标题、摘要、图片、来源时间、阅读数、点赞/评论/分享
 */
public class BannerNewsItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final BannerNewsClickListener listener;

    private final TextView tvTitle;
    private final TextView tvSummary;
    private final NetworkImageView ivImg;
    private final TextView tvFrom;
    private final TextView tvTime;
    private final TextView tvRead;
    private final TextView tvPraise;
    private final TextView tvComment;
    private final TextView tvShare;

    private WebUrlEntity entity;

    public BannerNewsItemHolder(View itemView, BannerNewsClickListener listener) {
        super(itemView);
        this.listener = listener;
        tvTitle = itemView.findViewById(R.id.tv_news_item_title);
        tvSummary = itemView.findViewById(R.id.tv_news_item_summary);
        ivImg = itemView.findViewById(R.id.iv_news_item_img);
        tvFrom = itemView.findViewById(R.id.tv_news_item_from);
        tvTime = itemView.findViewById(R.id.tv_news_item_time);
        tvRead = itemView.findViewById(R.id.tv_news_item_read);
        tvPraise = itemView.findViewById(R.id.tv_news_item_praise);
        tvComment = itemView.findViewById(R.id.tv_news_item_comment);
        tvShare = itemView.findViewById(R.id.tv_news_item_share);
        // The whole row and the three action views share this one handler, which tells them apart
        // by view id.
        itemView.setOnClickListener(this);
        tvPraise.setOnClickListener(this);
        tvComment.setOnClickListener(this);
        tvShare.setOnClickListener(this);
    }

    public void bindModel(Channel channel, WebUrlEntity entity, int position) {
        this.entity = entity;
        UIHelper.setNewsTitle(entity, tvTitle);
        TextTool.setText(tvSummary, entity.summary);
        // The summary is hidden when empty so it takes no space.
        tvSummary.setVisibility(TextUtils.isEmpty(entity.summary) ? View.GONE : View.VISIBLE);

        // 3：文章没有图片
        if (entity.imagePosition == 3 || TextUtils.isEmpty(entity.imgUrl)) {
            // The image is also hidden when imgUrl is empty, whatever imagePosition says.
            ivImg.setVisibility(View.GONE);
        } else {
            ivImg.setVisibility(View.VISIBLE);
            ImageUtil.setImageUrl(ivImg, entity.imgUrl);
        }

        // A show flag counts as on only when it equals 1, and any other value hides the field.
        setVisibleText(tvFrom, entity.showSource == 1, entity.from);
        if (entity.showTime == 1) {
            tvTime.setVisibility(View.VISIBLE);
            UIHelper.setNewsTime(entity, tvTime);
        } else {
            tvTime.setVisibility(View.GONE);
        }
        setVisibleText(tvRead, entity.showRead == 1, UIHelper.getNewsReadCountStr(entity.readCount));
        setVisibleText(tvPraise, entity.showPraise == 1, String.valueOf(entity.praiseCount));
        // The selected state marks whether this entry has already been praised.
        tvPraise.setSelected(entity.praise);
        setVisibleText(tvComment, entity.showComment == 1, String.valueOf(entity.commentCount));
        setVisibleText(tvShare, entity.showShare == 1, String.valueOf(entity.shareCount));
    }

    /**
     * Visibility is set on every call because holders are recycled, and a previous entity may have
     * hidden the view.
     */
    private void setVisibleText(TextView tv, boolean show, String text) {
        if (show) {
            tv.setVisibility(View.VISIBLE);
            TextTool.setText(tv, text);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored within the quick-click window, before any bind, or when there is no
        // listener.
        if (UITool.quickClick() || entity == null || listener == null) return;
        int id = v.getId();
        if (id == R.id.tv_news_item_praise) {
            praise();
        } else if (id == R.id.tv_news_item_comment) {
            listener.onNewsCommentClick(entity);
        } else if (id == R.id.tv_news_item_share) {
            // The share count rises only when the listener returns true; for example, 7 becomes 8
            // after a reported share.
            if (listener.onNewsShare(entity)) {
                entity.shareCount++;
                TextTool.setText(tvShare, String.valueOf(entity.shareCount));
            }
        } else {
            // Any other id, meaning the row itself, opens the content.
            listener.onNewsContentClick(entity);
        }
    }

    // 点赞只记录在本地
    private void praise() {
        // A second praise is ignored, and the listener can refuse by returning false. Only after
        // both checks is the entity changed.
        if (entity.praise || !listener.onNewsUpClick(entity)) return;
        entity.praise = true;
        entity.praiseCount++;
        tvPraise.setSelected(true);
        TextTool.setText(tvPraise, String.valueOf(entity.praiseCount));
        // The new count is stored through DatabaseWorker, keyed by the entity's service id,
        // service type and series id. For example, 12 becomes 13, and 13 is saved.
        DatabaseWorker.setPraiseData(entity.serviceId, entity.serviceType, entity.praiseCount, entity.seriesId);
    }
}
