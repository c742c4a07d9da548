/*
 * Shows one course card page in a pager, with a front and a back web view that the user can flip
 * between with a 3D rotation, plus per-side voice recording and audio playback. Arguments give the
 * card's position, item, book id and favorite flag. onCreateView builds both web views, registers
 * for EventBus events and posts prepareData. prepareData, on an IO thread, resolves the card
 * group, has the activity's data fragment prepare header and footer zips, and either hands a local
 * detail zip to the host or asks it to download one. Loaded HTML comes back through
 * CardContentReadyEvent, filtered by position. One MediaPlayer and one MediaRecorder field are
 * shared by both sides, so starting either stops what ran before, and onDestroyView tears
 * everything down in a set order.
 */
package com.bravano.vvportal.course.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.course.CardPageState;
import com.bravano.vvportal.course.datasource.local.CourseCardGroup;
import com.bravano.vvportal.course.datasource.local.CourseCardItem;
import com.bravano.vvportal.course.event.CardContentDownloadOKEvent;
import com.bravano.vvportal.course.event.CardContentReadyEvent;
import com.bravano.vvportal.course.event.CardPageSelectEvent;
import com.bravano.vvportal.course.event.CourseCardTurnEvent;
import com.bravano.vvportal.course.event.PageStateChangeEvent;
import com.bravano.vvportal.customview.CourseCardWebView;
import com.bravano.vvportal.customview.RoundRectProgressBar;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.fragment.RichTextWebFragment;
import com.bravano.vvportal.helper.WebViewHelper;
import com.bravano.vvportal.interfaces.CardWebViewInterface;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.util.FileTool;
import com.yanzhenjie.permission.AndPermission;

import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the callback for both RecordingViews, which route their record and playback buttons
 * here. It is also the ValueCallback for every evaluateJavascript call, whose results
 * onReceiveValue ignores.
 */
public class CourseCardFragment extends RichTextWebFragment implements RecordingView.Callback, ValueCallback<String> {
    /**
     * Keys for the argument bundle and the saved state; the public ones can be used from outside
     * the class.
     */
    private static final String KEY_POS = "1";
    private static final String KEY_STATE = "2";
    public static final String KEY_ITEM = "3";
    public static final String KEY_BOOK_ID = "4";
    private static final String KEY_FRONT_SHOW = "5";
    public static final String KEY_IS_FAV = "6";

    /**
     * Pager position of this card. Every EventBus handler that takes a position compares it with
     * this value, because each live card fragment receives every broadcast.
     */
    private int pos;
    /**
     * In double-page mode, true while the front side is the visible one. It is inverted at the end
     * of each turn animation and survives recreation through onSaveInstanceState.
     */
    private boolean isDoublePageFrontShow;
    /**
     * Set in setViews: true unless both the front and the back are enabled on the item.
     */
    private boolean isSinglePage;
    private int bookId;
    private boolean isFav;

    /**
     * Each flag becomes true only in that web view's onPageFinished, so changeWebPageState
     * evaluates JavaScript only on a page that has finished loading.
     */
    private boolean couldChangeFrontPageState;
    private boolean couldChangeBackPageState;

    private View rootView;
    private Unbinder unbinder;

    @BindView(R.id.course_card_group_right)
    ViewGroup groupFront;
    @BindView(R.id.course_card_group_left)
    ViewGroup groupBack;
    private CourseCardWebView frontWebView;
    private CourseCardWebView backWebView;
    private ViewGroup webContainerFront;
    private ViewGroup webContainerBack;
    private RoundRectProgressBar webProFront;
    private RoundRectProgressBar webProBack;

    private RecordingView recordViewFront;
    private RecordingView recordViewBack;

    /**
     * Both start as Idle in onCreate and are handed to the record views in setViews.
     */
    private RecordingView.RecordState recordStateBack;
    private RecordingView.RecordState recordStateFront;

    /**
     * Only rotateIn carries animatorListenerAdapter, so the end of rotateIn alone flips
     * isDoublePageFrontShow and re-enables the turn button.
     */
    private Animator rotateIn;
    private Animator rotateOut;

    private CourseCardItem item;
    private CourseCardActivity mActivity;

    /**
     * Single player and recorder for the whole fragment. startPlayback and onRecordPermissionGrant
     * release the previous instance before creating a new one, so at most one of each exists at a
     * time.
     */
    private MediaPlayer mediaPlayer;
    private MediaRecorder mMediaRecorder;

    /**
     * Created in onCreateView and cleared in onDestroyView. It holds the IO load subscription and
     * the host's content-parsing disposables.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Puts the position, item, book id and favorite flag into the argument bundle that onCreate
     * reads back.
     */
    public static CourseCardFragment newInstance(int position, CourseCardItem item, int bookId, boolean isFav) {
        CourseCardFragment fragment = new CourseCardFragment();

        Bundle args = new Bundle();
        args.putInt(KEY_POS, position);
        args.putParcelable(KEY_ITEM, item);
        args.putInt(KEY_BOOK_ID, bookId);
        args.putBoolean(KEY_IS_FAV, isFav);
        fragment.setArguments(args);

        return fragment;
    }

    public CourseCardFragment() {
    }

    /**
     * Same host activity as mActivity, cast to the callback interface; both are set in
     * onAttachContext.
     */
    private CourseCardCallback mCallback;

    /**
     * Created in onCreateView on the main thread; onDestroyView removes its pending posts so none
     * run against unbound views.
     */
    private Handler handler;

    /* Fragment lifecycle */
    @Override
    protected void onAttachContext(Context context) {
        // Both casts throw ClassCastException unless the host activity is a CourseCardActivity
        // that also implements CourseCardCallback.
        mCallback = (CourseCardCallback) getActivity();
        mActivity = (CourseCardActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        // destroyWebView nulls its fields, so this is a no-op when onDestroyView has already
        // destroyed the web views.
        destroyWebView();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing bundle leaves pos and bookId at 0 and item null; setViews later dereferences
        // item.
        Bundle args = getArguments();
        if (args != null) {
            pos = args.getInt(KEY_POS);
            item = args.getParcelable(KEY_ITEM);
            bookId = args.getInt(KEY_BOOK_ID);
            isFav = args.getBoolean(KEY_IS_FAV, false);
        }

        // Saved state wins. Otherwise the activity remembers the side for one position only: if it
        // last recorded pos 3 showing the back and this is pos 3, the card starts on the back, and
        // any other position starts on the front. This relies on mActivity being set by
        // onAttachContext, which runs before onCreate.
        if (null != savedInstanceState) {
            isDoublePageFrontShow = savedInstanceState.getBoolean(KEY_FRONT_SHOW);
        } else {
            if (mActivity.getCurrentFrontShowPos() == pos) {
                isDoublePageFrontShow = mActivity.getCurrentFrontShow();
            } else {
                isDoublePageFrontShow = true;
            }
        }

        recordStateBack = RecordingView.RecordState.Idle;
        recordStateFront = RecordingView.RecordState.Idle;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so a recreated page opens on the same side instead of resetting to the front.
        outState.putBoolean(KEY_FRONT_SHOW, isDoublePageFrontShow);
    }

    @Override
    public void onDestroyView() {
        // Audio is stopped first and the web views destroyed next. Unregistering then keeps
        // MAIN-thread events from reaching views that are about to be unbound, and the animators
        // are cancelled for the same reason. Unbind comes last because every earlier step still
        // touches bound views.
        stopAudioInteraction();
        destroyWebView();
        EventBus.getDefault().unregister(this);

        handler.removeCallbacksAndMessages(null);

        if (rotateIn != null)
            rotateIn.cancel();
        if (rotateOut != null)
            rotateOut.cancel();

        compositeDisposable.clear();

        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_course_card_page, container, false);
        // The root view carries its pager position as a tag, so it can be matched to a position.
        rootView.setTag(pos);

        unbinder = ButterKnife.bind(this, rootView);

        handler = new Handler();

        compositeDisposable = new CompositeDisposable();

        // getViews must run first: setViews places the web views into the containers and record
        // views that getViews looks up.
        getViews();
        setViews();

        // Registration waits until the web views exist, so onContentReady and onWebPageStateChange
        // always find them on the first event.
        EventBus.getDefault().register(this);

        //加载卡片数据资源
        handler.post(this::prepareData);

        return rootView;
    }

    /**
     * Both groups include the same layout ids, so each lookup is scoped to its group: the front
     * group holds the question and the back group the answer.
     */
    private void getViews() {
        //出题位置
        webContainerFront = groupFront.findViewById(R.id.container_course_card_web);
        webProFront = groupFront.findViewById(R.id.rrpb_course_card_web);
        recordViewFront = groupFront.findViewById(R.id.record_view);
        //答案位置
        webContainerBack = groupBack.findViewById(R.id.container_course_card_web);
        webProBack = groupBack.findViewById(R.id.rrpb_course_card_web);
        recordViewBack = groupBack.findViewById(R.id.record_view);
    }

    /* 卡片资源准备 */
    private void prepareData() {
        // Runs on Schedulers.io because of the optional database lookup and file checks; any
        // exception goes to LogTool.error.
        Completable completable = Completable.create(e -> {
            if (null != mCallback) {
                CourseCardGroup group = mCallback.getCardGroup();
                // For favorites the group is read from the database by the item's collect ids
                // instead of from the host. If that lookup returns null, nothing is loaded.
                if (isFav && item.collect != null) {
                    CourseCardDatabase db = CourseCardDatabase.getInstance(VVPApplication.instance);
                    group = db.getCourseCardGroupDao().findById(item.collect.groupId, item.collect.libraryId);
                }

                if (null != group) {
                    /* 卡片头部 */
                    String headerLink = group.ossPath + group.headerZip;
                    // Header, footer and detail zips are each keyed by book id and link, with "h",
                    // "f" or "d" to tell the three kinds apart.
                    File headerZipFile = FileTool.getCourseCardZipFile(bookId, headerLink, "h");

                    CardDataFragment fragment = getDataFragment();

                    String headerPath = null;
                    if (fragment != null) {
                        headerPath = fragment.getHeader(group.headerZip);
                    }

                    // The header zip is prepared only when the data fragment reports no header
                    // path yet. With no data fragment, neither lookup nor preparation happens.
                    if (TextUtils.isEmpty(headerPath) && fragment != null) {
                        fragment.prepareHeaderFooterZip(bookId, headerLink, headerZipFile, true, group);
                    }

                    /* 卡片尾部 */
                    String footerLink = group.ossPath + group.footerZip;
                    File footerZipFile = FileTool.getCourseCardZipFile(bookId, footerLink, "f");

                    String footerPath = null;
                    if (fragment != null) {
                        footerPath = fragment.getFooter(group.footerZip);
                    }

                    // The footer is checked and prepared the same way as the header.
                    if (TextUtils.isEmpty(footerPath) && fragment != null) {
                        fragment.prepareHeaderFooterZip(bookId, footerLink, footerZipFile, false, group);
                    }

                    /* 判断卡片内容资源是否存在 加载/下载 */
                    String detailLink = group.ossPath + item.zipUrl;
                    // The detail zip is built from the group's oss path plus the item's zipUrl.
                    File detailZipFile = FileTool.getCourseCardZipFile(bookId, detailLink, "d");

                    // An existing local zip is parsed directly; otherwise the download's
                    // completion comes back as CardContentDownloadOKEvent and reaches the same
                    // handleDetailZip.
                    if (!detailZipFile.exists()) {
                        //下载数据
                        if (RequestWorker.networkIsAvailable()) {
                            mCallback.downloadDetailZip(detailZipFile, detailLink, item.libraryId, item.itemId, bookId, group);
                        } else {
                            // Without network, only a toast is shown and the card stays empty
                            // until it is loaded again.
                            mCallback.showErrToastNetwork();
                        }

                    } else {
                        //加载数据
                        handleDetailZip(detailZipFile, group);
                    }
                }
            }
        });

        // The completion handler is empty: results arrive later through EventBus, not through this
        // stream.
        compositeDisposable.add(completable
                .subscribeOn(Schedulers.io()).subscribe(
                        () -> {
                        }, LogTool::error
                ));
    }

    public CardDataFragment getDataFragment() {
        return mActivity != null ? mActivity.getDataFragment() : null;
    }

    /* 卡片内容准备完成 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentReady(CardContentReadyEvent event) {
        // Only the matching position loads the HTML. Loading is posted to the handler, and each
        // side loads only when both its web view and its event path are non-null.
        if (event.position == pos) {
            //加载资源
            handler.post(() -> {
                if (null != frontWebView && event.front != null) {
                    WebViewHelper.loadLocalHtml(frontWebView, event.front);
                }

                if (null != backWebView && event.back != null) {
                    WebViewHelper.loadLocalHtml(backWebView, event.back);
                }
            });
        }
    }

    /**
     * POSTING delivers on the thread that posted the event, possibly a background thread. The
     * handler only asks the host to parse the zip and stores the returned disposable. A download
     * counts only when both libraryId and itemId match this item.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onDetailZipDownload(CardContentDownloadOKEvent event) {
        if (item != null) {
            if (event.libraryId == item.libraryId && event.itemId == item.itemId) {
                //加载数据
                handleDetailZip(event.zipFile, event.courseCardGroup);
            }
        }
    }

    /**
     * The host returns the disposable for the parsing work, which is kept so onDestroyView can
     * clear it.
     */
    private void handleDetailZip(File zip, CourseCardGroup group) {
        if (null != item) {
            if (null != mCallback) {
                Disposable disposable = mCallback.getCardDetailContent(zip, group, item, pos);
                compositeDisposable.add(disposable);
            }
        }
    }

    private void setViews() {
        rotateIn = AnimatorInflater.loadAnimator(VVPApplication.instance, R.animator.rotate_in);
        rotateOut = AnimatorInflater.loadAnimator(VVPApplication.instance, R.animator.rotate_out);
        rotateIn.addListener(animatorListenerAdapter);

        // Camera distance is the screen density times 16000, for example 3.0 × 16000 = 48000. A
        // large distance keeps the 3D Y rotation from stretching the card toward the viewer during
        // a flip.
        float scale = getResources().getDisplayMetrics().density * 16000;
        groupBack.setCameraDistance(scale);
        groupFront.setCameraDistance(scale);

        frontWebView = (CourseCardWebView) createWebView(webContainerFront, true);
        backWebView = (CourseCardWebView) createWebView(webContainerBack, false);

        // Double-page mode requires both sides enabled. Otherwise the single enabled side is shown
        // and turning is blocked in onTurnClick when the back is disabled.
        if (item.isFrontEnable() && item.isBackEnable()) {
            isSinglePage = false;
            setWebVisibleDoublePage();
        } else {
            isSinglePage = true;
            setWebVisibleSinglePage();
        }

        // The boolean tells each record view which side it belongs to.
        recordViewFront.setViews(bookId, recordStateFront, item, true);
        recordViewBack.setViews(bookId, recordStateBack, item, false);

        recordViewFront.setCallback(this);
        recordViewBack.setCallback(this);
    }

    //设置单页面状态
    private void setWebVisibleSinglePage() {
        // In single-page mode a side's visibility follows only whether the item enables it; alpha
        // 0 hides it while keeping its layout.
        if (item.isFrontEnable()) {
            groupFront.setAlpha(1);
        } else {
            groupFront.setAlpha(0);
        }

        if (item.isBackEnable()) {
            groupBack.setAlpha(1);
        } else {
            groupBack.setAlpha(0);
        }
    }

    private void setWebVisibleDoublePage() {
        // Exactly one side is opaque, chosen by isDoublePageFrontShow; the turn animators later
        // swap which one.
        if (isDoublePageFrontShow) {
            groupBack.setAlpha(0);
            groupFront.setAlpha(1);
        } else {
            groupBack.setAlpha(1);
            groupFront.setAlpha(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageSelect(CardPageSelectEvent event) {
        // The selected card publishes its visible web view and remembers its side. Every card,
        // selected or not, stops recording and playback, so swiping away silences the page that
        // was left.
        if (event.position == pos) {
            //设置状态
            setPageSpecViewStatus();
            mActivity.setCurrentFrontShow(pos, isDoublePageFrontShow);
        }

        //停止录取
        stopAudioInteraction();
    }

    /**
     * The recordings are kept (false): only the recorder and the player are released and both
     * views are reset.
     */
    private void stopAudioInteraction() {
        //停止录音
        stopRecording(recordViewFront, false);
        stopRecording(recordViewBack, false);
        //停止播放
        stopPlayback(recordViewFront);
        stopPlayback(recordViewBack);
    }

    private void setPageSpecViewStatus() {
        setWebViewToActivity();
    }

    @Override
    protected void onWebPause() {
        // Pauses and resumes both sides together, whichever one is visible.
        WebViewHelper.pauseWebView(frontWebView);
        WebViewHelper.pauseWebView(backWebView);
    }

    @Override
    protected void onWebResume() {
        WebViewHelper.resumeWebView(frontWebView);
        WebViewHelper.resumeWebView(backWebView);
    }

    /**
     * Fields are nulled after destruction; the null checks elsewhere in the class rely on this.
     */
    private void destroyWebView() {
        if (null != frontWebView) {
            WebViewHelper.destroyWebViewLight(frontWebView);
            frontWebView = null;
        }

        if (null != backWebView) {
            WebViewHelper.destroyWebViewLight(backWebView);
            backWebView = null;
        }
    }

    //创建WebView
    private WebView createWebView(ViewGroup groupWeb, boolean isFront) {
        // With attach set to true, inflate returns the container, so findViewById is needed to
        // reach the inflated web view.
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        CourseCardWebView webView = (CourseCardWebView) layoutInflater.inflate(R.layout.web_view_template, groupWeb, true)
                .findViewById(R.id.web_template);

        WebViewHelper.initIntroPage(webView);
        WebViewHelper.enableLocalStorage(webView);

        // 设置自身标识
        webView.setTag(isFront);

        // The Boolean tag set above marks the web view's side; onProgressChanged reads it back to
        // choose the progress bar.
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the web view load every URL itself rather than handing it
                // to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (isFront) {
                    couldChangeFrontPageState = true;
                } else {
                    couldChangeBackPageState = true;
                }

                // As soon as a page finishes loading, the host's current page state is applied, so
                // a state change broadcast earlier, while the flag was still false, is not lost.
                if (mCallback != null) {
                    CardPageState state = mCallback.getPageState();
                    changeWebPageState(state);
                }
            }
        };

        webView.setWebViewClient(webViewClient);

        //WebView进度
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView mWebView, int progress) {
                super.onProgressChanged(mWebView, progress);

                // The tag was set from isFront, so a true tag feeds webProFront and a false one
                // webProBack.
                boolean taggedFront = (boolean) webView.getTag();
                if (taggedFront) {
                    if (null != webProFront) WebViewHelper.setProgress(progress, webProFront);
                } else {
                    if (null != webProBack) WebViewHelper.setProgress(progress, webProBack);
                }
            }
        };
        webView.setWebChromeClient(webChromeClient);
        // The page calls these under the JavaScript name CardWebInterface to claim or release
        // touch handling. The web view's callback set below turns the same change into disableSRL
        // or enableSRL on the activity.
        webView.addJavascriptInterface(new CardWebViewInterface() {
            @JavascriptInterface
            @Override
            public void interceptTouchEvent() {
                webView.disallowIntercept();
            }

            @JavascriptInterface
            @Override
            public void resetTouchEvent() {
                webView.allowIntercept();
            }
        }, "CardWebInterface");

        webView.setCallback(new CourseCardWebView.Callback() {
            @Override
            public void disallowInterceptTouchEvent() {
                mActivity.disableSRL();
            }

            @Override
            public void allowInterceptTouchEvent() {
                mActivity.enableSRL();
            }
        });
        return webView;
    }

    /* Event Bus event handle */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebPageStateChange(PageStateChangeEvent event) {
        // Broadcast by the host when the shared page state changes; every card applies it to its
        // own web views.
        changeWebPageState(event.state);
    }

    /**
     * A null state throws NullPointerException at the switch, and values other than these three do
     * nothing. Each side is changed only if its page has finished loading and its web view still
     * exists.
     */
    private void changeWebPageState(CardPageState state) {
        switch (state) {
            case SHOW_ALL: {
                if (couldChangeFrontPageState) {
                    if (null != frontWebView) {
                        frontWebView.evaluateJavascript("javascript:showCard()", this);
                    }
                }

                if (couldChangeBackPageState) {
                    if (null != backWebView) {
                        backWebView.evaluateJavascript("javascript:showCard()", this);
                    }
                }
            }
            break;
            case HIDE_TOP: {
                if (couldChangeFrontPageState) {
                    if (null != frontWebView) {
                        frontWebView.evaluateJavascript("javascript:hideCardUp()", this);
                    }
                }

                if (couldChangeBackPageState) {
                    if (null != backWebView) {
                        backWebView.evaluateJavascript("javascript:hideCardUp()", this);
                    }
                }
            }
            break;
            // HIDE_BOT calls the back before the front, unlike the other two cases.
            case HIDE_BOT: {
                if (couldChangeBackPageState) {
                    if (null != backWebView) {
                        backWebView.evaluateJavascript("javascript:hideCardDown()", this);
                    }
                }

                if (couldChangeFrontPageState) {
                    if (null != frontWebView) {
                        frontWebView.evaluateJavascript("javascript:hideCardDown()", this);
                    }
                }
            }
            break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTurnClick(CourseCardTurnEvent event) {
        // Turns only when the event's pos matches and the item enables a back side; single-sided
        // cards ignore the turn button.
        if (event.pos == pos) {
            //如果卡片不允许反面显示 跳过处理
            if (item.isBackEnable()) {
                //翻转卡片
                turnCardView();

                //关闭录取
                stopAudioInteraction();
            }
        }
    }

    /**
     * The turn button stays disabled from here until rotateIn's onAnimationEnd enables it again,
     * which blocks overlapping flips.
     */
    private void turnCardView() {
        if (null != mCallback) {
            mCallback.setTurnBtnClickable(false);
        }

        //结束之前的动画
        if (rotateIn.isRunning()) {
            rotateIn.end();
        }
        if (rotateOut.isRunning()) {
            rotateOut.end();
        }

        //设置动画视图
        if (isDoublePageFrontShow) {
            rotateOut.setTarget(groupFront);
            rotateIn.setTarget(groupBack);
            WebViewHelper.pauseAudio(frontWebView);
        } else {
            rotateOut.setTarget(groupBack);
            rotateIn.setTarget(groupFront);
            WebViewHelper.pauseAudio(backWebView);
        }

        rotateIn.start();
        rotateOut.start();
    }

    /**
     * Listens to rotateIn only: both groups are made visible before the rotation starts, and their
     * final visibility is set afterwards.
     */
    private AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            groupFront.setVisibility(View.VISIBLE);
            groupBack.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (null != mCallback) {
                mCallback.setTurnBtnClickable(true);
            }

            // Visibility follows the alpha each group ends with: exactly 1 means visible, anything
            // else invisible, so the hidden side takes no touches.
            if (groupFront.getAlpha() == 1) {
                groupFront.setVisibility(View.VISIBLE);
            } else {
                groupFront.setVisibility(View.INVISIBLE);
            }
            if (groupBack.getAlpha() == 1) {
                groupBack.setVisibility(View.VISIBLE);
            } else {
                groupBack.setVisibility(View.INVISIBLE);
            }

            // Inverted only after the animation, so isDoublePageFrontShow names the side on screen
            // once the flip has completed.
            isDoublePageFrontShow = !isDoublePageFrontShow;
            //设置当前页卡片的状态
            mActivity.setCurrentFrontShow(pos, isDoublePageFrontShow);
            //设置当前显示的web
            setWebViewToActivity();

            mActivity.setTurnText();
        }
    };

    private void setWebViewToActivity() {
        // Only favorite cards hand a web view to the activity: the front in single-page mode,
        // otherwise whichever side is showing.
        if (isFav && mActivity != null) {
            if (isSinglePage) {
                if (frontWebView != null) {
                    mActivity.setCurrentWeb(frontWebView);
                }
            } else {
                if (isDoublePageFrontShow) {
                    if (frontWebView != null) {
                        mActivity.setCurrentWeb(frontWebView);
                    }
                } else {
                    if (backWebView != null) {
                        mActivity.setCurrentWeb(backWebView);
                    }
                }
            }
        }
    }

    /**
     * Results of showCard, hideCardUp and hideCardDown are not used.
     */
    @Override
    public void onReceiveValue(String value) {
    }

    /* Recording view callback */
    @Override
    public void performStartRecording(RecordingView view, boolean hasRights) {
        startRecording(view, hasRights);
    }

    @Override
    public void performStopRecording(RecordingView view, boolean cancel) {
        stopRecording(view, cancel);
    }

    @Override
    public void playUserAudio(RecordingView view) {
        File userAudioFile = view.getRecordingFile();
        // Plays the user's own recording only if its file exists; otherwise the tap does nothing.
        if (userAudioFile != null && userAudioFile.exists()) {
            startPlayback(view, Uri.fromFile(userAudioFile), true);
        }
    }

    @Override
    public void stopPlayUserAudio(RecordingView view) {
        stopPlayback(view);
    }

    @Override
    public void playDefAudio(RecordingView view) {
        String id = view.getDefUrl();
        String oss = view.getOss();
        // The default audio URI is the oss prefix joined to the id, and playback needs both to be
        // non-empty.
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(oss)) {
            Uri uri = Uri.parse(oss + id);

            startPlayback(view, uri, false);
        }

    }

    @Override
    public void stopPlayDefAudio(RecordingView view) {
        stopPlayback(view);
    }

    /* 播放录音 */
    private void startPlayback(RecordingView view, Uri uri, boolean isUserAudio) {
        // With no network, nothing plays and the activity shows a network error toast; the check
        // applies to both user and default audio.
        if (RequestWorker.networkIsAvailable()) {
            //强制停止之前的播放
            if (mediaPlayer != null) {
                // Passing null releases the old player without resetting any view, because the
                // previous view may be a different side.
                stopPlayback(null);
            }

            //禁用Zip语音按钮
            view.disableDefAudioBtn();

            // The button stays disabled until preparation succeeds; preparation is asynchronous,
            // so start happens in the listener.
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(VVPApplication.instance, uri);

                mediaPlayer.prepareAsync();

                mediaPlayer.setOnPreparedListener(mp -> {
                    //启用Zip语音按钮
                    view.enableDefAudioBtn();
                    //开始播放
                    mediaPlayer.start();

                    if (isUserAudio) {
                        view.startPlaybackUserAudio(mp.getDuration());
                    } else {
                        view.startPlaybackDefAudio(mp.getDuration());
                    }
                });

                // On completion the player is stopped but not released; the next startPlayback or
                // stopPlayback releases it.
                mediaPlayer.setOnCompletionListener(mp -> {
                    mediaPlayer.stop();
                    view.stopPlayback();
                });

                // Returning true marks the error as handled, so MediaPlayer does not then call the
                // completion listener.
                mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                    stopPlayback(view);
                    return true;
                });

            } catch (IOException e) {
                e.printStackTrace();
                // If setDataSource fails, the new player is released at once, but the
                // default-audio button stays disabled.
                stopPlayback(null);
            }

        } else {
            mActivity.errToastNetwork();
        }
    }

    /**
     * The view is reset even when no player exists, so a null player still clears the button
     * state.
     */
    private void stopPlayback(RecordingView view) {
        if (view != null) view.stopPlayback();

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /* 互动录音 */
    private void startRecording(RecordingView view, boolean showError) {
        // Requests RECORD_AUDIO at runtime. A rationale shows the activity's dialog, a grant
        // starts recording, and a denial only shows a toast.
        AndPermission.with(this)
                .runtime()
                .permission("android.permission.RECORD_AUDIO")
                .rationale((context, permission, executor) -> {
                            mActivity.showPermissionDialog(R.string.mic_request, context, permission, executor);
                        }
                )
                .onGranted(permissions -> onRecordPermissionGrant(view, showError))
                .onDenied(permissions -> {
                    mActivity.showToast(R.string.mic_deny);
                })
                .start();
    }

    private void onRecordPermissionGrant(RecordingView view, boolean showError) {
        File audioFile = view.getRecordingFile();

        // Stops any running recorder and deletes this view's previous recording; the new recorder
        // then writes to the same path captured above.
        stopRecording(view, true);

        mMediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: audio source, output format, output file and encoder,
        // all before prepare.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setOutputFile(audioFile.getAbsolutePath());
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            view.startRecording();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * deleteFile is true only for a cancel or a re-record; stopAudioInteraction passes false, so
     * finished recordings are kept.
     */
    public void stopRecording(RecordingView view, boolean deleteFile) {
        try {
            if (mMediaRecorder != null) {
                // stop throws a RuntimeException when no valid audio has been captured, for
                // example when recording is stopped right after it starts. The catch then resets
                // and releases so the field never holds a broken recorder.
                mMediaRecorder.stop();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        } catch (RuntimeException e) {
            if (mMediaRecorder != null) {
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        }

        if (view != null) {
            File audioFile = view.getRecordingFile();

            if (deleteFile && audioFile != null) {
                if (audioFile.exists()) {
                    audioFile.delete();
                }
            }

            view.stopRecording();
        }
    }

    /**
     * Implemented by the host activity. getCardDetailContent returns a disposable this fragment
     * owns, and downloadDetailZip reports back through CardContentDownloadOKEvent.
     */
    public interface CourseCardCallback {
        CardPageState getPageState();

        void setTurnBtnClickable(boolean isClickable);

        CourseCardGroup getCardGroup();

        Disposable getCardDetailContent(File zip, CourseCardGroup group, CourseCardItem item, int pos);

        void downloadDetailZip(File zipSave, String zipLink, int libId, int itemId, int bookId, CourseCardGroup group);

        void showErrToastNetwork();
    }
}
