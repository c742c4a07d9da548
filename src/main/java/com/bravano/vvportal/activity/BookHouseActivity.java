/*
 * Provides the shared base behaviour for the bookshelf and store screens. onCreate restores the
 * shelf page and finds or adds a DataFragment that holds references to background tasks. Only when
 * isBookHouseAct() is true does it also register receivers, re-attach tasks, upload crash logs on
 * Wi-Fi, check for an app update and log in for push. QR codes arrive from the in-app scanner
 * result, an external scanner intent, local broadcasts and EventBus events, and are routed by open
 * type to activation, viewer, pay, login or store pages. Cache-size, cache-clearing and
 * message-count tasks run on the application executor, and each completion clears both this
 * activity's reference and the DataFragment's copy before calling the subclass hook.
 */
package com.bravano.vvportal.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.alipay.PayUtil;
import com.bravano.vvportal.course.ui.CourseClassroomRegFragment;
import com.bravano.vvportal.download.DownloadManagerHelper;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.entity.QRResult;
import com.bravano.vvportal.entity.VersionControl;
import com.bravano.vvportal.event.ClassroomRegSuccessEvent;
import com.bravano.vvportal.event.QRActivateEvent;
import com.bravano.vvportal.event.QRErrEvent;
import com.bravano.vvportal.event.QRSpecEvent;
import com.bravano.vvportal.event.QRStuffEvent;
import com.bravano.vvportal.fragment.PersonalFragment;
import com.bravano.vvportal.fragment.data.DataFragment;
import com.bravano.vvportal.fragment.dialog.BookshelfSeriesFragment;
import com.bravano.vvportal.fragment.dialog.QRActivateFragment;
import com.bravano.vvportal.fragment.dialog.VVPAlertDialog;
import com.bravano.vvportal.helper.AppTypeHelper;
import com.bravano.vvportal.helper.QRCodeHelper;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.interfaces.AlertBtnClickAdapter;
import com.bravano.vvportal.interfaces.StorePagePersonalSelectedListener;
import com.bravano.vvportal.logs.CrashLogIntentService;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.multimedia.event.DestroyMediaSessionAndCTLEvent;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.point.PointIncreaseFragment;
import com.bravano.vvportal.preference.AppPreference;
import com.bravano.vvportal.promo.CanvasserFragment;
import com.bravano.vvportal.receiver.GlobalReceiver;
import com.bravano.vvportal.task.CalculateCacheTask;
import com.bravano.vvportal.task.DelCacheTask;
import com.bravano.vvportal.task.GetMsgCountTask;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.FragmentWorker;
import com.bravano.vvportal.worker.uiworker.DialogFragmentWorker;
import com.bravano.vvportal.worker.uiworker.LoginWorker;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;
import com.yanzhenjie.permission.AndPermission;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BookHouseActivity extends VVPTokenActivity implements DelCacheTask.DelCacheTaskCallback, CalculateCacheTask.CalculateCacheTaskCallback, GetMsgCountTask.GetMsgCountTaskCallback, PersonalFragment.Callbacks {
    /**
     * Request code used by openScanActivity; onActivityResult reads only results that carry this
     * code.
     */
    public static final int REQ_CODE_QR_SCAN = 1;
    /**
     * Result codes the scanner may return. onActivityResult acts on RES_CODE_QR_URL and
     * RES_CODE_QR_ERROR, and any other code, this one included, falls through its switch with no
     * action.
     */
    public static final int RES_CODE_QR_ACTION = 1;
    public static final int RES_CODE_QR_URL = 2;
    public static final int RES_CODE_QR_ERROR = 3;
    /**
     * Layout id where the canvasser and classroom registration pages are added; set through
     * setPersonalFragmentContainer and 0 until that is called.
     */
    private int fragmentContainerResId;

    /**
     * Current shelf page, written to the saved state under VVP_SHELF_CUR_PAGE and read back in
     * restoreMyData, so it survives recreation.
     */
    public int curFakePage;

    /**
     * Main-thread handler created in onCreate; used to defer UI work and to get back from executor
     * threads, and emptied of all callbacks in onDestroy.
     */
    private Handler mHandler;

    private GlobalReceiver globalReceiver;

    /**
     * Cached result of isBookHouseAct(); when false, receivers, task re-binding, the update check,
     * push login and the intent-extra handling in onNewIntent and onResume are all skipped.
     */
    private boolean isBookHouseAct;

    private BookshelfBaseReceiver bookshelfBaseReceiver;
    /**
     * Kept as a field so that an update dialog restored after recreation can be given a new
     * listener in checkUpdateApp.
     */
    private BookshelfAlertListener mAlertListener;

    /**
     * Set by the personal page through setStorePagePersonalSelectedListener; switchPersonalPage
     * does nothing while it is null.
     */
    protected StorePagePersonalSelectedListener storePagePersonalSelectedListener;

    /**
     * data frag
     */
    private DataFragment dataFragment;

    /**
     * The same task objects are also stored in dataFragment, so a recreated activity can fetch
     * them in resetTaskCallback and attach itself as their callback.
     */
    private DelCacheTask delCacheTask;
    private CalculateCacheTask calculateCacheTask;
    private GetMsgCountTask getMsgCountTask;

    @Override
    public void showRechargeDialog() {
        // Adds the recharge page to fullContainerId rather than to fragmentContainerResId.
        FragmentWorker.showRechargeFragment(getSupportFragmentManager(), fullContainerId);
    }

    /**
     * Hooks each subclass supplies: which personal tab is showing, and how to fetch or show the
     * message count on its other pages.
     */
    public abstract boolean currentPersonalIsMessage();

    public abstract boolean currentPersonalIsActivate();

    public abstract void getMessageAtOtherPage();
    @Override
    public abstract void setMessageCountAtOtherPage(int msgCount);

    /**
     * Called from onCreate on every creation, after initDataFrag, so the DataFragment is already
     * set.
     */
    protected abstract void initPersonalFragmentContainer();

    /**
     * Receives the size from calculateCacheComplete after both task references are cleared.
     */
    protected abstract void onCalculateCache(long size);

    /**
     * Receives the count from getMsgCountComplete after both task references are cleared.
     */
    protected abstract void onGetMsgCount(int msgCount);

    /**
     * Empty by default; called after both login and logout broadcasts, once the series dialog is
     * closed.
     */
    protected void handleLoginAndLogout() {
    }

    /**
     * Run 300 ms after a legacy QR result whose open type is accepted; see handleQRResult.
     */
    protected abstract void openActivatePage();

    public abstract void turnToRec();

    /**
     * switchPersonalPage acts only on the first true flag, in the order purchase, message,
     * classroom.
     */
    public abstract void turnToPersonal(boolean clickPurchasedTab, boolean clickMsgTab, boolean clickClassroomTab);

    protected void switchPersonalPage(boolean purchase, boolean message, boolean classroom) {

        // Posted rather than run at once, so the switch happens after the current main-thread
        // message finishes; when no flag is true, no tab is switched.
        mHandler.post(() -> {
            if (storePagePersonalSelectedListener != null) {
                if (purchase) {
                    storePagePersonalSelectedListener.switchToPurchase();
                } else if (message) {
                    storePagePersonalSelectedListener.switchToMsg();
                } else if (classroom) {
                    storePagePersonalSelectedListener.switchToClassroom();
                }
            }
        });
    }

    @Override
    public void setStorePagePersonalSelectedListener(StorePagePersonalSelectedListener storePagePersonalSelectedListener) {
        this.storePagePersonalSelectedListener = storePagePersonalSelectedListener;
    }

    @Override
    public void calculateCache() {
        // Replaces the reference to any earlier task; the DataFragment copy lets the task be
        // re-bound after recreation.
        calculateCacheTask = new CalculateCacheTask(this);
        calculateCacheTask.executeOnExecutor(VVPApplication.instance.executorService);

        if (dataFragment != null) dataFragment.setCalCacheTask(calculateCacheTask);
    }

    @Override
    public int getPersonalFragmentContainer() {
        return fragmentContainerResId;
    }

    @Override
    public void setPersonalFragmentContainer(int fragmentContainerResId) {
        this.fragmentContainerResId = fragmentContainerResId;
    }

    @Override
    public void cancelCalculateCacheTask() {
        // cancel(true) lets the worker thread be interrupted; both references are dropped even
        // when no task exists.
        if (calculateCacheTask != null) {
            calculateCacheTask.cancel(true);
        }
        setCalculateCacheTaskNull();
    }

    @Override
    public void getMsgCount() {
        getMsgCountTask = new GetMsgCountTask(this);
        // Passes the logged-in member's id as the task argument, so VVPApplication.instance.member
        // must be non-null here.
        getMsgCountTask.executeOnExecutor(VVPApplication.instance.executorService, VVPApplication.instance.member.id);

        if (dataFragment != null) dataFragment.setGetMsgCountTask(getMsgCountTask);
    }

    @Override
    public void clearCache() {
        // Same pattern as calculateCache: start on the shared executor, then mirror the reference
        // into the DataFragment.
        delCacheTask = new DelCacheTask(this);
        delCacheTask.executeOnExecutor(VVPApplication.instance.executorService);

        if (dataFragment != null) dataFragment.setDelCacheTask(delCacheTask);
    }

    @Override
    public void onPersonalScanClick() {
        // The personal page's scan button goes through the same camera-permission flow as other
        // scan entry points.
        startScan();
    }

    public DataFragment getDataFragment() {
        return dataFragment;
    }

    /**
     * Detaches this activity from all three tasks so this instance is not called back once its
     * state is saved; called from onSaveInstanceState. The tasks stay reachable through
     * dataFragment.
     */
    public void releaseTaskCallback() {
        if (delCacheTask != null) {
            delCacheTask.resetCallback(null);
        }

        if (calculateCacheTask != null) {
            calculateCacheTask.resetCallback(null);
        }

        if (getMsgCountTask != null) {
            getMsgCountTask.resetCallback(null);
        }
    }

    /**
     * Counterpart of releaseTaskCallback: after recreation it takes the tasks the DataFragment
     * still holds and points their callbacks at this new instance, so completions reach the live
     * activity. Each field is overwritten even when the fragment returns null.
     */
    private void resetTaskCallback() {

        if (dataFragment != null) {

            delCacheTask = dataFragment.getDelCacheTask();

            if (delCacheTask != null) {
                delCacheTask.resetCallback(this);
            }

            calculateCacheTask = dataFragment.getCalculateCacheTask();

            if (calculateCacheTask != null) {
                calculateCacheTask.resetCallback(this);
            }

            getMsgCountTask = dataFragment.getGetMsgCountTask();

            if (getMsgCountTask != null) {
                getMsgCountTask.resetCallback(this);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the book-house activity saves the page and detaches its tasks; resetTaskCallback in
        // the next onCreate attaches them again.
        if (isBookHouseAct) {
            outState.putInt("VVP_SHELF_CUR_PAGE", curFakePage);
            releaseTaskCallback();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isBookHouseAct) {
            // Passes false, so the viewer's EPUB check runs on every start.
            checkNeedOpenEpubX(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Mirrors onCreate, which registers both receivers only under the same flag, so they are
        // never unregistered without having been registered.
        if (isBookHouseAct) {
            // 销毁广播
            unregisterGlobalReceiver();
            unregisterReceiver();
            // 清空handler中的数据
            mHandler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();

        // Read once; every later lifecycle gate uses this cached value.
        isBookHouseAct = isBookHouseAct();

        // All downloads are stopped only on a fresh launch, not on recreation from saved state.
        if (isBookHouseAct && savedInstanceState == null) {
            // 停止所有下载任务
            DownloadManagerHelper.stopDownloadAll();
        }

        // The order matters: the page is restored, then the DataFragment is found or added before
        // resetTaskCallback reads tasks from it.
        restoreMyData(savedInstanceState);

        initDataFrag();

        initPersonalFragmentContainer();

        if (isBookHouseAct) {

            // Registers the local QR, login and viewer receiver and the connectivity receiver;
            // onDestroy unregisters both.
            initReceiver();
            initGlobalReceiver();

            resetTaskCallback();

            sendErrLog();

            // Skipped for the micro-library app type; otherwise it runs only on a fresh start (see
            // checkBookBackground).
            if (!AppTypeHelper.isMicroLibApp()) {
                // check book bg
                checkBookBackground(savedInstanceState);
            }

            // check update
            checkUpdateApp();

            // push
            pushInit(savedInstanceState);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (isBookHouseAct) {
            // When the activity is reused from a notification or an external QR scan, the data
            // fragment's tasks are told to cancel, the media session is torn down and any open
            // viewer is closed before onResume handles the request.
            boolean isFromNotification = intent.getBooleanExtra("START_FROM_NOTIFICATION", false);
            boolean isFromQR = intent.getBooleanExtra("START_FROM_QR", false);
            if (isFromNotification || isFromQR) {
                BroadcastTool.setCancelDataFragTask();
                EventBus.getDefault().post(new DestroyMediaSessionAndCTLEvent());
                ViewerWorker.getInstance().manualQuitViewer();
            }
            // Replaces the stored intent, so onResume, which runs next, reads these extras rather
            // than those of the launch intent.
            setIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isBookHouseAct) {
            Intent intent = getIntent();
            // Each flag is set back to false in the stored intent before it is acted on, so a
            // later resume with the same intent does not repeat the action; the notification flag
            // wins if both are set.
            boolean isFromNotification = intent.getBooleanExtra("START_FROM_NOTIFICATION", false);
            boolean isFromQR = intent.getBooleanExtra("START_FROM_QR", false);
            if (isFromNotification) {
                intent.putExtra("START_FROM_NOTIFICATION", false);
                VVPApplication.instance.clearNotification();
                // Opens the personal page on its message tab.
                turnToPersonal(false, true, false);
            } else if (isFromQR) {
                intent.putExtra("START_FROM_QR", false);
                handleThirdQRScanner(intent);
            }
        }
    }

    /**
     * Takes the QR text from the intent's data URI and passes it on 500 ms later as a non-manual
     * scan; an intent with no data does nothing.
     */
    private void handleThirdQRScanner(Intent intent) {
        // QR code content delivered by an external scanner
        Uri uri = intent.getData();
        if (uri != null) {
            mHandler.postDelayed(() -> handleQRStringResult(uri.toString(), false), 500);
        }
    }

    /**
     * Only on a fresh start: logs the registered member in for push, or the guest member when
     * there is none; nothing happens if neither exists.
     */
    private void pushInit(Bundle savedInstanceState) {
        Member currentMember = null;
        if (savedInstanceState == null) {
            if (VVPApplication.instance.member != null) {
                currentMember = VVPApplication.instance.member;
            } else if (VVPApplication.instance.guestMember != null) {
                currentMember = VVPApplication.instance.guestMember;
            }
            if (currentMember != null) {
                VVPApplication.instance.pushLogin(currentMember);
            }
        }
    }

    private void checkBookBackground(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            ViewerWorker.getInstance().checkBookBackground(this);
        }
    }

    /**
     * With isResume false the viewer checks for an EPUB to reopen; with true nothing happens.
     */
    private void checkNeedOpenEpubX(boolean isResume) {
        if (!isResume) {
            ViewerWorker.getInstance().checkNeedOpenEPubX(this);
        }
    }

    /**
     * Listens for connectivity changes with a context-registered receiver, unlike the local
     * receiver set up in initReceiver.
     */
    private void initGlobalReceiver() {
        globalReceiver = new GlobalReceiver();
        IntentFilter request = new IntentFilter();
        request.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(globalReceiver, request);
    }

    /**
     * Looks up the fragment by the tag DATA_HOLDER and adds one only if it is absent, so a
     * recreated activity reuses the existing instance and its task references. The field points at
     * a new fragment at once, even though the commit runs later.
     */
    protected void initDataFrag() {
        final FragmentManager fragMgr = getSupportFragmentManager();
        dataFragment = (DataFragment) fragMgr.findFragmentByTag("DATA_HOLDER");

        if (dataFragment == null) {
            dataFragment = new DataFragment();

            fragMgr.beginTransaction().add(dataFragment, "DATA_HOLDER").commitAllowingStateLoss();
        }
    }

    private void restoreMyData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // getInt returns 0 when the key is missing.
            curFakePage = savedInstanceState.getInt("VVP_SHELF_CUR_PAGE");
        }
    }

    private void sendErrLog() {
        // send err log
        if (RequestWorker.networkIsWifi()) {
            Intent sendErrLogIntent = new Intent(this, CrashLogIntentService.class);
            startService(sendErrLogIntent);
        }
    }

    private void checkUpdateApp() {
        // check update
        mAlertListener = new BookshelfAlertListener();
        final FragmentManager fragMgr = getSupportFragmentManager();
        VVPAlertDialog vvpAlertDialog = (VVPAlertDialog) fragMgr.findFragmentByTag("ALERT_UPDATE_APP");

        if (vvpAlertDialog != null) {
            vvpAlertDialog.setBtnListener(mAlertListener);
        } else {
            checkVersion();
        }
    }

    /**
     * Shows the update alert when updateFlag is 1 and the local version is at or below a
     * configured version. A force match sets argument true and always shows the alert. A suggest
     * match shows it only if no suggest dialog was recorded, if the recorded suggest version
     * equals the current one but the local version has changed since, or if the current suggest
     * version is not at or below the recorded one. For example, with force empty, suggest set,
     * local at or below suggest and nothing recorded, pop is true, argument is false and both
     * versions are saved.
     */
    private void checkVersion() {
        if (VVPApplication.instance != null) {
            if (VVPApplication.instance.appInfo.updateFlag == 1) {
                boolean isForceUpdateVersionEmpty = TextUtils.isEmpty(VVPApplication.instance.appInfo.forceUpdateVersion);
                boolean isSuggestUpdateVersionEmpty = TextUtils.isEmpty(VVPApplication.instance.appInfo.suggestUpdateVersion);
                // With both versions empty there is nothing to compare against, so no dialog is
                // shown.
                if (isForceUpdateVersionEmpty && isSuggestUpdateVersionEmpty) return;

                VersionControl openVersionForce = new VersionControl(VVPApplication.instance.appInfo.forceUpdateVersion);
                VersionControl openVersionSuggest = new VersionControl(VVPApplication.instance.appInfo.suggestUpdateVersion);
                // The local version comes from DemoTool.socialETeemo(); if it is not valid, no
                // dialog is shown.
                VersionControl localVersion = new VersionControl(DemoTool.socialETeemo());

                boolean pop = false;
                boolean argument = false;

                if (localVersion.valid) {

                    // The force check comes first, so when both versions match, the dialog is the
                    // forced kind and no suggest record is written.
                    if (!isForceUpdateVersionEmpty && localVersion.isLessEqualThan(openVersionForce)) {
                        pop = true;
                        argument = true;
                    } else if (!isSuggestUpdateVersionEmpty && localVersion.isLessEqualThan(openVersionSuggest)) {

                        String suggestUpdateDialogVersion = AppPreference.getShownUpdateDialogVersion();

                        if (!TextUtils.isEmpty(suggestUpdateDialogVersion)) {

                            // The same suggest version was already shown, so the dialog is shown
                            // again only if the stored local version differs from the current one.
                            if (suggestUpdateDialogVersion.equals(VVPApplication.instance.appInfo.suggestUpdateVersion)) {

                                String shownUpdateDialogLocalVersion = AppPreference.getShownUpdateDialogLocalVersion();

                                if (!shownUpdateDialogLocalVersion.equals(DemoTool.socialETeemo())) {
                                    pop = setSuggestVersionAndFlagTrue();
                                }
                            } else {
                                VersionControl appVersion = new VersionControl(suggestUpdateDialogVersion);
                                // A different suggest version was recorded, so the dialog is shown
                                // only when the server's suggest version is not at or below the
                                // recorded one.
                                if (!openVersionSuggest.isLessEqualThan(appVersion)) {
                                    pop = setSuggestVersionAndFlagTrue();
                                }
                            }
                        } else {
                            pop = setSuggestVersionAndFlagTrue();
                        }
                    }
                }

                if (pop) {
                    // argument tells the dialog whether the update is forced;
                    // BookshelfAlertListener reads a boolean from the clicked view's tag to decide
                    // whether that button opens the update URL.
                    DialogFragmentWorker.showUpdateAlert(getResources(), getSupportFragmentManager(), "ALERT_UPDATE_APP", argument, mAlertListener);
                }
            }
        }
    }

    /**
     * Records which suggest version and which local version the dialog was shown for, so the same
     * pair is not prompted again; it returns true so callers can assign pop in one step.
     */
    private boolean setSuggestVersionAndFlagTrue() {
        AppPreference.setShownUpdateDialogLocalVersion(DemoTool.socialETeemo());
        AppPreference.setShownUpdateDialogVersion(VVPApplication.instance.appInfo.suggestUpdateVersion);
        return true;
    }

    @Override
    public void delCacheCompleted(int flag) {
        // The task reference is cleared first. Then flag -1 shows an error toast and flag 1
        // broadcasts clear_cache_success locally; any other flag only clears the reference.
        setDelCacheTaskNull();

        if (flag == -1) {
            showToast(R.string.sts_19028);
        } else if (flag == 1) {
            BroadcastTool.sendLocalBroadcast(new Intent("clear_cache_success"));
        }
    }

    /**
     * Clears both this activity's and the DataFragment's copy, so resetTaskCallback after
     * recreation does not re-bind a finished task.
     */
    public void setDelCacheTaskNull() {
        delCacheTask = null;

        if (dataFragment != null) dataFragment.setDelCacheTask(null);
    }

    @Override
    public void calculateCacheComplete(long size) {
        setCalculateCacheTaskNull();
        onCalculateCache(size);
    }

    /**
     * Same clearing as setDelCacheTaskNull, for the cache-size task; also used by
     * cancelCalculateCacheTask.
     */
    public void setCalculateCacheTaskNull() {
        calculateCacheTask = null;

        if (dataFragment != null) dataFragment.setCalCacheTask(null);
    }

    /**
     * Same clearing for the message-count task.
     */
    public void setGetMsgCountTaskNull() {
        getMsgCountTask = null;

        if (dataFragment != null) dataFragment.setGetMsgCountTask(null);
    }

    @Override
    public void getMsgCountComplete(int count) {
        setGetMsgCountTaskNull();
        onGetMsgCount(count);
    }

    /**
     * Registered in initReceiver for exactly the six actions handled below; a null action is
     * ignored.
     */
    class BookshelfBaseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String ac = intent.getAction();
            if (ac == null) {
                return;
            }
            switch (ac) {
                case "qr_worker_success":
                    handleQRSuccess(intent);
                    break;

                case "qr_worker_fail":
                    // fail
                    QRResult qrResult = (QRResult) intent.getSerializableExtra("QR_ENTITY");
                    // Integer.MIN_VALUE marks a missing error code, which qrCodeError treats like
                    // any code other than 4005 or 5003.
                    int errCode = intent.getIntExtra("QR_DATA", Integer.MIN_VALUE);
                    boolean isAdClick = false;
                    if (qrResult != null) {
                        isAdClick = qrResult.isAdClick;
                    }
                    // A toast is requested unless the result came from an ad click.
                    qrCodeError(qrResult, errCode, !isAdClick);
                    break;

                case "quit_viewer":
                    onViewerQuit();
                    break;

                case "close_series_dialog":
                    closeSeriesDialog();
                    break;

                case "global_login_notify":
                    onLoginSuccess();
                    break;

                case "logout_success":
                    onLogoutSuccess();
                    break;
            }
        }
    }

    /**
     * Closes the series dialog, notifies the media service, then lets the subclass react through
     * handleLoginAndLogout.
     */
    private void onLogoutSuccess() {
        closeSeriesDialog();
        MultimediaService.notifyLogoutSuccess();
        handleLoginAndLogout();
    }

    private void onLoginSuccess() {
        closeSeriesDialog();
        handleLoginAndLogout();
    }

    /**
     * A null QRResult is dropped, and book may be null. A non-empty code the user has not yet used
     * is reported as a QRActivateEvent carrying activateSuccess. Otherwise, with an empty code or
     * a code already used, the activation dialog is closed and the result is routed by open type.
     */
    private void handleQRSuccess(Intent intent) {
        QRResult qrResult = (QRResult) intent.getSerializableExtra("QR_ENTITY");
        Book book = (Book) intent.getSerializableExtra("QR_DATA");

        if (qrResult == null) return;

        // 激活相关
        if (!TextUtils.isEmpty(qrResult.code) && !qrResult.codeUserUsed) {
            if (qrResult.activateSuccess) {
                EventBus.getDefault().post(new QRActivateEvent(true, qrResult, book));
            } else {
                // 验证失败
                EventBus.getDefault().post(new QRActivateEvent(false, qrResult, book));
            }
        } else {
            // 激活成功之后处理
            QRActivateFragment.closeFragment(getSupportFragmentManager());
            qrOpenTypeStuff(book, qrResult);
        }
    }

    /**
     * Runs on the main thread; closes the activation dialog and follows the same routing as a
     * success broadcast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQRStuffEvent(QRStuffEvent event) {
        //激活成功后进行操作
        QRActivateFragment.closeFragment(getSupportFragmentManager());
        qrOpenTypeStuff(event.book, event.qrResult);
    }

    /**
     * Routes by openType. Type 2 adds the item to the shelf and types 3 and 4 open its detail,
     * both only in the store activity and otherwise handled as an error. Types 1 and 5 open the
     * book according to its open status, and any other value does nothing. The casts to
     * BookStoreActivity are guarded by isStoreAct().
     */
    private void qrOpenTypeStuff(Book book, QRResult qrResult) {
        if (qrResult.openType == 2) {
            if (isStoreAct()) {
                ((BookStoreActivity) this).qrAddShelf(qrResult);
            } else {
                qrCodeError(!qrResult.isAdClick);
            }
        } else if (qrResult.openType == 1 || qrResult.openType == 5) {
            // Without a Book from the intent or event, types 1 and 5 do nothing.
            if (book != null) {
                // Open status 1 asks for login and 0 shows the pay page; any other value opens the
                // viewer and adds the book to the shelf. For example, openType 5 with status 2
                // calls the viewer with openLesson true and qrResult.lessonId.
                int openStatus = UIHelper.getOpenStatus(book);
                if (openStatus == 1) {
                    showLoginDialog();
                } else if (openStatus == 0) {
                    showPayFragment(book, "");
                } else {
                    boolean openLesson = qrResult.openType == 5;
                    ViewerWorker.getInstance().openBookLoadingWithLessonIdAndAddBookcase(this, qrResult.itemId, qrResult.companyId, qrResult.companyIdentifier, qrResult.itemIdentifier, book.type, qrResult.lessonId, openLesson);
                }
            }
        } else if (qrResult.openType == 3 || qrResult.openType == 4) {
            // Opening the detail page is posted to the handler, unlike the shelf-add branch, so it
            // runs after the current message.
            mHandler.post(() -> {
                if (isStoreAct()) {
                    ((BookStoreActivity) this).qrOpenDetail(qrResult);
                } else {
                    qrCodeError(!qrResult.isAdClick);
                }
            });
        }
    }

    /**
     * Overload without a result: it passes null, which only closes the activation dialog.
     */
    private void qrCodeError(boolean toast) {
        qrCodeError(null, Integer.MIN_VALUE, toast);
    }

    /**
     * With a result, code 4005 first refreshes the user's buy list and 5003 does not. Both mark
     * the code as used and rerun the QR action with its second argument true; any other code
     * reruns it with false. Setting codeUserUsed sends a later success straight to routing in
     * handleQRSuccess instead of another activation event.
     */
    private void qrCodeError(QRResult qrResult, int errCode, boolean toast) {
        if (qrResult != null) {
            if (errCode == 4005) {
                PayUtil.getBuyList(qrResult.userId);
                qrResult.codeUserUsed = true;
                QRCodeHelper.qrActionWithItemExistCheck(qrResult, true, true);
            } else if (errCode == 5003) {
                qrResult.codeUserUsed = true;
                QRCodeHelper.qrActionWithItemExistCheck(qrResult, true, true);
            } else {
                QRCodeHelper.qrActionWithItemExistCheck(qrResult, false, true);
            }
        } else {
            QRActivateFragment.closeFragment(getSupportFragmentManager());
        }
    }

    /**
     * Undoes the registerReceiver call in initGlobalReceiver.
     */
    private void unregisterGlobalReceiver() {
        unregisterReceiver(globalReceiver);
    }

    /**
     * Undoes the local registration made in initReceiver.
     */
    private void unregisterReceiver() {
        BroadcastTool.unregisterLocalReceiver(bookshelfBaseReceiver);
    }

    /**
     * These six actions match the cases in BookshelfBaseReceiver.onReceive; registration goes
     * through BroadcastTool's local receiver API.
     */
    private void initReceiver() {
        bookshelfBaseReceiver = new BookshelfBaseReceiver();
        IntentFilter request = new IntentFilter();
        request.addAction("close_series_dialog");
        request.addAction("logout_success");
        request.addAction("global_login_notify");
        request.addAction("quit_viewer");
        request.addAction("qr_worker_fail");
        request.addAction("qr_worker_success");

        BroadcastTool.registerLocalReceiver(bookshelfBaseReceiver, request);
    }

    /**
     * Requests the camera permission at run time. The rationale dialog is shown when a rationale
     * is needed, a grant opens the scanner and a denial shows a toast.
     */
    public void startScan() {
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.CAMERA)
                .rationale((context, data, executor) -> showPermissionDialog(R.string.cam_request, context, data, executor))
                .onGranted(data -> openScanActivity())
                .onDenied(data -> showToast(R.string.cam_deny))
                .start();
    }

    private void openScanActivity() {
        Intent intent = new Intent(this, QRCodeActivity.class);
        // The result comes back to onActivityResult under REQ_CODE_QR_SCAN.
        startActivityForResult(intent, REQ_CODE_QR_SCAN);
    }

    /**
     * Runs the checks on the shared executor and logs any exception; each resulting broadcast is
     * posted back to the main thread through mHandler.
     */
    private void onViewerQuit() {
        VVPApplication.instance.executorService.execute(() -> {
            try {
                whetherSendPayLoginBroadcast();
            } catch (Exception e) {
                LogTool.error(e);
            }
        });
    }

    /**
     * The order matters: the three checks read the viewer's global flags before
     * setViewerGlobalVarDefault resets them.
     */
    private void whetherSendPayLoginBroadcast() {
        viewerLoginSuccess();
        viewerPaySuccess();
        viewerCollectSuccess();
        setViewerGlobalVarDefault();
    }

    private void viewerLoginSuccess() {
        if (VVPApplication.instance.viewerLoginSuccess) {
            mHandler.post(LoginWorker::sendLoginNotifyBroadcast);
        }
    }

    private void viewerPaySuccess() {
        if (VVPApplication.instance.viewerPaySuccess) {
            // payId and goods are copied into locals before posting, because
            // setViewerGlobalVarDefault may clear the globals before the posted broadcast runs.
            int payId = VVPApplication.instance.viewerPayId;
            PeriodGoods goods = VVPApplication.instance.viewerPayPeriodGoods;
            mHandler.post(() -> BroadcastTool.sendPaySuccessBroadcast(payId, 1, goods));
        }
    }

    private void viewerCollectSuccess() {
        if (VVPApplication.instance.viewerCollBookSuccess) {
            // bookId is captured for the same reason as payId above.
            int bookId = VVPApplication.instance.viewerCollBookId;
            mHandler.post(() -> BroadcastTool.sendBookAddCollToDetail(bookId));
        }
    }

    /**
     * Returns every viewer flag to its idle value: false for flags, -1 for ids and null for goods.
     */
    private void setViewerGlobalVarDefault() {
        VVPApplication.instance.viewerLoginClickFlag = false;
        VVPApplication.instance.viewerLoginSuccess = false;
        VVPApplication.instance.viewerPayClickFlag = false;
        VVPApplication.instance.viewerPaySuccess = false;
        VVPApplication.instance.viewerPayId = -1;
        VVPApplication.instance.viewerCollBookSuccess = false;
        VVPApplication.instance.viewerCollBookId = -1;
        VVPApplication.instance.viewerPayPeriodGoods = null;
        VVPApplication.instance.viewerPayPeriodAuthorized = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_QR_SCAN) {
            // Defaults to "error" when no data came back; getStringExtra can still yield null if
            // the extra is absent.
            String dataString = "error";
            if (data != null) {
                dataString = data.getStringExtra("data");
            }
            // Only URL and error results are acted on; RES_CODE_QR_ACTION, cancellation and other
            // codes are ignored.
            switch (resultCode) {
                case RES_CODE_QR_URL:
                    qrCodeScanSuccess(dataString);
                    break;
                case RES_CODE_QR_ERROR:
                    // qr scanner error
                    qrCodeError(true);
                    break;
            }
        }
    }

    /**
     * A type query parameter equal to "1" opens classroom registration with the full string.
     * Anything else, including a parse failure, goes to openUrl. For example, a URL ending in
     * "?type=1" opens registration, and one ending in "?type=2" goes to openUrl.
     */
    private void qrCodeScanSuccess(String dataString) {
        int qrType = 0;
        try {
            Uri uri = Uri.parse(dataString);
            String qrCodeType = uri.getQueryParameter("type");
            if (qrCodeType != null && qrCodeType.equals("1")) {
                qrType = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (qrType != 0) {
            openClassroomRegFragment(dataString);
        } else {
            openUrl(dataString);
        }
    }

    /**
     * Canvasser codes need a member account, so a guest is sent to login; other codes open the
     * activation dialog with the raw string. Any exception, for instance from a null member, ends
     * in qrCodeError with its toast flag set to the inverse of isManual.
     */
    public void handleQRStringResult(String dataString, boolean isManual) {
        try {
            boolean scanCanvasser = QRCodeHelper.isScanCanvasser(dataString);
            if (scanCanvasser && VVPApplication.instance.member.isGuest()) {
                // 游客的情况下 推广码跳转到登录
                showLoginDialog();
            } else {
                QRActivateFragment.showFragment(getSupportFragmentManager(), dataString, scanCanvasser, isManual);
            }
        } catch (Exception e) {
            qrCodeError(!isManual);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQRERREvent(QRErrEvent event) {
        QRActivateFragment.closeFragment(getSupportFragmentManager());
        // Closes the activation dialog, then takes the no-result error path.
        qrCodeError(event.showToast);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQRSpecEvent(QRSpecEvent event) {
        QRActivateFragment.closeFragment(getSupportFragmentManager());

        // The activation dialog is always closed first; a null result stops here.
        if (event.qrResult == null) return;
        handleQRResult(event.qrResult);
    }

    /**
     * Legacy codes with open type 0 to 5 or 9 open the activation page after 300 ms, and other
     * types are errors. Canvasser results with status 1 show s0052, mark the member as a canvasser
     * and open the canvasser page, while other statuses show s0053. Results that are neither kind
     * are ignored.
     */
    private void handleQRResult(QRResult qrResult) {
        if (qrResult.isLegacy()) {
            // 旧版本 书籍验证码
            int openType = qrResult.openType;
            if (openType != 0
                    && openType != 1
                    && openType != 2
                    && openType != 3
                    && openType != 4
                    && openType != 5
                    && openType != 9) {
                qrCodeError(!qrResult.isAdClick);
            } else {
                mHandler.postDelayed(this::openActivatePage, 300);
            }
        } else if (qrResult.isCanvasser()) {
            // 推广码
            if (qrResult.status == 1) {
                showImgToast(R.string.s0052, true);
                VVPApplication.instance.member.isCanvasser = 1;
                openCanvasserFragment(qrResult);
            } else {
                showImgToast(R.string.s0053, true);
            }
        }
    }

    /**
     * Adds the page to fragmentContainerResId on the back stack; the tag check keeps more than one
     * from being added.
     */
    private void openCanvasserFragment(QRResult qrResult) {
        final FragmentManager fm = getSupportFragmentManager();
        Fragment acFrag = fm.findFragmentByTag("FRAG_CANVASSER");
        if (acFrag == null) {
            CanvasserFragment canvasserFragment = CanvasserFragment.newInstance(qrResult);
            fm.beginTransaction().add(fragmentContainerResId, canvasserFragment, "FRAG_CANVASSER").addToBackStack(null).commitAllowingStateLoss();
        }
    }

    /**
     * Same single-instance pattern as openCanvasserFragment, for classroom registration with the
     * scanned string.
     */
    public void openClassroomRegFragment(String data) {
        final FragmentManager fm = getSupportFragmentManager();
        Fragment acFrag = fm.findFragmentByTag("FRAG_CLASSROOM_REG");
        if (acFrag == null) {
            CourseClassroomRegFragment regFragment = CourseClassroomRegFragment.newInstance(data);
            fm.beginTransaction().add(fragmentContainerResId, regFragment, "FRAG_CLASSROOM_REG").addToBackStack(null).commitAllowingStateLoss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJoinSuccess(ClassroomRegSuccessEvent event) {
        turnToPersonal(false, false, true);
    }

    /**
     * Shown over fullContainerId with an alpha animation; skipped if one is already present under
     * the tag.
     */
    public void showPointAlert(int increasePoint) {
        final FragmentManager fm = getSupportFragmentManager();
        Fragment pointFrag = fm.findFragmentByTag("FRAG_POINT_INCREASE");
        if (pointFrag == null) {
            PointIncreaseFragment fragment = PointIncreaseFragment.newInstance(increasePoint);
            FragmentWorker.getTransactionWithAnimAlpha(fm).add(fullContainerId, fragment, "FRAG_POINT_INCREASE").commitAllowingStateLoss();
        }
    }

    /**
     * Removes the point page added by showPointAlert, if it is present.
     */
    public void closePointAlert() {
        final FragmentManager fm = getSupportFragmentManager();
        Fragment pointFrag = fm.findFragmentByTag("FRAG_POINT_INCREASE");
        if (pointFrag != null) {
            fm.beginTransaction().remove(pointFrag).commitAllowingStateLoss();
        }
    }

    public void openSeriesDialog(int seriesId, boolean isFromShelf) {
        BookshelfSeriesFragment dialog = BookshelfSeriesFragment.getInstance(seriesId, isFromShelf);
        // Uses the tag that closeSeriesDialog looks up; login, logout and close_series_dialog
        // broadcasts dismiss this dialog.
        dialog.show(getSupportFragmentManager(), "FRAG_BS_SERIES_DIALOG");
    }

    private void closeSeriesDialog() {
        BookshelfSeriesFragment dialogFragment = (BookshelfSeriesFragment) getSupportFragmentManager().findFragmentByTag("FRAG_BS_SERIES_DIALOG");
        if (dialogFragment != null) {
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Both buttons read a boolean from the clicked view's tag under R.id.alert_update_app. The
     * positive button opens updateUrl when it is true and the negative button when it is false;
     * alerts with other tags are ignored.
     */
    private class BookshelfAlertListener extends AlertBtnClickAdapter {
        @Override
        public void onAlertPosClick(String tag, View view) {
            //update
            if (tag.equals("ALERT_UPDATE_APP")) {
                if ((boolean) view.getTag(R.id.alert_update_app)) {
                    openUrl(VVPApplication.instance.appInfo.updateUrl);
                }
            }
        }

        @Override
        public void onAlertNegClick(String tag, View view) {
            // update
            if (tag.equals("ALERT_UPDATE_APP")) {
                if (!(boolean) view.getTag(R.id.alert_update_app)) {
                    openUrl(VVPApplication.instance.appInfo.updateUrl);
                }
            }
        }
    }
}
