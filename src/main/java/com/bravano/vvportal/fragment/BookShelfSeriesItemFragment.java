/*
 * Shows the books of one series in a three-column grid and turns taps into open, login, buy or
 * download actions. Item state is kept in step with download and payment events through local
 * broadcasts. newInstance packs the book list and an id into the arguments, and onCreate reads
 * them, builds a request tag and registers the receiver. Each broadcast is forwarded to the
 * adapter by download id. A purchase records a value in buyPosition, which a later pay-success
 * broadcast hands to the adapter before resetting it.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.download.DownloadManagerHelper;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.entity.ShelfItem;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.recyclerview.RecyclerViewNoAlphaAnim;
import com.bravano.vvportal.recyclerview.adapter.BookshelfSeriesAdapter;
import com.bravano.vvportal.recyclerview.viewholder.BookshelfBodyHolder;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;

import java.util.ArrayList;

public class BookShelfSeriesItemFragment extends VVPBaseFragment implements BookshelfBodyHolder.OnBSItemClickListener, View.OnTouchListener {
    private ArrayList<Book> mBooks;

    private RecyclerView rv;

    private VVPTokenActivity mActivity;

    /**
     * -1 means no purchase is pending; bsBuy sets it and buyBookSuccess consumes it and sets it
     * back to -1.
     */
    private int buyPosition = -1;

    private BookshelfSeriesReceiver mReceiver;

    private BookshelfSeriesAdapter adapter;
    /**
     * Created in onCreate and shared with the adapter; onDestroy removes every pending callback
     * and message so none run after the fragment is gone.
     */
    private Handler mLongClickHandler;

    /**
     * The books travel as a Serializable argument; bookId is stored under "position" and is used
     * only to make the request tag unique.
     */
    public static BookShelfSeriesItemFragment newInstance(ArrayList<Book> books, int bookId) {

        Bundle args = new Bundle();
        BookShelfSeriesItemFragment fragment = new BookShelfSeriesItemFragment();
        args.putSerializable("data", books);
        args.putInt("position", bookId);
        fragment.setArguments(args);
        return fragment;
    }

    private String volleyTag;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeping the tag lets a recreated fragment cancel requests made under the same tag.
        outState.putString("KEY_FRAG_VOLLEY_TAG", volleyTag);
    }

    @Override
    public void onDestroy() {
        // Requests carrying this fragment's tag are cancelled before the receiver is unregistered
        // and the handler is cleared.
        VVPApplication.instance.cancelReqQueue(volleyTag);
        BroadcastTool.unregisterLocalReceiver(mReceiver);
        mLongClickHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onAttachContext(Context context) {
        // The cast throws ClassCastException unless the host activity is a VVPTokenActivity.
        mActivity = (VVPTokenActivity) getActivity();
    }

    @Override
    public void onDetach() {
        // After detach mActivity is null, so the click and pay paths that use it must not run past
        // this point.
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mLongClickHandler = new Handler();

        if(args != null) {
            mBooks = (ArrayList<Book>) args.getSerializable("data");
            int bookId = args.getInt("position");

            // A fresh tag joins the class name, the current milliseconds and bookId; with 5000 ms
            // and bookId 12 it is "BookShelfSeriesItemFragment500012".
            if(savedInstanceState == null) {
                volleyTag = getClass().getSimpleName() + System.currentTimeMillis() + bookId;
            } else {
                volleyTag = savedInstanceState.getString("KEY_FRAG_VOLLEY_TAG");
            }
            initReceiver();

        } else {
            mActivity.errToastNetwork();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookshelf_series, container, false);

        getViews(view);

        setViews();

        // Returning true consumes every touch on the root view so it does not reach views beneath
        // the fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        return view;
    }

    private void getViews(View view) {
        rv = view.findViewById(R.id.rv_book_shelf_series);
    }

    /**
     * Needs mActivity, mBooks and mLongClickHandler, which onAttachContext and onCreate set
     * earlier in the lifecycle.
     */
    private void setViews() {
        rv.setHasFixedSize(true);
        adapter = new BookshelfSeriesAdapter(mActivity, mLongClickHandler, mBooks, this);
        RecyclerView.ItemAnimator noAnim = new RecyclerViewNoAlphaAnim();
        rv.setItemAnimator(noAnim);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(mActivity, 3);
        rv.setLayoutManager(mLayoutManager);
        rv.setAdapter(adapter);
        rv.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        rv.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes touches on the grid while the adapter reports its show/hide state as true; with
        // no adapter the touch goes through.
        return adapter != null && adapter.getIsShowAndHideWhileIsShow();
    }

    @Override
    public void onBSBookClick(View view, int docId, ShelfItem item) {
        Book book = (Book) item.goods;
        // Status 2 opens the book and adds it to the bookcase, 1 asks for login, and any other
        // value starts a purchase.
        int status = UIHelper.getOpenStatus(book);

        if (status == 2) {
            //enter
            ViewerWorker.getInstance().openBookLoadingAndAddBookcase(mActivity, book);
            BroadcastTool.closeSeriesDialog();
        } else if (status == 1) {
            //login
            bsLogin();
        } else {
            //buy
            bsBuy(docId, item);
        }
    }

    @Override
    public void onBSBottomClick(View v, int docId, ShelfItem item, int status) {
        // The status codes here differ from onBSBookClick: 3 buys, 2 logs in, 4 stops a running
        // download, and any other value starts or resumes the download.
        if (status == 3) {
            //BUY
            bsBuy(docId, item);
        } else if (status == 2) {
            //LOGIN
            bsLogin();
        } else if (status == 4) {
            //DOWNLOADING
            DownloadManagerHelper.stopDownloadByItem(item);
        } else {
            //WAITING STOP
            DownloadManagerHelper.downloadByShelfItem(item);
        }
    }

    /**
     * Series and delete taps do nothing in this fragment.
     */
    @Override
    public void onBSSeriesClick(View v, int docId, ShelfItem item) {
    }

    @Override
    public void onBSDeleteClick(View v, int docId, ShelfItem item) {
    }

    private void bsLogin() {
        mActivity.showLoginDialog();
        BroadcastTool.closeSeriesDialog();
    }

    private void bsBuy(int adapterPosition, ShelfItem item) {
        // The value the click callbacks pass as docId is stored and later passed to
        // adapter.buySuccess.
        buyPosition = adapterPosition;
        alipay(item);
        BroadcastTool.closeSeriesDialog();
    }

    private void alipay(ShelfItem item) {
        // The pay screen opens only when the network is reachable; otherwise a network error toast
        // is shown.
        if(RequestWorker.networkIsAvailable()) {
            mActivity.showPayFragment(item.goods, "");
        } else {
            mActivity.errToastNetwork();
        }
    }

    private void buyBookSuccess(PeriodGoods serializableExtra) {
        // A success broadcast with no pending purchase is ignored, and the reset stops a repeated
        // broadcast from applying twice.
        if (buyPosition != -1) {
            adapter.buySuccess(buyPosition, serializableExtra);
            buyPosition = -1;
        }
    }

    /**
     * An inner class, so its handlers can reach the adapter and buyPosition of the enclosing
     * fragment.
     */
    class BookshelfSeriesReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "download_start":
                        handleDownloadStart(intent);
                        break;
                    case "download_stop":
                        handleDownloadStop(intent);
                        break;
                    case "download_update_progress":
                        handleDownloadUpdateProgress(intent);
                        break;
                    case "download_ok":
                        handleDownloadFinish(intent);
                        break;
                    // An error is handled the same way as a stop.
                    case "download_error":
                        handleDownloadStop(intent);
                        break;
                    case "download_wait":
                        handleDownloadWait(intent);
                        break;
                    case "book_pay_success":
                        // documentId only gates the call; buyPosition, not this id, decides which
                        // item the adapter updates.
                        int documentId = intent.getIntExtra("KEY_DETAIL_ITEM_ID", -1);
                        PeriodGoods pg = (PeriodGoods) intent.getSerializableExtra("KEY_DETAIL_PERIOD_GOODS");
                        if (documentId != -1) {
                            buyBookSuccess(pg);
                        }
                        break;
                }
            }
        }
    }

    private void initReceiver() {
        mReceiver = new BookshelfSeriesReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("download_start");
        filter.addAction("download_stop");
        filter.addAction("download_error");
        filter.addAction("download_update_progress");
        filter.addAction("download_ok");
        filter.addAction("download_wait");

        filter.addAction("book_pay_success");

        // Registered as a local receiver, so it gets only broadcasts sent within the app.
        BroadcastTool.registerLocalReceiver(mReceiver, filter);
    }

    private void handleDownloadUpdateProgress(Intent intent) {
        // A missing id defaults to -1 and the event is dropped; a missing progress defaults to 0.
        int id = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        int progress = intent.getIntExtra("KEY_DOWNLOAD_PROGRESS", 0);
        if (id != -1) {
            adapter.updateProgress(id, progress);
        }
    }

    private void handleDownloadStart(Intent intent) {
        // Events without a download id are dropped before they reach the adapter.
        int id = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        if (id != -1) {
            adapter.downloadStart(id);
        }
    }

    private void handleDownloadStop(Intent intent) {
        int id = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        if (id != -1) {
            adapter.downloadStop(id);
        }
    }

    private void handleDownloadFinish(Intent intent) {

        // A finished download is reported to the adapter only when the intent carries an id.
        int id = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        if (id != -1) {
            adapter.downloadFinish(id);
        }
    }

    private void handleDownloadWait(Intent intent) {

        // A waiting state is forwarded only for a valid id, as in the other download handlers.
        int id = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
        if (id != -1) {
            adapter.downloadWait(id);
        }
    }
}
