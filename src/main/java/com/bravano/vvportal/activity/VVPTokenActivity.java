/*
 * Abstract base activity that runs app start-up and hosts the shared login, pay and navigation
 * flows for its subclasses. In onCreate it first classifies the concrete subclass into actType. It
 * then keeps a headless data fragment, fixes the screen orientation and starts the token step. The
 * token and member steps continue through local broadcasts whose action names end in a
 * per-instance initActionId. When the app-info broadcast arrives, the welcome activity finishes
 * start-up. Login and pay dialogs set dialogIsShowing and lock the screen, and the
 * PayDialogCallback methods or closeLoginDialog undo it. That flag, the action id and wxLogin are
 * saved across activity recreation.
 */
package com.bravano.vvportal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.alipay.PayUtil;
import com.bravano.vvportal.baby.BabyInitFragment;
import com.bravano.vvportal.browser.BrowserActivityHelper;
import com.bravano.vvportal.bugfix.DummyActivity;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.download.DownloadManagerHelper;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Goods;
import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.entity.MicroLibPageExtend;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.entity.PurchaseFolder;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.entity.WebUrlEntity;
import com.bravano.vvportal.fragment.data.TokenDataFragment;
import com.bravano.vvportal.fragment.dialog.PayFragment;
import com.bravano.vvportal.fragment.dialog.VVPAlertDialog;
import com.bravano.vvportal.goods.GoodsPayFragment;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.helper.TokenHelper;
import com.bravano.vvportal.interfaces.AlertBtnClickAdapter;
import com.bravano.vvportal.login.LoginFragment;
import com.bravano.vvportal.login.event.LoginCancelEvent;
import com.bravano.vvportal.login.event.QQLoginCancelEvent;
import com.bravano.vvportal.login.event.QQLoginCompleteEvent;
import com.bravano.vvportal.login.event.QQLoginErrorEvent;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.multimedia.MultimediaActivity;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.multimedia.event.DestroyMediaSessionAndCTLEvent;
import com.bravano.vvportal.multimedia.event.RemoveCtlAllEvent;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.preference.AppPreference;
import com.bravano.vvportal.splash.WelcomeActivity;
import com.bravano.vvportal.statistic.StatisticService;
import com.bravano.vvportal.statistic.StatisticWorker;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.FragmentWorker;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.worker.uiworker.DialogFragmentWorker;
import com.bravano.vvportal.worker.uiworker.LoginWorker;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.sql.SQLException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Subclasses must set the two container ids and provide the recharge dialog and the web-url
 * fragment; PayFragment reports back through the PayDialogCallback methods below.
 */
public abstract class VVPTokenActivity extends VVPNoWifiActivity implements PayFragment.PayDialogCallback {

    /**
     * Prefix of volleyTag, so each instance's requests share one tag built from this name and its
     * creation time.
     */
    private final static String TAG = VVPTokenActivity.class.getSimpleName();

    /**
     * Container for PurchaseRecordFragment; initContainerId must set it during onCreate, before
     * any fragment can be added here.
     */
    protected int fullContainerId;
    /**
     * Container for GoodsPayFragment, also set by the subclass in initContainerId.
     */
    protected int fullContainerIdTop;
    // 网络请求使用的volleyTag，activity销毁时通过cancelReqQueue取消对应请求
    private String volleyTag;
    /**
     * Runs the delayed process exit in appError; onDestroy clears its callbacks.
     */
    private Handler vvpHandler;
    private static final String KEY_INIT_ACTION_ID = "KEY_INIT_ACTION_ID";
    /**
     * Suffix appended to every init broadcast action, so a receiver only reacts to results of
     * requests this instance started; kept across recreation so answers to earlier requests still
     * match.
     */
    private String initActionId;
    private VVPReceiver vvpReceiver;

    // 点击返回间隔2秒，关闭应用用
    protected long initTime;
    /**
     * Static, so the time of the last back press is shared by every activity of this type, not
     * kept per instance.
     */
    protected static long backKeyTouchTime = 0;
    /**
     * Window in milliseconds within which a second back press exits the app.
     */
    protected static final int EXIT_WAIT_TIME = 2000;

    // 因使用fragment而需要重复使用的单击监听器
    private TokenAlertListener mAlertListener;

    /**
     * Headless fragment found by tag in initMyDataFrag, so the same instance survives activity
     * recreation.
     */
    private TokenDataFragment tokenDataFragment;

    public TokenDataFragment getTokenDataFragment() {
        return tokenDataFragment;
    }

    /**
     * 1-书城 2-书架 3-阅读器 4-微图 5-纯微图 6-欢迎页
     */
    private int actType;

    public int getActType() {
        return actType;
    }

    /**
     * QQ *************************************************************************************************************************************************
     */

    public Tencent mTencent;
    /**
     * Created lazily in initQQInstanceAndListener; onActivityResult hands it to the QQ SDK.
     */
    public QQListener qqListener;
    private static final String KEY_WX_LOGIN = "KEY_WX_LOGIN";
    /**
     * Saved and restored with the instance state; a fresh start sets it to false.
     */
    public boolean wxLogin;

    /**
     * life cycle *****************************************************************************************************************************************
     */

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Tear-down order: listeners and receiver first. Then pending handler work is dropped,
        // which also cancels a scheduled exit from appError. Last, every request tagged with
        // volleyTag is cancelled.
        shouldUnRegisterEventBus();
        if (vvpReceiver != null)
            BroadcastTool.unregisterLocalReceiver(vvpReceiver);
        if (vvpHandler != null)
            vvpHandler.removeCallbacksAndMessages(null);
        VVPApplication.instance.cancelReqQueue(volleyTag);
        super.onDestroy();
    }

    // activity可能被回收
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // dialogIsShowing is stored under KEY_FORCE_PORT.
        outState.putBoolean(KEY_FORCE_PORT, dialogIsShowing);
        outState.putString(KEY_INIT_ACTION_ID, initActionId);
        outState.putBoolean(KEY_WX_LOGIN, wxLogin);
    }

    private static final String KEY_FORCE_PORT = "KEY_FORCE_PORT";
    /**
     * True while a login or pay dialog has locked the screen orientation; resetScreen sets it back
     * to false.
     */
    public boolean dialogIsShowing;

    /**
     * With no saved state, a new id is taken from the current time, e.g. 1700000000000 becomes
     * "1700000000000", and broadcasts then use names like "APP_INIT_NET_FAIL1700000000000".
     */
    private void restoreData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            dialogIsShowing = savedInstanceState.getBoolean(KEY_FORCE_PORT);
            initActionId = savedInstanceState.getString(KEY_INIT_ACTION_ID);
            wxLogin = savedInstanceState.getBoolean(KEY_WX_LOGIN);
        } else {
            initActionId = String.valueOf(System.currentTimeMillis());
            wxLogin = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: actType must be set before initScreenOrientation and isWelcomeAct, and
        // initActionId must be restored before initReceiver builds its filter. If the welcome
        // activity returns early, the receiver and handler stay null, and onDestroy checks for
        // that.
        super.onCreate(savedInstanceState);

        initActType();
        
        initMyDataFrag();

        initContainerId();

        initDeviceOrientation();

        initScreenOrientation();

        shouldRegisterEventBus();

        // 在外部启动的闪屏，双击home返回出现-需手动管理闪屏
        if (isWelcomeAct()) {
            // Clears notifications before deciding whether this splash should start at all.
            VVPApplication.instance.clearNotification();
            if (doNotLaunchWelcome()) return;
        }

        restoreData(savedInstanceState);

        initReceiver();

        // initTime also feeds volleyTag, e.g. TAG plus 1700000000000.
        initTime = System.currentTimeMillis();
     
        volleyTag = TAG + initTime;

        // Created on the main thread, so delayed runnables run on the UI looper.
        vvpHandler = new Handler();

        mAlertListener = new TokenAlertListener();
        // After recreation, restored dialog fragments no longer hold listeners, so the pay
        // callback and alert listener are attached again by tag.
        resetDialogFragmentListener();

        // Starts the token, member and app-info chain.
        checkPermission();
    }

    /**
     * Must assign fullContainerId and fullContainerIdTop.
     */
    protected abstract void initContainerId();

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Reuses the fragment tagged TOKEN_ACT_DATA_HOLDER if one is already registered; otherwise
     * adds a new one without a view, using commitAllowingStateLoss.
     */
    private void initMyDataFrag() {
        FragmentManager fm = getSupportFragmentManager();
        tokenDataFragment = (TokenDataFragment) fm.findFragmentByTag("TOKEN_ACT_DATA_HOLDER");
        if (tokenDataFragment == null) {
            tokenDataFragment = new TokenDataFragment();
            fm.beginTransaction().add(tokenDataFragment, "TOKEN_ACT_DATA_HOLDER").commitAllowingStateLoss();
        }
    }

    /**
     * When the task already has other activities and this welcome activity was started again from
     * the launcher (ACTION_MAIN with CATEGORY_LAUNCHER), it finishes itself and returns true, so
     * onCreate stops before any init.
     */
    private boolean doNotLaunchWelcome() {
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Holds a Configuration.ORIENTATION_* value; the preference returns 0 when nothing has been
     * stored yet.
     */
    public int deviceDefaultOrientation;

    private void initDeviceOrientation() {
        // Computed once per install and then read from preferences, so the device's rotation at a
        // later launch cannot change it.
        int orientation = AppPreference.getDeviceDefaultOrientation();
        if (orientation == 0) {
            orientation = getDeviceDefaultOrientation();
            AppPreference.setDeviceDefaultOrientation(orientation);
        }
        this.deviceDefaultOrientation = orientation;
    }

    /**
     * Works out the device's natural orientation from the current rotation and configuration. At
     * rotation 0 or 180 with a landscape configuration, or at 90 or 270 with a portrait one, the
     * natural orientation is landscape. For example, a phone turned sideways reports rotation 90
     * with a landscape configuration, which gives portrait. Landscape is also returned when no
     * window manager or display is available.
     */
    private int getDeviceDefaultOrientation() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            if (display == null) {
                return Configuration.ORIENTATION_LANDSCAPE;
            }

            Configuration config = getResources().getConfiguration();
            int rotation = display.getRotation();

            if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                    config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    || (
                    (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                            config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
                return Configuration.ORIENTATION_LANDSCAPE;
            } else {
                return Configuration.ORIENTATION_PORTRAIT;
            }
        }


        return Configuration.ORIENTATION_LANDSCAPE;
    }

    private void initScreenOrientation() {
        // Viewer activities (actType 3) unlock rotation, except MultimediaActivity and
        // BookActivity, which set their own; every other type goes through setScreenPortAtPhone.
        if (isViewerAct()) {
            if (!(this instanceof MultimediaActivity) && !(this instanceof BookActivity)) {
                UITool.setScreenUnspecified(this);
            }
        }
        else {
            UITool.setScreenPortAtPhone(this);
        }
    }

    private void initActType() {
        // Checks run in order and the first match wins; a subclass matching none keeps actType 0,
        // so every is*Act check returns false.
        if (this instanceof WelcomeActivity) actType = 6;
        else if (this instanceof BookSetActivity) actType = 2;
        else if (this instanceof BookStoreActivity) actType = 1;
        else if (this instanceof MicroLibActivity) {
            // A MicroLibActivity started without IS_PURE counts as pure (5); only an explicit
            // false makes it the store variant (4).
            if (getIntent().getBooleanExtra("IS_PURE", true)) {
                actType = 5;
            } else {
                actType = 4;
            }
        }
        else if (this instanceof ViewerBaseActivity) actType = 3;
    }

    private void resetDialogFragmentListener() {
        FragmentManager fm = getSupportFragmentManager();
        // Looks up the dialogs by the same tags used when showing them.
        PayFragment pf = (PayFragment) fm.findFragmentByTag("FRAG_PAY");
        VVPAlertDialog kickFragment = (VVPAlertDialog) fm.findFragmentByTag("ALERT_KICK_MEMBER");
        VVPAlertDialog requestSDFragment = (VVPAlertDialog) fm.findFragmentByTag("ALERT_PERMISSION_SD_CARD");

        if (null != pf) {
            pf.setCallback(this);
        }

        if (null != kickFragment) {
            kickFragment.setBtnListener(mAlertListener);
        }

        if (null != requestSDFragment)
            requestSDFragment.setBtnListener(mAlertListener);
    }

    public void showBeenKickDialog() {
        // Shown under the tag ALERT_BEEN_KICK, which resetDialogFragmentListener does not rewire.
        DialogFragmentWorker.showBeenKickedAlert(getResources(), getSupportFragmentManager(), "ALERT_BEEN_KICK");
    }

    public void closePayFragment() {
        FragmentManager fm = getSupportFragmentManager();
        PayFragment pf = (PayFragment) fm.findFragmentByTag("FRAG_PAY");
        // dismissAllowingStateLoss lets this run even after the instance state has been saved.
        if (null != pf)
            pf.dismissAllowingStateLoss();
    }

    public void showPayFragment(Goods g, String source) {
        boolean teamBuyEnable = false;
        // Team buy defaults to false when the goods carry no default period goods.
        if (g.defPG != null) {
            teamBuyEnable = g.defPG.isTeamBuyEnable();
        }
        showPayFragment(g, source, teamBuyEnable);
    }

    public void showPayFragment(Goods g, String source, boolean teamBuyEnable) {
        // Shows nothing and toasts a network error when offline or when defPG is null. An
        // only-partly-sold item shows no dialog and no toast.
        if (RequestWorker.networkIsAvailable() && g.defPG != null) {
            if (!g.defPG.isOnlySalePart()) {
                if (ItemTypeHelper.isBook(g.itemType)) {
                    // Books are sent with payType 1, their own type, cover, author and the
                    // caller's source.
                    Book b = (Book) g;
                    showPayFragment(b.id, 1, b.type, b.name, b.companyIdentifier, b.identifier, b.companyId, b.cover, b.defPG, b.author, source, teamBuyEnable);
                } else {
                    Series s = (Series) g;
                    // Series are sent with payType 2, type -1, the thumb as cover, and empty
                    // author and source.
                    showPayFragment(s.id, 2, -1, s.name, s.companyIdentifier, s.identifier, s.companyId, s.thumb, s.defPG, "", "", teamBuyEnable);
                }
            }
        } else {
            errToastNetwork();
        }
    }

    private void showPayFragment(int id, int payType, int type, String name, String companyIdentifier, String bID, int companyId, String cover, PeriodGoods periodGoods, String author, String source, boolean teamBuyEnable) {
        // Marks the dialog as showing and locks the screen first; the PayDialogCallback methods
        // call resetScreen to undo both.
        dialogIsShowing = true;
        UITool.setScreenWhenLoginBuy(this);
        // Passes no lesson list and alipay mode 1.
        DialogFragmentWorker.showPayFragment(getSupportFragmentManager(), id, payType, type, name, companyId, companyIdentifier, bID, cover, this, periodGoods, author, source, null, 1, teamBuyEnable);
    }

    public void showPayFragmentWithPeriodGood(Book b, ArrayList<Lesson> lessonSelectedList) {
        // Defaults to alipay mode 2.
        showPayFragmentWithPeriodGood(b, lessonSelectedList, 2);
    }

    public void showPayFragmentWithPeriodGood(Book b, ArrayList<Lesson> lessonSelectedList, int alipayMode) {
        if (RequestWorker.networkIsAvailable() && b.defPG != null) {
            showPayFragmentWithPeriodGood(b.id, 1, b.type, b.name, b.companyIdentifier, b.identifier, b.companyId, b.cover, b.defPG, b.author, "", lessonSelectedList, alipayMode);
        } else {
            errToastNetwork();
        }
    }

    private void showPayFragmentWithPeriodGood(int id, int payType, int type, String name, String companyIdentifier, String bID, int companyId, String cover, PeriodGoods periodGoods, String author, String source, ArrayList<Lesson> lessonSelectedList, int alipayMode) {
        // Unlike the goods path, this path leaves dialogIsShowing and the screen lock unchanged
        // and always turns team buy off.
        DialogFragmentWorker.showPayFragment(getSupportFragmentManager(), id, payType, type, name, companyId, companyIdentifier, bID, cover, this, periodGoods, author, source, lessonSelectedList, alipayMode, false);
    }

    public void showGoodsPayUI(Book b, ArrayList<Lesson> lessonSelectedList, Lesson freeTrailLesson) {
        // Offline calls only show the network toast.
        if (RequestWorker.networkIsAvailable()) {
            showGoodsPayFragment(b, lessonSelectedList, freeTrailLesson);
        } else {
            errToastNetwork();
        }
    }

    private void showGoodsPayFragment(Book b, ArrayList<Lesson> lessonSelectedList, Lesson freeTrailLesson) {
        FragmentManager fm = getSupportFragmentManager();
        GoodsPayFragment goodsPayFragment = (GoodsPayFragment) fm.findFragmentByTag("FRAG_GOODS_PAY");
        // Adds the fragment only if none with this tag exists, so repeated taps cannot stack
        // copies; it goes on the back stack so hideGoodsPayFragment can pop it.
        if (null == goodsPayFragment) {
            FragmentTransaction ft = FragmentWorker.getTransactionWithAnimAlpha(fm);
            goodsPayFragment = GoodsPayFragment.newInstance(b, lessonSelectedList, freeTrailLesson);
            ft.addToBackStack(null);
            ft.add(fullContainerIdTop, goodsPayFragment, "FRAG_GOODS_PAY").commitAllowingStateLoss();
        }
    }

    public void hideGoodsPayFragment() {
        FragmentManager fm = getSupportFragmentManager();
        GoodsPayFragment goodsPayFragment = (GoodsPayFragment) fm.findFragmentByTag("FRAG_GOODS_PAY");
        if (null != goodsPayFragment) {
            // Pops the top back-stack entry synchronously; this removes the goods pay fragment
            // when it is the entry on top.
            fm.popBackStackImmediate();
        }
    }

    public void openPurchaseRecordFragment(PurchaseFolder folder) {
        FragmentManager fm = getSupportFragmentManager();
        PurchaseRecordFragment fg = (PurchaseRecordFragment) fm.findFragmentByTag("FRAG_PURCHASE_RECORD");
        // Same pattern as the goods pay fragment, but in fullContainerId with a plain transaction
        // and no alpha animation.
        if (null == fg) {
            FragmentTransaction ft = fm.beginTransaction();
            fg = PurchaseRecordFragment.newInstance(folder);
            ft.addToBackStack(null);
            ft.add(fullContainerId, fg, "FRAG_PURCHASE_RECORD").commitAllowingStateLoss();
        }
    }

    public void closePurchaseRecordFragment() {
        FragmentManager fm = getSupportFragmentManager();
        PurchaseRecordFragment fg = (PurchaseRecordFragment) fm.findFragmentByTag("FRAG_PURCHASE_RECORD");
        if (null != fg) {
            fm.popBackStackImmediate();
        }
    }

    @Override
    public void payDialogLoginClick() {
        // Login from inside the pay dialog opens the regular login dialog, which sets the screen
        // lock again.
        showLoginDialog();
    }

    @Override
    public void payDialogDismissClick() {
        // Dismiss, error and success all clear the orientation lock through resetScreen.
        resetScreen();
    }

    @Override
    public void paySuccessOrDuplicate() {
        resetScreen();
        // After a success or a duplicate purchase, the goods pay fragment is popped as well.
        hideGoodsPayFragment();
    }

    @Override
    public void payDialogError() {
        resetScreen();
    }


    private void resetScreen() {
        dialogIsShowing = false;
        // Counterpart of UITool.setScreenWhenLoginBuy, called from every pay callback and from
        // closeLoginDialog.
        UITool.resetScreenWhenLoginBuy(this);
    }

    /**
     * Each subclass shows its own recharge UI; hiding it is shared below.
     */
    public abstract void showRechargeDialog();

    public void hideRechargeDialog() {
        FragmentWorker.hideRechargeFragment(getSupportFragmentManager());
    }

    /**
     * baby init
     */

    public void showBabyInitDialog(boolean forceInit) {
        // forceInit is passed straight to BabyInitFragment.
        BabyInitFragment.showFragment(getSupportFragmentManager(), forceInit);
    }

    public void closeBabyInitDialog() {
        BabyInitFragment.closeFragment(getSupportFragmentManager());
    }

    /**
     * login **********************************************************************************************************************************************
     */

    // 登录框

    /**
     * 登录按钮点击
     */
    public void showLoginDialog() {
        // Locks the orientation before showing; closeLoginDialog releases it.
        dialogIsShowing = true;
        UITool.setScreenWhenLoginBuy(this);
        LoginFragment.showFragment(getSupportFragmentManager(), false, false);
    }

    public void showBindPhoneDialog() {
        dialogIsShowing = true;
        UITool.setScreenWhenLoginBuy(this);
        // Same login fragment, with the second flag turned on for phone binding.
        LoginFragment.showFragment(getSupportFragmentManager(), false, true);
    }

    public void showForceLoginDialog() {
        // The forced login neither sets dialogIsShowing nor locks the screen.
        LoginFragment.showFragment(getSupportFragmentManager(), true, false);
    }

    public void removeLoginDialog() {
        closeLoginDialog();
        // The cancel event is posted after the dialog closes, so the login state and QQ/WeChat
        // fields are already cleared for subscribers.
        EventBus.getDefault().post(new LoginCancelEvent());
    }

    // 踢人框

    /**
     * 登录框登录-被踢
     */
    public void showKickMember(Member m) {
        // Kick prompt after a login from the dialog: no password is sent, and the member's type
        // and login token are used instead.
        DialogFragmentWorker.showKickMemberAlert(getResources(), getSupportFragmentManager(),
                "ALERT_KICK_MEMBER", mAlertListener, m.account, "", m.type, m.loginToken);
    }

    /**
     * 加载中用户登录-被踢
     */
    public void showKickMember(String account, String password) {
        // Kick prompt during start-up login: the password is sent with user type 1 and no token.
        DialogFragmentWorker.showKickMemberAlert(getResources(), getSupportFragmentManager(),
                "ALERT_KICK_MEMBER", mAlertListener, account, password, 1, "");
    }

    /**
     * 点击踢人按钮
     */
    private void handleKickMemberClick(View v) {
        // The account data travels as view tags set on the alert button. The release request runs
        // on the apiService executor, and its callback returns to the UI thread before touching
        // views.
        VVPApplication.instance.apiService.execute(() -> {
            try {
                String account = (String) v.getTag(R.id.release_device_login_account);
                String pass = (String) v.getTag(R.id.release_device_login_password);
                String token = (String) v.getTag(R.id.release_device_login_token);
                int userType = (int) v.getTag(R.id.release_device_user_type);
                int action = RequestWorker.PARAM_TYPE_LOGIN;
                RequestWorker.releaseDevice(new RequestWorker.RequestSimpleCallback(action) {
                    @Override
                    public void callback() {
                        runOnUiThread(() -> {
                            // On success it shows a toast and closes the login dialog, which also
                            // clears the screen lock and QQ/WeChat login data.
                            showToast(R.string.created);
                            closeLoginDialog();
                        });
                    }
                }, account, pass, userType, token);
            } catch (Exception e) {
            }
        });
    }

    // 自定义提示框

    /**
     * 显示自定义提示
     */
    public void showAlertDialog(String title, String content) {
        // Always uses the tag ALERT_VIDEO_ERROR and the positive text sts_14028, whatever the
        // title and content.
        VVPAlertDialog.newInstance(title, null, content, getString(R.string.sts_14028)
                , null, true, true).show(getSupportFragmentManager(), "ALERT_VIDEO_ERROR");
    }

    /**
     * register ***********************************************************************************************************************************************
     */

    private void initReceiver() {
        // Registered with the local broadcast tool and unregistered in onDestroy; each action
        // carries the initActionId suffix.
        vvpReceiver = new VVPReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("APP_INIT_NET_FAIL" + initActionId);
        intentFilter.addAction("APP_INIT_SERVER_FAIL" + initActionId);
        intentFilter.addAction("APP_INIT_MEMBER_SUCCESS" + initActionId);
        intentFilter.addAction("APP_INIT_TOKEN_SUCCESS" + initActionId);
        intentFilter.addAction("app_get_app_info_success" + initActionId);
        intentFilter.addAction("app_get_app_info_fail" + initActionId);
        BroadcastTool.registerLocalReceiver(vvpReceiver, intentFilter);
    }

    class VVPReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are compared with the same suffixed names used in the filter.
            String action = intent.getAction();
            if (action == null) return;

            if (action.equals("APP_INIT_SERVER_FAIL" + initActionId) || action.equals("APP_INIT_NET_FAIL" + initActionId)) {
                // Network and server failures are both reported as error 2.
                appError(2);
            } else if (action.equals("APP_INIT_TOKEN_SUCCESS" + initActionId)) {
                handleInitTokenSuccess();
            } else if (action.equals("APP_INIT_MEMBER_SUCCESS" + initActionId)) {
                handleInitMemberSuccess();
            } else if (
                    action.equals("app_get_app_info_fail" + initActionId)
                            || action.equals("app_get_app_info_success" + initActionId)
            ) {
                // Success and failure both end the welcome flow; only the welcome activity reacts,
                // and it tries to send the statistics log first.
                if (isWelcomeAct()) {
                    StatisticWorker.trySendStatisticLog();
                    ((WelcomeActivity) VVPTokenActivity.this).handleInitFinish();
                }
            }
        }
    }

    private void handleInitTokenSuccess() {
        // The bookshelf database stays open only for the member check and is closed in finally,
        // even when the check throws.
        BookshelfDBMP bookshelfDBMP = BookshelfDBM.getInstance().openDatabase();
        try {
            checkMember(bookshelfDBMP);
        } catch (SQLException e) {
            LogTool.error(e);
            // A database failure is reported as error 3, which exits the app.
            appError(3);
        } finally {
            BookshelfDBM.getInstance().closeDatabase();
        }
    }

    private void handleInitMemberSuccess() {
        // From here on, getTokenOrRegToken and getMemberOrRegMember use the cached values.
        VVPApplication.instance.needSetToken = false;
        version219Stuff();
        // The welcome activity then asks for app info, whose app_get_app_info_* broadcast ends
        // start-up. Other activities broadcast a login notice, except viewer activities and the
        // store micro-library, which do neither.
        if (isWelcomeAct()) {
            //数据初始化完成后，获取应用信息
            TokenHelper.getAppInfo(volleyTag, initActionId);
            // 自动检测购买交易是否有误
            PayUtil.checkBuyError();
        } else if(!isCommonViewerAct()) {
            LoginWorker.sendLoginNotifyBroadcast();
        }
    }

    private void version219Stuff() {
        int stuff = AppPreference.getVersion219Stuff();
        // Runs only when the stored flag equals 1 and a member is loaded; it then fetches that
        // member's buy list.
        if (stuff != 1) return;
        if (VVPApplication.instance.member == null) return;
        PayUtil.getBuyList(VVPApplication.instance.member.id);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only the welcome activity runs the init chain again when it comes back to the front.
        if (isWelcomeAct()) checkPermission();
    }

    private void checkPermission() {
        // Calls hasPermissionStuff directly, with no permission request in between.
        hasPermissionStuff();
    }

    //有权限后的处理
    private void hasPermissionStuff() {
        // With both tokens present, it goes straight to the member step. Otherwise a token request
        // may be in flight, and its APP_INIT_TOKEN_SUCCESS broadcast resumes the chain.
        // firstAppInstall is set in that case, and also when token handling failed.
        if (getTokenOrRegToken()) handleInitTokenSuccess();
        else {
            VVPApplication.instance.firstAppInstall = true;
        }
    }

    // deviceToken和appToken都有效时返回true，否则请求获取或设置token
    private boolean getTokenOrRegToken() {
        try {
            long currentTime = System.currentTimeMillis();
            // While needSetToken is true, a token request is always sent and false is returned.
            if (VVPApplication.instance.needSetToken) {
                TokenHelper.getTokenOrSetToken(volleyTag, currentTime, initActionId);
            } else {
                // A token counts as lost when it is empty or "-1"; for example, appToken "-1" with
                // a valid deviceToken still triggers a new request.
                boolean tokenLose = TextUtils.isEmpty(VVPApplication.instance.appInfo.deviceToken) || TextUtils.equals(VVPApplication.instance.appInfo.deviceToken, "-1") ||
                        TextUtils.isEmpty(VVPApplication.instance.appInfo.appToken) || TextUtils.equals(VVPApplication.instance.appInfo.appToken, "-1");
                if (tokenLose) TokenHelper.getTokenOrSetToken(volleyTag, currentTime, initActionId); //token未下载完整,需要先下载
                else return true;
            }
        } catch (Exception e) {
            LogTool.error(e);
            // Any failure here is reported as error 4.
            appError(4);
        }
        return false;
    }

    private void checkMember(BookshelfDBMP bookshelfDB) throws SQLException {
        if (getMemberOrRegMember(bookshelfDB)) handleInitMemberSuccess();
    }

    private boolean getMemberOrRegMember(BookshelfDBMP bookshelfDB) throws SQLException {
        // When a member is cached and no reset is pending, only the welcome activity continues to
        // handleInitMemberSuccess. Otherwise TokenHelper.initUser decides, either returning true
        // now or reporting later through a broadcast.
        if (!VVPApplication.instance.needSetToken && VVPApplication.instance.member != null) {
            return isWelcomeAct();
        } else {
            return TokenHelper.initUser(bookshelfDB, volleyTag, initActionId, VVPApplication.instance.needSetToken);
        }
    }

    public void loginSuccessBiz(boolean loginSuccess) {
        // Skipped only for book-house activities (types 1, 2 and 5) while viewerLoginClickFlag is
        // set; otherwise a toast reports the result, the login notice is broadcast and the dialog
        // closes.
        if (!isBookHouseAct() || !VVPApplication.instance.viewerLoginClickFlag) {
            if (loginSuccess) {
                showToast(R.string.s0024);
            } else {
                showToast(R.string.sts_12007);
            }
            LoginWorker.sendLoginNotifyBroadcast();
            closeLoginDialog();
        }
    }

    protected void closeLoginDialog() {
        // Closes the fragment, releases the screen lock, then drops the QQ and WeChat login data
        // kept on the application.
        LoginFragment.closeFragment(getSupportFragmentManager());
        resetScreen();
        resetQQLogin();
    }

    protected void resetQQLogin() {
        // Clears the QQ member, QQ avatar bitmap and WeChat response kept on the application.
        VVPApplication.instance.qqLoginMember = null;
        VVPApplication.instance.qqLoginBitmap = null;
        VVPApplication.instance.wxLoginResponse = null;
    }


    /**
     * other **********************************************************************************************************************************************
     */

    /**
     * 初始化异常
     * 1 Storage Permission
     * 2 Server Problem
     * 3 数据库异常
     * 4 获取token异常
     */
    private void appError(int type) {
        // The toast shows a fixed text plus the error number, e.g. sts_14005 followed by "2".
        // runOnUiThread lets this be called from any thread. The process exits 4000 ms later
        // unless onDestroy removes the handler callbacks first.
        runOnUiThread(() -> Toast.makeText(VVPTokenActivity.this, getString(R.string.sts_14005) + String.valueOf(type), Toast.LENGTH_SHORT).show());
        vvpHandler.postDelayed(() -> System.exit(0), 4000);
    }

    // 是否为书城activity
    public boolean isStoreAct() {
        return actType == 1;
    }

    public boolean isSetAct() {
        return actType == 2;
    }

    public boolean isViewerAct() {
        return actType == 3;
    }

    public boolean isCommonViewerAct() {
        // True for the viewer (3) and for the store micro-library (4), but not for the pure
        // micro-library (5).
        return actType == 3 || isMicroLibActStore();
    }

    public boolean isCommonMicroLibAct() {
        return actType == 4 || actType == 5;
    }

    public boolean isMicroLibActStore() {
        return actType == 4;
    }

    public boolean isMicroLibActPure() {
        return actType == 5;
    }

    public boolean isWelcomeAct() {
        return actType == 6;
    }

    public boolean isBookHouseAct() {
        // Book-house activities are the bookshelf (2), the bookstore (1) and the pure
        // micro-library (5).
        return isSetAct() || isStoreAct() || isMicroLibActPure();
    }

    public int getThemeColor() {
        // Default for activities without a theme color; subclasses may override it.
        return 0;
    }

    public MicroLibPageExtend getMicroLibPageExtend() {
        // Default with no page extension; subclasses may override it.
        return null;
    }

    public void openUrlSeries(Channel channel, Series series, boolean forcePureUrl) {
        // forcePureUrl always shows the web-url fragment in pure-url mode.
        if (forcePureUrl) {
            showWebUrlFrag(channel, series, true);
            return;
        }
        if (ItemTypeHelper.isNewUrlSeries(series)) {
            // A new-style series without an entity list opens nothing.
            if (series.webUrlEntities == null)
                return;
            int size = series.webUrlEntities.size();
            // An empty list or a personal series shows the list fragment; exactly one entity opens
            // it directly; two or more show the list. Older series open their plain url.
            if (size == 0 || series.isPersonalSeries()) {
                showWebUrlFrag(channel, series, false);
            } else if (size == 1) {
                openWebUrlEntity(series.webUrlEntities.get(0));
            } else {
                showWebUrlFrag(channel, series, false);
            }
        } else {
            openUrl(series.url);
        }
    }

    public void openWebUrlEntity(WebUrlEntity webUrlEntity) {
        // Only external-url and service news types open a browser; any other type is ignored.
        if (webUrlEntity.isNewsTypeExternalUrl()) {
            BrowserActivityHelper.openUrl(this, webUrlEntity);
        } else if (webUrlEntity.isNewsTypeService()) {
            BrowserActivityHelper.openUrl(this, webUrlEntity);
        }
    }

    protected abstract void showWebUrlFrag(Channel channel, Series series, boolean isWebUrl);


    public void openWebLesson(Lesson lesson, Book book, boolean hasPlay) {
        if (RequestWorker.networkIsAvailable()) {
            Lesson lessonInPlay = MultimediaService.getPlayingWebLesson();
            // The current playback is kept only when hasPlay is true, simple playback is active,
            // and the playing lesson has the same course and lesson ids or either lesson is null.
            // Any other case removes all controls and destroys the media session before the lesson
            // opens.
            if (!hasPlay || !MultimediaService.isSimplePlayback() || (lessonInPlay != null && lesson != null && (lessonInPlay.lessonCourseId != lesson.lessonCourseId || lessonInPlay.lessonId != lesson.lessonId))) {
                EventBus.getDefault().post(new RemoveCtlAllEvent(true));
                MultimediaService.destroyMediaSession();
            }
            // The {id} placeholder in serviceURL is replaced with serviceId, so a URL ending in
            // {id} with serviceId 42 ends in 42.
            BrowserActivityHelper.openUrlWithRequest(this,
                    lesson.serviceURL.replace("{id}", String.valueOf(lesson.serviceId)),
                    lesson.serviceId, lesson.serviceType, book, lesson);
            // 统计
            StatisticWorker.clickLesson(lesson, book);
        } else {
            // Offline calls only show the network toast and change nothing.
            errToastNetwork();
        }
    }

    public void openUrl(String url) {
        BrowserActivityHelper.openUrl(this, url);
    }

    public void openUrl(String url, int serviceId, int serviceType) {
        BrowserActivityHelper.openUrl(this, url, serviceId, serviceType);
    }

    /**
     * private class **************************************************************************************************************************************
     */

    // 父activity中为空实现，子类通过重写注册/注销
    protected void shouldRegisterEventBus() {

    }

    /**
     * Called first in onDestroy; onCreate calls shouldRegisterEventBus before the welcome early
     * return, so both run for every instance.
     */
    protected void shouldUnRegisterEventBus() {
    }

    /**
     * One shared instance, attached again to restored alerts by resetDialogFragmentListener.
     */
    private class TokenAlertListener extends AlertBtnClickAdapter {

        @Override
        public void onAlertPosClick(String tag, View v) {
            // The kick alert releases the other device; the SD-card alert reports error 1, which
            // exits the app.
            if (tag.equals("ALERT_KICK_MEMBER")) {
                handleKickMemberClick(v);
            } else if (tag.equals("ALERT_PERMISSION_SD_CARD")) {
                appError(1);//没有SD卡，账号初始化失败
            }
        }

        /**
         * Negative buttons on these alerts do nothing here.
         */
        @Override
        public void onAlertNegClick(String tag, View v) {

        }
    }

    /**
     * QQ登录监听器
     */
    public class QQListener implements IUiListener {

        /**
         * Each callback only posts an EventBus event, so the QQ result is handled by whatever
         * subscribes to those event types.
         */
        @Override
        public void onComplete(Object o) {
            EventBus.getDefault().post(new QQLoginCompleteEvent(o));
        }

        @Override
        public void onError(UiError uiError) {
            EventBus.getDefault().post(new QQLoginErrorEvent());
        }

        @Override
        public void onCancel() {
            EventBus.getDefault().post(new QQLoginCancelEvent());
        }
    }

    public void initQQInstanceAndListener() {
        // Both objects are created at most once per activity instance and then reused.
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", VVPApplication.instance);
        }
        if (qqListener == null) {
            qqListener = new QQListener();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result to the QQ SDK with qqListener, which is null until
        // initQQInstanceAndListener has run.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    }


    public void checkQuitTime() {
        // 是否点击退出
        long touchTime = System.currentTimeMillis();
        // Since backKeyTouchTime starts at 0, the first press always shows the hint. For example,
        // a press at 10000 after one at 7000 gives 3000 > 2000, so the hint shows and 10000 is
        // stored; a press at 11500 gives 1500, so the app exits.
        if (touchTime - backKeyTouchTime > VVPTokenActivity.EXIT_WAIT_TIME) {
            showToast(R.string.sts_14024);
            backKeyTouchTime = touchTime;
        } else {
            // Before exiting, background task callbacks held by the book-house or bookstore
            // activity are released and their task references cleared.
            if (this instanceof BookHouseActivity) {
                ((BookHouseActivity) this).releaseTaskCallback();
                ((BookHouseActivity) this).setCalculateCacheTaskNull();
                ((BookHouseActivity) this).setGetMsgCountTaskNull();
                ((BookHouseActivity) this).setDelCacheTaskNull();
            }
            if (this instanceof BookStoreActivity) {
                ((BookStoreActivity) this).releaseMyTaskCallback();
                ((BookStoreActivity) this).setTaskNull();
            }

            // Downloads, media controls and the statistics service are stopped before the normal
            // back handling. DummyActivity is then started and this activity is finished.
            DownloadManagerHelper.stopDownloadAll();
            EventBus.getDefault().post(new DestroyMediaSessionAndCTLEvent());
            StatisticService.stopMyself(this);
            super.onBackPressed();
            startActivity(new Intent(this, DummyActivity.class));
            finish();
        }
    }
}
