/*
 * A clickable TextView that shows one answer option of a choice question. It holds its Answer and
 * a selected flag, and switches its background and text colors with that flag. A click does not
 * change the selection itself: it posts a ClickQuestionItemEvent carrying this view on the default
 * EventBus, and whoever handles that event decides what to select.
 */
package com.bravano.vvportal.viewer.questionbank;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.viewer.questionbank.data.model.Answer;
import com.bravano.vvportal.viewer.questionbank.event.ClickQuestionItemEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择题的一个选项
 */
public class QuestionSelectionItem extends TextView implements View.OnClickListener {

    public Answer mAnswer;
    public boolean selectedStatus;

    public QuestionSelectionItem(Context context) {
        this(context, null);
    }

    public QuestionSelectionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The padding comes from one dimension resource, so it is the same on all four sides.
        int padding = getResources().getDimensionPixelSize(R.dimen.viewer_question_item_padding);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER_VERTICAL);
        setOnClickListener(this);
    }

    /**
     * answer must not be null, because its answerContent is read at once.
     */
    public void setAnswer(Answer answer, boolean selected) {
        mAnswer = answer;
        setText(answer.answerContent);
        setSelectedStatus(selected);
    }

    public void setSelectedStatus(boolean selected) {
        // The field and the view's own selected state are set together here, so handlers can read
        // selectedStatus and styles that depend on the selected state stay in step.
        selectedStatus = selected;
        setSelected(selected);
        setBackgroundColor(getResources().getColor(selected ? R.color.viewer_question_item_selected_bg : R.color.viewer_question_item_bg));
        setTextColor(getResources().getColor(selected ? R.color.viewer_question_item_selected_text : R.color.viewer_question_item_text));
    }

    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new ClickQuestionItemEvent(this));
    }
}
