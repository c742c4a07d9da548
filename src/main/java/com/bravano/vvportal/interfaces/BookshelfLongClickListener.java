/*
 * Lets bookshelf code set a long-click show flag with a position, and query it.
 */
package com.bravano.vvportal.interfaces;

public interface BookshelfLongClickListener {
    void setLongClickFlag(boolean isShow, int position);
    boolean getLongClickIsShow();
    boolean getIsShowAndHideWhileIsShow();
}
