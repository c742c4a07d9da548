/*
 * For a given item view type, reports last-page state and the selected tab.
 */
package com.bravano.vvportal.interfaces;

public interface ChannelPageChangeListener {
    void pagerIsLastPage(int itemViewType, boolean isLast);
    void onChannelPageSelected(int itemViewType, int selectTabPosition);
}
