/*
 * Binds one special-column Book, filling its cover, name, issue count and update time. Tapping the
 * row posts a SpecialColumnDetailEvent that carries both the channel and the book from the last
 * bind. The channel is stored only so the click can include it.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.event.SpecialColumnDetailEvent;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;

import org.greenrobot.eventbus.EventBus;

/**
 * 专栏（图片样式）：封面、名称、期数、更新时间
 */
public class SpecialColumnImgHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final NetworkImageView ivCover;
    private final TextView tvName;
    private final TextView tvCount;
    private final TextView tvUpdate;

    private Channel channel;
    private Book book;

    public SpecialColumnImgHolder(View itemView) {
        super(itemView);
        ivCover = itemView.findViewById(R.id.iv_special_img_cover);
        tvName = itemView.findViewById(R.id.tv_special_img_name);
        tvCount = itemView.findViewById(R.id.tv_special_img_count);
        tvUpdate = itemView.findViewById(R.id.tv_special_img_update);
        itemView.setOnClickListener(this);
    }

    public void bindModel(int position, Channel channel, Book book) {
        this.channel = channel;
        this.book = book;
        ImageUtil.setImageUrl(ivCover, ImageUtil.getBookCoverUrlAuto(book), book.type);
        TextTool.setBookNameWithShortName(tvName, book);
        // The count is formatted through the store_special_count string resource, with columnCount
        // as the argument.
        TextTool.setText(tvCount, R.string.store_special_count, book.columnCount);
        // UIHelper turns the last update time into display text, using the application instance as
        // context.
        TextTool.setText(tvUpdate, UIHelper.getSpecialUpdTimeStr(VVPApplication.instance, book.listLastUpdateTime));
    }

    @Override
    public void onClick(View v) {
        // A null book means the holder has not been bound yet. Quick repeat taps are dropped as
        // well.
        if (UITool.quickClick() || book == null) return;
        EventBus.getDefault().post(new SpecialColumnDetailEvent(channel, book));
    }
}
