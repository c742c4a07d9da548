/*
 * Builds the primary panel of the search screen: a grid of hot keywords, four per row, and a list
 * of recent searches, with a clear button for the history. Data arrives by local broadcast:
 * onCreateView sends requests for stored keywords and records, and the receiver registered in
 * onCreate handles the replies and the server keyword result, whose action names carry volleyTag.
 * Server keywords are fetched on the application's API executor and handed to SearchWorker for
 * parsing. A tap on a keyword or record passes the item's tagged text to the DoSearchListener,
 * which the parent must set before any tap.
 */
package com.bravano.vvportal.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.database.DatabaseWorker;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.worker.uiworker.SearchWorker;

import java.util.ArrayList;
import java.util.Map;

/**
 * 图书商城搜索界面主界面
 */
public class SearchPrimaryFragment extends VVPBaseFragment implements View.OnClickListener {
    //key
    private static final String KEY_TAG = "KEY_TAG";
    private static final String KEY_COMPANY_ID = "KEY_COMPANY_ID";

    //tag
    String volleyTag;

    //data
    private int colCount;
    private int companyId;

    //ui
    private LinearLayout llKeyWords;
    private LinearLayout llLastSearchs;
    private View btnClear;
    private TouchHelperView touchHelperView;

    //receiver
    private SearchPrimaryReceiver mReceiver;

    //listener
    private DoSearchListener doSearchListener;

    public SearchPrimaryFragment() {
        // Required empty public constructor
    }

    public static SearchPrimaryFragment newInstance(long tag, int companyId) {
        SearchPrimaryFragment fragment = new SearchPrimaryFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_TAG, tag);
        args.putInt(KEY_COMPANY_ID, companyId);
        fragment.setArguments(args);
        return fragment;
    }

    //activity
    BookStoreActivity mActivity;

    @Override
    protected void onAttachContext(Context context) {
        mActivity = (BookStoreActivity) getActivity();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    /**
     * Pending keyword requests are cancelled and the receiver removed before destruction; it stays
     * registered from onCreate until here, across view recreation.
     */
    @Override
    public void onDestroy() {
        VVPApplication.instance.cancelReqQueue(volleyTag);
        BroadcastTool.unregisterLocalReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        long tag;
        if (args != null) {
            tag = args.getLong(KEY_TAG);
            companyId = args.getInt(KEY_COMPANY_ID);
        } else {
            tag = System.currentTimeMillis();
        }

        // Example: a tag of 42 gives "SearchPrimaryFragment42".
        volleyTag = getClass().getSimpleName() + tag;

        colCount = 4;

        // Uses volleyTag, so it must run after volleyTag is built.
        initReceiver();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_primary, container, false);

        // Views must be looked up before setViews and setListeners use them.
        getViews(v);
        setViews();
        setListeners();

        // Both requests only send broadcasts; the receiver fills the keyword grid and history list
        // when the replies arrive.
        getKeywordData();
        getRecordData();

        getKeywords();

        // Consumes every touch on the root, so touches do not pass to views behind the panel.
        v.setOnTouchListener((v1, event) -> true);

        return v;
    }

    /**
     * Public so SearchFragment can refresh the history when this panel is shown again.
     */
    public void getRecordData() {
        Intent it = new Intent("search_get_record");
        LocalBroadcastManager.getInstance(VVPApplication.instance).sendBroadcast(it);
    }

    private void getKeywordData() {
        Intent it = new Intent("search_get_keyword");
        LocalBroadcastManager.getInstance(VVPApplication.instance).sendBroadcast(it);
    }

    /**
     * Only runs when the network is available; whether a request is sent at all depends on
     * RequestWorker.needSendRequest, checked with the bookshelf database open.
     */
    private void getKeywords() {
        if (RequestWorker.networkIsAvailable()) {

            int method = 90;

            VVPApplication.instance.apiService.execute(() -> {

                BookshelfDBMP dbm = BookshelfDBM.getInstance().openDatabase();

                try {
                    if (RequestWorker.needSendRequest(dbm, 6)) {
                        RequestWorker.getKeyword(volleyTag, companyId, new VVPRequestCallback() {
                            @Override
                            public void onResponse(String response, Map<String, String> headers) {
                                // method is passed through to the parser along with volleyTag.
                                SearchWorker.parseKeywords(method, response, volleyTag);
                            }

                            @Override
                            public void onError(Throwable error) {
                                // Network failures are reported through the activity as a network
                                // error toast.
                                mActivity.errToastNetwork();
                            }
                        });

                    }
                } catch (Exception e) {
                    LogTool.error(e);
                } finally {
                    // The database is closed in finally, whether the check or request throws or
                    // not.
                    BookshelfDBM.getInstance().closeDatabase();
                }
            });

        }
    }

    private void setViews() {
        // A null list leaves the keyword grid as it is, while the null history call clears the
        // history list.
        initKeyWord(null);

        initLastSearch(null);

        // Scrolling down shows the activity's media control and scrolling up hides it.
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
    }

    private void setListeners() {
        btnClear.setOnClickListener(this);
        setBtnClickable(true);
    }

    private void setBtnClickable(boolean flag) {
        btnClear.setClickable(flag);
    }

    private void getViews(View v) {
        llKeyWords = (LinearLayout) v.findViewById(R.id.ll_search_primary_key_word);
        llLastSearchs = (LinearLayout) v.findViewById(R.id.ll_search_primary_last_search);
        btnClear = v.findViewById(R.id.tv_search_clear);
        touchHelperView = (TouchHelperView) v.findViewById(R.id.ctl_touch_view_search_primary);
    }

    /**
     * The list is cleared before the null or empty check, so an empty reply also removes old rows.
     */
    private void initLastSearch(ArrayList<String> records) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);

        llLastSearchs.removeAllViews();

        if (records == null || records.isEmpty())
            return;

        LinearLayout itemRecordsRoot;
        String record;
        TextView tvRecord;
        for (int col = 0; col < records.size(); col++) {

            record = records.get(col);

            // Each row carries its record text as its view tag, which onClick reads back as the
            // keyword.
            itemRecordsRoot = (LinearLayout) inflater.inflate(R.layout.item_search_last_search, null);
            tvRecord = (TextView) itemRecordsRoot.findViewById(R.id.tv_search_record);

            itemRecordsRoot.setOnClickListener(this);
            itemRecordsRoot.setTag(record);

            TextTool.setText(tvRecord, record);

            // Inflated with no parent, so layout params are supplied when the row is added.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            llLastSearchs.addView(itemRecordsRoot, param);
        }
    }

    /**
     * A null or empty list returns before removeAllViews, so the current grid stays unchanged.
     */
    private synchronized void initKeyWord(ArrayList<String> words) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);

        if (words != null && !words.isEmpty()) {

            LinearLayout groupRoot;
            View itemWordsRoot;
            TextView tvWord;

            llKeyWords.removeAllViews();

            String word;

            int size = words.size();
            int rowCount;

            // Row count rounds up: 10 words with 4 columns gives 10 % 4 = 2, so 10 / 4 + 1 = 3
            // rows.
            if (size % colCount == 0) {
                rowCount = size / colCount;
            } else {
                rowCount = size / colCount + 1;
            }

            for (int row = 0; row < rowCount; row++) {

                groupRoot = (LinearLayout) inflater.inflate(R.layout.layout_view_group_linear_layout, null);

                for (int col = 0; col < colCount; col++) {

                    int index = colCount * row + col;

                    // Indexes past the end become empty cells; in the 10-word example the last row
                    // gets words 8 and 9 and two empty cells.
                    word = (index) < size ? words.get(index) : "";

                    itemWordsRoot = inflater.inflate(R.layout.item_search_key_word, null);
                    // Every cell, empty or not, gets weight 1, so a row always has four
                    // equal-width columns.
                    groupRoot.addView(itemWordsRoot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

                    tvWord = (TextView) itemWordsRoot.findViewById(R.id.tv_search_keyword);

                    // Empty cells hide their text and get no click listener or tag, so onClick
                    // never sees them.
                    if (TextUtils.isEmpty(word)) {
                        tvWord.setVisibility(View.GONE);

                    } else {
                        itemWordsRoot.setOnClickListener(this);
                        itemWordsRoot.setTag(word);
                        TextTool.setText(tvWord, word);
                    }
                }

                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                llKeyWords.addView(groupRoot, p);
            }

        }
    }

    /**
     * The success and fail actions carry volleyTag; the keyword and record return actions are
     * shared names with no suffix.
     */
    private void initReceiver() {
        mReceiver = new SearchPrimaryReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("search_keyword_success" + volleyTag);
        filter.addAction("search_keyword_fail" + volleyTag);
        filter.addAction("search_return_keyword");
        filter.addAction("search_return_record");

        BroadcastTool.registerLocalReceiver(mReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        if (UITool.quickClick()) {
            return;
        }

        // Every other view that reaches here is a keyword cell or history row, whose tag holds its
        // text.
        if (v.getId() == R.id.tv_search_clear) {
            clearRecord();
        } else {
            String keyWord = (String) v.getTag();
            doSearch(keyWord);
        }
    }

    /**
     * The rows are removed at once; the stored records are cleared through DatabaseWorker.
     */
    private void clearRecord() {
        llLastSearchs.removeAllViews();
        DatabaseWorker.clearSearchRecord();
    }

    private void doSearch(String keyWord) {
        //网络是否可用
        if (RequestWorker.networkIsAvailable()) {
            // doSearchListener must have been set by the parent, as SearchFragment does in
            // initFragment.
            doSearchListener.doSearch(keyWord);
        } else {
            //网络不可用
            mActivity.errToastNetwork();
        }
    }

    /**
     * SearchFragment implements this; doSearch receives the tapped keyword or record text as it
     * was tagged.
     */
    public interface DoSearchListener {
        void doSearch(String word);
    }

    public void setDoSearchListener(DoSearchListener listener) {
        this.doSearchListener = listener;
    }

    /**
     * An inner class, so it reads volleyTag and updates this fragment's views directly.
     */
    class SearchPrimaryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null) {
                // 搜索关键字成功
                if (action.equals("search_keyword_success" + volleyTag)) {
                    // Server keywords come under "KEY_WORKER_DATA", while stored keywords and
                    // records come under "KEY_DATA_FRAG_DATA".
                    ArrayList<String> words = (ArrayList<String>) intent.getSerializableExtra("KEY_WORKER_DATA");
                    initKeyWord(words);
                    // 搜索关键字失败
                } else if (action.equals("search_keyword_fail" + volleyTag)) {

                    // 给页面关键字赋值
                } else if (action.equals("search_return_keyword")) {
                    ArrayList<String> words = (ArrayList<String>) intent.getSerializableExtra("KEY_DATA_FRAG_DATA");
                    initKeyWord(words);
                    // 给页面搜索纪录赋值
                } else if (action.equals("search_return_record")) {
                    ArrayList<String> records = (ArrayList<String>) intent.getSerializableExtra("KEY_DATA_FRAG_DATA");
                    initLastSearch(records);
                }
            }
        }
    }
}
