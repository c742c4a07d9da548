/*
 * Answer box placed over a question link on the page. It shows the member's answers, ordered by
 * answerOrder and joined with commas. They are coloured correct or wrong only when checking is on,
 * the question is checked and answers exist. setData sets the base text size from the font size
 * and box height. setScaleFactor scales from that base, so zoom steps do not compound.
 */
package com.bravano.vvportal.viewer.questionbank;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.viewer.questionbank.data.model.MemberAnswer;
import com.bravano.vvportal.viewer.questionbank.data.model.Question;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 页面上题目链接的答题框，显示用户答案，批改后按对错着色
 */
public class QuestionBlank extends RelativeLayout {

    private static final int DEFAULT_FONT_SIZE = 14;

    private final TextView tvAnswer;
    private float baseTextSizePx;

    public QuestionBlank(Context context) {
        this(context, null);
    }

    public QuestionBlank(Context context, AttributeSet attrs) {
        super(context, attrs);
        tvAnswer = new TextView(context);
        tvAnswer.setGravity(Gravity.CENTER);
        tvAnswer.setSingleLine(true);
        tvAnswer.setEllipsize(TextUtils.TruncateAt.END);
        tvAnswer.setTextColor(getResources().getColor(R.color.viewer_question_answer_text));
        addView(tvAnswer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Gives setScaleFactor a base before setData has run.
        baseTextSizePx = tvAnswer.getTextSize();
    }

    public void setData(int fontSize, int width, int height, float top, float left, Question question) {
        // A fontSize of 0 or less falls back to 14sp. The size is then capped at 80% of the box
        // height: at density 3, 14sp is 42px, and a 30px box caps it to 24px.
        int size = fontSize > 0 ? fontSize : DEFAULT_FONT_SIZE;
        baseTextSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        // 字号不超过答题框高度
        if (height > 0 && baseTextSizePx > height * 0.8f) baseTextSizePx = height * 0.8f;
        tvAnswer.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSizePx);
    }

    public void setQuestion(Boolean checkStatus, Question question) {
        if (question == null || question.memberQuestion == null) {
            tvAnswer.setText("");
            return;
        }

        ArrayList<MemberAnswer> list = question.memberQuestion.memberAnswerList;
        tvAnswer.setText(getMemberAnswerText(list));

        // A null checkStatus counts as checking off, which shows the plain text colour.
        boolean showResult = checkStatus != null && checkStatus && question.memberQuestion.check
                && list != null && !list.isEmpty();
        int colorId;
        if (showResult) {
            colorId = question.memberQuestion.correct ? R.color.viewer_question_answer_correct : R.color.viewer_question_answer_wrong;
        } else {
            colorId = R.color.viewer_question_answer_text;
        }
        tvAnswer.setTextColor(getResources().getColor(colorId));
    }

    public void setScaleFactor(float scale, float leftX, float realTop, int evx, int evy) {
        // Always multiplies the base, so calling with 2 and then 2 again gives 2x, not 4x.
        tvAnswer.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSizePx * scale);
    }

    public void setSelectStatus(boolean selected) {
        setBackgroundColor(getResources().getColor(selected ? R.color.viewer_question_blank_selected_bg : android.R.color.transparent));
    }

    private String getMemberAnswerText(ArrayList<MemberAnswer> list) {
        if (list == null || list.isEmpty()) return "";
        ArrayList<MemberAnswer> sorted = new ArrayList<>(list);
        // Sorts a copy, leaving the member's list in its order. Empty contents are skipped so no
        // empty items appear: orders 2 "B", 1 "A" and 3 "" give "A,B".
        Collections.sort(sorted, (a, b) -> a.answerOrder - b.answerOrder);
        StringBuilder sb = new StringBuilder();
        for (MemberAnswer answer : sorted) {
            if (TextUtils.isEmpty(answer.answerContent)) continue;
            if (sb.length() > 0) sb.append(",");
            sb.append(answer.answerContent);
        }
        return sb.toString();
    }
}
