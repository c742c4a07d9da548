/*
 * Binds one lesson of a special column, showing its name and creation time plus a play button. The
 * name and the button are highlighted while the lesson is playing. A tap on the row or on the play
 * button posts a SpecialColumnClickEvent that carries an access status from getStatus, the book,
 * the lesson, and whether the play button was the target.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.event.SpecialColumnClickEvent;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;

import org.greenrobot.eventbus.EventBus;

/**
 * 专栏单期条目：名称、更新时间、播放按钮
 */
public class SpecialColumnListItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final TextView tvName;
    private final TextView tvTime;
    private final ImageView ivPlay;

    private Book book;
    private Lesson lesson;

    public SpecialColumnListItemHolder(View itemView) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tv_special_list_item_name);
        tvTime = itemView.findViewById(R.id.tv_special_list_item_time);
        ivPlay = itemView.findViewById(R.id.iv_special_list_item_play);
        itemView.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
    }

    public void bindModel(Book book, Lesson lesson) {
        this.book = book;
        this.lesson = lesson;
        TextTool.setText(tvName, lesson.lessonName);
        TextTool.setText(tvTime, UIHelper.getSpecialUpdTimeStr(VVPApplication.instance, lesson.createTime));
        // Both views are marked selected while this lesson is in its playing state.
        tvName.setSelected(lesson.isPlayingState());
        ivPlay.setSelected(lesson.isPlayingState());
    }

    /**
     * 0：需购买，1：需登录，2：可打开
     */
    private int getStatus() {
        // freeType comes from the book's charge type and period authorization. A lesson listed in
        // authorizedLessons forces it to 0, which leads to status 2.
        int freeType = UIHelper.getFreeType(book.chargeType, book.periodAuthorized);
        if (book.authorizedLessons != null && book.authorizedLessons.contains(String.valueOf(lesson.lessonId))) {
            freeType = 0;
        }
        // Only freeType 1 or 2 restricts access, and only for lessons numbered beyond trialPage.
        // With trialPage 3 and freeType 1, lesson 4 gives 1 and lesson 3 gives 2. With freeType 2,
        // lesson 4 gives 0.
        if ((freeType == 1 || freeType == 2) && lesson.lessonNo > book.trialPage) {
            return freeType == 1 ? 1 : 0;
        }
        return 2;
    }

    @Override
    public void onClick(View v) {
        if (UITool.quickClick() || book == null || lesson == null) return;
        SpecialColumnClickEvent event = new SpecialColumnClickEvent(getStatus(), book, lesson);
        // Tells the receiver whether the play button or the rest of the row was tapped.
        event.playClick = v.getId() == R.id.iv_special_list_item_play;
        EventBus.getDefault().post(event);
    }
}
