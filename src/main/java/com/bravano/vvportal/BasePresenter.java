/*
 * Presenter contract: subscribe starts the presenter's work and unsubscribe stops it.
 */
package com.bravano.vvportal;

public interface BasePresenter {

    void subscribe();

    void unsubscribe();
}
