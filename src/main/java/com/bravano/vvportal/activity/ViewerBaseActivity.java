/*
 * Base activity for the book viewers that wires up a ViewerDataFragment found by tag, a book-fetch
 * task, local broadcasts and the viewer databases. onCreate opens the bookshelf and viewer
 * databases on the app executor, registers a receiver for login and purchase broadcasts, then
 * finds or adds the data fragment and reattaches any task kept there with this activity as
 * callback. Before state is saved, the task's callback is cleared and the current book and lesson
 * are recorded through ViewerWorker. Quitting detaches and cancels the task and clears it from
 * both this activity and the fragment. Login and purchase broadcasts go to the abstract
 * loginSuccess and buySuccess that subclasses implement.
 */
package com.bravano.vvportal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.helper.AppTypeHelper;
import com.bravano.vvportal.network.DownloadRequestManager;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.preference.EpubPreference;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.viewer.ViewerBaseState;
import com.bravano.vvportal.viewer.fragment.ViewerDataFragment;
import com.bravano.vvportal.viewer.pdf.GetPdfEpubBookTask;
import com.bravano.vvportal.viewer.questionbank.data.model.Question;
import com.bravano.vvportal.worker.uiworker.DialogFragmentWorker;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;

import java.util.HashMap;

public abstract class ViewerBaseActivity extends VVPTokenActivity implements GetPdfEpubBookTask.BookGetBookTaskCallback {

    /**
     * Tag for the data fragment, so a recreated activity finds the restored fragment instead of
     * adding a second one.
     */
    private static final String TAG_FRAG_VIEWER_DATA = "TAG_FRAG_VIEWER_DATA";
    /**
     * Set only by initViewerDataFrag; restoreTask and setPdfEpubBookTaskNull dereference it, so
     * they must run after onCreate has called initViewerDataFrag.
     */
    private ViewerDataFragment dataFragment;

    private ViewerBaseActivityReceiver mReceiver;

    /**
     * Held both here and in the data fragment; setPdfEpubBookTaskNull clears both references
     * together.
     */
    protected GetPdfEpubBookTask getPdfEpubBookTask;
    /**
     * bookId and bookType are what onSaveInstanceState records as the book being read.
     */
    public int bookId;
    public int bookType;

    protected void sendQuitViewerBroadcast() {
        sendQuitViewerBroadcast(true);
    }

    /**
     * With true, the quit marker is recorded as -1 for all three values. The callback is detached
     * before the task is cancelled, so the task no longer points back at this activity once the
     * quit broadcast goes out.
     */
    protected void sendQuitViewerBroadcast(boolean saveBookPosition) {
        if (saveBookPosition) {
            ViewerWorker.getInstance().setManualQuitViewerVar(-1, -1, -1);
        }

        setTaskCallbackNullParent();
        setDataFragTaskNull();
        BroadcastTool.sendQuitViewer();
        // 阅读相关静态信息重置
        ViewerWorker.getInstance().resetBookBackground();

    }

    /**
     * Cancels with true, then clears the task from the fragment and this field even when there was
     * no task.
     */
    private void setDataFragTaskNull() {
        if (getPdfEpubBookTask != null) {
            getPdfEpubBookTask.cancel(true);
        }
        setPdfEpubBookTaskNull();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        onDispatchTouchEvent();
        return super.dispatchTouchEvent(ev);
    }

    protected abstract void onDispatchTouchEvent();

    /**
     * 重置view相关的变量
     */
    protected void resetViewVar() {
        VVPApplication.instance.resetViewerVar();
    }

    protected abstract void loginSuccess();

    /**
     * Media is stopped only when this instance is a BookActivity; the login click flag is set
     * after the dialog is requested.
     */
    public void clickBtnLogin() {
        if (this instanceof BookActivity)
            ((BookActivity) this).stopAllMediaPlay();

        showLoginDialog();
        VVPApplication.instance.viewerLoginClickFlag = true;
    }

    protected abstract void buySuccess(int itemId, int itemType);

    /**
     * Needs onCreate to have run, since it dereferences the data fragment.
     */
    public void setPdfEpubBookTaskNull() {
        getViewerDataFragment().setGetPdfEpubBookTask(null);
        getPdfEpubBookTask = null;
    }

    public abstract int[] getSearchBtnPosition();

    public void pdfEpubBuyBook(ViewerBaseState vbs) {
        if (RequestWorker.networkIsAvailable()) {
            if (this instanceof BookActivity) {
                ((BookActivity) this).stopAllMediaPlay();
            }

            // In a package app with a series, the series is sold; otherwise the book is, so
            // vbs.book must be non-null there. Team buying is offered only when book.defPG is
            // non-null and isTeamBuyEnable returns true. Offline, only the network error is shown
            // and neither flag changes.
            if (AppTypeHelper.isPackageApp() && vbs.series != null) {
                showPayFragment(vbs.series, "", false);
            } else {
                showPayFragment(vbs.book, "", vbs.book.defPG != null && vbs.book.defPG.isTeamBuyEnable());
            }

            VVPApplication.instance.viewerPayClickFlag = true;
            VVPApplication.instance.viewerLoginClickFlag = true;
        } else {
            errToastNetwork();
        }
    }

    @Override
    public void showRechargeDialog() {

    }

    protected void mediaBuyClick(Book book, Series series) {
        if (RequestWorker.networkIsAvailable()) {
            // Same choice between series and book as pdfEpubBuyBook, but media keeps playing and
            // no team-buy argument is passed.
            if (AppTypeHelper.isPackageApp() && series != null) {
                showPayFragment(series, "");
            } else {
                showPayFragment(book, "");
            }

            VVPApplication.instance.viewerPayClickFlag = true;
            VVPApplication.instance.viewerLoginClickFlag = true;
        } else {
            errToastNetwork();
        }
    }

    @Override
    protected void showWebUrlFrag(Channel channel, Series series, boolean isDLNA) {
        //pdf epub paper 禁止使用的方法
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // openDB only queues work, so the databases may still be opening when onCreate returns.
        openDB();
        initReceiver();

        // Must come before restoreTask, which reads dataFragment.
        initViewerDataFrag();
        restoreTask();
    }

    @Override
    protected void openDB() {
        VVPApplication.instance.executorService.execute(()->{
            BookshelfDBM.getInstance().openDatabase();
            ViewerDBM.getInstance().openDatabase();
        });
    }

    @Override
    protected void closeDB() {
        VVPApplication.instance.executorService.execute(()->{
            BookshelfDBM.getInstance().closeDatabase();
            ViewerDBM.getInstance().closeDatabase();
        });
    }

    protected void getUpdateInfo(Book book, long uId) {
        DownloadRequestManager.getInstance().getUpdateInfoForViewer(book, uId);
    }

    private void restoreTask() {
        // Reattaches this activity as callback so results of a task kept in the fragment reach the
        // new instance.
        getPdfEpubBookTask = dataFragment.getGetPdfEpubBookTask();
        if (getPdfEpubBookTask != null) {
            getPdfEpubBookTask.setCallBack(this);
        }
    }

    @Override
    public void bookGetNewBookInfo(Book book, Object obj, int position, boolean deleteBook, HashMap<Integer, Boolean> lessonsMap, HashMap<String, Question> topics) {
        //模板基类中没有用
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before the databases are closed; closing is also queued on
        // the executor.
        BroadcastTool.unregisterLocalReceiver(mReceiver);

        closeDB();

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Detaches the callback at save time. The saved lesson parent id and lesson id fall back
        // to -1 when the static BookActivity fields are null.
        setTaskCallbackNullParent();

        // save 正在观看的书本信息
        ViewerWorker.getInstance().setBookBackground(bookId, bookType,
                BookActivity.lessonParentBook == null ? -1 : BookActivity.lessonParentBook.id,
                BookActivity.lesson == null ? -1 : BookActivity.lesson.lessonId);
    }

    private void setTaskCallbackNullParent() {
        if (getPdfEpubBookTask != null) {
            getPdfEpubBookTask.setCallBack(null);
        }
    }

    private void initViewerDataFrag() {
        FragmentManager fm = getSupportFragmentManager();
        dataFragment = (ViewerDataFragment) fm.findFragmentByTag(TAG_FRAG_VIEWER_DATA);

        if (dataFragment == null) {
            dataFragment = new ViewerDataFragment();
            // The commit is asynchronous and allows state loss, so the field keeps the new
            // fragment even before the transaction runs.
            fm.beginTransaction().add(dataFragment, TAG_FRAG_VIEWER_DATA).commitAllowingStateLoss();
        }
    }

    public ViewerDataFragment getViewerDataFragment() {
        return dataFragment;
    }

    protected void initReceiver() {
        mReceiver = new ViewerBaseActivityReceiver();

        IntentFilter intentFilter = new IntentFilter();
        // These two action strings must match the senders exactly; onReceive switches on them.
        intentFilter.addAction("viewer_book_pay_success");
        intentFilter.addAction("viewer_login_notify");

        BroadcastTool.registerLocalReceiver(mReceiver, intentFilter);
    }

    class ViewerBaseActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action are ignored.
            if (action == null) return;

            switch (action) {
                case "viewer_login_notify":
                    loginSuccess();
                    break;

                case "viewer_book_pay_success":

                    // A missing id or type extra arrives as -1 in buySuccess.
                    int itemId = intent.getIntExtra("KEY_DETAIL_ITEM_ID", -1);
                    int itemType = intent.getIntExtra("KEY_DETAIL_ITEM_TYPE", -1);

                    buySuccess(itemId, itemType);
                    break;
            }
        }
    }

    public void setNightModeField(boolean nightMode) {
        EpubPreference.setEpubNightMode(nightMode);
    }

    public abstract void enableToolbarDelayHidden();

    public void closeShareDialog() {
        DialogFragmentWorker.closeShareDialog(getSupportFragmentManager());
    }
}
