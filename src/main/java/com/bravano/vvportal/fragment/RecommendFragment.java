/*
 * Recommended-content page built on the shared recommend/discover base fragment. onCreate sets the
 * base's common parameters. onCreateView lets the base wire the refresh layout, list and top bar
 * by id, and then fills the top bar from the app info. The host activity is given this fragment as
 * its page-selected callback; each selection reloads local and server data, app info and messages.
 * In baby apps the list is redrawn when baby info changes.
 */
package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.baby.event.BabyInfoChangeEvent;
import com.bravano.vvportal.baby.event.GetBabyInfoEvent;
import com.bravano.vvportal.fragment.base.RecDisBaseFragment;
import com.bravano.vvportal.helper.TokenHelper;
import com.bravano.vvportal.interfaces.StorePageRecommendSelectedListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecommendFragment extends RecDisBaseFragment implements StorePageRecommendSelectedListener {

    public static RecommendFragment newInstance() {
        return new RecommendFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hands this fragment to the host activity, which calls onRecommendPageSelected when this
        // page is chosen.
        mActivity.setOnRecommendPageSelectedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, ahead of view creation; the last argument is the app's company id.
        setCommonData(1, 0, 1557048431, -1, VVPApplication.instance.appInfo.companyId);
    }

    @Override
    protected void onGetAppInfoSuccess() {
        // Re-applies the top-bar state so the search text and channel button follow newly received
        // app info.
        setStbViewState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, container, false);
        restorePageData();
        getCommonViews(view, R.id.srl_recommend, R.id.rv_recommend, R.id.stb_rec);
        setViews();
        setListeners(view);
        customViewStuff(savedInstanceState);
        if (VVPApplication.instance.appInfo.isBabyApp()) stb.setBabyStyle();
        view.setBackgroundColor(VVPApplication.instance.appTheme.bgColor);
        return view;
    }

    @Override
    protected void customViewStuff(Bundle savedInstanceState) {
        super.customViewStuff(savedInstanceState);
        // The top bar is set here too, so it reflects the current app info as soon as the view is
        // built.
        setStbViewState();
    }

    private void setStbViewState() {
        stb.setBtnMsgScanVisibility();
        stb.setSearch(VVPApplication.instance.appInfo.searchStatus, VVPApplication.instance.appInfo.searchText);
        stb.setBtnSecondChannel(VVPApplication.instance.appInfo.appChannelStatus);
    }

    public void setTVMsgCount(int count) {
        // stb exists only after onCreateView, so counts set before then are ignored.
        if (stb != null) stb.setTVMsgCount(count);
    }

    @Override
    public void onRecommendPageSelected() {
        // Shows local data first, then refreshes from the server and fetches app info, with
        // volleyTag passed for both tag arguments.
        getDataFromFragment(true, false, false);
        getDataFromServer(true);

        TokenHelper.getAppInfo(volleyTag, volleyTag);

        if (mActivity != null) {
            mActivity.getMessageAtOtherPage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyInfoChangeEvent(BabyInfoChangeEvent event) {
        // Only successful changes in baby apps redraw the list, and they redraw all of it.
        if (event.success && VVPApplication.instance.appInfo.isBabyApp()) adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetBabyInfo(GetBabyInfoEvent event) {
        if (VVPApplication.instance.appInfo.isBabyApp()) adapter.notifyDataSetChanged();
    }
}
