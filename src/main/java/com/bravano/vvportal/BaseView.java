/*
 * View contract whose one method hands the view its presenter, typed as T.
 */
package com.bravano.vvportal;

public interface BaseView<T> {

    void setPresenter(T presenter);
}
