/*
 * Shows a purchase dialog for one book or series and drives its payment through Alipay or WeChat.
 * onCreate reads and checks the arguments, then registers a local broadcast receiver. onCreateView
 * inflates a hidden layout and asks DetailWorker for fresh goods info; the resulting broadcasts
 * fill the views, fix the price and make the dialog visible. A pay click hands off to PayUtil, and
 * later order-info and payment broadcasts either open the third-party payment or end with a toast
 * and re-enabled buttons. A PaySuccessTask is also kept in the activity's TokenDataFragment, so a
 * recreated instance can reattach to it; outcomes reach the host through PayDialogCallback.
 */
package com.bravano.vvportal.fragment.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseDialogFragment;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.activity.ViewerBaseActivity;
import com.bravano.vvportal.alipay.PayUtil;
import com.bravano.vvportal.customview.PayMethodButton;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.BookDetail;
import com.bravano.vvportal.entity.Goods;
import com.bravano.vvportal.entity.PayEntity;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.entity.SeriesDetail;
import com.bravano.vvportal.fragment.data.TokenDataFragment;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.login.event.LoginCancelEvent;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.preference.AppPreference;
import com.bravano.vvportal.task.PaySuccessTask;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.DialogTool;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.worker.uiworker.DetailWorker;
import com.bravano.vvportal.worker.uiworker.ThirdPartyWorker;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Works as a DialogFragment. It listens to its own buttons and receives the finish call of the
 * PaySuccessTask that follows a completed payment.
 */
public class PayFragment extends VVPBaseDialogFragment implements View.OnClickListener, PaySuccessTask.Callback {

    private static final String KEY_VOLLEY_TAG = "KEY_VOLLEY_TAG";
    private static final String KEY_ID = "KEY_ID";
    private static final String KEY_TYPE = "KEY_TYPE";
    private static final String KEY_BOOK_TYPE = "KEY_BOOK_TYPE";
    private static final String KEY_COMPANY_ID = "KEY_COMPANY_ID";
    private static final String KEY_COMPANY_IDENTIFIER = "KEY_COMPANY_IDENTIFIER";
    private static final String KEY_IDENTIFIER = "KEY_IDENTIFIER";
    private static final String KEY_PERIOD_GOODS = "KEY_PERIOD_GOODS";
    private static final String KEY_NAME = "KEY_NAME";
    private static final String KEY_COVER = "KEY_COVER";
    private static final String KEY_AUTHOR = "KEY_AUTHOR";
    private static final String KEY_CATEGORY = "KEY_CATEGORY";
    private static final String KEY_PAY_METHOD_INDEX = "KEY_PAY_METHOD_INDEX";
    private static final String KEY_WX_PAY_ENTITY = "KEY_WX_PAY_ENTITY";
    private static final String KEY_RESTORE_NAME = "KEY_RESTORE_NAME";
    private static final String KEY_RESTORE_COVER = "KEY_RESTORE_COVER";
    private static final String KEY_RESTORE_AUTHOR = "KEY_RESTORE_AUTHOR";
    private static final String KEY_RESTORE_CATEGORY = "KEY_RESTORE_CATEGORY";
    private static final String KEY_RESTORE_PRICE = "KEY_RESTORE_PRICE";
    private static final String KEY_LESSON_LIST = "KEY_LESSON_LIST";
    private static final String KEY_PART_WHOLE_STATUS = "KEY_PART_WHOLE_STATUS";
    private static final String KEY_TEAM_BUY = "KEY_TEAM_BUY";

    /**
     * btnPayType values, which decide what btnLoginBuy does when clicked: BTN_TYPE_PAY starts a
     * payment, and BTN_TYPE_LOGIN closes the dialog and asks the host to log in.
     */
    private static final int BTN_TYPE_PAY = 0;

    private static final int BTN_TYPE_LOGIN = 1;

    /**
     * Set after the first book, series or viewer pay-success broadcast, so later copies of those
     * broadcasts neither dismiss again nor call paySuccessOrDuplicate a second time.
     */
    private boolean hasSuccess;

    /**
     * 0 selects Alipay and 1 selects WeChat. changePayMethod resets any other value to 0, and
     * setPayMethodIndex writes each change to AppPreference.
     */
    private int payMethodIndex;

    private IWXAPI wxapi;

    private View view;

    /**
     * Whether WeChat purchase is offered. When false the WeChat button is hidden, the method is
     * forced to Alipay, and wxapi stays null.
     */
    private boolean wxExist;

    private VVPTokenActivity mActivity;

    private View btnDismiss;

    private PayMethodButton btnAlipay, btnWx;

    private TextView btnLoginBuy, btnGuestBuy;

    private int btnPayType;

    private NetworkImageView ivCover;

    private TextView tvName, tvLessonName;

    private TextView tvPrice;

    private TextView tvTips;

    private double itemPrice;

    private String itemName, itemCover, itemAuthor, itemCategoryName;

    /**
     * Tag for this dialog's network requests. It is passed to PayUtil.payStart and used by
     * onDestroy to cancel the queue, and it survives state saving so the same requests can still
     * be cancelled.
     */
    private String volleyTag;

    private int itemId, itemType, bookType;

    private PeriodGoods periodGoods;

    private ArrayList<Lesson> selectLessonList;

    /**
     * Compared with 2 in payClick and payInfoSuccess, where 2 selects pricing and ordering by the
     * lessons in selectLessonList; it is also passed to the period tips text and to PayUtil.
     */
    private int partWholeStatus;

    private boolean teamBuy;

    private int companyId;

    private String companyIdentifier, identifier;

    private boolean isNotViewerActivity;

    private PaySuccessTask paySuccessTask;

    private PayDialogCallback callback;

    private PayFragmentReceiver mReceiver;

    /**
     * The entity of the last WeChat payment started. handlePaySuccess falls back to it when the
     * success intent carries no entity, and handlePayFail clears it.
     */
    private PayEntity wxPayEntity;

    public PayFragment() {
    }

    /**
     * The fragment is only usable if itemId and itemType are not -1 and periodGoods is non-null.
     * Otherwise initFieldsFromArgument fails and onCreate closes the dialog with an error.
     */
    public static PayFragment newInstance(int itemId, int itemType, int bookType, int companyId, String companyIdentifier, String identifier, String name, String cover, PeriodGoods periodGoods,String author, String categoryName, ArrayList<Lesson> selectLessonList, int partWholeStatus, boolean teamBuy) {
        PayFragment bf = new PayFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_ID, itemId);
        args.putInt(KEY_TYPE, itemType);
        args.putInt(KEY_BOOK_TYPE, bookType);
        args.putInt(KEY_COMPANY_ID, companyId);
        args.putString(KEY_COMPANY_IDENTIFIER, companyIdentifier);
        args.putString(KEY_IDENTIFIER, identifier);
        args.putString(KEY_NAME, name);
        args.putString(KEY_COVER, cover);
        args.putSerializable(KEY_PERIOD_GOODS, periodGoods);
        args.putString(KEY_AUTHOR, author);
        args.putString(KEY_CATEGORY, categoryName);
        args.putSerializable(KEY_LESSON_LIST, selectLessonList);
        args.putInt(KEY_PART_WHOLE_STATUS, partWholeStatus);
        args.putBoolean(KEY_TEAM_BUY, teamBuy);
        bf.setArguments(args);
        return bf;
    }

    @Override
    protected void onAttachContext(Context context) {
        mActivity = (VVPTokenActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onDestroy() {
        BroadcastTool.unregisterLocalReceiver(mReceiver);
        VVPApplication.instance.cancelReqQueue(volleyTag);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_VOLLEY_TAG, volleyTag);
        outState.putInt(KEY_PAY_METHOD_INDEX, payMethodIndex);
        outState.putSerializable(KEY_WX_PAY_ENTITY, wxPayEntity);
        // Detaches the running task from this instance before its state is saved. The
        // TokenDataFragment still holds the task, and resetTaskCallback hooks it back up in
        // onActivityCreated.
        if (paySuccessTask != null) {
            paySuccessTask.setCallback(null);
            paySuccessTask = null;
        }
        // The display data and periodGoods are saved because payInfoSuccess may have replaced the
        // argument values with server data. restoreData reads them back.
        outState.putString(KEY_RESTORE_NAME, itemName);
        outState.putString(KEY_RESTORE_COVER, itemCover);
        outState.putString(KEY_RESTORE_AUTHOR, itemAuthor);
        outState.putString(KEY_RESTORE_CATEGORY, itemCategoryName);
        outState.putDouble(KEY_RESTORE_PRICE, itemPrice);
        outState.putSerializable(KEY_PERIOD_GOODS, periodGoods);
    }

    /**
     * Without saved state, only the pay method is set, from the last choice stored in
     * AppPreference. With saved state, the method, the pending WeChat entity, the display fields,
     * the price and periodGoods all come from the bundle and override what the arguments gave.
     */
    private void restoreData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            setPayMethodIndex(AppPreference.getPayMethodIndex());
        } else {
            setPayMethodIndex(savedInstanceState.getInt(KEY_PAY_METHOD_INDEX));
            wxPayEntity = (PayEntity) savedInstanceState.getSerializable(KEY_WX_PAY_ENTITY);
            itemName = savedInstanceState.getString(KEY_RESTORE_NAME);
            itemCover = savedInstanceState.getString(KEY_RESTORE_COVER);
            itemAuthor = savedInstanceState.getString(KEY_RESTORE_AUTHOR);
            itemCategoryName = savedInstanceState.getString(KEY_RESTORE_CATEGORY);
            itemPrice = savedInstanceState.getDouble(KEY_RESTORE_PRICE);
            periodGoods = (PeriodGoods) savedInstanceState.getSerializable(KEY_PERIOD_GOODS);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        resetTaskCallback();
    }

    /**
     * Points any PaySuccessTask kept by the activity's TokenDataFragment at this instance, so its
     * finish call lands here and not on a destroyed fragment.
     */
    private void resetTaskCallback() {
        TokenDataFragment fd = mActivity.getTokenDataFragment();
        if (fd != null) {
            PaySuccessTask setPaySuccessTask = fd.getSetPaySuccessTask();
            if (setPaySuccessTask != null) {
                setPaySuccessTask.setCallback(this);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment_theme_no_full_screen);

        // Keeps this instance across configuration changes, together with its receiver, wxapi and
        // fields.
        setRetainInstance(true);

        // Must run before the argument check, because dataError closes the dialog and onDestroy
        // cancels by this tag.
        initVolleyTag(savedInstanceState);

        boolean isDataOK = initFieldsFromArgument();

        if (isDataOK) {
            // Passed to the info parsers so they can tell whether the dialog sits inside a
            // ViewerBaseActivity.
            isNotViewerActivity = !(mActivity instanceof ViewerBaseActivity);

            wxExist = ThirdPartyWorker.getWXPurchaseExist();

            if (wxExist) {
                // The WeChat API is created only when WeChat purchase is enabled. doWX treats a
                // null wxapi as an info error.
                wxapi = WXAPIFactory.createWXAPI(VVPApplication.instance, null);
                wxapi.registerApp("YOUR_WX_APP_ID");
            }

            initReceiver();
        } else {
            // The receiver is never registered on this path, and the dialog is closed straight
            // away.
            dataError();
        }
    }

    /**
     * A fresh tag is the current time in milliseconds as text, for example "1700000000000". After
     * recreation the saved tag is reused.
     */
    private void initVolleyTag(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            volleyTag = savedInstanceState.getString(KEY_VOLLEY_TAG);
        } else {
            volleyTag = String.valueOf(System.currentTimeMillis());
        }
    }

    /**
     * Uses -1 as the "missing" value for id and type and returns false early if either, or
     * periodGoods, is absent. Fields read after that check are optional: author and category may
     * stay null, while name, cover and both identifiers fall back to "".
     */
    private boolean initFieldsFromArgument() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            itemId = bundle.getInt(KEY_ID, -1);
            itemType = bundle.getInt(KEY_TYPE, -1);
            periodGoods = (PeriodGoods) bundle.getSerializable(KEY_PERIOD_GOODS);
            selectLessonList = (ArrayList<Lesson>) bundle.getSerializable(KEY_LESSON_LIST);
            partWholeStatus = bundle.getInt(KEY_PART_WHOLE_STATUS);
            teamBuy = bundle.getBoolean(KEY_TEAM_BUY);

            if (itemId == -1 || itemType == -1 || periodGoods == null) {
                return false;
            }

            bookType = bundle.getInt(KEY_BOOK_TYPE, -1);

            companyId = bundle.getInt(KEY_COMPANY_ID, -1);
            companyIdentifier = bundle.getString(KEY_COMPANY_IDENTIFIER, "");
            identifier = bundle.getString(KEY_IDENTIFIER, "");

            itemAuthor = bundle.getString(KEY_AUTHOR);

            itemName = bundle.getString(KEY_NAME, "");

            itemCover = bundle.getString(KEY_COVER, "");

            itemCategoryName = bundle.getString(KEY_CATEGORY);

            return true;
        }
        return false;
    }

    /**
     * Like payInfoError, but with the data-error toast. Because callback is used without a null
     * check, setCallback must be called before the fragment is created.
     */
    private void dataError() {
        dismissDialog();

        payCancel();

        mActivity.showToast(R.string.sts_14018);
        callback.payDialogError();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so the size helper is applied again each time the dialog becomes
        // visible.
        DialogTool.setPayDialogSize(getDialog(), getResources());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Turns off the usual dialog cancelling, so the explicit dismiss button is the user's way
        // out.
        DialogTool.setDialogCancelStyle(this, false);

        view = inflater.inflate(R.layout.dialog_pay, container, false);

        getViews(view);

        // Must follow getViews and come before the info request, because the result handlers rely
        // on the views and on payMethodIndex being set.
        restoreData(savedInstanceState);

        if (RequestWorker.networkIsAvailable()) {
            getGoodsInfo();
        } else {
            // Without network the dialog closes at once with the info-error toast and never
            // becomes visible.
            payInfoError();
        }

        // 屏蔽下层点击事件
        view.setOnTouchListener((v, event) -> true);

        return view;
    }

    /**
     * Keeps exactly one method button enabled and normalises the index. Without WeChat, the index
     * is forced to 0. With WeChat, 0 or 1 keeps its button, and any other value, such as 2 from an
     * old preference, becomes 0 with Alipay enabled.
     */
    private void changePayMethod() {
        if (!wxExist) {
            btnWx.setVisibility(View.GONE);
            setPayMethodIndex(0);
            btnAlipay.changePayEnable(true);
            btnWx.changePayEnable(false);
        } else {
            btnWx.setVisibility(View.VISIBLE);
            if (payMethodIndex == 0) {
                btnAlipay.changePayEnable(true);
                btnWx.changePayEnable(false);
            } else if (payMethodIndex == 1) {
                btnAlipay.changePayEnable(false);
                btnWx.changePayEnable(true);
            } else {
                setPayMethodIndex(0);
                btnAlipay.changePayEnable(true);
                btnWx.changePayEnable(false);
            }
        }
    }

    /**
     * Persists every change, so the next pay dialog opens with the method last chosen here.
     */
    private void setPayMethodIndex(int payMethodIndex) {
        this.payMethodIndex = payMethodIndex;
        AppPreference.setPayMethodIndex(payMethodIndex);
    }

    private void getViews(View v) {
        btnDismiss = v.findViewById(R.id.btn_pay_dismiss_dialog);

        ivCover = (NetworkImageView) v.findViewById(R.id.iv_pay_cover);
        tvName = (TextView) v.findViewById(R.id.tv_pay_item_name);
        tvLessonName = (TextView) v.findViewById(R.id.tv_pay_item_lesson_name);
        tvPrice = (TextView) v.findViewById(R.id.tv_pay_item_price);
        tvTips = (TextView) v.findViewById(R.id.tv_pay_tips);
        btnLoginBuy = (TextView) v.findViewById(R.id.tv_pay_login_member_buy);
        btnGuestBuy = (TextView) v.findViewById(R.id.tv_pay_guest_buy);

        btnAlipay = (PayMethodButton) v.findViewById(R.id.btn_alipay);
        btnWx = (PayMethodButton) v.findViewById(R.id.btn_wx);

        // The whole layout stays invisible until payInfoSuccess has data to show, so no
        // half-filled dialog appears.
        v.setVisibility(View.INVISIBLE);
    }

    /**
     * Only starts the request. The parsed result comes back as a "pay_frag_get_book_success",
     * "pay_frag_get_series_success" or "pay_frag_get_info_fail" broadcast to PayFragmentReceiver.
     */
    private void getGoodsInfo() {
        if (ItemTypeHelper.isBook(itemType)) {
            getBookInfoNerf();
        } else {
            getSeriesInfoNerf();
        }
    }

    private void getSeriesInfoNerf() {
        // A request is sent only when a member exists. The member id is captured now and handed to
        // the parser with the response. A network error closes the dialog through payInfoError.
        if (VVPApplication.instance.member != null) {
            final int uid = VVPApplication.instance.member.id;
            DetailWorker.getSeriesInfo(true, itemId, identifier, companyId, companyIdentifier, null, new VVPRequestCallback() {
                @Override
                public void onResponse(String result, Map<String, String> headers) {
                    DetailWorker.parsePayFragmentSeriesInfo(result, uid, isNotViewerActivity);
                }

                @Override
                public void onError(Throwable throwable) {
                    payInfoError();
                }
            });
        }
    }

    private void getBookInfoNerf() {
        // Same pattern as the series request, with the book endpoint and parser; here a missing
        // member also means no request is sent.
        if (VVPApplication.instance.member != null) {
            final int uid = VVPApplication.instance.member.id;
            DetailWorker.getBookInfo(true, companyId, companyIdentifier, identifier, itemId, null, new VVPRequestCallback() {
                @Override
                public void onResponse(String result, Map<String, String> headers) {
                    DetailWorker.parsePayFragmentBookInfo(result, uid, isNotViewerActivity);
                }

                @Override
                public void onError(Throwable throwable) {
                    payInfoError();
                }
            });
        }
    }

    /**
     * Called only from payInfoSuccess, so the buttons react only once goods data has arrived.
     */
    private void setListeners() {
        btnDismiss.setOnClickListener(this);
        btnLoginBuy.setOnClickListener(this);
        btnGuestBuy.setOnClickListener(this);
        btnAlipay.setOnClickListener(this);
        btnWx.setOnClickListener(this);
    }

    private void setViews() {
        tvTips.setVisibility(View.VISIBLE);

        // With no member, or a member whose type is not 2, there is a single pay button and the
        // second button is hidden. A member of type 2 gets two buttons: the first becomes a login
        // action and the second buys directly.
        if (VVPApplication.instance.member == null || VVPApplication.instance.member.type != 2) {
            setPayTipsText(false);

            btnPayType = BTN_TYPE_PAY;

            btnLoginBuy.setBackground(VVPApplication.instance.getResources().getDrawable(R.drawable.bg_corner_pay_member_buy));
            btnLoginBuy.setText(mActivity.getString(R.string.sts_13038));
            btnGuestBuy.setVisibility(View.GONE);
        } else {
            setPayTipsText(true);

            btnPayType = BTN_TYPE_LOGIN;

            btnLoginBuy.setBackground(VVPApplication.instance.getResources().getDrawable(R.drawable.bg_corner_pay_login));
            btnLoginBuy.setText(mActivity.getString(R.string.sts_12006));
            btnGuestBuy.setVisibility(View.VISIBLE);
        }

        changePayMethod();

        setCover();

        TextTool.setText(tvName, itemName);

        // One selected lesson shows its number and name. Several show only the count; for example,
        // 3 lessons fill the count string with 3. A null or empty list leaves the lesson label
        // untouched.
        if (selectLessonList != null && !selectLessonList.isEmpty()) {
            int n = selectLessonList.size();
            if (n == 1) {
                Lesson lesson = selectLessonList.get(0);
                tvLessonName.setText(getString(R.string.pay_fragment_lesson, lesson.lessonNo, lesson.lessonName));
            }
            else {
                tvLessonName.setText(getString(R.string.select_filter_count, n));
            }
        }
    }

    /**
     * periodGoods has priority: when present, the period tips text is built from it and
     * partWholeStatus; otherwise the guest tips text is shown.
     */
    private void setPayTipsText(boolean isMember) {
        if (periodGoods != null) {
            UIHelper.setPeriodText(isMember, tvTips, periodGoods, getResources(), 1, partWholeStatus);
        } else {
            UIHelper.setTipsGuestText(isMember, tvTips, getResources());
        }
    }

    /**
     * Book covers are resolved from bookType plus the identifiers, and series covers from the
     * identifiers alone; both use itemCover.
     */
    private void setCover() {
        String url;
        if (ItemTypeHelper.isBook(itemType)) {
            url = ImageUtil.getBookCoverUrlAuto(bookType, companyIdentifier, identifier, itemCover);
        } else {
            url = ImageUtil.getSeriesCoverUrl(companyIdentifier, identifier, itemCover);
        }

        ImageUtil.setImageUrl(ivCover, url, bookType);

        Resources res = getResources();

        int width, height;

        // Cube-size book types get a square cover using the media width, and all others get the
        // separate width and height dimensions.
        if (ItemTypeHelper.isCubeSize(bookType)) {
            width = height = res.getDimensionPixelSize(R.dimen.iv_pay_item_cover_width_media);
        } else {
            width = res.getDimensionPixelSize(R.dimen.iv_pay_item_cover_width);
            height = res.getDimensionPixelSize(R.dimen.iv_pay_item_cover_height);
        }

        ViewGroup.LayoutParams vl = ivCover.getLayoutParams();
        vl.width = width;
        vl.height = height;
    }

    /**
     * When recharge is enabled and the member has a non-zero balance, balance text is appended
     * after two spaces and shown at 70% size in the name colour. Example: price 30 and balance 10
     * use s0077 with 10 and 20, the amount still to pay; price 5 and balance 10 use s0078 with 10.
     * The member is read without a null check on this path.
     */
    private void setPrice() {
        String param = VVPApplication.instance.getResources().getString(R.string.sts_13006, itemPrice);
        if (VVPApplication.instance.appInfo.isRecharge == 1) {
            if (VVPApplication.instance.member.yue == 0f) {
                tvPrice.setText(param);
            } else {
                String balanceInfo = itemPrice > VVPApplication.instance.member.yue ? getString(R.string.s0077, VVPApplication.instance.member.yue, itemPrice - VVPApplication.instance.member.yue) : getString(R.string.s0078, VVPApplication.instance.member.yue);
                String appendParam = param + "  ";
                param = appendParam + balanceInfo;

                SpannableString span = new SpannableString(param);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_pay_name));
                // Both spans start right after the two spaces, so only the balance part is shrunk
                // and recoloured.
                span.setSpan(new RelativeSizeSpan(0.7f), appendParam.length(), param.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                span.setSpan(colorSpan, appendParam.length(), param.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tvPrice.setText(span);
            }
        } else {
            tvPrice.setText(param);
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any branch runs.
        if (UITool.quickClick()) return;
        switch (v.getId()) {
            case R.id.btn_pay_dismiss_dialog:
                dismissDialog();

                payCancel();

                callback.payDialogDismissClick();
                break;
            case R.id.tv_pay_login_member_buy:
                // The same button either pays or, in the two-button layout, closes the dialog and
                // lets the host start a login.
                if (btnPayType == BTN_TYPE_PAY) {
                    payClick();
                } else {
                    dismissDialog();
                    callback.payDialogLoginClick();
                }
                break;
            case R.id.tv_pay_guest_buy:
                payClick();
                break;
            case R.id.btn_alipay:
                // A tap on the method already selected does nothing; otherwise the choice is saved
                // and the buttons are redrawn.
                if (payMethodIndex != 0) {
                    setPayMethodIndex(0);
                    changePayMethod();
                }
                break;
            case R.id.btn_wx:
                if (payMethodIndex != 1) {
                    setPayMethodIndex(1);
                    changePayMethod();
                }
                break;
        }
    }

    /**
     * Clears the task references first, so a later task finish does not reach a dismissed dialog.
     * The state-loss variant lets this run even after state has been saved, as broadcast handlers
     * may do.
     */
    private void dismissDialog() {
        setPaySuccessTaskNull();
        this.dismissAllowingStateLoss();
    }

    /**
     * Posts a LoginCancelEvent on the default EventBus on every cancel or error close.
     */
    private void payCancel() {
        EventBus.getDefault().post(new LoginCancelEvent());
    }

    /**
     * The pay buttons stay disabled until a fail, confirm or success handler re-enables them,
     * which stops a second order from being placed while one is in progress.
     */
    private void payClick() {
        if (RequestWorker.networkIsAvailable() && periodGoods != null) {
            disablePayBtn();

            // Any index other than 1 is sent as Alipay (0).
            int payMethod = payMethodIndex == 1 ? 1 : 0;
            String ids = "";
            // status 2: only the selected lessons are bought, sent as comma-separated ids
            if (partWholeStatus == 2 && selectLessonList != null) {
                StringBuilder builder = new StringBuilder();
                for (Lesson l : selectLessonList) {
                  builder.append(l.lessonId).append(",");
                }
                // Removes the trailing comma: lessons 11, 12 and 15 become "11,12,15". An empty
                // list leaves ids as "".
                int sLen = builder.length();
                if (sLen > 0) {
                    builder.deleteCharAt(sLen - 1);
                }
                ids = builder.toString();
            }

            // The progress dialog and order request are handled by PayUtil; the outcome returns as
            // the PAY_BC_* broadcasts registered in initReceiver.
            PayUtil.payStart(getActFragmentManager(), volleyTag, payMethod,itemId, identifier, itemType, companyId,
                    companyIdentifier, VVPApplication.instance.member.id, periodGoods, itemName, itemAuthor, itemCategoryName, itemCover, bookType, ids, partWholeStatus, teamBuy);
        } else {
            mActivity.errToastNetwork();
        }
    }

    private FragmentManager getActFragmentManager() {
        return mActivity.getSupportFragmentManager();
    }

    private void disablePayBtn() {
        btnLoginBuy.setClickable(false);
        btnGuestBuy.setClickable(false);
    }

    private void enablePayBtn() {
        btnLoginBuy.setClickable(true);
        btnGuestBuy.setClickable(true);
    }

    /**
     * The actions fall into three groups: goods-info results for this dialog, order and payment
     * results from the PAY_BC_* flow, and the general pay-success broadcasts that close the
     * dialog.
     */
    private void initReceiver() {
        mReceiver = new PayFragmentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("viewer_book_pay_success");
        filter.addAction("book_pay_success");
        filter.addAction("series_pay_success");
        filter.addAction("pay_frag_get_book_success");
        filter.addAction("pay_frag_get_series_success");
        filter.addAction("pay_frag_get_info_fail");
        filter.addAction("PAY_BC_GET_ORDER_INFO_SUCCESS");
        filter.addAction("PAY_BC_GET_ORDER_INFO_FAIL");
        filter.addAction("PAY_BC_PAY_SUCCESS");
        filter.addAction("PAY_BC_PAY_CONFIRM");
        filter.addAction("PAY_BC_PAY_FAIL");

        BroadcastTool.registerLocalReceiver(mReceiver, filter);
    }

    /**
     * Registered through BroadcastTool's local receiver methods. It only dispatches by action, and
     * a null action is ignored.
     */
    class PayFragmentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null) {
                if (action.equals("pay_frag_get_series_success")) {
                    handleGetSeriesInfo(intent);
                } else if (action.equals("pay_frag_get_book_success")) {
                    handleGetBookInfo(intent);
                } else if (action.equals("pay_frag_get_info_fail")) {
                    handlePayInfoFail(intent);
                } else if (action.equals("PAY_BC_GET_ORDER_INFO_SUCCESS")) {
                    handleGetOrderInfoSuccess(intent);
                } else if (action.equals("PAY_BC_GET_ORDER_INFO_FAIL")) {
                    int apiCode = intent.getIntExtra("KEY_WORKER_ERROR_CODE", -1);
                    int toastId = -1;
                    // Error code 4013 gets its own toast. Any other code passes -1, which gives
                    // the generic failure toast.
                    if (apiCode == 4013) {
                        toastId = R.string.s0079;
                    }
                    handlePayFail(toastId);
                } else if (action.equals("PAY_BC_PAY_SUCCESS")) {
                    handlePaySuccess(intent);
                } else if (action.equals("PAY_BC_PAY_CONFIRM")) {
                    handlePayConfirm();
                } else if (action.equals("PAY_BC_PAY_FAIL")) {
                    handlePayFail();
                } else if ((action.equals("book_pay_success") || action.equals("series_pay_success") || action.equals("viewer_book_pay_success"))  && !hasSuccess) {
                    dismissDialog();
                    callback.paySuccessOrDuplicate();
                    hasSuccess = true;
                }
            }
        }
    }

    /**
     * Result code 1215 is ignored, so the dialog stays open. Any other code, including the default
     * 0 when the extra is missing, closes it with the info error.
     */
    private void handlePayInfoFail(Intent intent) {
        int apiCode = intent.getIntExtra("API_RESULT", 0);
        if (apiCode != 1215) {
            payInfoError();
        }
    }

    /**
     * A series is payable only if both its type and its sell status pass the ItemTypeHelper
     * checks. Series have no author or category, so "" is passed for both.
     */
    private void handleGetSeriesInfo(Intent intent) {
        SeriesDetail sd = (SeriesDetail) intent.getSerializableExtra("KEY_WORKER_DATA");

        if (sd != null) {
            if (ItemTypeHelper.isSellSeriesType(sd.series.type) && ItemTypeHelper.isSellSeriesUse(sd.series.sellStatus)) {
                payInfoSuccess(sd.series.name, sd.series.thumb, "", "", sd.series);
            } else {
                payInfoError();
            }
        } else {
            payInfoError();
        }
    }

    /**
     * chargeType 3 is always payable. chargeType 2 is payable only when a member exists and its
     * type is not 2. Anything else, or missing data, closes the dialog.
     */
    private void handleGetBookInfo(Intent intent) {
        BookDetail bookDetail = (BookDetail) intent.getSerializableExtra("KEY_WORKER_DATA");

        if (bookDetail != null) {
            if (bookDetail.book.chargeType == 3 ||
                    (bookDetail.book.chargeType == 2 && VVPApplication.instance.member != null &&
                            VVPApplication.instance.member.type != 2)) {
                payInfoSuccess(bookDetail.book.name, bookDetail.book.cover, bookDetail.book.author,
                        bookDetail.categoryName, bookDetail.book);
            } else {
                payInfoError();
            }
        } else {
            payInfoError();
        }
    }

    /**
     * Sets the price, the display fields and periodGoods before setViews, setListeners and
     * setPrice read them. Only then is the view shown.
     */
    private void payInfoSuccess(String name, String cover, String author, String categoryName, Goods goods) {

        if (ItemTypeHelper.isBook(goods.itemType)) {
            // With partWholeStatus 2, the price is the first value of the discounted price array
            // times the lesson count. For example, 2.5 for 4 lessons gives 10.0. This path
            // requires selectLessonList to be set.
            if (goods.defPG != null && partWholeStatus == 2) {
                itemPrice =  TextTool.calculateDiscountPrice(goods.defPG)[0] * selectLessonList.size();
            } else if (teamBuy) {
                // A team buy uses the team price of the default period goods when there is one,
                // and the book's discounted price otherwise.
                itemPrice = goods.defPG != null ? goods.defPG.teamPrice : TextTool.calculateDiscountPrice((Book) goods);
            } else {
                itemPrice = TextTool.calculateDiscountPrice((Book) goods);
            }
        } else {
            Series series = (Series) goods;
            itemPrice = series.curPrice;
        }

        itemName = name;
        itemCover = cover;
        itemAuthor = author;
        itemCategoryName = categoryName;

        // Swaps in the server's copy of the period goods with the same id, so tips and order use
        // current data. If no match is found, the argument copy stays.
        if (periodGoods != null) {
            PeriodGoods tempPG = PayUtil.findPeriodGoodsById(goods, periodGoods.id);
            if (tempPG != null) {
                periodGoods = tempPG;
            }
        }

        setViews();

        setListeners();

        setPrice();

        // The subscribe label is used only for a Series whose item type is a series and whose sell
        // status passes the subscribe check. Books always get the buy label.
        if (goods instanceof Series && ItemTypeHelper.isSeries(goods.itemType)) {
            if (ItemTypeHelper.isSubscribeSeriesUse(((Series) goods).sellStatus)) {
                setBtnGuestBuyText(true);
            } else {
                setBtnGuestBuyText(false);
            }
        } else {
            setBtnGuestBuyText(false);
        }

        view.setVisibility(View.VISIBLE);
    }

    private void setBtnGuestBuyText(boolean isSubscribe) {
        if (isSubscribe) {
            btnGuestBuy.setText(R.string.sts_13049);
        } else {
            btnGuestBuy.setText(R.string.sts_13039);
        }
    }

    /**
     * Closes the dialog, posts the cancel event, shows the info-error toast and tells the host. It
     * is also reached after the dialog is visible, for example from thirdPartyPayServer and doWX.
     */
    final void payInfoError() {
        dismissDialog();

        payCancel();

        mActivity.showToast(R.string.sts_13030);
        callback.payDialogError();
    }

    private void handleGetOrderInfoSuccess(Intent intent) {

        PayEntity ys = (PayEntity) intent.getSerializableExtra("KEY_PAY_ENTITY");

        // The progress dialog is hidden before the payment app opens. A missing entity is handled
        // as a payment failure, not an info error.
        if (ys != null) {
            PayUtil.hidePayProgressDialog(getActFragmentManager());
            thirdPartyPayServer(ys);
        } else {
            handlePayFail();
        }
    }

    /**
     * Only 0 (Alipay) and 1 (WeChat) are handled. Any other method closes the whole dialog through
     * payInfoError.
     */
    public void thirdPartyPayServer(PayEntity ys) {
        if (ys.payMethod == 0) {
            doAlipay(ys);
        } else if (ys.payMethod == 1) {
            doWX(ys);
        } else {
            payInfoError();
        }
    }

    private void doAlipay(PayEntity ys) {
        PayUtil.alipay(mActivity, ys);
    }

    /**
     * The entity is kept before paying because handlePaySuccess may receive a success intent
     * without one. A missing WeChat app only shows a toast and keeps the dialog open, while a null
     * wxapi closes it.
     */
    private void doWX(PayEntity wxPayEntity) {
        if (wxapi != null) {
            if (wxapi.isWXAppInstalled()) {
                this.wxPayEntity = wxPayEntity;
                PayUtil.wxPay(wxPayEntity, wxapi);
            } else {
                handlePayFail(R.string.sts_13053);
            }
        } else {
            payInfoError();
        }
    }

    /**
     * The task is started here and also kept in TokenDataFragment. If this fragment is recreated
     * before the task ends, resetTaskCallback can route paySuccessTaskFinish to the new instance.
     */
    private void handlePaySuccess(Intent intent) {
        boolean isDuplicate = intent.getBooleanExtra("KEY_IS_DUPLICATE", false);

        PayEntity entity = (PayEntity) intent.getSerializableExtra("KEY_PAY_ENTITY");

        if (entity == null) {
            entity = wxPayEntity;
        }

        paySuccessTask = new PaySuccessTask(isDuplicate, entity);
        paySuccessTask.setCallback(this);
        paySuccessTask.executeOnExecutor(VVPApplication.instance.executorService);

        TokenDataFragment fd = mActivity.getTokenDataFragment();
        if (fd != null) {
            fd.setPaySuccessTask(paySuccessTask);
        }
    }

    /**
     * Clears both references, the field and the one in TokenDataFragment, so a finished or
     * abandoned task is not reattached later.
     */
    private void setPaySuccessTaskNull() {
        paySuccessTask = null;
        TokenDataFragment fd = mActivity.getTokenDataFragment();
        if (fd != null) {
            fd.setPaySuccessTask(null);
        }
    }

    @Override
    public void paySuccessTaskFinish(boolean isDuplicate, PayEntity entity) {
        setPaySuccessTaskNull();

        if (isDuplicate) {
            showPayDuplicateToast();
        } else {
            showPaySuccessToast();
        }
        PayUtil.hidePayProgressDialog(getActFragmentManager());
        enablePayBtn();

        if (entity != null) {

            if (entity.payWay == 3) {
                // Runs on the app's apiService so the coin request stays off the calling thread.
                // Any exception it throws is ignored.
                VVPApplication.instance.apiService.execute(() -> {
                    try {
                        RequestWorker.getRechargeCoin(new PayInfoCallback(PayFragment.this));
                    } catch (Exception ignored) {
                    }
                });
            }

            BroadcastTool.sendPaySuccessBroadcast(entity.id, entity.type, entity.periodGoods);
        }
    }

    private void handlePayFail() {
        handlePayFail(-1);
    }

    /**
     * -1 means no specific message, so the generic failure toast is shown. Any other value is a
     * string resource shown as an image toast.
     */
    private void handlePayFail(int toastStringId) {

        // Dropping the stored entity stops a later success intent without an entity from reusing
        // one from a failed attempt.
        wxPayEntity = null;

        if (toastStringId != -1) {
            mActivity.showImgToast(toastStringId, false);
        } else {
            showPayFailToast();
        }
        PayUtil.hidePayProgressDialog(getActFragmentManager());
        enablePayBtn();
    }

    /**
     * Shows a confirmation alert under the tag "ALERT_PAY_CONFIRM" in the activity's fragment
     * manager, then ends the in-progress state the same way a failure does.
     */
    private void handlePayConfirm() {
        Resources res = VVPApplication.instance.getResources();
        VVPAlertDialog dialog = VVPAlertDialog.newInstance("ALERT_PAY_CONFIRM", null, res.getString(R.string.sts_13043), res.getString(R.string.sts_14028), null, true, true);
        FragmentManager fm = getActFragmentManager();
        dialog.show(fm, "ALERT_PAY_CONFIRM");
        PayUtil.hidePayProgressDialog(fm);
        enablePayBtn();
    }

    private void showPaySuccessToast() {
        mActivity.showImgToast(R.string.sts_13033, true);
    }

    private void showPayDuplicateToast() {
        mActivity.showImgToast(R.string.sts_13027, true);
    }

    private void showPayFailToast() {
        mActivity.showImgToast(R.string.sts_13035, false);
    }

    /**
     * How the host learns the dialog's outcome: closed by the user, closed on an error, login
     * requested, or purchase finished (new or duplicate).
     */
    public interface PayDialogCallback {
        void payDialogDismissClick();

        void payDialogError();

        void payDialogLoginClick();

        void paySuccessOrDuplicate();
    }

    /**
     * Must be called before the fragment is created, because the error and click paths call the
     * callback without a null check.
     */
    public void setCallback(PayDialogCallback callback) {
        this.callback = callback;
    }
}
