/*
 * Static helpers for question links on PDF pages. They toggle and persist a per-page "checked"
 * status, decide whether the check button shows, grade choice and fill-in-the-blank answers, and
 * refresh or highlight question links on page boxes. Communication runs over EventBus.
 * questionCheckClickBiz posts ClickQuestionCheckEvent and onRefreshPage posts RefreshPageEvent.
 * checkBtnQuestion and onQuestionCheckClick receive such events along with a handler's own page
 * number, and act only when that number matches the event's page. Page-box scans run on the
 * computation scheduler, while check-status database writes go to the application's executor.
 */
package com.bravano.vvportal.viewer.pdf;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.util.PDFUtil;
import com.bravano.vvportal.viewer.pdf.event.ClickQuestionCheckEvent;
import com.bravano.vvportal.viewer.pdf.event.RefreshPageEvent;
import com.bravano.vvportal.viewer.pdf.event.SetBtnQuestionCheckVisibilityEvent;
import com.bravano.vvportal.viewer.pdf.mediacontroll.ui.PageBox;
import com.bravano.vvportal.viewer.pdf.variables.ViewerBookState;
import com.bravano.vvportal.viewer.questionbank.QuestionSelectionItem;
import com.bravano.vvportal.viewer.questionbank.data.local.CheckStatusDAO;
import com.bravano.vvportal.viewer.questionbank.data.local.MemberAnswerDAO;
import com.bravano.vvportal.viewer.questionbank.data.model.Answer;
import com.bravano.vvportal.viewer.questionbank.data.model.MemberAnswer;
import com.bravano.vvportal.viewer.questionbank.data.model.Question;
import com.bravano.vvportal.viewer.questionbank.event.CommitAnswerEvent;
import com.bravano.vvportal.viewer.questionbank.event.HighlightAnswerBlankEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

public class PDFPresenter {

    /**
     * In vertical, non-landscape mode the right page is also updated, but only if PDFUtil reports
     * it as a valid content page. The left page is always updated. The in-memory map changes at
     * once, while the database write happens later. A logged-in member is required, since its id
     * is read.
     */
    public static void questionCheckClickBiz(boolean ifVertical, boolean isLandPort, ViewerBookState vbs, boolean checked) {
        if (ifVertical && !isLandPort) {
            boolean validRightNo = PDFUtil.checkContentValidPage(vbs.pageCounts, vbs.rightPageNo, vbs.shidu);
            if (validRightNo) {
                vbs.bookQuestionCheckStatus.put(vbs.rightPageNo, checked);
                changePageCheckStatus(vbs.bookId, vbs.rightPageNo, VVPApplication.instance.member.id, checked);
            }
        }

        vbs.bookQuestionCheckStatus.put(vbs.leftPageNo, checked);
        changePageCheckStatus(vbs.bookId, vbs.leftPageNo, VVPApplication.instance.member.id, checked);

        // The event carries the left page number, and onQuestionCheckClick handlers compare it to
        // their own page.
        EventBus.getDefault().post(new ClickQuestionCheckEvent(vbs.leftPageNo));
    }

    /**
     * Runs the write on the application's executor, opening and closing the viewer database around
     * a single update. A failure is only printed, and the in-memory map keeps the new value.
     */
    private static void changePageCheckStatus(final int bookId, final int pageNo, final int memberId, final boolean checked) {
        VVPApplication.instance.executorService.execute(() -> {
            ViewerDBMP dbmp = ViewerDBM.getInstance().openDatabase();
            try {
                CheckStatusDAO.getInstance().changeBookQuestionCheckStatus(dbmp, bookId, pageNo, memberId, checked);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ViewerDBM.getInstance().closeDatabase();
            }
        });
    }

    public static void onRefreshPage(int pageNo, int validPageNo) {
        EventBus.getDefault().post(new RefreshPageEvent(pageNo, validPageNo));
    }

    /**
     * nums collects up to two distinct page numbers from question links (showType 7), with -1
     * meaning empty. When the scan completes, checkBtnBiz posts the visibility event. If
     * setQuestionBelongPages throws, the error consumer logs it and no visibility event is posted.
     */
    public static void checkBtnQuestion(final int pageNo, final RefreshPageEvent event,  final ArrayList<PageBox> pageBoxList,final ViewerBookState vbs) {
        if (event.leftPageNo == pageNo) {
            // An array is used so the lambdas can fill it. Its writes happen in sequence within
            // the one subscription.
            final int[] nums = new int[]{-1, -1};
            Flowable.create((FlowableOnSubscribe<PageBox>) e -> {
                Iterator<PageBox> iterator = pageBoxList.iterator();

                while (iterator.hasNext()) {
                    PageBox b = iterator.next();
                    // showType 7: question link
                    if (b.mMediaEntity.showType == 7) {
                        e.onNext(b);
                    }
                }

                e.onComplete();
            }, BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.computation())
                    .subscribe(new Consumer<PageBox>() {
                                   @Override
                                   public void accept(PageBox pageBox) {
                                       setQuestionBelongPages(pageBox,nums);
                                   }
                               }, new Consumer<Throwable>() {
                                   @Override
                                   public void accept(Throwable throwable) {
                                       LogTool.error(throwable);
                                   }
                               }, new Action() {
                                   @Override
                                   public void run() {
                                       checkBtnBiz(nums,vbs,event);
                                   }
                               }
                    );
        }
    }

    /**
     * The button shows if any question link was found. In landscape double-page mode, if
     * validPageNo matches neither link page, the status is read from the left page only when
     * validPageNo is the right page. Otherwise it is read from validPageNo. Example: left 4, right
     * 5, nums {4,-1}, validPageNo 5 gives page 4's status. A missing map entry counts as
     * unchecked.
     */
    private static void checkBtnBiz(int[] nums, ViewerBookState vbs, RefreshPageEvent event) {
        boolean ifShow = false;
        boolean ifCheck = false;

        if (nums[0] != -1 || nums[1] != -1) ifShow = true;

        if (ifShow) {
            if (DimensionTool.isLandscape() && !vbs.isLandSingle && event.validPageNo != nums[0] && event.validPageNo != nums[1]) {
                // 横屏才有可能双页
                if (event.validPageNo == vbs.rightPageNo) {
                    Boolean check = vbs.bookQuestionCheckStatus.get(vbs.leftPageNo);
                    if (null != check) ifCheck = check;
                }
            } else {
                Boolean check = vbs.bookQuestionCheckStatus.get(event.validPageNo);
                if (null != check) ifCheck = check;
            }
        }

        SetBtnQuestionCheckVisibilityEvent event2 = new SetBtnQuestionCheckVisibilityEvent(event.leftPageNo, ifShow, ifCheck);
        EventBus.getDefault().post(event2);
    }

    /**
     * Records distinct page numbers in the order they are seen. For example, links on pages 4, 4,
     * 5 give {4,5}, and a further page 6 throws.
     */
    private static void setQuestionBelongPages(PageBox pageBox, int[] nums) {
        int pageNo = pageBox.mMediaEntity.pageNo;
        if (nums[0] == -1) {
            nums[0] =  pageNo;
        } else if (nums[0] != pageNo) {
            if (nums[1] == -1) {
                nums[1] = pageNo;
            } else if (nums[1] != pageNo) {
                throw new IllegalArgumentException("一页的 link 有 3 个页码");
            }
        }
    }

    /**
     * For each question link on the matching page, the question is graded unless already checked,
     * and its member answers are saved, both on the computation thread. setQuestionLink then runs
     * on the main thread. The first error is logged and ends the stream, so later boxes are
     * skipped.
     */
    public static void onQuestionCheckClick(final int pageNo, ClickQuestionCheckEvent event,  ArrayList<PageBox> pageBoxList,ViewerBookState vbs) {

        if (event.pageNo == pageNo) {
            Flowable.fromIterable(pageBoxList)
                    .subscribeOn(Schedulers.computation())
                    .filter(pageBox -> pageBox.mMediaEntity.showType == 7)
                    .map(pageBox -> {
                        Question q = pageBox.mMediaEntity.question;
                        checkSingleQuestionWhileCheckClick(q);
                        updateMemberAnswerByQuestion(q);
                        return pageBox;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(PageBox::setQuestionLink, LogTool::error);
        }
    }

    /**
     * A null question, or one already checked, is left as is.
     */
    public static void checkSingleQuestionWhileCheckClick(Question q) {
        if (q != null && !q.memberQuestion.check) {
            boolean[] checkResult = PDFPresenter.checkQuestionResult(q.type, q.answerList, q.memberQuestion.memberAnswerList);
            q.memberQuestion.check = checkResult[0];
            q.memberQuestion.correct = checkResult[1];
        }
    }

    /**
     * Returns {checked, correct}, where checked is always true. Each unchecked member answer is
     * graded and marked checked. With an empty answerList it is wrong. For type 4, only
     * answerList's first entry is used, and the loop stops after the first answer compared against
     * it. Other types take the correct flag at the member answer's answerOrder, and an index out
     * of range counts as wrong. Answers already checked keep their stored flag.
     */
    public static boolean[] checkQuestionResult(int qType, ArrayList<Answer> answerList, ArrayList<MemberAnswer> memberAnswerList) {
        boolean[] resultList = new boolean[2];
        resultList[0] = true;
        boolean isAll = false;

        int answerNum = 0;
        // 判断选择题正确的个数
        if (qType != 4) {
            Iterator<Answer> itA = answerList.iterator();
            while (itA.hasNext()) {
                Answer a = itA.next();
                if (a.answerCorrect) answerNum++;
            }
        }
        int memberAnswerTrueNum = 0;
        Iterator<MemberAnswer> it = memberAnswerList.iterator();
        while (it.hasNext()) {
            MemberAnswer answer = it.next();
            if (!answer.check) {
                if (answerList.isEmpty()) {
                    answer.answerCorrect = false;
                } else {
                    try {

                        if (qType == 4) {

                            Answer blankAnswer = answerList.get(0);
                            if (blankAnswer.answerCorrect) {
                                boolean isEqual = blankAnswer.answerContent.trim().equalsIgnoreCase(answer.answerContent.trim());
                                answer.answerCorrect = isEqual;
                                break;
                            } else {
                                answer.answerCorrect = false;
                            }
                        } else {
                            Answer blankAnswer = answerList.get(answer.answerOrder);
                            answer.answerCorrect = blankAnswer.answerCorrect;
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        answer.answerCorrect = false;
                    }
                }
                answer.check = true;
            }


            if (answer.answerCorrect) {
                memberAnswerTrueNum++;
            }
        }
        int allAnswerNum = memberAnswerList.size();
        //填空题
        if (qType == 4) {
            for (MemberAnswer answer : memberAnswerList) {
                if (answer.answerCorrect) {
                    isAll = true;
                    break;
                }
            }
            resultList[1] = isAll;
        }
        //选择题
        else {
            // Example: options A and C correct, member picked A and C: 2 == 2 == 2, so correct.
            // Picking A, B and C gives 2 correct of 3 answers, so wrong. With no correct option it
            // is always wrong.
            resultList[1] = answerNum != 0 && memberAnswerTrueNum == answerNum && allAnswerNum == answerNum;
        }
        return resultList;
    }

    /**
     * Trims the input, then compares it case-insensitively with the first answer marked correct.
     * Example: " Paris " against "paris" is correct. With no correct answer the flag stays false.
     * The new answer is appended to the existing list.
     */
    public static void checkBlankQuestionWhileCommit(Question question, String memberAnswer) {
        memberAnswer = memberAnswer.trim();
        MemberAnswer answer = new MemberAnswer(question.id, question.bookId, memberAnswer, false, 0, VVPApplication.instance.member.id, true);
        if (!question.answerList.isEmpty()) {
            for (int i = 0; i < question.answerList.size(); i++) {
                Answer blankAnswer = question.answerList.get(i);
                if (blankAnswer.answerCorrect) {
                    boolean isEqual = blankAnswer.answerContent.equalsIgnoreCase(answer.answerContent);
                    answer.answerCorrect = isEqual;
                    break;
                }
            }
        }
        question.memberQuestion.memberAnswerList.add(answer);
        question.memberQuestion.check = true;
        question.memberQuestion.correct = answer.answerCorrect;
    }

    /**
     * seleAnswerList must be index-aligned with question.answerList. A longer list fails on get,
     * and a selected item whose content differs from the option at the same index throws
     * IllegalStateException. Correctness follows the same count rule as checkQuestionResult,
     * including answers already in the list.
     */
    public static void checkSelectionQuestionWhileCommit(Question question, ArrayList<QuestionSelectionItem> seleAnswerList) {
        int size = seleAnswerList.size();
        boolean allCheck = false;
        int answerTrueNum = 0;
        for (int i = 0; i < size; i++) {
            QuestionSelectionItem item = seleAnswerList.get(i);
            Answer answer = question.answerList.get(i);
            if (answer.answerCorrect) answerTrueNum++;

            if (item.selectedStatus) {
                if (answer.answerContent.equalsIgnoreCase(item.mAnswer.answerContent)) {
                    MemberAnswer memberAnswer = new MemberAnswer(question.id, question.bookId, item.mAnswer.answerContent, answer.answerCorrect, answer.answerOrder, VVPApplication.instance.member.id, true);
                    question.memberQuestion.memberAnswerList.add(memberAnswer);
                } else {
                    throw new IllegalStateException();
                }
            }
        }
        int memberAnswerTrueNum = 0;
        int memberAnswerAllNum = question.memberQuestion.memberAnswerList.size();
        for (MemberAnswer memberAnswer : question.memberQuestion.memberAnswerList) {
            if (memberAnswer.answerCorrect) memberAnswerTrueNum++;
        }
        allCheck = (answerTrueNum != 0 && memberAnswerTrueNum == answerTrueNum && memberAnswerAllNum == answerTrueNum);
        question.memberQuestion.check = true;
        question.memberQuestion.correct = allCheck;
    }

    /**
     * Unlike changePageCheckStatus, exceptions propagate to the caller after the database is
     * closed.
     */
    public static void updateMemberAnswerByQuestion(Question question) {
        ViewerDBMP viewerDBMP = ViewerDBM.getInstance().openDatabase();
        try {
            MemberAnswerDAO.getInstance().updateByQuestion(viewerDBMP, question);
        } finally {
            ViewerDBM.getInstance().closeDatabase();
        }
    }

    /**
     * Runs on the caller's thread and refreshes only the first box whose question equals the
     * event's.
     */
    public static void onCommitAnswer(CommitAnswerEvent event,  ArrayList<PageBox> pageBoxList) {
        for (PageBox pageBox : pageBoxList) {
            if (pageBox.mMediaEntity.question != null) {
                if (pageBox.mMediaEntity.question.equals(event.question)) {
                    pageBox.setQuestionLink();
                    break;
                }
            }
        }
    }

    /**
     * Filters on the computation thread and applies the highlight flag on the main thread to every
     * link for the event's question id.
     */
    public static void highlightAnswerBlank(HighlightAnswerBlankEvent event, ArrayList<PageBox> pageBoxList) {
        Flowable.fromIterable(pageBoxList)
                .subscribeOn(Schedulers.computation())
                .filter(pageBox -> pageBox.mMediaEntity.showType == 7 && pageBox.mMediaEntity.question != null && pageBox.mMediaEntity.question.id == event.questionId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pageBox -> {
                    pageBox.highlightQuestionLink(event.highlight);
                }, LogTool::error);
    }
}
