/*
 * Fills in PageDataBaseFragment's hooks. Title bar actions are forwarded to the host
 * BookStoreActivity, and the adapter is built with this fragment and the activity as
 * collaborators.
 */
package com.bravano.vvportal.fragment.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.bravano.vvportal.recyclerview.adapter.BookStorePageAdapter;

public abstract class RecDisBaseFragment extends PageDataBaseFragment {

    @Override
    protected void customViewStuff(Bundle savedInstanceState) {
        // On first creation only, it loads from the database without clearing pager positions or
        // scrolling.
        if (savedInstanceState == null) {
            getDataFromFragment(true, false, false);
        }
    }

    @Override
    protected void onGetDataFromDataFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BookStorePageAdapter getRecAdapter(int pageId) {
        // The adapter receives pagePositionArray directly, so restorePageData must run first.
        return new BookStorePageAdapter(pageId, mActivity, pagePositionArray, this, mActivity, mActivity, mActivity, mActivity, mActivity);
    }

    @Override
    protected void titleBarMsgClick() {
        mActivity.titleBarMsgClick();
    }

    @Override
    protected void titleBarReturnClick() {
        mActivity.titleBarReturnClick();
    }

    @Override
    protected void titleBarSearchClick(String query) {
        mActivity.titleBarSearchClick(query, companyId);
    }

    @Override
    protected void titleBarSecondChannelClick() {
        mActivity.titleBarSecondChannelClick();
    }
}
