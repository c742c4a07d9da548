/*
 * Loads classroom data once when the view is created and shows either a list or an error view. The
 * request runs on the IO scheduler, and its result is parsed and posted as a ClassroomDataEvent on
 * EventBus, which this fragment receives on the main thread, so views are changed only there. The
 * EventBus registration, the view bindings and the subscriptions last as long as the view and are
 * released in onDestroyView. The return button posts a PersonalChildCloseEvent.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.entity.ClassroomData;
import com.bravano.vvportal.event.ClassroomDataEvent;
import com.bravano.vvportal.event.PersonalChildCloseEvent;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClassroomFragment extends VVPBaseFragment {
    @BindView(R.id.pft_classroom)
    PopupFragmentTitle pft;
    @BindView(R.id.rv_classroom)
    RecyclerView rv;
    @BindView(R.id.tv_classroom_err)
    View tvErr;

    private Unbinder unbinder;

    private CompositeDisposable compositeDisposable;

    private VVPTokenActivity mActivity;

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a VVPTokenActivity, or this cast throws; it is used for the network
        // error toast and as the list's context.
        mActivity = (VVPTokenActivity) getActivity();
    }

    public static ClassroomFragment newInstance() {
        Bundle bundle = new Bundle();
        ClassroomFragment fragment = new ClassroomFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Unregistering and disposing first means a result that arrives after this point does not
        // reach views that are being unbound.
        EventBus.getDefault().unregister(this);
        compositeDisposable.dispose();
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_classroom, container, false);
        // Views are bound before setViews and before any event can arrive, since both use the
        // bound fields.
        unbinder = ButterKnife.bind(this, v);
        compositeDisposable = new CompositeDisposable();
        v.setOnTouchListener((v1, event) -> true);
        // Registration happens before getRemoteData so the event posted for this request can be
        // received.
        EventBus.getDefault().register(this);
        setViews();
        getRemoteData();
        return v;
    }

    private void getRemoteData() {
        if (RequestWorker.networkIsAvailable()) {
            try {
                Disposable disposable = RequestWorker.getClassData().subscribeOn(Schedulers.io()).subscribe(pair -> {
                    List<ClassroomData> data = ResponseWorker.parseClassData(pair);
                    EventBus.getDefault().post(new ClassroomDataEvent(data));
                }, throwable -> {
                    LogTool.error(throwable);
                    // Posting null data makes the subscriber show the empty state.
                    EventBus.getDefault().post(new ClassroomDataEvent(null));
                });
                compositeDisposable.add(disposable);
            } catch (Exception e) {
                // A failure while starting the request shows the empty state at once on the
                // calling thread.
                LogTool.error(e);
                emptyState();
            }
        } else {
            // Without a network only a toast appears, and the views stay as the layout defines
            // them.
            mActivity.errToastNetwork();
        }
    }

    private void setViews() {
        pft.setPTFReturnCallback(() -> EventBus.getDefault().post(new PersonalChildCloseEvent()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClassroomDataEvent(ClassroomDataEvent event) {
        // Null or empty data both lead to the error view.
        if (event.data != null && !event.data.isEmpty()) {
            dataState(event.data);
        } else {
            emptyState();
        }
    }

    private void dataState(List<ClassroomData> data) {
        tvErr.setVisibility(View.GONE);
        rv.setVisibility(View.VISIBLE);
        // Each event builds a new adapter from the posted list instead of updating an existing
        // one.
        ClassroomAdapter ca = new ClassroomAdapter(data);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        rv.setAdapter(ca);
    }

    private void emptyState() {
        tvErr.setVisibility(View.VISIBLE);
        rv.setVisibility(View.GONE);
    }
}
