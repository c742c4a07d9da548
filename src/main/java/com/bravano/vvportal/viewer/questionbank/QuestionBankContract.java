/*
 * Pairs a View and a Presenter interface for the question bank; the View is typed to this
 * Presenter and neither adds members.
 */
package com.bravano.vvportal.viewer.questionbank;

import com.bravano.vvportal.BasePresenter;
import com.bravano.vvportal.BaseView;

public interface QuestionBankContract {
    interface View extends BaseView<QuestionBankContract.Presenter> {

    }

    interface Presenter extends BasePresenter {

    }
}
