/*
 * Builds the personal-center page: a user header, then a menu built from the app info's menu list,
 * with a settings row always added last. Child pages open into a container that the host activity
 * supplies. The host must implement Callbacks; the fragment registers itself with the host as the
 * page-selection listener on attach and clears that on detach. User state is read from the
 * application's shared member, babyInfo and appInfo. It is refreshed when the page is selected, on
 * EventBus events while the view exists, and on local broadcasts from create to destroy. Requests
 * carry volleyTag, so they can be cancelled when the page is deselected or destroyed.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.baby.bean.BabyInfo;
import com.bravano.vvportal.baby.event.BabyInfoChangeEvent;
import com.bravano.vvportal.baby.event.GetBabyInfoEvent;
import com.bravano.vvportal.datasource.bean.AppInfoBean;
import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.event.PersonalChildCloseEvent;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.interfaces.FragReturnClickListener;
import com.bravano.vvportal.interfaces.StorePagePersonalSelectedListener;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.favorite.FavoriteFragment;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.personal.PureWebActivity;
import com.bravano.vvportal.promo.PromoFragment;
import com.bravano.vvportal.recharge.GetRechargeCoinEvent;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.FragmentWorker;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.worker.uiworker.GetMessageEvent;
import com.bravano.vvportal.worker.uiworker.PersonalWorker;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的：用户信息、按 appInfo.menuList 排列的菜单，菜单页面（已购、消息、激活、设置等）添加到宿主的个人中心容器
 */
public class PersonalFragment extends VVPBaseFragment implements StorePagePersonalSelectedListener, FragReturnClickListener,
        SettingFragment.OnSettingBtnClickListener, EditInfoFragment.OnEditInfoBtnClickListener {

    /**
     * Implemented by the host activity; onAttachContext casts the context to it. The host supplies
     * the container id for child pages and does the recharge, cache and message-count work this
     * fragment hands off.
     */
    public interface Callbacks {
        void showRechargeDialog();

        void setMessageCountAtOtherPage(int msgCount);

        void setStorePagePersonalSelectedListener(StorePagePersonalSelectedListener storePagePersonalSelectedListener);

        void calculateCache();

        int getPersonalFragmentContainer();

        void setPersonalFragmentContainer(int fragmentContainerResId);

        void cancelCalculateCacheTask();

        void getMsgCount();

        void clearCache();

        void onPersonalScanClick();
    }

    /**
     * Fragment-manager tags of the child pages. showChild switches on them, and closeChild,
     * resetChildListeners and setCacheSize look child pages up by them.
     */
    public static final String TAG_PURCHASE = "FRAG_PERSONAL_PURCHASE";
    public static final String TAG_MESSAGE = "FRAG_PERSONAL_MESSAGE";
    public static final String TAG_ACTIVATE = "FRAG_PERSONAL_ACTIVATE";
    public static final String TAG_SETTING = "FRAG_PERSONAL_SETTING";
    public static final String TAG_EDIT_INFO = "FRAG_PERSONAL_EDIT_INFO";
    public static final String TAG_AGREEMENT = "FRAG_PERSONAL_AGREEMENT";
    public static final String TAG_ABOUT_US = "FRAG_PERSONAL_ABOUT_US";
    public static final String TAG_SERVICE = "FRAG_PERSONAL_SERVICE";
    public static final String TAG_FAVORITE = "FRAG_PERSONAL_FAVORITE";
    public static final String TAG_PROMO = "FRAG_PERSONAL_PROMO";
    public static final String TAG_BABY_INFO = "FRAG_PERSONAL_BABY_INFO";
    public static final String TAG_CLASSROOM = "FRAG_PERSONAL_CLASSROOM";

    /**
     * Set in onAttachContext and nulled in onDetach, which is why the methods that use it check
     * for null first.
     */
    private Callbacks callbacks;
    private VVPTokenActivity mActivity;

    /**
     * Tag for this fragment's network requests. onDestroy and onPersonalPageNotSelected cancel by
     * it, and it is kept across recreation through the saved state.
     */
    private String volleyTag;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it also runs while no view exists.
     */
    private PersonalReceiver mReceiver;

    private ImageView ivHead;
    private TextView tvName;
    private TextView tvAccount;
    private TextView tvBaby;
    private LinearLayout llMenu;

    /**
     * Value views of the message and balance menu rows, captured in setMenu. They stay null when
     * those rows are absent and are nulled in onDestroyView; showMsgCount and showCoin skip while
     * they are null.
     */
    private TextView tvMsgCount;
    private TextView tvCoin;
    /**
     * Last unread count, kept in the fragment so a rebuilt menu can show it again.
     */
    private int msgCount;

    public static PersonalFragment newInstance() {
        return new PersonalFragment();
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host activity must be a VVPTokenActivity; the cast throws otherwise.
        mActivity = (VVPTokenActivity) getActivity();
        callbacks = (Callbacks) context;
        callbacks.setStorePagePersonalSelectedListener(this);
    }

    @Override
    public void onDetach() {
        if (callbacks != null) {
            callbacks.setStorePagePersonalSelectedListener(null);
            // Also cancels any cache-size calculation that the settings page started through the
            // host.
            callbacks.cancelCalculateCacheTask();
        }
        callbacks = null;
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // After recreation, the same tag is reused so that requests already queued under it
            // can still be cancelled.
            volleyTag = savedInstanceState.getString("KEY_FRAG_VOLLEY_TAG");
        } else {
            // A new tag is the class name followed by the current millisecond clock value.
            volleyTag = getClass().getSimpleName() + System.currentTimeMillis();
        }
        // After recreation, child pages restored by the fragment manager still hold listeners from
        // the old instance; this points them at this one.
        resetChildListeners();
        // Registering here rather than in onCreateView keeps the count and state updates flowing
        // while the view is gone.
        initReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("KEY_FRAG_VOLLEY_TAG", volleyTag);
    }

    @Override
    public void onDestroy() {
        // Unregisters only in onDestroy, pairing with the registration in onCreate.
        VVPApplication.instance.cancelReqQueue(volleyTag);
        BroadcastTool.unregisterLocalReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal, container, false);
        ivHead = view.findViewById(R.id.iv_personal_head);
        tvName = view.findViewById(R.id.tv_personal_name);
        tvAccount = view.findViewById(R.id.tv_personal_account);
        tvBaby = view.findViewById(R.id.tv_personal_baby);
        llMenu = view.findViewById(R.id.ll_personal_menu);

        // onHeadClick does its own quick-click check.
        view.findViewById(R.id.rl_personal_head).setOnClickListener(v -> onHeadClick());
        view.findViewById(R.id.btn_personal_setting).setOnClickListener(v -> {
            // Clicks are ignored while UITool.quickClick() returns true; the same guard is used on
            // every button here.
            if (!UITool.quickClick()) openChild(MENU_SETTING);
        });
        View btnScan = view.findViewById(R.id.btn_personal_scan);
        // The scan button is shown only when the app info's scanShowState is 1.
        btnScan.setVisibility(VVPApplication.instance.appInfo.scanShowState == 1 ? View.VISIBLE : View.GONE);
        btnScan.setOnClickListener(v -> {
            if (!UITool.quickClick() && callbacks != null) callbacks.onPersonalScanClick();
        });
        tvBaby.setOnClickListener(v -> {
            if (!UITool.quickClick()) showChild(TAG_BABY_INFO);
        });

        // setMenu must run before refreshUser, because it captures tvCoin, which refreshUser's
        // showCoin then fills.
        setMenu(inflater);
        refreshUser();

        // Registered with the view and unregistered in onDestroyView, since the handlers redraw
        // views.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // Drops the menu row references so the show methods do nothing until setMenu runs again.
        tvMsgCount = null;
        tvCoin = null;
        super.onDestroyView();
    }

    /**
     * 菜单 ****************************************************************************************************************************************
     */

    private static final int MENU_SETTING = -100;

    /**
     * Rebuilds every row from scratch, so it can run again after a login or logout broadcast.
     * tvCoin and tvMsgCount are reassigned to the value views of the new rows.
     */
    private void setMenu(LayoutInflater inflater) {
        llMenu.removeAllViews();
        List<AppInfoBean.MenuList> menuList = VVPApplication.instance.appInfo.menuList;
        // A missing or empty server menu falls back to AppInfoBean's default list.
        if (menuList == null || menuList.isEmpty()) {
            menuList = AppInfoBean.MenuList.getDefault();
        }

        for (AppInfoBean.MenuList menu : menuList) {
            // Promo rows appear only for members whose Member.isPromo() is true; a null member
            // gets none.
            if (menu.isPromo() && !isPromoMember()) continue;

            View item = inflater.inflate(R.layout.holder_personal_menu, llMenu, false);
            TextView tvMenuName = item.findViewById(R.id.tv_personal_menu_name);
            TextView tvMenuValue = item.findViewById(R.id.tv_personal_menu_value);

            // The balance row's title is built from the coin name, and its value view shows the
            // balance. The message row's value view shows the unread count.
            if (menu.isYUE()) {
                TextTool.setText(tvMenuName, getString(R.string.main_personal_coin, coinName()));
                tvCoin = tvMenuValue;
            } else {
                TextTool.setText(tvMenuName, menu.name);
                if (menu.isMessage()) tvMsgCount = tvMenuValue;
            }

            item.setOnClickListener(v -> {
                if (!UITool.quickClick()) onMenuClick(menu);
            });
            llMenu.addView(item);
        }

        // 设置
        View setting = inflater.inflate(R.layout.holder_personal_menu, llMenu, false);
        // The settings row is not part of the server list; its click calls openChild with
        // MENU_SETTING.
        TextTool.setText((TextView) setting.findViewById(R.id.tv_personal_menu_name), R.string.main_personal_setting);
        setting.setOnClickListener(v -> {
            if (!UITool.quickClick()) openChild(MENU_SETTING);
        });
        llMenu.addView(setting);

        // Fills the freshly created rows with the stored count and the current balance.
        showMsgCount();
        showCoin();
    }

    private boolean isPromoMember() {
        Member member = VVPApplication.instance.member;
        return member != null && member.isPromo();
    }

    private String coinName() {
        String name = VVPApplication.instance.appInfo.coinName;
        // Falls back to the default coin-name string when appInfo has none.
        return TextUtils.isEmpty(name) ? getString(R.string.main_personal_coin_def) : name;
    }

    /**
     * Web entries open PureWebActivity with a fixed tag. The balance row asks guests to log in and
     * otherwise asks the host for the recharge dialog. Every other id goes through openChild.
     */
    private void onMenuClick(AppInfoBean.MenuList menu) {
        if (menu.isStudyReport()) {
            openWeb(menu.url, "FRAG_STUDY_REPORT");
        } else if (menu.isStudyPoint()) {
            openWeb(menu.url, "FRAG_STUDY_POINT");
        } else if (menu.isFeedback()) {
            openWeb(menu.url, "FRAG_FEEDBACK");
        } else if (menu.isYUE()) {
            if (isGuest()) {
                mActivity.showLoginDialog();
            } else if (callbacks != null) {
                callbacks.showRechargeDialog();
            }
        } else {
            openChild(menu.id);
        }
    }

    private void openWeb(String url, String tag) {
        // An empty URL shows a message toast, and a missing network shows the network toast; only
        // otherwise is the page opened.
        if (TextUtils.isEmpty(url)) {
            mActivity.showToast(R.string.sts_14021);
        } else if (!RequestWorker.networkIsAvailable()) {
            mActivity.errToastNetwork();
        } else {
            PureWebActivity.OpenPureWebPage(mActivity, url, tag);
        }
    }

    /**
     * Maps a menu id to a child-page tag; an id with no case here does nothing.
     */
    private void openChild(int menuId) {
        switch (menuId) {
            case AppInfoBean.MenuList.Type.MESSAGE:
                showChild(TAG_MESSAGE);
                break;
            case AppInfoBean.MenuList.Type.PURCHASE:
                showChild(TAG_PURCHASE);
                break;
            case AppInfoBean.MenuList.Type.ACTIVATE:
                showChild(TAG_ACTIVATE);
                break;
            case AppInfoBean.MenuList.Type.PROMO:
                showChild(TAG_PROMO);
                break;
            case AppInfoBean.MenuList.Type.SERVICE:
                showChild(TAG_SERVICE);
                break;
            case AppInfoBean.MenuList.Type.COLLECT:
                showChild(TAG_FAVORITE);
                break;
            case AppInfoBean.MenuList.Type.CLASSROOM:
                showChild(TAG_CLASSROOM);
                break;
            case MENU_SETTING:
                showChild(TAG_SETTING);
                break;
        }
    }

    private void showChild(String tag) {
        // Needs both the activity and the host container, so nothing opens while the fragment is
        // detached.
        if (mActivity == null || callbacks == null) return;
        FragmentManager fm = mActivity.getSupportFragmentManager();
        // recId is the host's container id, which every child page is added to.
        int recId = callbacks.getPersonalFragmentContainer();
        switch (tag) {
            case TAG_MESSAGE:
                FragmentWorker.showMessageFrag(fm, tag, false, this, recId);
                break;
            case TAG_PURCHASE:
                FragmentWorker.showPurchaseFrag(fm, tag, false, this, recId);
                break;
            case TAG_ACTIVATE:
                FragmentWorker.showActivateFrag(fm, tag, this, recId);
                break;
            case TAG_PROMO:
                FragmentWorker.showPromoFrag(fm, tag, this, recId);
                break;
            case TAG_SERVICE:
                FragmentWorker.showServiceFrag(fm, tag, this, recId);
                break;
            case TAG_FAVORITE:
                FragmentWorker.showFavoriteFrag(fm, tag, this, recId);
                break;
            case TAG_CLASSROOM:
                // The classroom and baby-info pages are shown without this fragment as a listener;
                // the classroom page is closed through PersonalChildCloseEvent in
                // onChildReturnClick.
                FragmentWorker.showClassroomFrag(fm, tag, recId);
                break;
            case TAG_SETTING:
                // The settings and edit pages receive this fragment twice, as their return
                // listener and as their button listener.
                FragmentWorker.showSettingFrag(fm, tag, this, this, recId);
                break;
            case TAG_EDIT_INFO:
                FragmentWorker.showEditInfoFrag(fm, tag, this, this, recId);
                break;
            case TAG_ABOUT_US:
                FragmentWorker.showAboutUsFrag(fm, tag, this, recId);
                break;
            case TAG_BABY_INFO:
                FragmentWorker.showBabyInfoFrag(fm, tag, recId);
                break;
        }
    }

    private void showAgreement(int type) {
        if (mActivity == null || callbacks == null) return;
        // The type chooses which text the agreement page shows; onPrivacyClick and
        // onAgreementClick pass the two types.
        FragmentWorker.showAgreementFrag(mActivity.getSupportFragmentManager(), TAG_AGREEMENT, callbacks.getPersonalFragmentContainer(), type);
    }

    /**
     * 关闭个人中心中的页面
     */
    private void closeChild(String tag) {
        if (mActivity == null) return;
        FragmentManager fm = mActivity.getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(tag);
        // Pops the topmost back-stack entry only when the tagged page exists and the back stack is
        // not empty. The tagged page is removed when it was the last one added.
        if (f != null && fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        }
    }

    /**
     * 页面重建后，重设个人中心页面上的监听器
     */
    private void resetChildListeners() {
        // Returns early while no activity is attached, rewiring nothing.
        if (mActivity == null) return;
        FragmentManager fm = mActivity.getSupportFragmentManager();
        Fragment f;
        if ((f = fm.findFragmentByTag(TAG_MESSAGE)) != null) ((MessageFragment) f).setFragClickListeners(this);
        if ((f = fm.findFragmentByTag(TAG_PURCHASE)) != null) ((PurchaseFragment) f).setFragClickListeners(this);
        if ((f = fm.findFragmentByTag(TAG_ACTIVATE)) != null) ((ActivateFragment) f).setFragClickListeners(this);
        if ((f = fm.findFragmentByTag(TAG_SERVICE)) != null) ((ServiceFragment) f).setFragClickListeners(this);
        if ((f = fm.findFragmentByTag(TAG_ABOUT_US)) != null) ((AboutUsFragment) f).setFragClickListeners(this);
        if ((f = fm.findFragmentByTag(TAG_PROMO)) != null) ((PromoFragment) f).setFragClickListeners(this);
        if ((f = fm.findFragmentByTag(TAG_FAVORITE)) != null) ((FavoriteFragment) f).setFragClickListeners(this);
        // The settings and edit pages also get their button listeners back, so their callbacks
        // reach this instance.
        if ((f = fm.findFragmentByTag(TAG_SETTING)) != null) {
            ((SettingFragment) f).setFragClickListeners(this);
            ((SettingFragment) f).setOnSettingBtnClickListener(this);
        }
        if ((f = fm.findFragmentByTag(TAG_EDIT_INFO)) != null) {
            ((EditInfoFragment) f).setFragClickListeners(this);
            ((EditInfoFragment) f).setOnEditInfoBtnClickListener(this);
        }
    }

    @Override
    public void fragmentReturnClick() {
        // Closes the top child page; does nothing when no child page is on the back stack.
        if (mActivity != null && mActivity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            mActivity.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * 用户信息 ************************************************************************************************************************************
     */

    private boolean isGuest() {
        Member member = VVPApplication.instance.member;
        // A null member counts as a guest.
        return member == null || member.isGuest();
    }

    private void onHeadClick() {
        // A repeated click or a detached fragment is ignored.
        if (UITool.quickClick() || mActivity == null) return;
        if (isGuest()) {
            mActivity.showLoginDialog();
        } else {
            showChild(TAG_EDIT_INFO);
        }
    }

    private void refreshUser() {
        // Skips when the view has not been built yet, for example when the page is selected before
        // onCreateView.
        if (ivHead == null) return;
        Member member = VVPApplication.instance.member;
        if (member == null) return;

        ImageUtil.loadImageWithUrl(UIHelper.getUserLogoDef(), this, ivHead, ImageUtil.getUserHeadUrl());
        if (member.isGuest()) {
            TextTool.setText(tvName, R.string.main_personal_login);
            TextTool.setText(tvAccount, null);
        } else {
            // The name falls back to the account when the nickname is empty. The second line shows
            // the mobile number, or the account when that is empty.
            TextTool.setText(tvName, TextUtils.isEmpty(member.nickname) ? member.account : member.nickname);
            TextTool.setText(tvAccount, TextUtils.isEmpty(member.mobile) ? member.account : member.mobile);
        }
        refreshBaby();
        showCoin();
    }

    private void refreshBaby() {
        if (tvBaby == null) return;
        BabyInfo babyInfo = VVPApplication.instance.babyInfo;
        // The baby line is shown only in a baby app and only for logged-in members; an empty
        // nickname shows the placeholder string.
        if (!VVPApplication.instance.appInfo.isBabyApp() || isGuest()) {
            tvBaby.setVisibility(View.GONE);
        } else {
            tvBaby.setVisibility(View.VISIBLE);
            if (babyInfo == null || TextUtils.isEmpty(babyInfo.nickName)) {
                TextTool.setText(tvBaby, R.string.main_personal_baby_empty);
            } else {
                TextTool.setText(tvBaby, babyInfo.nickName);
            }
        }
    }

    private void showMsgCount() {
        if (tvMsgCount == null) return;
        // A count of zero or less clears the text instead of showing "0".
        TextTool.setText(tvMsgCount, msgCount > 0 ? String.valueOf(msgCount) : null);
    }

    private void showCoin() {
        if (tvCoin == null) return;
        Member member = VVPApplication.instance.member;
        if (member == null || member.isGuest()) {
            TextTool.setText(tvCoin, null);
        } else {
            // Shows the balance with two decimals in the default locale; for example, 12.5 becomes
            // "12.50", or "12,50" where a comma is the decimal separator.
            TextTool.setText(tvCoin, String.format(Locale.getDefault(), "%.2f", member.yue));
        }
    }

    /**
     * 未读消息数（宿主取得后设置）
     */
    public void setMsgCount(int count) {
        // The count is stored even while the view is gone, so the next setMenu can show it.
        msgCount = count;
        showMsgCount();
    }

    /**
     * 缓存大小（宿主计算完成后设置），显示在设置页
     */
    public void setCacheSize(long size) {
        // Converts bytes to megabytes for the settings page; for example, 5,242,880 bytes becomes
        // "5.00M". Nothing happens when the settings page is not open.
        if (mActivity == null) return;
        Fragment f = mActivity.getSupportFragmentManager().findFragmentByTag(TAG_SETTING);
        if (f instanceof SettingFragment) {
            ((SettingFragment) f).setCacheSize(String.format(Locale.getDefault(), "%.2fM", size / 1024f / 1024f));
        }
    }

    private void requestMessageCount() {
        Member member = VVPApplication.instance.member;
        if (member != null && RequestWorker.networkIsAvailable()) {
            // The flag 83 passed here is the one onGetMessage accepts, so only responses to this
            // request are parsed by this fragment.
            PersonalWorker.getMessage(true, member.id, volleyTag, false, 83, true, member.type);
        }
    }

    private void requestCoin() {
        // Requests only when the balance row exists, the member is logged in and the network is
        // up. Both the request and the parsing run on apiService, off the main thread.
        if (tvCoin == null || isGuest() || !RequestWorker.networkIsAvailable()) return;
        VVPApplication.instance.apiService.execute(() -> {
            try {
                RequestWorker.getRechargeCoin(new VVPRequestCallback() {
                    @Override
                    public void onResponse(String response, Map<String, String> headers) {
                        // Parsing is handed back to apiService rather than done on the callback's
                        // thread.
                        VVPApplication.instance.apiService.execute(() -> ResponseWorker.parseRechargeCoin(response));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LogTool.error(throwable);
                    }
                });
            } catch (Exception e) {
                LogTool.error(e);
            }
        });
    }

    /**
     * StorePagePersonalSelectedListener *********************************************************************************************************
     */

    @Override
    public void onPersonalPageSelected() {
        // Refreshes the header from cached state, then asks for fresh message and balance data,
        // and also has the host fetch its count.
        refreshUser();
        requestMessageCount();
        requestCoin();
        if (callbacks != null) callbacks.getMsgCount();
    }

    @Override
    public void onPersonalPageNotSelected() {
        // Drops pending requests while another page is showing.
        VVPApplication.instance.cancelReqQueue(volleyTag);
    }

    @Override
    public void switchToPurchase() {
        // Each closeChild pops the top page only if that tagged page exists, so an open message or
        // activation page is cleared before the purchase page is added.
        closeChild(TAG_MESSAGE);
        closeChild(TAG_ACTIVATE);
        showChild(TAG_PURCHASE);
    }

    @Override
    public void switchToClassroom() {
        showChild(TAG_CLASSROOM);
    }

    @Override
    public void switchToMsg() {
        showChild(TAG_MESSAGE);
    }

    /**
     * SettingFragment / EditInfoFragment *********************************************************************************************************
     */

    @Override
    public void onPrivacyClick() {
        showAgreement(AgreementFragment.TYPE_PRIVACY);
    }

    @Override
    public void onAboutUsClick() {
        showChild(TAG_ABOUT_US);
    }

    @Override
    public void onClearCacheClick() {
        if (callbacks != null) callbacks.clearCache();
    }

    @Override
    public void onAgreementClick() {
        showAgreement(AgreementFragment.TYPE_AGREEMENT);
    }

    @Override
    public void onLogoutSuccess() {
        // Closes settings before redrawing the header as a guest, and clears the unread count.
        closeChild(TAG_SETTING);
        refreshUser();
        setMsgCount(0);
    }

    @Override
    public void onSettingFragmentCreate() {
        // The host computes the cache size and reports it back through setCacheSize.
        if (callbacks != null) callbacks.calculateCache();
    }

    @Override
    public void onSaveNickSuccess() {
        refreshUser();
    }

    @Override
    public void onSaveHeadSuccess() {
        refreshUser();
    }

    /**
     * 事件 *****************************************************************************************************************************************
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChildReturnClick(PersonalChildCloseEvent event) {
        // The classroom page closes through this event, since it was shown without a return
        // listener.
        closeChild(TAG_CLASSROOM);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseAgreement(AgreementFragment.CloseAgreementEvent event) {
        closeChild(TAG_AGREEMENT);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetBabyInfo(GetBabyInfoEvent event) {
        refreshUser();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyInfoChangeEvent(BabyInfoChangeEvent event) {
        if (event.success) refreshUser();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(GetMessageEvent event) {
        // Only successful responses with flag 83, the one used by requestMessageCount, are parsed
        // here.
        if (event.flag == 83 && event.success) {
            PersonalWorker.parseGetMessage(event.response, event.flag, event.checkKickFlag, event.memberId, event.memberType);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetRechargeCoin(GetRechargeCoinEvent event) {
        // Redraws the balance from member.yue after a successful balance update.
        if (event.success) showCoin();
    }

    /**
     * Login, logout and user-info actions rebuild the menu, the unread-count actions update the
     * badge, and the purchase action switches pages.
     */
    private void initReceiver() {
        mReceiver = new PersonalReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("global_login_notify");
        filter.addAction("logout_success");
        filter.addAction("personal_user_info_success");
        filter.addAction("edit_info_success");
        filter.addAction("personal_message_personal_success");
        filter.addAction("get_msg_count");
        filter.addAction("decrease_msg_count");
        filter.addAction("clear_cache_success");
        filter.addAction("personal_switch_to_purchase");
        BroadcastTool.registerLocalReceiver(mReceiver, filter);
    }

    class PersonalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case "global_login_notify":
                case "logout_success":
                case "personal_user_info_success":
                case "edit_info_success":
                    // The receiver outlives the view, so the menu and header are rebuilt only
                    // while a view exists.
                    if (getView() != null) {
                        setMenu(getLayoutInflater());
                        refreshUser();
                    }
                    if (callbacks != null) callbacks.getMsgCount();
                    // Only login and logout also refetch the message count through this fragment's
                    // own request.
                    if ("global_login_notify".equals(action) || "logout_success".equals(action)) requestMessageCount();
                    break;
                case "personal_message_personal_success":
                case "get_msg_count":
                    if (callbacks != null) callbacks.getMsgCount();
                    break;
                // For example, 3 becomes 2, and 0 stays 0 because of Math.max.
                case "decrease_msg_count":
                    // 消息页在另一线程上才把消息记为已读，这里直接减一，不重新数
                    setMsgCount(Math.max(0, msgCount - 1));
                    // Passes the new count to the host so another page can show the same number.
                    if (callbacks != null) callbacks.setMessageCountAtOtherPage(msgCount);
                    break;
                case "clear_cache_success":
                    if (callbacks != null) callbacks.calculateCache();
                    break;
                case "personal_switch_to_purchase":
                    // Switches only when the KEY_INDEPENDENT extra is absent or false.
                    if (!intent.getBooleanExtra("KEY_INDEPENDENT", false)) switchToPurchase();
                    break;
            }
        }
    }
}
