/*
 * Fills the page shown when a trial read ends. Its tip, button label and button action depend on
 * whether the book's charge type is 2: such books send the user to login, all others to purchase.
 * The activity is cast from getActivity on attach and cleared on detach; it must also implement
 * ActivityStatus, since a tap outside the button toggles the reader menu.
 */
package com.bravano.vvportal.epubx.activity.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.ViewerBaseActivity;
import com.bravano.vvportal.epubx.activity.ActivityStatus;
import com.bravano.vvportal.epubx.activity.variables.ViewerEPubState;

/**
 * 试读结束页：登录或购买后可继续阅读
 */
public class TrailPageFragment extends VVPBaseFragment implements View.OnClickListener {

    private ViewerEPubState mEpubState;
    private ViewerBaseActivity mActivity;

    public static TrailPageFragment newInstance(ViewerEPubState epubState) {
        TrailPageFragment fragment = new TrailPageFragment();
        Bundle args = new Bundle();
        args.putSerializable("epubState", epubState);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        mActivity = (ViewerBaseActivity) getActivity();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here rather than in onCreate; isLoginBook and the click handling depend on it, and
        // both are reached only once the view exists.
        mEpubState = (ViewerEPubState) getArguments().getSerializable("epubState");

        View view = inflater.inflate(R.layout.viewer_fragment_epubx_trail, container, false);
        TextView tvTip = view.findViewById(R.id.tv_epubx_trail_tip);
        TextView btnAction = view.findViewById(R.id.btn_epubx_trail_action);

        if (isLoginBook()) {
            tvTip.setText(R.string.sts_12008);
            btnAction.setText(R.string.sts_12006);
        } else {
            tvTip.setText(R.string.sts_13014);
            btnAction.setText(R.string.sts_13032);
        }
        // Night mode forces black; otherwise pageColor must be a string Color.parseColor accepts,
        // or onCreateView throws.
        view.setBackgroundColor(Color.parseColor(mEpubState.isNightMode ? "#000000" : mEpubState.pageColor));

        view.setOnClickListener(this);
        btnAction.setOnClickListener(this);
        return view;
    }

    // chargeType 2：登录免费读
    private boolean isLoginBook() {
        return mEpubState.book != null && mEpubState.book.chargeType == 2;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive after onDetach find no activity and are dropped.
        if (mActivity == null) {
            return;
        }
        if (v.getId() == R.id.btn_epubx_trail_action) {
            if (isLoginBook()) {
                mActivity.clickBtnLogin();
            } else {
                mActivity.pdfEpubBuyBook(mEpubState);
            }
        } else {
            ((ActivityStatus) mActivity).switchMenuShow();
        }
    }
}
