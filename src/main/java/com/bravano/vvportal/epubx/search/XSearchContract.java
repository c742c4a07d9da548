/*
 * Pairs the search screen's view and presenter types; the interfaces add nothing beyond BaseView
 * and BasePresenter.
 */
package com.bravano.vvportal.epubx.search;

import com.bravano.vvportal.BasePresenter;
import com.bravano.vvportal.BaseView;

public class XSearchContract {

    interface View extends BaseView<Presenter> {}

    interface Presenter extends BasePresenter {}
}
