/*
 * Lets the user share a book or series through WeChat friends, WeChat timeline or a copied link.
 * Every action first asks the server for a share URL on apiService, after recording statistics and
 * a point action. The URL result comes back through EventBus. actionType remembers which button
 * started the request, so the success handler knows whether to build a WeChat message or copy to
 * the clipboard. The WeChat buttons are shown only when an IWXAPI was created in onCreate.
 * Requests carry a per-instance tag that is cancelled in onDestroy.
 */
package com.bravano.vvportal.fragment.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseDialogFragment;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.helper.TokenHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.point.PointIntentService;
import com.bravano.vvportal.share.EventGetShareUrlFail;
import com.bravano.vvportal.share.EventGetShareUrlSuccess;
import com.bravano.vvportal.share.EventShareFail;
import com.bravano.vvportal.share.EventShareSuccess;
import com.bravano.vvportal.statistic.StatisticWorker;
import com.bravano.vvportal.util.DialogTool;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.worker.uiworker.ThirdPartyWorker;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 分享书/丛书：微信好友、朋友圈、复制链接
 */
public class ShareDialogFragment extends VVPBaseDialogFragment implements View.OnClickListener {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String KEY_BOOK_ID = "KEY_BOOK_ID";
    private static final String KEY_BOOK_IDENTIFIER = "KEY_BOOK_IDENTIFIER";
    private static final String KEY_TYPE = "KEY_TYPE";
    private static final String KEY_COMPANY_ID = "KEY_COMPANY_ID";
    private static final String KEY_CONTENT_INFO = "KEY_CONTENT_INFO";
    private static final String KEY_CONTENT_COVER = "KEY_CONTENT_COVER";
    private static final String KEY_CONTENT_TITLE = "KEY_CONTENT_TITLE";
    private static final String KEY_PAGE = "KEY_PAGE";
    private static final String KEY_BOOK_VIEW_SERIAL = "KEY_BOOK_VIEW_SERIAL";
    private static final String KEY_BOOK_TYPE = "KEY_BOOK_TYPE";

    // 分享动作：微信好友、朋友圈、复制链接
    private static final int ACTION_WX_FRIEND = 0;
    private static final int ACTION_WX_TIMELINE = 1;
    private static final int ACTION_COPY_LINK = 2;

    // 统计用的分享 id
    private static final int STA_SHARE_WX_FRIEND = 301;
    private static final int STA_SHARE_WX_TIMELINE = 302;
    private static final int STA_SHARE_COPY_LINK = 304;

    // 微信描述最长字数
    private static final int MAX_DESCRIPTION = 100;

    private VVPTokenActivity mActivity;
    /**
     * Class name plus creation time gives each instance its own tag for cancelling its requests.
     */
    private String volleyTag;
    private IWXAPI iwxapi;

    private int bookId, type, bookCompanyId, page, bookType;
    private long bookViewSerial;
    private String bookIdentifier, contentInfo, contentCover, contentTitle;

    /**
     * Pending share action: -1 means no request is outstanding. It is set in share and cleared by
     * the URL success and failure handlers.
     */
    private int actionType = -1;

    /**
     * Sharing needs a non-guest member when needMember is set, at least a positive bookId or a
     * non-empty identifier, a type of 1 or 2, and a title. For example, bookId 0, identifier
     * "abc", type 2 and title "X" passes.
     */
    public static boolean checkShareValid(boolean needMember, int millisecond, int shareFlag, int bookId, String bookIdentifier, int type, int bookCompanyId, String contentTitle) {
        if (needMember && (VVPApplication.instance.member == null || VVPApplication.instance.member.isGuest())) {
            return false;
        }
        return (bookId > 0 || !TextUtils.isEmpty(bookIdentifier)) && (type == 1 || type == 2)
                && !TextUtils.isEmpty(contentTitle);
    }

    /**
     * When kidsName is set, the title becomes contentTitle + " " + kidsName.
     * androidPageMillisecond is stored as the page, pdfPage as the view serial, and the other
     * parameters named here but not written to the arguments are not used.
     */
    public static ShareDialogFragment newInstance(boolean needMember, int millisecond, int shareFlag, int bookId, String bookIdentifier, int type, int bookCompanyId,
                                                  String contentInfo, String contentCover, String contentTitle, int androidPageMillisecond, long pdfPage,
                                                  int kidsPage, String kidsName, int bookType) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_BOOK_ID, bookId);
        args.putString(KEY_BOOK_IDENTIFIER, bookIdentifier);
        args.putInt(KEY_TYPE, type);
        args.putInt(KEY_COMPANY_ID, bookCompanyId);
        args.putString(KEY_CONTENT_INFO, contentInfo);
        args.putString(KEY_CONTENT_COVER, contentCover);
        args.putString(KEY_CONTENT_TITLE, TextUtils.isEmpty(kidsName) ? contentTitle : contentTitle + " " + kidsName);
        args.putInt(KEY_PAGE, androidPageMillisecond);
        args.putLong(KEY_BOOK_VIEW_SERIAL, pdfPage);
        args.putInt(KEY_BOOK_TYPE, bookType);
        fragment.setArguments(args);
        return fragment;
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment_theme_no_full_screen);
        volleyTag = getClass().getSimpleName() + System.currentTimeMillis();

        Bundle args = getArguments();
        if (args != null) {
            bookId = args.getInt(KEY_BOOK_ID);
            bookIdentifier = args.getString(KEY_BOOK_IDENTIFIER);
            type = args.getInt(KEY_TYPE);
            bookCompanyId = args.getInt(KEY_COMPANY_ID);
            contentInfo = args.getString(KEY_CONTENT_INFO, "");
            contentCover = args.getString(KEY_CONTENT_COVER);
            contentTitle = args.getString(KEY_CONTENT_TITLE);
            page = args.getInt(KEY_PAGE);
            bookViewSerial = args.getLong(KEY_BOOK_VIEW_SERIAL);
            bookType = args.getInt(KEY_BOOK_TYPE);
        }
        // Example: a 150-character description is cut to its first 100 characters before it goes
        // into the WeChat message.
        if (contentInfo.length() > MAX_DESCRIPTION) {
            contentInfo = contentInfo.substring(0, MAX_DESCRIPTION);
        }

        // iwxapi stays null when WeChat sharing is unavailable. onCreateView then hides both
        // WeChat buttons, so only the copy-link action calls share without it.
        if (ThirdPartyWorker.getWXShareExist()) {
            iwxapi = WXAPIFactory.createWXAPI(VVPApplication.instance, "-1", true);
            iwxapi.registerApp("-1");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogTool.setShareDialogSize(getDialog(), getResources());
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        VVPApplication.instance.cancelReqQueue(volleyTag);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogTool.setDialogCancelStyle(this, true);
        View v = inflater.inflate(R.layout.dialog_share, container, false);

        View btnFriend = v.findViewById(R.id.btn_share_wx_friend);
        View btnTimeline = v.findViewById(R.id.btn_share_wx_timeline);
        btnFriend.setOnClickListener(this);
        btnTimeline.setOnClickListener(this);
        v.findViewById(R.id.btn_share_copy_link).setOnClickListener(this);
        v.findViewById(R.id.btn_share_cancel).setOnClickListener(this);

        // Hiding these buttons ensures the WeChat actions, which call iwxapi, are reachable only
        // when it exists.
        int wxVisibility = iwxapi != null ? View.VISIBLE : View.GONE;
        btnFriend.setVisibility(wxVisibility);
        btnTimeline.setVisibility(wxVisibility);

        EventBus.getDefault().register(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        if (UITool.quickClick()) return;
        switch (v.getId()) {
            case R.id.btn_share_wx_friend:
                share(ACTION_WX_FRIEND, STA_SHARE_WX_FRIEND);
                break;
            case R.id.btn_share_wx_timeline:
                share(ACTION_WX_TIMELINE, STA_SHARE_WX_TIMELINE);
                break;
            case R.id.btn_share_copy_link:
                share(ACTION_COPY_LINK, STA_SHARE_COPY_LINK);
                break;
            case R.id.btn_share_cancel:
                dismissAllowingStateLoss();
                break;
        }
    }

    private void share(int action, int staShareId) {
        // WeChat actions stop here when the WeChat app is not installed. Copy-link skips this
        // check.
        if (action != ACTION_COPY_LINK && !iwxapi.isWXAppInstalled()) {
            mActivity.showToast(R.string.sts_13053);
            return;
        }
        if (!RequestWorker.networkIsAvailable()) {
            mActivity.errToastNetwork();
            return;
        }
        // Recorded before the request so that the URL handlers know which action to complete.
        actionType = action;
        StatisticWorker.share(bookId, bookCompanyId, page, bookViewSerial, staShareId, type, bookType);
        PointIntentService.handleBPAction(1, 0L);

        VVPApplication.instance.apiService.execute(() -> {
            try {
                // The response is handed to TokenHelper.parseGetShareUrl. A transport error or a
                // thrown exception posts EventGetShareUrlFail here, which clears the pending
                // action.
                RequestWorker.getShareURL(false, -1, -1, bookType, type, bookId, bookIdentifier, contentTitle, volleyTag, new VVPRequestCallback() {
                    @Override
                    public void onResponse(String response, Map<String, String> headers) {
                        TokenHelper.parseGetShareUrl(response);
                    }

                    @Override
                    public void onError(Throwable error) {
                        EventBus.getDefault().post(new EventGetShareUrlFail(-1));
                    }
                });
            } catch (Exception e) {
                LogTool.error(e);
                EventBus.getDefault().post(new EventGetShareUrlFail(-1));
            }
        });
    }

    /**
     * Built on apiService, because ThirdPartyWorker.getThumbBitmap may take time. Without a
     * thumbnail the message is sent with none.
     */
    private void sendWeixin(int scene, String shareUrl) {
        VVPApplication.instance.apiService.execute(() -> {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = contentTitle;
            msg.description = contentInfo;
            Bitmap thumb = ThirdPartyWorker.getThumbBitmap(contentCover);
            if (thumb != null) {
                msg.setThumbImage(thumb);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // A timestamp keeps each request's transaction string distinct.
            req.transaction = "share" + System.currentTimeMillis();
            req.message = msg;
            // The friend action maps to the session scene. Any other value maps to the timeline.
            req.scene = scene == ACTION_WX_FRIEND ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

            VVPApplication.instance.wxEntryType = 1;
            VVPApplication.instance.toOtherAct = true;
            iwxapi.sendReq(req);
        });
    }

    /**
     * Events that arrive while no action is pending fall through both branches and only reset
     * actionType.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareUrlSuccess(EventGetShareUrlSuccess event) {
        if (actionType == ACTION_WX_FRIEND || actionType == ACTION_WX_TIMELINE) {
            sendWeixin(actionType, event.shareUrl);
        } else if (actionType == ACTION_COPY_LINK) {
            ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb != null) {
                cmb.setPrimaryClip(ClipData.newPlainText(getString(R.string.copy_link), event.shareUrl));
                mActivity.showToast(R.string.sts_19035);
            }
            // Copy-link closes the dialog at once. WeChat shares stay open until EventShareSuccess
            // arrives.
            dismissAllowingStateLoss();
        }
        actionType = -1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareUrlFail(EventGetShareUrlFail event) {
        // A failure with no pending action is ignored, so a late or repeated failure event does
        // not toast.
        if (actionType == -1) return;
        actionType = -1;
        mActivity.showToast(R.string.sts_19030);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareSuccess(EventShareSuccess event) {
        mActivity.showToast(R.string.sts_19029);
        dismissAllowingStateLoss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareFail(EventShareFail event) {
        mActivity.showToast(R.string.sts_19030);
    }
}
