/*
 * Shows the signed-in member's services in a pull-to-refresh RecyclerView, with a read/join switch
 * that picks which page the adapter renders. When the view is created it broadcasts
 * get_service_data and also asks PersonalWorker for service data. Answers come back as a
 * GetServiceDataEvent on the main thread. ServiceReceiver reacts to the local broadcasts: a
 * get_service_success broadcast sends get_service_data again, and a return_service_data broadcast
 * carries the serialized list that refreshes the adapter. serviceModelList and serviceReadJoinPage
 * are the state shared between the adapter and the click callbacks.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.entity.ServiceModel;
import com.bravano.vvportal.fragment.base.RVBaseFragment;
import com.bravano.vvportal.interfaces.FragReturnClickListener;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.recyclerview.RecyclerViewNoAlphaAnim;
import com.bravano.vvportal.recyclerview.adapter.ServiceAdapter;
import com.bravano.vvportal.recyclerview.viewholder.NoPurchaseHolder;
import com.bravano.vvportal.recyclerview.viewholder.ServiceHolder;
import com.bravano.vvportal.recyclerview.viewholder.ServiceSwitchHolder;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.worker.uiworker.GetServiceDataEvent;
import com.bravano.vvportal.worker.uiworker.PersonalWorker;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServiceFragment extends RVBaseFragment
    implements NoPurchaseHolder.NoPurchaseHeightListener, ServiceSwitchHolder.OnServiceSwitchBtnClickListener,
               ServiceHolder.OnServiceReadClickListener, PopupFragmentTitle.PFTReturnListener {

    /**
     * Page the adapter shows: -1 after onReadClick and 1 after onJoinClick. It is kept in the
     * saved state and is -1 when there is no saved state or no saved key.
     */
    private int serviceReadJoinPage;
    private SmartRefreshLayout srl;
    private RecyclerView rv;
    private LinearLayoutManager linearLayoutManager;
    private PopupFragmentTitle pft;

    private View view;
    private VVPTokenActivity mActivity;

    /**
     * Tag put on every request this instance starts, so onDestroy can cancel only those requests.
     */
    private String volleyTag;

    private FragReturnClickListener listener;
    private ServiceAdapter adapter;
    private ServiceReceiver mReceiver;
    private TouchHelperView touchLayer;

    public ServiceFragment() {}

    public static ServiceFragment newInstance() {
        return new ServiceFragment();
    }

    @Override
    protected void onAttachContext(Context context) {
        // Null from onDetach onward, which is why getDataFromServerFail checks it before touching
        // the activity.
        mActivity = (VVPTokenActivity) getActivity();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        VVPApplication.instance.cancelReqQueue(volleyTag);
        BroadcastTool.unregisterLocalReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SERVICE_READ_JOIN_PAGE", serviceReadJoinPage);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Class simple name followed by the current time in milliseconds, so two instances of this
        // fragment get different tags.
        volleyTag = getClass().getSimpleName() + System.currentTimeMillis();
        // Registered here and unregistered in onDestroy, so the receiver lives for the fragment's
        // lifetime, not just the view's.
        initReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void restoreData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            serviceReadJoinPage = savedInstanceState.getInt("SERVICE_READ_JOIN_PAGE", -1);
        } else {
            serviceReadJoinPage = -1;
        }
    }

    private void onQuitViewer() {
        // Only a set forceGetService flag triggers a silent, non-cached refetch here; the flag is
        // then cleared so a second quit broadcast does nothing.
        if (VVPApplication.instance.forceGetService) {
            getDataFromServer(false, false);
            VVPApplication.instance.forceGetService = false;
        }
    }

    private void initReceiver() {
        mReceiver = new ServiceReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("get_service_success");
        intentFilter.addAction("get_service_fail");
        intentFilter.addAction("quit_viewer");
        intentFilter.addAction("quit_service_activity");
        intentFilter.addAction("return_service_data");
        BroadcastTool.registerLocalReceiver(mReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_service, container, false);
        restoreData(savedInstanceState);
        getViews(view);
        setViews();
        getDataFromDataFragment();
        // The cache is used unless another screen set forceGetService. Clearing the flag right
        // after means the next view creation reads from cache again.
        getDataFromServer(!VVPApplication.instance.forceGetService, false);
        VVPApplication.instance.forceGetService = false;
        // Consumes every touch on the root so it does not fall through to views underneath this
        // fragment.
        view.setOnTouchListener((v, event) -> true);
        // Registered here and unregistered in onDestroyView, so GetServiceDataEvent is only
        // handled while srl and the adapter exist.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void setFragClickListeners(FragReturnClickListener listener) {
        this.listener = listener;
    }

    private void getDataFromDataFragment() {
        Intent intentGetServiceData = new Intent("get_service_data");
        // False on this request. The reply's own WHETHER_SCROLL_RV extra decides whether
        // handleGetDataFromDataFrag scrolls.
        intentGetServiceData.putExtra("WHETHER_SCROLL_RV", false);
        LocalBroadcastManager.getInstance(VVPApplication.instance).sendBroadcast(intentGetServiceData);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetDataFromServer(GetServiceDataEvent event) {
        // On failure the event's toast flag becomes reportError, so only requests that asked for
        // errors show the network toast.
        if(event.success) {
            PersonalWorker.parseService(event.resp, event.memberId);
        } else {
            getDataFromServerFail(event.toast);
        }
    }

    /**
     * fromCache allows a cached answer and reportError decides whether a failure shows a toast.
     * With no member or no network it goes straight to the failure path, which still stops the
     * refresh spinner.
     */
    private void getDataFromServer(boolean fromCache, boolean reportError) {
        if (VVPApplication.instance.member != null) {
            int memberId = VVPApplication.instance.member.id;
            if (RequestWorker.networkIsAvailable()) {
                PersonalWorker.getServiceData(reportError, fromCache, memberId, volleyTag);
            } else {
                getDataFromServerFail(reportError);
            }
        } else {
            getDataFromServerFail(reportError);
        }
    }

    private void getDataFromServerFail(boolean reportError) {
        if (mActivity != null) {
            // Skipped entirely once detached. Otherwise it always ends the refresh, and adds the
            // network toast only when reportError is true.
            mActivity.runOnUiThread(() -> {
                setPtrOver();
                if (reportError) {
                    mActivity.errToastNetwork();
                }
            });
        }
    }

    private void setViews() {
        rv.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(mActivity);
        rv.setLayoutManager(linearLayoutManager);
        adapter = new ServiceAdapter(mActivity, this, this, this);
        rv.setItemAnimator(new RecyclerViewNoAlphaAnim());
        rv.setAdapter(adapter);
        srl.setEnableLoadMore(false);
        // A manual pull always bypasses the cache and reports errors, unlike the silent loads in
        // onCreateView and onQuitViewer.
        srl.setOnRefreshListener(refreshLayout -> getDataFromServer(false, true));
        pft.setMicroLibStyle(mActivity instanceof MicroLibActivity, mActivity.getThemeColor());
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (null != linearLayoutManager) {
                    // Stores the last fully visible row through the base class so
                    // handleGetDataFromDataFrag can scroll back to it.
                    setRvLastPosition(linearLayoutManager.findLastCompletelyVisibleItemPosition());
                }
            }
        });
        pft.setPTFReturnCallback(this);
        // Scrolling shows or hides the media controls only when the host is a BookStoreActivity;
        // any other host ignores these callbacks.
        touchLayer.setCallback(new TouchHelperView.Callback() {
            @Override
            public void onNestedScrollDown() {
                if (mActivity instanceof BookStoreActivity) {
                    ((BookStoreActivity) mActivity).showMyMediaCtl();
                }
            }

            @Override
            public void onNestedScrollUp() {
                if (mActivity instanceof BookStoreActivity) {
                    ((BookStoreActivity) mActivity).hideMyMediaCtl();
                }
            }
        });
    }

    private void getViews(View view) {
        srl = view.findViewById(R.id.srl_service);
        rv = view.findViewById(R.id.rv_service);
        pft = view.findViewById(R.id.pft_service);
        touchLayer = view.findViewById(R.id.touch_layer_service);

    }

    private void setPtrOver() {
        srl.finishRefresh();
    }

    @Override
    public int getNoPurchaseHeight() {
        // The no-purchase row is sized to the whole fragment view.
        return view.getHeight();
    }

    @Override
    public void onReadClick() {
        // Switching pages re-renders the list already held, with no new request; this assumes a
        // list has arrived.
        serviceReadJoinPage = -1;
        adapter.refreshData(serviceModelList, serviceReadJoinPage);
    }

    @Override
    public void onJoinClick() {
        serviceReadJoinPage = 1;
        adapter.refreshData(serviceModelList, serviceReadJoinPage);
    }

    @Override
    public void onServiceRead(ServiceModel service) {
        mActivity.openUrl(service.url, service.id, service.type);
    }

    @Override
    public void onPFTReturnClick() {
        // Back click is forwarded only when a listener was set through setFragClickListeners.
        if (null != listener) listener.fragmentReturnClick();
    }

    class ServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (null == action) return;

            switch (action) {
                case "quit_service_activity":
                // Leaving a viewer or the service activity both go through onQuitViewer, which
                // only refetches when the global flag is set.
                case "quit_viewer":
                    onQuitViewer();
                    break;
                case "get_service_fail":
                    getDataFromServerFail(true);
                    break;
                case "get_service_success":
                    // Success does not carry the list here. The list is requested again and comes
                    // back as return_service_data.
                    getDataFromDataFragment();
                    break;
                case "return_service_data":
                    handleGetDataFromDataFrag(intent);
                    break;
            }
        }
    }

    /**
     * One inner list per group passed to the adapter; null until the first return_service_data
     * arrives.
     */
    private ArrayList<ArrayList<ServiceModel>> serviceModelList;

    private void handleGetDataFromDataFrag(Intent intent) {
        // The spinner is stopped before the data is applied, so it ends even if the list is null.
        setPtrOver();
        serviceModelList = (ArrayList<ArrayList<ServiceModel>>) intent.getSerializableExtra("KEY_DATA_FRAG_DATA");
        boolean byScroll = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);
        adapter.refreshData(serviceModelList, serviceReadJoinPage);
        // Scrolls when the broadcast asks for it or when the base class flagged a position
        // restore. Offset 0 puts the remembered row at the top edge.
        if (byScroll || restoreRVLastPosition) {
            LinearLayoutManager manager = (LinearLayoutManager) rv.getLayoutManager();
            manager.scrollToPositionWithOffset(getRvLastPosition(), 0);
        }
    }
}
