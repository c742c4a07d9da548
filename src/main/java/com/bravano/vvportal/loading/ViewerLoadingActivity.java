/*
 * Shows download progress for one book before its reader opens. onCreate reads the book from
 * intent extras and queues it through DownloadManagerHelper; EventBus events then drive the page.
 * Progress events update the bar, an open-book event hands the download info to the presenter, and
 * a not-open event either goes to the presenter or shows an error and finishes. The presenter
 * answers through the contract View methods, ending in startViewerActivity, which launches the
 * reader and closes this page. Cancel and back both stop the download and finish.
 */
package com.bravano.vvportal.loading;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseActivity;
import com.bravano.vvportal.download.DownloadManagerHelper;
import com.bravano.vvportal.loading.event.FinishLoadViewEvent;
import com.bravano.vvportal.loading.event.FinishLoadViewOpenBookEvent;
import com.bravano.vvportal.loading.event.PublishProgressEvent;
import com.bravano.vvportal.viewer.pdf.entity.download.DownloadInfo;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 打开书籍前的加载页：下载到可以阅读后打开对应的阅读器
 */
public class ViewerLoadingActivity extends VVPBaseActivity implements ViewerLoadingContract.View, View.OnClickListener {

    /**
     * Assigned only by setPresenter.
     */
    private ViewerLoadingContract.Presenter mPresenter;

    private ProgressBar pbLoading;
    private TextView tvProgress;

    private int bookId;
    private int bookType;
    private int lessonId;
    private boolean openMediaPlaylist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer_loading);

        Intent intent = getIntent();
        // Missing extras read as -1 (false for the playlist flag); a bookId of -1 ends the page
        // below.
        bookId = intent.getIntExtra("KEY_BOOK_ID", -1);
        bookType = intent.getIntExtra("KEY_BOOK_TYPE", -1);
        lessonId = intent.getIntExtra("KEY_BOOK_LESSON_ID", -1);
        openMediaPlaylist = intent.getBooleanExtra("KEY_OPEN_MEDIA_PLAYLIST", false);

        pbLoading = findViewById(R.id.pb_viewer_loading);
        tvProgress = findViewById(R.id.tv_viewer_loading_progress);
        findViewById(R.id.btn_viewer_loading_cancel).setOnClickListener(this);
        pbLoading.setMax(100);

        // mPresenter is assigned only in setPresenter, so the next line needs this constructor to
        // have called it.
        new ViewerLoadingPresenter(this, this);
        mPresenter.setLoadingActivity(true);

        // Registered before the early-exit check; onDestroy unregisters either way.
        EventBus.getDefault().register(this);

        if (bookId == -1 || VVPApplication.instance.member == null) {
            finish();
            return;
        }

        // Only on a fresh start, so a recreated page does not queue the book again.
        if (savedInstanceState == null) {
            // 加入下载队列，可以阅读时 FinishLoadViewOpenBookEvent 通知打开
            DownloadManagerHelper.openBook(bookId, bookType, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // App-wide flag that is true while this page is in the foreground and cleared in onPause.
        VVPApplication.instance.loadingActIsResume = true;
        // subscribe runs on every resume, while unsubscribe runs in onDestroy and on cancel.
        mPresenter.subscribe();
    }

    @Override
    protected void onPause() {
        VVPApplication.instance.loadingActIsResume = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        mPresenter.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does more than finish: it also stops this book's download.
        cancelLoading();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_viewer_loading_cancel) {
            cancelLoading();
        }
    }

    private void cancelLoading() {
        mPresenter.unsubscribe();
        DownloadManagerHelper.stopDownloadWhileExitViewer(bookId);
        finish();
    }

    // ===== EventBus =====

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishViewOpenBook(FinishLoadViewOpenBookEvent event) {
        // Acts only on events for this book that carry download info and have checkWifi set.
        if (!event.checkWifi || event.downloadInfo == null || event.downloadInfo.bookId != bookId) return;
        mPresenter.openBookCheck(event.downloadInfo, event.bookFinish, event.checkWifi);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishViewNotOpenBook(FinishLoadViewEvent event) {
        if (event.bookId != bookId) return;

        // With check set, the presenter decides, using a DownloadInfo that carries only this book,
        // its type and the current member id, with every other field zero, false or empty.
        // Otherwise the page shows an error toast and closes.
        if (event.check) {
            // 下载出错，已下载的部分不能阅读时关闭
            mPresenter.notOpenBook(new DownloadInfo(bookId, bookType, VVPApplication.instance.member.id,
                    0, 0, 0, 0, false, false, "", "", 0));
        } else {
            showLoadingErrToast();
            finishLoadingActivity();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateProgress(PublishProgressEvent event) {
        setBookProgressBar(event.bookId, event.progress);
    }

    // ===== ViewerLoadingContract.View =====

    @Override
    public void setPresenter(ViewerLoadingContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * @param loadBookId 进度所属的书
     */
    @Override
    public void setBookProgressBar(int loadBookId, int progress) {
        // Progress for other books is ignored. runOnUiThread lets callers on any thread use this.
        // Progress runs 0..100 to match setMax(100), and 42 shows as "42%".
        if (loadBookId != bookId) return;
        runOnUiThread(() -> {
            pbLoading.setProgress(progress);
            tvProgress.setText(String.format(Locale.getDefault(), "%d%%", progress));
        });
    }

    @Override
    public boolean getOpenMediaPlaylist() {
        return openMediaPlaylist;
    }

    @Override
    public int getLessonId() {
        return lessonId;
    }

    @Override
    public void showLoadingErrToast() {
        runOnUiThread(() -> Toast.makeText(VVPApplication.instance, R.string.viewer_loading_error, Toast.LENGTH_SHORT).show());
    }

    @Override
    public WindowManager windowManager() {
        return getWindowManager();
    }

    @Override
    public void finishLoadingActivity() {
        // Posted to the UI thread so the presenter may call it from a background thread.
        runOnUiThread(this::finish);
    }

    @Override
    public void startViewerActivity(Intent intent, int from) {
        // Finishing right after the launch keeps this loading page out of the back stack.
        ViewerWorker.getInstance().startViewerActivity(this, intent, from);
        finish();
    }
}
