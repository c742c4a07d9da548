/*
 * Shows a promoter's QR code and name for the QRResult passed in through newInstance. onCreate
 * reads the QRResult from the arguments. onCreateView binds the views, registers for EventBus and
 * calls getCanvasser, which requests the data on an io thread and hands the response to
 * ResponseWorker.parseCanvasser inside an opened database. The screen changes only when a
 * CanvasserEvent reaches the main-thread subscriber; the error paths here post a failed one.
 * onDestroyView unregisters and disposes the pending request.
 */
package com.bravano.vvportal.promo;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.entity.QRResult;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.promo.event.CanvasserEvent;
import com.bravano.vvportal.util.TextTool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 推广员认证成功后：显示推广员的推广二维码
 */
public class CanvasserFragment extends VVPBaseFragment {
    private static final String KEY_QR_RESULT = "qr_result";

    private VVPTokenActivity mActivity;
    private QRResult qrResult;

    private ImageView ivQR;
    private TextView tvName;
    private TextView tvStatus;

    private final CompositeDisposable disposables = new CompositeDisposable();

    public static CanvasserFragment newInstance(QRResult qrResult) {
        CanvasserFragment fragment = new CanvasserFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_QR_RESULT, qrResult);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The cast expects the host to be a VVPTokenActivity; the reference is cleared again in
        // onDetach.
        mActivity = (VVPTokenActivity) getActivity();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            qrResult = (QRResult) getArguments().getSerializable(KEY_QR_RESULT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_canvasser, container, false);
        PopupFragmentTitle pft = view.findViewById(R.id.pft_canvasser);
        pft.setTitle(R.string.store_canvasser_title);
        pft.setPTFReturnCallback(() -> {
            // isAdded keeps the back stack from being popped after the fragment has left its
            // manager.
            if (isAdded()) getParentFragmentManager().popBackStack();
        });
        ivQR = view.findViewById(R.id.iv_canvasser_qr);
        tvName = view.findViewById(R.id.tv_canvasser_name);
        tvStatus = view.findViewById(R.id.tv_canvasser_status);
        // Consuming every touch keeps taps from reaching views underneath this one.
        view.setOnTouchListener((v, event) -> true);
        // Registration is paired with unregister in onDestroyView, so events are delivered only
        // while these views exist.
        EventBus.getDefault().register(this);
        getCanvasser();
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        disposables.clear();
        super.onDestroyView();
    }

    private void getCanvasser() {
        // Without a QR result or network, the failure text shows at once and no request is made.
        if (qrResult == null || !RequestWorker.networkIsAvailable()) {
            TextTool.setText(tvStatus, R.string.store_canvasser_fail);
            return;
        }
        TextTool.setText(tvStatus, R.string.store_canvasser_loading);
        final String qrId = qrResult.qrCode;
        // defer builds the request at subscription time, so it is created on the io thread rather
        // than the calling thread.
        disposables.add(Single.defer(() -> RequestWorker.getCanvasser(qrId))
                .subscribeOn(Schedulers.io())
                .subscribe(pair -> {
                    BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
                    try {
                        ResponseWorker.parseCanvasser(dbmp, pair.first, pair.second);
                    } catch (Exception e) {
                        LogTool.error(e);
                        // A parse failure is reported as a failed event, so the status text
                        // switches from loading to failure.
                        EventBus.getDefault().post(new CanvasserEvent(false, null, null, null));
                    } finally {
                        BookshelfDBM.getInstance().closeDatabase();
                    }
                }, th -> {
                    LogTool.error(th);
                    EventBus.getDefault().post(new CanvasserEvent(false, null, null, null));
                }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCavnasserRequest(CanvasserEvent event) {
        // A success event without a bitmap is shown as a failure; an empty name is shown as an
        // empty string.
        if (event.success && event.qr != null) {
            ivQR.setImageBitmap(event.qr);
            TextTool.setText(tvName, TextUtils.isEmpty(event.dName) ? "" : event.dName);
            tvStatus.setVisibility(View.GONE);
        } else {
            tvStatus.setVisibility(View.VISIBLE);
            TextTool.setText(tvStatus, R.string.store_canvasser_fail);
        }
    }
}
