/*
 * Binds one course Book into a row of cover, name, intro and two price views. Tapping the row
 * posts an OnCourseItemClickEvent on the EventBus. The holder keeps the last bound book, so a
 * click always refers to whatever bindModel set most recently. Taps before any bind, or within the
 * quick-click window, are ignored.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.event.OnCourseItemClickEvent;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;

import org.greenrobot.eventbus.EventBus;

/**
 * 课程条目：封面、名称、简介、价格
 */
public class BannerCourseItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final NetworkImageView ivCover;
    private final TextView tvName;
    private final TextView tvIntro;
    private final TextView tvCurPrice;
    private final TextView tvOriPrice;
    private final View blBottom;

    private Book book;

    public BannerCourseItemHolder(View itemView) {
        super(itemView);
        ivCover = itemView.findViewById(R.id.iv_course_item_cover);
        tvName = itemView.findViewById(R.id.tv_course_item_name);
        tvIntro = itemView.findViewById(R.id.tv_course_item_intro);
        tvCurPrice = itemView.findViewById(R.id.tv_course_item_cur_price);
        tvOriPrice = itemView.findViewById(R.id.tv_course_item_ori_price);
        blBottom = itemView.findViewById(R.id.bl_course_item);
        itemView.setOnClickListener(this);
    }

    public void bindModel(Book book, int position, int size) {
        this.book = book;
        ImageUtil.setImageUrl(ivCover, ImageUtil.getBookCoverUrlAuto(book), book.type);
        TextTool.setBookNameWithShortName(tvName, book);
        // Prefers the short intro and falls back to the full intro when simpleIntro is null or
        // empty.
        TextTool.setText(tvIntro, book.simpleIntro == null || book.simpleIntro.isEmpty() ? book.intro : book.simpleIntro);
        // UIHelper decides the text of both price views from the book's charge data.
        UIHelper.setPriceWithBookCharge(book, tvOriPrice, tvCurPrice);
        // 最后一条不显示分割线
        blBottom.setVisibility(position == size - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The quick-click check comes first. A null book means bindModel has not run yet.
        if (UITool.quickClick() || book == null) return;
        EventBus.getDefault().post(new OnCourseItemClickEvent(book));
    }
}
