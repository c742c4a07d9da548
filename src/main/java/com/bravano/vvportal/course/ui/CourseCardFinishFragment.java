/*
 * Shows the end-of-course screen for one book and lets the user share it to a WeChat chat or the
 * WeChat timeline, or copy its link. When the view is created, the fragment registers on EventBus,
 * loads the Book from the viewer and bookshelf databases on an io thread, then fills the views on
 * the main thread. A share click records statistics, stores actionType and asks for a share URL on
 * the application's apiService executor. The URL comes back as an EventGetShareUrlSuccess event,
 * whose handler reads actionType to either send a WeChat request or copy to the clipboard. Toasts
 * and navigation go through the hosting CourseCardActivity.
 */
package com.bravano.vvportal.course.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.helper.TokenHelper;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.point.PointIntentService;
import com.bravano.vvportal.share.EventGetShareUrlFail;
import com.bravano.vvportal.share.EventGetShareUrlSuccess;
import com.bravano.vvportal.share.EventShareSuccess;
import com.bravano.vvportal.statistic.StatisticWorker;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.worker.uiworker.ThirdPartyWorker;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseCardFinishFragment extends VVPBaseFragment {
    /**
     * Passed to RequestWorker.getShareURL as the request tag.
     */
    public static final String TAG = "COURSE_FINISH_TAG";

    /**
     * Host activity, set in onAttachContext by a cast, so this fragment must sit in a
     * CourseCardActivity or the cast throws ClassCastException.
     */
    private CourseCardActivity mActivity;

    /**
     * Bundle keys for newInstance arguments; they only need to be distinct from each other within
     * this fragment's arguments.
     */
    private static final String KEY_NAME = "1";
    private static final String KEY_BOOK_ID = "2";
    private static final String KEY_BV = "3";
    private static final String KEY_BG_COLOR = "4";

    private Unbinder unbinder;
    @BindView(R.id.iv_course_card_finish_share_wx_friends)
    View ivWXFriend;
    @BindView(R.id.tv_course_card_finish_share_wx_friends)
    View tvWXFriend;
    @BindView(R.id.iv_course_card_finish_share_wx_group)
    View ivWXGroup;
    @BindView(R.id.tv_course_card_finish_share_wx_group)
    View tvWXGroup;

    @BindView(R.id.tv_course_card_finish_title)
    TextView tvTitle;

    private String title;
    private int bookId;
    /**
     * Arrives as a String argument and is parsed in onCreate; stays 0 when missing or not a
     * number.
     */
    private long bv;
    private int bgColor;

    /**
     * Which share was clicked: 0 WeChat chat, 1 WeChat timeline, 2 copy link. It is set before the
     * URL request, and onShareUrlSuccess reads it when the answer arrives, so the last click
     * before the event decides the action.
     */
    private int actionType;

    /**
     * Written by initCourse on an io thread; the click handlers and sendWeixin read it afterwards
     * on the main thread.
     */
    private Book book;
    /**
     * Created only when ThirdPartyWorker.getWXShareExist() is true; otherwise the WeChat buttons
     * are hidden.
     */
    private IWXAPI iwxapi;
    private String coverUrl;
    private String itemIntro;

    /**
     * Created in onCreateView and cleared in onDestroyView, so a load still running when the view
     * goes away does not call setViews on unbound views.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * bv is passed as a String and converted to a long in onCreate.
     */
    public static CourseCardFinishFragment newInstance(String title, int bookId, String bv, int bgColor) {
        Bundle args = new Bundle();
        args.putString(KEY_NAME, title);
        args.putInt(KEY_BOOK_ID, bookId);
        args.putString(KEY_BV, bv);
        args.putInt(KEY_BG_COLOR, bgColor);
        CourseCardFinishFragment fragment = new CourseCardFinishFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        mActivity = (CourseCardActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field keeps its default: null title and zeros.
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString(KEY_NAME);
            bookId = bundle.getInt(KEY_BOOK_ID);
            bgColor = bundle.getInt(KEY_BG_COLOR);
            try {
                // requireNonNull turns a missing bv into an exception, caught together with
                // NumberFormatException; for example "abc" or null both leave bv at 0.
                bv = Long.parseLong(Objects.requireNonNull(bundle.getString(KEY_BV)));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering before unbind stops the event handlers from reaching views that are about
        // to be nulled; clearing the disposables keeps a late load from calling setViews.
        EventBus.getDefault().unregister(this);
        compositeDisposable.clear();
        unbinder.unbind();

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_course_card_finish, container, false);
        unbinder = ButterKnife.bind(this, v);

        compositeDisposable = new CompositeDisposable();

        // Consumes every touch so nothing behind this screen reacts while it is shown.
        v.setOnTouchListener((v1, event) -> true);
        v.setBackgroundColor(bgColor);

        // Paired with the unregister in onDestroyView, so share events are handled only while this
        // view exists.
        EventBus.getDefault().register(this);

        // initCourse does database work on the io scheduler; setViews runs on the main thread only
        // after it completes. An error is passed to LogTool.error and setViews is then skipped.
        compositeDisposable.add(
                Completable.create(emitter -> {
                    initCourse();
                    emitter.onComplete();
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::setViews, LogTool::error));

        return v;
    }

    private void initCourse() {
        // Both databases are opened here and closed in finally, even when the lookup throws; book
        // then keeps its previous value.
        ViewerDBMP viewerDBMP = ViewerDBM.getInstance().openDatabase();
        BookshelfDBMP bookshelfDBMP = BookshelfDBM.getInstance().openDatabase();
        try {
            //获取图书对象
            book = BookStoreAndSetDAO.getInstance().getMyBookForViewer(bookshelfDBMP, viewerDBMP, bookId);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            //关闭数据库
            ViewerDBM.getInstance().closeDatabase();
            BookshelfDBM.getInstance().closeDatabase();
        }
    }

    private void setViews() {
        // Runs on the main thread after initCourse completes, so book has been looked up by now.
        TextTool.setText(tvTitle, title);

        //微信分享设置
        if (ThirdPartyWorker.getWXShareExist()) {
            // Creates and registers the WeChat API handle that sendWeixin uses to send requests.
            iwxapi = WXAPIFactory.createWXAPI(VVPApplication.instance, "-1", true);
            iwxapi.registerApp("-1");
        }
        else {
            // Without WeChat sharing, both icon and label of each WeChat option are hidden,
            // leaving only copy link.
            ivWXFriend.setVisibility(View.GONE);
            tvWXFriend.setVisibility(View.GONE);
            ivWXGroup.setVisibility(View.GONE);
            tvWXGroup.setVisibility(View.GONE);
        }

        itemIntro = UIHelper.getBookShareInfo(book);
        // The share description is capped at 100 characters; a 150-character intro keeps
        // characters 0 to 99.
        if (itemIntro.length() > 100) {
            itemIntro = itemIntro.substring(0, 100);
        }

        // Kept for sendWeixin, which loads the thumbnail from it.
        coverUrl = ImageUtil.getBookCoverUrlAuto(book);
    }

    @OnClick({R.id.iv_course_card_finish_share_wx_friends, R.id.tv_course_card_finish_share_wx_friends})
    public void clickWeixinFriend() {
        // A repeated tap that UITool.quickClick flags is dropped before any statistics or request.
        if (UITool.quickClick()) return;

        actionType = 0;
        // The two WeChat buttons report code 301 to StatisticWorker; copy link reports 304.
        StatisticWorker.share(book.id, book.companyId, 0, bv, 301, 1, book.type);
        PointIntentService.handleBPAction(1, 0L);
        doRequestShareURL();
    }

    @OnClick({R.id.iv_course_card_finish_share_wx_group, R.id.tv_course_card_finish_share_wx_group})
    public void clickWeixinGroup() {
        if (UITool.quickClick()) return;

        actionType = 1;
        StatisticWorker.share(book.id, book.companyId, 0, bv, 301, 1, book.type);
        PointIntentService.handleBPAction(1, 0L);
        doRequestShareURL();
    }

    @OnClick({R.id.iv_course_card_finish_share_copy_link, R.id.tv_course_card_finish_share_copy_link})
    public void clickCopyLink() {
        if (UITool.quickClick()) return;

        actionType = 2;
        StatisticWorker.share(book.id, book.companyId, 0, bv, 304, 1, book.type);
        PointIntentService.handleBPAction(1, 0L);
        doRequestShareURL();
    }

    private void doRequestShareURL() {
        // Without a network, a toast is shown and no request is made; the statistics and point
        // action from the click have already been sent.
        if (!RequestWorker.networkIsAvailable()) {
            mActivity.errToastNetwork();
            return;
        }

        // 线程池执行
        VVPApplication.instance.apiService.execute(this::getShareUrl);
    }

    /**
     * Runs on the apiService executor. The raw response goes to TokenHelper.parseGetShareUrl,
     * while both request errors and exceptions thrown here lead to shareFailed.
     */
    private void getShareUrl() {
        try {
            RequestWorker.getShareURL(false, -1, -1, 1, book.type, book.id, book.identifier, book.name, TAG, new VVPRequestCallback() {

                @Override
                public void onResponse(String returnData, Map<String, String> headers) {
                    TokenHelper.parseGetShareUrl(returnData);
                }

                @Override
                public void onError(Throwable error) {
                    shareFailed();
                }
            });
        }
        catch (Exception e) {
            shareFailed();
            e.printStackTrace();
        }
    }

    /**
     * Called from onShareUrlSuccess on the main thread. scene 0 sends to a chat session and any
     * other value to the timeline, so actionType 1 maps to the timeline.
     */
    private void sendWeixin(int scene, String shareUrl) {
        // If WeChat is not installed, a toast is shown and nothing is sent.
        if (!iwxapi.isWXAppInstalled()) {
            mActivity.showToast(R.string.sts_13053);
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = book.name;
        msg.description = itemIntro;
        // A null thumbnail is skipped and the message is sent without an image.
        Bitmap thumb = ThirdPartyWorker.getThumbBitmap(coverUrl);
        if (thumb != null) {
            msg.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A random UUID followed by the current milliseconds gives every request its own
        // transaction id.
        req.transaction = buildTransaction(UUID.randomUUID().toString());
        req.message = msg;
        if (scene == 0)
            req.scene = SendMessageToWX.Req.WXSceneSession;
        else
            req.scene = SendMessageToWX.Req.WXSceneTimeline;

        // Application-wide flags are set just before control is handed to WeChat.
        VVPApplication.instance.wxEntryType = 1;
        VVPApplication.instance.toOtherAct = true;
        iwxapi.sendReq(req);
    }

    //设置唯一id
    public String buildTransaction(final String type) {
        // With a null type only the milliseconds are returned; "abc" at time 1000 gives "abc1000".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /*获取分享链接成功的监听*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareUrlSuccess(EventGetShareUrlSuccess event) {
        // actionType values other than 0, 1 and 2 fall through the switch and do nothing.
        String shareUrl = event.shareUrl;
        switch (actionType) {
            case 0:
            case 1:
                sendWeixin(actionType, event.shareUrl);
                break;
            case 2:
                // Copy link puts the URL on the clipboard with the copy_link string as its label,
                // then confirms with a toast.
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getResources().getString(R.string.copy_link), event.shareUrl);
                cmb.setPrimaryClip(clip);
                mActivity.showToast(R.string.sts_19035);
                break;
        }
    }

    /**
     * Both this event and the request errors in getShareUrl end in the same failure toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareUrlFail(EventGetShareUrlFail event) {
        shareFailed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareSuccess(EventShareSuccess event) {
        shareSuccess();
    }

    private void shareFailed() {
        mActivity.showToast(R.string.sts_19030);
    }

    private void shareSuccess() {
        mActivity.showToast(R.string.sts_19029);
    }

    /**
     * Return and close only delegate to the host activity, which handles closing this fragment or
     * the whole card activity.
     */
    @OnClick(R.id.btn_course_card_finish_return)
    public void onReturnClick() {
        mActivity.closeFinishFragment();
    }

    @OnClick(R.id.btn_course_card_finish_close)
    public void onCloseClick() {
        mActivity.closeCardAct();
    }
}
