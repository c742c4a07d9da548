/*
 * Discover tab of the recommendation page, built on RecDisBaseFragment. onCreate passes fixed
 * setup values and the app's company id to the base class. onCreateView inflates the layout,
 * restores saved page data and looks up the refresh layout, recycler and title bar. It then sets
 * up views, listeners and custom view state, in that order. Once the host activity exists, the
 * fragment registers itself so that selecting the tab loads data locally and then from the server.
 * Title bar search, scan and channel settings apply only to the baby app and are reapplied when
 * app info loads.
 */
package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.fragment.base.RecDisBaseFragment;
import com.bravano.vvportal.interfaces.StorePageDiscoverSelectedListener;

/**
 * 推荐 - 发现
 */
public class DiscoverFragment extends RecDisBaseFragment implements
        StorePageDiscoverSelectedListener {

    public static DiscoverFragment newInstance() {
        return new DiscoverFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers this fragment with the host activity, which then calls onDiscoverPageSelected
        // when this tab is chosen.
        mActivity.setOnDiscoverPageSelectedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads appInfo.companyId at creation time, so appInfo must already be non-null here.
        setCommonData(3, 1, 1557048431, -1, VVPApplication.instance.appInfo.companyId);
    }

    @Override
    protected void customViewStuff(Bundle savedInstanceState) {
        super.customViewStuff(savedInstanceState);
        // Runs after the base setup so the title bar state set here is not overwritten by it.
        setStbViewState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);

        restorePageData();

        // Looks up the refresh layout, recycler and title bar by these ids. The title bar must be
        // found here before the baby-style and title bar calls below use stb.
        getCommonViews(view, R.id.srl_discover, R.id.rv_discover, R.id.stb_dis);

        setViews();

        setListeners(view);

        // Comes after setViews and setListeners, because setStbViewState here works on the title
        // bar that getCommonViews found.
        customViewStuff(savedInstanceState);

        if (VVPApplication.instance.appInfo.isBabyApp()) {
            stb.setBabyStyle();
        }

        view.setBackgroundColor(VVPApplication.instance.appTheme.bgColor);

        return view;
    }

    @Override
    public void onDiscoverPageSelected() {
        // Each selection first loads data through the fragment, then requests fresh data from the
        // server.
        getDataFromFragment(true, false, false);
        getDataFromServer(true);
    }

    @Override
    protected void onGetAppInfoSuccess() {
        // App info can arrive after the view is built, so the title bar is configured again with
        // the loaded search and channel values.
        setStbViewState();
    }

    private void setStbViewState() {
        // For any other app type this method leaves the title bar unchanged.
        if (VVPApplication.instance.appInfo.isBabyApp()) {
            stb.setBtnMsgScanVisibility();

            stb.setSearch(VVPApplication.instance.appInfo.searchStatus, VVPApplication.instance.appInfo.searchText);

            stb.setBtnSecondChannel(VVPApplication.instance.appInfo.appChannelStatus);
        }
    }
}
