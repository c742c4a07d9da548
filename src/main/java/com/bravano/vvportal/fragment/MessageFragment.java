/*
 * Shows the signed-in member's messages in a pull-to-refresh list and reacts to taps on each kind
 * of message. On creation it broadcasts "per_get_msg" to ask for the current list, which comes
 * back as a "per_return_msg" broadcast, and it also asks PersonalWorker for the messages, whose
 * reply arrives as a GetMessageEvent over EventBus. One local BroadcastReceiver, registered in
 * onCreate and unregistered in onDestroy, routes server results, payment, activation, login and
 * read-count actions to the handlers. The volleyTag field is shared by request cancelling and by
 * the read-count broadcasts, so instances can tell their own broadcasts apart.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.BookHouseActivity;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.database.DatabaseWorker;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Message;
import com.bravano.vvportal.fragment.base.RVBaseFragment;
import com.bravano.vvportal.interfaces.FragReturnClickListener;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.recyclerview.RecyclerViewNoAlphaAnim;
import com.bravano.vvportal.recyclerview.adapter.MessageAdapter;
import com.bravano.vvportal.recyclerview.viewholder.MessageHolder;
import com.bravano.vvportal.recyclerview.viewholder.NoPurchaseHolder;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.worker.uiworker.GetMessageEvent;
import com.bravano.vvportal.worker.uiworker.PersonalWorker;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageFragment extends RVBaseFragment implements MessageHolder.OnMsgClickListener,
        NoPurchaseHolder.NoPurchaseHeightListener {
    /**
     * Identifies this instance; it tags network requests so onDestroy can cancel them, and it
     * marks the decrease_msg_count broadcasts this instance sends.
     */
    private String volleyTag;

    private MessageAdapter adapter;
    private LinearLayoutManager linearLayoutManager;

    private VVPTokenActivity mActivity;

    private View view;
    private RecyclerView rv;
    private SmartRefreshLayout srl;
    private PopupFragmentTitle pft;
    /**
     * Lives from onCreate to onDestroy, which is longer than the view, so its handlers can run
     * between onDestroyView and onDestroy.
     */
    private MessageReceiver mReceiver;
    // 是否独立显示
    private boolean independent;
    // 是否强制从服务器获取数据
    private boolean forceGetData;

    private FragReturnClickListener fragReturnClickListener;
    private TouchHelperView mTouchLayer;

    private static final String MSG_FRAGMENT_TAG = "MESSAGE_FRAGMENT_TAG";
    private static final String MSG_FRAGMENT_POSITION = "MESSAGE_FRAGMENT_POSITION";

    /**
     * The two flags go into the arguments Bundle so they survive recreation and are read back in
     * onCreate.
     */
    public static MessageFragment newInstance(boolean independent, boolean forceGetData) {
        Bundle args = new Bundle();
        args.putBoolean("KEY_INDEPENDENT", independent);
        args.putBoolean("KEY_WHETHER_FORCE_GET_DATA", forceGetData);

        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setFragClickListeners(FragReturnClickListener fragReturnClickListener) {
        this.fragReturnClickListener = fragReturnClickListener;
    }

    @Override
    protected void onAttachContext(Context context) {
        // Stores the host as VVPTokenActivity; many handlers below call its toast, URL, pay and
        // login methods through this field.
        mActivity = (VVPTokenActivity) getActivity();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Cancels every request queued under this instance's tag, then drops the receiver
        // registered in onCreate.
        VVPApplication.instance.cancelReqQueue(volleyTag);
        BroadcastTool.unregisterLocalReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * The receiver is registered for every action that MessageReceiver.onReceive switches on, plus
     * "update_item_list_success" and its sibling actions.
     */
    private void initReceiver() {
        mReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("personal_message_message_success");
        filter.addAction("personal_message_message_fail");
        filter.addAction("per_return_msg");
        filter.addAction("activate_fail");
        filter.addAction("activate_success");
        filter.addAction("update_item_success");
        filter.addAction("update_item_list_success");
        filter.addAction("book_pay_success");
        filter.addAction("series_pay_success");
        filter.addAction("has_got_purchase");
        filter.addAction("decrease_msg_count");
        filter.addAction("global_login_notify");
        filter.addAction("logout_success");
        BroadcastTool.registerLocalReceiver(mReceiver, filter);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the tag across recreation so restoreData reuses it instead of minting a new one.
        outState.putString("KEY_FRAG_VOLLEY_TAG", volleyTag);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the view exists, so replies to the broadcast sent from onCreateView
        // are already caught.
        initReceiver();

        Bundle bundle = getArguments();
        if (bundle != null) {
            independent = bundle.getBoolean("KEY_INDEPENDENT");
            forceGetData = bundle.getBoolean("KEY_WHETHER_FORCE_GET_DATA");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: volleyTag must be set before getMessage uses it, and the views must
        // be found before setViews and the refresh handlers touch them.
        view = inflater.inflate(R.layout.fragment_message, container, false);
        restoreData(savedInstanceState);
        getViews(view);
        setViews();
        getDataFromDataFragment();
        // Initial load shows no toast; fromCache is the inverse of forceGetData, so forceGetData
        // true forces a server fetch.
        getMessage(!forceGetData, false);
        // Returning true consumes touches on the root, so they do not fall through to views
        // underneath this fragment.
        view.setOnTouchListener((v, event) -> true);
        // Registered here and unregistered in onDestroyView, so GetMessageEvent is only handled
        // while the views exist.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void restoreData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            volleyTag = savedInstanceState.getString("KEY_FRAG_VOLLEY_TAG");
        } else {
            // A fresh tag is the class name followed by the current time in milliseconds, for
            // example "MessageFragment" plus a 13-digit number.
            volleyTag = getClass().getSimpleName() + System.currentTimeMillis();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(GetMessageEvent event) {
        // Only events carrying flag 81 are handled, which is the flag getMessage passes to
        // PersonalWorker.getMessage.
        if (event.flag == 81) {
            if (event.success) {
                PersonalWorker.parseGetMessage(event.response, event.flag, event.checkKickFlag, event.memberId,
                        event.memberType);
            } else {
                getDataFromServerFail(event.toast);
            }
        }
    }

    /**
     * Falls back to getDataFromServerFail when no member is signed in or the network is down,
     * which ends the refresh animation and shows a toast only when toast is true.
     */
    private void getMessage(boolean fromCache, boolean toast) {
        if (VVPApplication.instance.member != null) {
            int id = VVPApplication.instance.member.id;
            int type = VVPApplication.instance.member.type;

            if (RequestWorker.networkIsAvailable()) {
                PersonalWorker.getMessage(fromCache, id, volleyTag, toast, 81,
                        true, type);
            } else {
                getDataFromServerFail(toast);
            }
        } else {
            getDataFromServerFail(toast);
        }
    }

    private void getDataFromDataFragment() {
        // The reply carrying the list comes back as "per_return_msg"; passing false for
        // WHETHER_SCROLL_RV means the list is not scrolled unless restoreRVLastPosition is set.
        Intent intent = new Intent("per_get_msg");
        intent.putExtra("WHETHER_SCROLL_RV", false);
        LocalBroadcastManager.getInstance(VVPApplication.instance).sendBroadcast(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void getViews(View view) {
        srl = view.findViewById(R.id.srl_message);
        rv = view.findViewById(R.id.rv_message);
        pft = view.findViewById(R.id.pft_message);
        mTouchLayer = view.findViewById(R.id.touch_layer_message);
    }

    private void setViews() {
        pft.setPTFReturnCallback(this::clickReturn);

        // Reads mActivity, so this needs onAttachContext to have run first.
        pft.setMicroLibStyle(mActivity instanceof MicroLibActivity, mActivity.getThemeColor());

        rv.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(linearLayoutManager);
        adapter = new MessageAdapter(getActivity(), this, this);
        rv.setItemAnimator(new RecyclerViewNoAlphaAnim());
        rv.setAdapter(adapter);

        // Pull-to-refresh forces a server fetch (fromCache false) and shows a toast on failure,
        // unlike the initial load.
        srl.setEnableLoadMore(false);
        srl.setOnRefreshListener(refreshLayout -> getMessage(false, true));
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (linearLayoutManager != null) {
                    // Records the last fully visible row so handleGetDataFromDataFrag can scroll
                    // back to it later.
                    setRvLastPosition(linearLayoutManager.findLastCompletelyVisibleItemPosition());
                }
            }
        });

        mTouchLayer.setCallback(new TouchHelperView.Callback() {
            @Override
            public void onNestedScrollDown() {
                if (mActivity instanceof BookStoreActivity) {
                    ((BookStoreActivity) mActivity).showMyMediaCtl();
                }
            }

            @Override
            public void onNestedScrollUp() {
                if (mActivity instanceof BookStoreActivity) {
                    ((BookStoreActivity) mActivity).hideMyMediaCtl();
                }
            }
        });
    }

    private void clickReturn() {
        if (fragReturnClickListener != null) {
            fragReturnClickListener.fragmentReturnClick();
        }
    }

    private void getDataFromServerFail(boolean toast) {
        setPtrOver();

        // mActivity is needed for the toast, so this relies on the fragment still being attached.
        if (toast)
            mActivity.errToastNetwork();
    }

    private void setPtrOver() {
        srl.finishRefresh();
    }

    /**
     * Marks the message read in the local database, then calls the server on the apiService
     * executor, where exceptions are only logged.
     */
    @Override
    public void onMsgRead(int position, Message msg) {
        if (VVPApplication.instance.member != null) {
            DatabaseWorker.setMessageReadById(msg.id, VVPApplication.instance.member.id);
            VVPApplication.instance.apiService.execute(() -> {
                try {
                    RequestWorker.readMessage(msg.id);
                } catch (Exception e) {
                    LogTool.error(e);
                }
            });

            // The unread count is decreased only when readStatus is 1; this runs before
            // adapter.msgRead so the value checked is the one from before the tap.
            if (msg.readStatus == 1) {
                decreaseMsgCountBroadcast(position);
            }

            adapter.msgRead(position);
        }
    }

    @Override
    public void onMsgSeriesClick(Message msg) {
        if (mActivity instanceof BookHouseActivity) {
            ((BookHouseActivity) mActivity).openSeriesDialog(msg.goods.id, msg.goods.periodAuthorized);
            // Also records the series in the local collection with kind 2. This runs only when the
            // host is a BookHouseActivity.
            DatabaseWorker.addCollAsync(VVPApplication.instance.member.id, msg.goods.id, 2, msg.goods.companyId, msg.goods.companyIdentifier,
                    msg.goods.identifier, null);
        }
    }

    @Override
    public void onMsgBookClick(Message msg) {
        // Assumes goods of a book message is a Book; any other goods type makes this cast throw
        // ClassCastException.
        Book book = (Book) msg.goods;
        ViewerWorker.getInstance().openBookLoadingAndAddBookcase(mActivity, book);
    }

    @Override
    public void onMsgUrlClick(Message msg) {
        // For URL messages, msgContent holds the address to open.
        mActivity.openUrl(msg.msgContent);
    }

    @Override
    public void onMsgServiceClick(Message msg) {
        int serviceType;
        String serviceUrl;

        // msgAccessory must split on the separator into exactly two non-empty parts, a numeric
        // service type and a URL, and msgContent must hold a numeric product id. For example, "3"
        // + separator + "u" with msgContent "15" opens ("u", 15, 3); any non-numeric part is
        // logged and nothing opens.
        String[] tmp = msg.msgAccessory.split("&qiuheti&");
        if (tmp.length == 2) {
            try {
                if (TextUtils.isEmpty(tmp[0]) || TextUtils.isEmpty(tmp[1])) {
                    return;
                } else {
                    serviceType = Integer.parseInt(tmp[0]);
                    serviceUrl = tmp[1];

                    int productId = Integer.parseInt(msg.msgContent);
                    mActivity.openUrl(serviceUrl, productId, serviceType);
                }
            } catch (NumberFormatException e) {
                LogTool.error(e);
            }
        }
    }

    @Override
    public void onMsgPayClick(Message msg) {
        if (RequestWorker.networkIsAvailable()) {
            // Pay messages without goods are ignored silently, while no network always shows the
            // network toast.
            if (msg.goods != null) {
                mActivity.showPayFragment(msg.goods, "");
            }
        } else {
            mActivity.errToastNetwork();
        }
    }

    @Override
    public void onMsgLoginClick(Message msg) {
        mActivity.showLoginDialog();
    }

    @Override
    public int getNoPurchaseHeight() {
        // Uses the fragment's root height so the no-purchase row can fill the visible area.
        return view.getHeight();
    }

    /**
     * When shown on its own inside a BookHouseActivity, it closes itself through the return
     * listener and then asks the host to switch its personal page. Otherwise it broadcasts a
     * switch to the purchase tab.
     */
    private void turnToPurchase() {
        if (independent) {
            if (mActivity instanceof BookHouseActivity) {
                clickReturn();
                BookHouseActivity hostingActivity = (BookHouseActivity) mActivity;
                hostingActivity.turnToPersonal(!hostingActivity.currentPersonalIsMessage(), false, false);
            }
        } else {
            BroadcastTool.personalSwitchToPurchase(false);
        }
    }

    /**
     * This fragment receives its own decrease broadcast too, but ignores it because the tag
     * matches and onMsgRead has already updated its adapter. Other instances mark the same
     * position read; a position of -1 means the extra was missing.
     */
    private void handleDecreaseCount(Intent intent) {
        String tag = intent.getStringExtra(MSG_FRAGMENT_TAG);
        int position = intent.getIntExtra(MSG_FRAGMENT_POSITION, -1);

        if (!TextUtils.equals(tag, volleyTag) && position != -1) {
            adapter.msgRead(position);
        }
    }

    /**
     * Always ends the refresh animation, even when the intent carries no list.
     */
    private void handleGetDataFromDataFrag(Intent intent) {
        ArrayList<Message> dataList = (ArrayList<Message>) intent.getSerializableExtra("KEY_DATA_FRAG_DATA");
        boolean scrollRvToCurrent = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);
        setPtrOver();
        if (dataList != null) {
            adapter.refreshData(dataList);
            if (scrollRvToCurrent || restoreRVLastPosition) {
                ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(getRvLastPosition(), 0);
            }
        }
    }

    /**
     * A non-empty server result first asks for the message count to be refreshed, then asks for
     * the stored list again so the adapter is refilled through per_return_msg.
     */
    private void handleGetDataFromServer(Intent intent) {
        ArrayList<Message> dataList = (ArrayList<Message>) intent.getSerializableExtra("KEY_WORKER_DATA");
        if (!dataList.isEmpty()) {
            sendMsgCountBroadcast();
        }
        getDataFromDataFragment();
    }

    private void handleActivateFail(Intent intent) {
        // Result 4005 and 5002 each get their own toast, 1215 gets none, and any other value,
        // including the default 0 when the extra is missing, gets the generic failure toast.
        int result = intent.getIntExtra("API_RESULT", 0);
        if (result == 4005) {
            mActivity.showToast(R.string.sts_13027);
        } else if (result == 5002) {
            mActivity.showToast(R.string.sts_16008);
        } else if (result != 1215) {
            mActivity.showToast(R.string.sts_16007);
        }
    }

    private void sendMsgCountBroadcast() {
        BroadcastTool.sendLocalBroadcast(new Intent("get_msg_count"));
    }

    private void decreaseMsgCountBroadcast(int position) {
        Intent intent = new Intent("decrease_msg_count");
        intent.putExtra(MSG_FRAGMENT_TAG, volleyTag);
        intent.putExtra(MSG_FRAGMENT_POSITION, position);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    private void addMessage(ArrayList<Message> msgList) {
        adapter.addData(msgList);
    }

    /**
     * Non-static inner class, so each handler reads this fragment's fields such as volleyTag,
     * adapter and mActivity.
     */
    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "personal_message_message_success":
                        handleGetDataFromServer(intent);
                        break;
                    case "personal_message_message_fail":
                        getDataFromServerFail(true);
                        break;
                    case "per_return_msg":
                        handleGetDataFromDataFrag(intent);
                        break;
                    case "activate_fail":
                        handleActivateFail(intent);
                        break;
                    case "activate_success":
                        // Activation success shows its toast first, then moves to the purchase
                        // view just as a payment success does.
                        mActivity.showToast(R.string.sts_16005);
                        turnToPurchase();
                        break;
                    case "book_pay_success":
                    case "series_pay_success":
                        turnToPurchase();
                        break;
                    case "update_item_success":
                    case "update_item_list_success":
                        // The update_item actions reload the list unless the sender set the flag
                        // asking for no view refresh.
                        boolean notRefresh = intent.getBooleanExtra("UPDATE_ITEM_LIST_SUCCESS_NOT_REFRESH_VIEW", false);
                        if (!notRefresh) getDataFromDataFragment();
                        break;
                    case "has_got_purchase":
                    case "global_login_notify":
                    case "logout_success":
                        getDataFromDataFragment();
                        break;
                    case "decrease_msg_count":
                        handleDecreaseCount(intent);
                        break;
                }
            }
        }
    }
}
