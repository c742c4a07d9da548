/*
 * Presenter for the search screen that registers itself with its view on construction; its
 * subscribe and unsubscribe hooks do nothing.
 */
package com.bravano.vvportal.epubx.search;

public class XSearchPresenter implements XSearchContract.Presenter {

    private final XSearchContract.View mSearchView;

    public XSearchPresenter(XSearchContract.View mSearchView) {
        this.mSearchView = mSearchView;
        this.mSearchView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {

    }
}
