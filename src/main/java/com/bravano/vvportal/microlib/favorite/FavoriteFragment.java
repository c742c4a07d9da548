/*
 * Shows the current micro library's favorite items for the logged-in member in a list, with an
 * empty-state view when there are none. onCreateView builds the adapter, shows any list already
 * cached in the activity's data fragment, registers on EventBus, then reloads from the database.
 * loadFavList reads on the app executor and hands the result back on the UI thread, where it is
 * cached again and shown. A successful MicroLibFavEvent triggers another reload, so favorites
 * changed elsewhere appear here.
 */
package com.bravano.vvportal.microlib.favorite;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.interfaces.FragReturnClickListener;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.microlib.bean.MicroLibItem;
import com.bravano.vvportal.microlib.database.dao.MicroLibItemDAO;
import com.bravano.vvportal.microlib.event.MicroLibFavEvent;
import com.bravano.vvportal.microlib.search.MicroLibSearchAdapter;
import com.bravano.vvportal.recyclerview.RecyclerViewNoAlphaAnim;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * 我的收藏：当前微图书馆中收藏的条目
 */
public class FavoriteFragment extends VVPBaseFragment {

    /**
     * Set in onAttachContext and cleared in onDetach; onCreateView dereferences it, so the view
     * must only be built while attached.
     */
    private VVPTokenActivity mActivity;
    private FragReturnClickListener listener;

    private MicroLibSearchAdapter adapter;
    private View tvEmpty;

    public static FavoriteFragment newInstance() {
        return new FavoriteFragment();
    }

    public void setFragClickListeners(FragReturnClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachContext(Context context) {
        mActivity = (VVPTokenActivity) getActivity();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_micro_lib_favorite, container, false);
        PopupFragmentTitle pft = v.findViewById(R.id.pft_micro_lib_favorite);
        pft.setTitle(R.string.microlib_favorite_title);
        pft.setMicroLibStyle(mActivity instanceof MicroLibActivity, mActivity.getThemeColor());
        pft.setPTFReturnCallback(() -> {
            if (listener != null) listener.fragmentReturnClick();
        });
        tvEmpty = v.findViewById(R.id.tv_micro_lib_favorite_empty);

        RecyclerView rv = v.findViewById(R.id.rv_micro_lib_favorite);
        // The book id and identifier are only given to the adapter when the host is
        // MicroLibActivity; other hosts get an adapter without them.
        adapter = new MicroLibSearchAdapter(mActivity, null, true, false, false, "");
        if (mActivity instanceof MicroLibActivity) {
            MicroLibActivity act = (MicroLibActivity) mActivity;
            adapter.setData(act.getBookId(), act.getBookIdentifier());
        }
        rv.setItemAnimator(new RecyclerViewNoAlphaAnim());
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        rv.setAdapter(adapter);

        // Showing the cached list first fills the screen before the database read returns;
        // loadFavList replaces it afterwards.
        if (mActivity instanceof MicroLibActivity && ((MicroLibActivity) mActivity).getDataFragment() != null) {
            showList(((MicroLibActivity) mActivity).getDataFragment().getMicroLibFavList());
        }
        // Registered here and unregistered in onDestroyView, so fav events reach the fragment only
        // while its view exists.
        EventBus.getDefault().register(this);
        loadFavList();
        // Consuming every touch on the root keeps taps from falling through to views beneath this
        // fragment.
        v.setOnTouchListener((view, event) -> true);
        return v;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void loadFavList() {
        // Outside MicroLibActivity or with no logged-in member there is nothing to query, so the
        // list is cleared instead.
        if (!(mActivity instanceof MicroLibActivity) || VVPApplication.instance.member == null) {
            showList(null);
            return;
        }
        MicroLibActivity act = (MicroLibActivity) mActivity;
        // The ids are read on the UI thread before the task starts, so the query uses the values
        // current at call time.
        final int bookId = act.getBookId();
        final String bookIdf = act.getBookIdentifier();
        final int memberId = VVPApplication.instance.member.id;
        VVPApplication.instance.executorService.execute(() -> {
            List<MicroLibItem> list = MicroLibItemDAO.getInstance().getFavItemList(bookId, bookIdf, memberId);
            act.runOnUiThread(() -> {
                // The fragment may have been removed while the query ran; in that case the result
                // is dropped.
                if (!isAdded()) return;
                // Caching the list lets the next onCreateView show it at once.
                if (act.getDataFragment() != null) act.getDataFragment().setMicroLibFavList(list);
                showList(list);
            });
        });
    }

    private void showList(List<MicroLibItem> list) {
        adapter.refreshData(list, false);
        // The empty view is visible exactly when the adapter reports a real count of 0 after the
        // refresh.
        tvEmpty.setVisibility(adapter.getRealCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemFavEvent(MicroLibFavEvent event) {
        // A failed fav change leaves the list as it is; only a successful one triggers a re-query.
        if (event.success) loadFavList();
    }
}
