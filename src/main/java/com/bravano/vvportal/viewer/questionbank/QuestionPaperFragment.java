/*
 * Answer card for one question, built from a question id and a page number in its arguments. In
 * onCreate it takes the Question object from bookState.questionMap, so committed answers change
 * the same object the page links use. Type 4 (blank) shows a text field; other types show a choice
 * list that becomes multi-select when more than one answer is correct. onStart posts a highlight
 * event for the question's box, and closePaper posts the un-highlight and a
 * CloseQuestionPaperEvent rather than removing the fragment itself. A commit writes the answers
 * into the question, saves them on a background executor, posts CommitAnswerEvent and closes.
 */
package com.bravano.vvportal.viewer.questionbank;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.viewer.pdf.PDFPresenter;
import com.bravano.vvportal.viewer.questionbank.data.model.Answer;
import com.bravano.vvportal.viewer.questionbank.data.model.MemberAnswer;
import com.bravano.vvportal.viewer.questionbank.data.model.Question;
import com.bravano.vvportal.viewer.questionbank.event.ClickQuestionItemEvent;
import com.bravano.vvportal.viewer.questionbank.event.CloseQuestionPaperEvent;
import com.bravano.vvportal.viewer.questionbank.event.CommitAnswerEvent;
import com.bravano.vvportal.viewer.questionbank.event.HighlightAnswerBlankEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 答题卡：填空题输入答案，选择题勾选选项，提交后刷新页面上的答题框
 */
public class QuestionPaperFragment extends VVPBaseFragment implements View.OnClickListener {

    private static final String KEY_QUESTION_ID = "KEY_QUESTION_ID";
    private static final String KEY_PAGE_NO = "KEY_PAGE_NO";
    // 填空题
    private static final int TYPE_BLANK = 4;

    private BookActivity mActivity;
    private Question question;
    private int pageNo;
    private boolean multiSelect;

    private EditText etBlank;
    private LinearLayout llSelection;
    private final ArrayList<QuestionSelectionItem> selectionItems = new ArrayList<>();

    public static QuestionPaperFragment newInstance(int questionId, int pageNo) {
        QuestionPaperFragment fragment = new QuestionPaperFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_QUESTION_ID, questionId);
        args.putInt(KEY_PAGE_NO, pageNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        // onCreate reads bookState through this, so it must already be set by then.
        mActivity = (BookActivity) getActivity();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            pageNo = args.getInt(KEY_PAGE_NO);
            // 取页面链接上同一个题目对象，提交后页面直接显示
            if (mActivity != null && mActivity.bookState.questionMap != null) {
                // The map is keyed by the id as a string; id 35 looks up "35". A missing entry
                // leaves question null and onStart closes the card.
                question = mActivity.bookState.questionMap.get(String.valueOf(args.getInt(KEY_QUESTION_ID)));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.viewer_fragment_question_paper, container, false);

        TextView tvTitle = rootView.findViewById(R.id.tv_question_paper_title);
        etBlank = rootView.findViewById(R.id.et_question_paper_blank);
        llSelection = rootView.findViewById(R.id.ll_question_paper_selection);
        rootView.findViewById(R.id.btn_question_paper_commit).setOnClickListener(this);
        rootView.findViewById(R.id.btn_question_paper_close).setOnClickListener(this);

        if (question != null) {
            if (question.type == TYPE_BLANK) {
                tvTitle.setText(R.string.viewer_question_blank_title);
                setBlankView();
            } else {
                // For example, two answers marked correct make the card multi-select.
                multiSelect = getCorrectCount() > 1;
                tvTitle.setText(multiSelect ? R.string.viewer_question_multi_title : R.string.viewer_question_single_title);
                setSelectionView();
            }
        }

        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a question there is nothing to show, so the card asks to be closed at once.
        if (question == null) {
            closePaper();
        } else {
            EventBus.getDefault().post(new HighlightAnswerBlankEvent(question.id, true, pageNo));
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // Cleared so a recreated view does not match click events against stale rows.
        selectionItems.clear();
        super.onDestroyView();
    }

    private void setBlankView() {
        llSelection.setVisibility(View.GONE);
        etBlank.setVisibility(View.VISIBLE);
        ArrayList<MemberAnswer> list = question.memberQuestion.memberAnswerList;
        if (list != null && !list.isEmpty()) {
            // Only the first member answer is shown in the field, with the cursor placed at its
            // end.
            etBlank.setText(list.get(0).answerContent);
            etBlank.setSelection(etBlank.getText().length());
        }
    }

    private void setSelectionView() {
        etBlank.setVisibility(View.GONE);
        llSelection.setVisibility(View.VISIBLE);
        // Rows are rebuilt from answerList. Each row is preselected when a member answer matches
        // its content.
        llSelection.removeAllViews();
        selectionItems.clear();

        int margin = getResources().getDimensionPixelSize(R.dimen.viewer_question_item_margin);
        for (Answer answer : question.answerList) {
            QuestionSelectionItem item = new QuestionSelectionItem(getContext());
            item.setAnswer(answer, isMemberSelected(answer));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = margin;
            llSelection.addView(item, lp);
            selectionItems.add(item);
        }
    }

    private boolean isMemberSelected(Answer answer) {
        ArrayList<MemberAnswer> list = question.memberQuestion.memberAnswerList;
        if (list == null) return false;
        for (MemberAnswer memberAnswer : list) {
            // The match ignores case, so a saved "a" selects option "A".
            if (memberAnswer.answerContent != null && memberAnswer.answerContent.equalsIgnoreCase(answer.answerContent)) {
                return true;
            }
        }
        return false;
    }

    private int getCorrectCount() {
        int count = 0;
        if (question.answerList != null) {
            for (Answer answer : question.answerList) {
                if (answer.answerCorrect) count++;
            }
        }
        return count;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickQuestionItem(ClickQuestionItemEvent event) {
        // Clicks from rows of other cards are ignored. In single-select mode the tapped row
        // becomes the only selected one, and tapping it again keeps it selected.
        if (!selectionItems.contains(event.item)) return;

        if (multiSelect) {
            event.item.setSelectedStatus(!event.item.selectedStatus);
        } else {
            for (QuestionSelectionItem item : selectionItems) {
                item.setSelectedStatus(item == event.item);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_question_paper_commit:
                commitAnswer();
                break;
            case R.id.btn_question_paper_close:
                closePaper();
                break;
        }
    }

    private void commitAnswer() {
        if (question == null || mActivity == null) return;

        if (question.type == TYPE_BLANK) {
            String answer = etBlank.getText().toString();
            // Whitespace-only input is rejected, but the untrimmed text is what gets committed.
            if (TextUtils.isEmpty(answer.trim())) {
                mActivity.showToast(R.string.viewer_question_answer_empty);
                return;
            }
            // Cleared so the presenter call that follows starts from an empty list.
            question.memberQuestion.memberAnswerList.clear();
            PDFPresenter.checkBlankQuestionWhileCommit(question, answer);
        } else {
            boolean hasSelected = false;
            for (QuestionSelectionItem item : selectionItems) {
                if (item.selectedStatus) {
                    hasSelected = true;
                    break;
                }
            }
            if (!hasSelected) {
                mActivity.showToast(R.string.viewer_question_answer_empty);
                return;
            }
            question.memberQuestion.memberAnswerList.clear();
            PDFPresenter.checkSelectionQuestionWhileCommit(question, selectionItems);
        }

        // The save runs off the main thread, and failures are only logged. The page is refreshed
        // through the event below without waiting for it.
        final Question committed = question;
        VVPApplication.instance.executorService.execute(() -> {
            try {
                PDFPresenter.updateMemberAnswerByQuestion(committed);
            } catch (Exception e) {
                LogTool.error(e);
            }
        });

        // Posted before closing so listeners can redraw the page's answer boxes.
        EventBus.getDefault().post(new CommitAnswerEvent(question, pageNo));
        closePaper();
    }

    public void closePaper() {
        // Hides the keyboard and removes the highlight; the un-highlight is posted only when a
        // question was found.
        if (mActivity != null) UITool.hideInput(mActivity);
        if (question != null) {
            EventBus.getDefault().post(new HighlightAnswerBlankEvent(question.id, false, pageNo));
        }
        EventBus.getDefault().post(new CloseQuestionPaperEvent());
    }
}
