/*
 * Binds one special column as a clickable header above a nested list of its latest lessons. The
 * nested adapter is created once per holder and reused, and each bind only refreshes its data, so
 * recycling the outer row does not rebuild the inner list. Tapping the header group posts a
 * SpecialColumnDetailEvent with the channel and book from the last bind.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.event.SpecialColumnDetailEvent;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.recyclerview.RecyclerViewNoAlphaAnim;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 专栏（列表样式）：专栏信息 + 最近几期
 */
public class SpecialColumnListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * The maximum number of lessons shown in the nested list.
     */
    private static final int LESSON_COUNT = 3;

    private final NetworkImageView ivCover;
    private final TextView tvName;
    private final TextView tvUpdate;
    private final SpecialColumnListAdapter adapter;

    private Channel channel;
    private Book book;

    public SpecialColumnListHolder(View itemView) {
        super(itemView);
        ivCover = itemView.findViewById(R.id.iv_special_list_cover);
        tvName = itemView.findViewById(R.id.tv_special_list_name);
        tvUpdate = itemView.findViewById(R.id.tv_special_list_update);
        RecyclerView rv = itemView.findViewById(R.id.rv_special_list_lesson);
        // Only the header group gets this listener, so taps on the lesson list do not open the
        // column detail.
        itemView.findViewById(R.id.group_special_list_head).setOnClickListener(this);

        adapter = new SpecialColumnListAdapter(itemView.getContext());
        rv.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        rv.setItemAnimator(new RecyclerViewNoAlphaAnim());
        // The inner list sits inside a scrolling parent, so its own nested scrolling is off.
        rv.setNestedScrollingEnabled(false);
        rv.setAdapter(adapter);
    }

    public void bindModel(int position, Channel channel, Book book) {
        this.channel = channel;
        this.book = book;
        ImageUtil.setImageUrl(ivCover, ImageUtil.getBookCoverUrlAuto(book), book.type);
        TextTool.setBookNameWithShortName(tvName, book);
        TextTool.setText(tvUpdate, UIHelper.getSpecialUpdTimeStr(VVPApplication.instance, book.listLastUpdateTime));

        List<Lesson> lessons = book.lessonList;
        // For example, 5 lessons are cut to the first 3, while 2 lessons or a null list pass
        // through unchanged. subList returns a view over book.lessonList, not a copy.
        if (lessons != null && lessons.size() > LESSON_COUNT) {
            lessons = lessons.subList(0, LESSON_COUNT);
        }
        // lessons may still be null at this point if the book has no lesson list.
        adapter.refreshData(book, lessons);
    }

    @Override
    public void onClick(View v) {
        if (UITool.quickClick() || book == null) return;
        EventBus.getDefault().post(new SpecialColumnDetailEvent(channel, book));
    }
}
