/*
 * Shows keyword search results for one store company in a grid and keeps them current. A search
 * runs on the app's API executor under a request tag built once in onCreate. The response is saved
 * as a search record and handed to SearchWorker with that tag, and a local broadcast receiver
 * whose actions end in the same tag fills the adapter and the result count. The receiver also
 * reruns the last keyword on login and logout broadcasts. The tag links request cancellation and
 * broadcast filtering, so onCreate must run before any search, and onDestroy cancels the requests
 * and unregisters the receiver.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.database.DatabaseWorker;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.interfaces.StoreOpenBookDetailListener;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.recyclerview.RecyclerViewNoAlphaAnim;
import com.bravano.vvportal.recyclerview.adapter.SearchResultAdapter;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.worker.uiworker.SearchWorker;

import java.util.ArrayList;
import java.util.Map;

public class SearchResultFragment extends VVPBaseFragment {

    private static final String KEY_TAG = "KEY_TAG";
    private static final String KEY_DATA = "KEY_DATA";
    private static final String KEY_COMPANY_ID = "KEY_COMPANY_ID";

    /**
     * Request tag and broadcast action suffix; for example, tag 42 gives "SearchResultFragment42",
     * so a success arrives as "search_search_successSearchResultFragment42".
     */
    String volleyTag;

    private RecyclerView rv;
    private TextView tvCount;
    private TouchHelperView touchHelperView;

    /**
     * Set on attach and cleared on detach; the error toasts go through it.
     */
    BookStoreActivity mActivity;

    private int companyId;

    private SearchResultAdapter adapter;

    private SearchResultReceiver mReceiver;

    /**
     * Last keyword searched; it is restored from saved state and rerun on login or logout.
     */
    private String word;

    /**
     * Handed to the adapter only when onCreateView builds it, so setFragClickListeners must be
     * called before the view is created to reach the result items.
     */
    private StoreOpenBookDetailListener mStoreOpenBookDetailListener;

    /**
     * Keyword, tag and company id go into the arguments, which survive recreation and are read
     * back in onCreate.
     */
    public static SearchResultFragment newInstance(String data, long tag, int companyId) {
        SearchResultFragment f = new SearchResultFragment();
        Bundle b = new Bundle();
        b.putString(KEY_DATA, data);
        b.putLong(KEY_TAG, tag);
        b.putInt(KEY_COMPANY_ID, companyId);
        f.setArguments(b);
        return f;
    }

    public void setFragClickListeners(StoreOpenBookDetailListener storeOpenBookDetailListener) {
        this.mStoreOpenBookDetailListener = storeOpenBookDetailListener;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a BookStoreActivity; any other host makes this cast throw.
        this.mActivity = (BookStoreActivity) getActivity();
    }

    @Override
    public void onDetach() {
        this.mActivity = null;

        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Cancels requests still queued under this fragment's tag and stops broadcasts, so late
        // results are not delivered to a destroyed fragment.
        VVPApplication.instance.cancelReqQueue(volleyTag);
        BroadcastTool.unregisterLocalReceiver(mReceiver);

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long time;
        Bundle bundle = getArguments();
        if (bundle != null) {
            word = bundle.getString(KEY_DATA);
            time = bundle.getLong(KEY_TAG);
            companyId = bundle.getInt(KEY_COMPANY_ID);
        }
        else {
            // Without arguments the keyword stays null and companyId stays 0, so no search starts
            // on its own.
            time = System.currentTimeMillis();
        }

        volleyTag = getClass().getSimpleName() + time;

        // Registered only after volleyTag is built, because two of the action names include it.
        initReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_result, container, false);

        rv = rootView.findViewById(R.id.rv_search_result);
        tvCount = rootView.findViewById(R.id.tv_search_result_count);

        touchHelperView = rootView.findViewById(R.id.ctl_touch_view_search_result);
        touchHelperView.setCallback(new TouchHelperView.Callback() {
            @Override
            public void onNestedScrollDown() {
                mActivity.showMyMediaCtl();
            }

            @Override
            public void onNestedScrollUp() {
                mActivity.hideMyMediaCtl();
            }
        });

        rv.setHasFixedSize(true);

        GridLayoutManager gridLayoutManager = UIHelper.getMoreGridLayoutManager(mActivity);

        rv.setLayoutManager(gridLayoutManager);

        // Starts with no data; the receiver fills it when a success broadcast arrives.
        adapter = new SearchResultAdapter(mActivity, null, mStoreOpenBookDetailListener);

        rv.setItemAnimator(new RecyclerViewNoAlphaAnim());
        rv.setAdapter(adapter);

        // A saved keyword overrides the argument, so recreation repeats the latest search rather
        // than the first one.
        if (savedInstanceState != null) {
            word = savedInstanceState.getString("word");
        }

        // A null or empty keyword leaves the grid empty and sends no request.
        if (!TextUtils.isEmpty(word)) {
            getSearchResult(word);
        }

        // 屏蔽控件穿透事件
        rootView.setOnTouchListener((v, event) -> true);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("word", word);
    }

    /**
     * Needs onCreateView to have run; before that, adapter and tvCount are null.
     */
    public void clearData() {
        adapter.clearData();
        tvCount.setText("");
    }

    public void getSearchResult(final String word) {
        // When offline it only shows the toast and keeps the previous keyword.
        if (RequestWorker.networkIsAvailable()) {
            // Stored before the request, so login reruns and saved state use this keyword even if
            // the request fails.
            this.word = word;
            // The request is built on the API executor, not the calling thread; anything thrown
            // while building it reaches the catch and shows the same toast as a failed response.
            VVPApplication.instance.apiService.execute(() -> {
                try {
                    RequestWorker.searchByKeyword(volleyTag, word, companyId, new VVPRequestCallback() {
                        @Override
                        public void onResponse(String response, Map<String, String> headers) {
                            //keep search record
                            DatabaseWorker.putSearchRecord(word);
                            // The parser gets the same tag that ends this receiver's success and
                            // fail actions.
                            SearchWorker.parseSearch(91, response, volleyTag);
                        }

                        @Override
                        public void onError(Throwable e) {
                            mActivity.errToastNetwork();
                        }
                    });
                } catch (Exception e) {
                    mActivity.errToastNetwork();
                }

            });
        }
        else {
            mActivity.errToastNetwork();
        }
    }

    private void initReceiver() {
        mReceiver = new SearchResultReceiver();

        IntentFilter intentFilter = new IntentFilter();
        // Tag-suffixed actions match only this instance's searches, while the login and logout
        // actions are shared by all listeners.
        intentFilter.addAction("search_search_success" + volleyTag);
        intentFilter.addAction("search_search_fail" + volleyTag);
        intentFilter.addAction("global_login_notify");
        intentFilter.addAction("logout_success");

        BroadcastTool.registerLocalReceiver(mReceiver, intentFilter);
    }

    private void handleLoginAndLogout() {
        // Does nothing if no search has run yet.
        if (!TextUtils.isEmpty(word)) {
            getSearchResult(word);
        }
    }

    class SearchResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("search_search_success" + volleyTag)) {
                    // A null list leaves the old results and count in place; otherwise the adapter
                    // is replaced and list.size() is formatted into sts_19016.
                    ArrayList list = (ArrayList) intent.getSerializableExtra("KEY_WORKER_DATA");
                    if (list != null) {
                        adapter.refreshData(list);

                        Resources res = getResources();
                        TextTool.setText(tvCount, String.format(res.getString(R.string.sts_19016), list.size()));
                    }
                }
                else if (action.equals("search_search_fail" + volleyTag)) {
                    mActivity.errToastNetwork();
                }
                else if (action.equals("global_login_notify")) {
                    handleLoginAndLogout();
                }
                else if (action.equals("logout_success")) {
                    handleLoginAndLogout();
                }
            }
        }
    }
}
