/*
 * Shows a confirmation dialog for a scanned QR code that carries an activation code, and routes
 * every other scan result to EventBus. The dialog steps through confirm, activating, success and
 * fail states. Confirming calls PersonalWorker.activate, and the outcome comes back as a
 * QRActivateEvent. On success the commit button posts a QRStuffEvent with the returned book. On
 * failure the dialog shows contact lines read from AppPreference. If none are stored, it fetches
 * company info in the background, and the resulting SetMailTelEvent refreshes those lines. The
 * fragment is registered with EventBus only while its view exists.
 */
package com.bravano.vvportal.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseDialogFragment;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.QRResult;
import com.bravano.vvportal.event.QRActivateEvent;
import com.bravano.vvportal.event.QRErrEvent;
import com.bravano.vvportal.event.QRSpecEvent;
import com.bravano.vvportal.event.QRStuffEvent;
import com.bravano.vvportal.event.SetMailTelEvent;
import com.bravano.vvportal.helper.QRCodeHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.preference.AppPreference;
import com.bravano.vvportal.util.DialogTool;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.worker.uiworker.PersonalWorker;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 扫描带激活码的二维码：确认后激活，显示激活结果，成功后打开对应内容
 * 不带激活码的二维码（推广码、旧版码、直接打开内容）交由 BookHouseActivity 处理
 */
public class QRActivateFragment extends VVPBaseDialogFragment implements View.OnClickListener {

    /**
     * Tag used both to find an existing dialog and to add a new one, so at most one activation
     * dialog is added through showFragment.
     */
    private static final String TAG_FRAG = "FRAG_QR_ACTIVATE";
    private static final String KEY_QR = "KEY_QR";
    private static final String KEY_STATE = "KEY_STATE";

    /**
     * The state values persist in the saved state and decide the text, the button label and
     * whether the progress group or the contact lines are visible.
     */
    private static final int STATE_CONFIRM = 0;
    private static final int STATE_ACTIVATING = 1;
    private static final int STATE_SUCCESS = 2;
    private static final int STATE_FAIL = 3;

    private VVPTokenActivity mActivity;

    /**
     * Replaced by the copy carried in a QRActivateEvent, when that copy is present.
     */
    private QRResult qr;
    /**
     * Set only by onActivateEvent and never saved, so it is null until an activation result
     * arrives.
     */
    private Book book;
    private int state;

    private TextView tvMsg, tvContact, btnCommit;
    private View groupPro;

    /**
     * A code that fails to parse posts QRErrEvent with the inverse of isManual. Scans in canvasser
     * mode always go out as QRSpecEvent. A code with no activation code either opens its item
     * directly (itemId > 0) or goes out as QRSpecEvent. Only codes with an activation code open
     * this dialog, and only when none is already showing.
     */
    public static void showFragment(FragmentManager fm, String data, boolean scanCanvasser, boolean isManual) {
        QRResult qr = QRCodeHelper.parseQRResult(data, VVPApplication.instance.member.id, scanCanvasser);
        if (qr == null) {
            EventBus.getDefault().post(new QRErrEvent(!isManual));
        } else if (scanCanvasser) {
            EventBus.getDefault().post(new QRSpecEvent(qr));
        } else if (TextUtils.isEmpty(qr.code)) {
            if (qr.itemId > 0) {
                // 直接打开二维码对应的内容
                QRCodeHelper.qrActionWithItemExistCheck(qr, false);
            } else {
                EventBus.getDefault().post(new QRSpecEvent(qr));
            }
        } else if (fm.findFragmentByTag(TAG_FRAG) == null) {
            QRActivateFragment fragment = new QRActivateFragment();
            Bundle args = new Bundle();
            args.putSerializable(KEY_QR, qr);
            fragment.setArguments(args);
            // Committing with state loss lets a scan result open the dialog even if the activity's
            // state has already been saved.
            fm.beginTransaction().add(fragment, TAG_FRAG).commitAllowingStateLoss();
        }
    }

    public static void closeFragment(FragmentManager fm) {
        QRActivateFragment fragment = (QRActivateFragment) fm.findFragmentByTag(TAG_FRAG);
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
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
        Bundle args = getArguments();
        // The QRResult comes only from the arguments, and those are restored with the fragment.
        // Only the state number needs saving.
        qr = args != null ? (QRResult) args.getSerializable(KEY_QR) : null;
        if (savedInstanceState != null) {
            state = savedInstanceState.getInt(KEY_STATE);
            // 激活请求的结果已随旧页面丢失，重新确认
            if (state == STATE_ACTIVATING || state == STATE_SUCCESS) state = STATE_CONFIRM;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_STATE, state);
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogTool.setAlertDialogSize(getDialog(), getResources());
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogTool.setDialogCancelStyle(this, true, false);
        View v = inflater.inflate(R.layout.dialog_qr_activate, container, false);

        TextView tvCode = v.findViewById(R.id.tv_qr_activate_code);
        tvMsg = v.findViewById(R.id.tv_qr_activate_msg);
        tvContact = v.findViewById(R.id.tv_qr_activate_contact);
        btnCommit = v.findViewById(R.id.btn_qr_activate_commit);
        groupPro = v.findViewById(R.id.group_pro);

        btnCommit.setOnClickListener(this);
        v.findViewById(R.id.btn_qr_activate_cancel).setOnClickListener(this);
        // Consuming every touch on the progress group keeps the buttons beneath it from being
        // pressed during activation.
        groupPro.setOnTouchListener((v1, event) -> true);

        if (qr != null) {
            tvCode.setText(getString(R.string.qr_activate_code, qr.code));
        }
        setState(state);
        // Called directly with a null event to fill the contact text from whatever is already
        // stored.
        setMailAndTel(null);

        // Registration comes after the views exist, because both subscribers write to tvContact,
        // tvMsg and btnCommit.
        EventBus.getDefault().register(this);
        return v;
    }

    private void setState(int state) {
        this.state = state;
        groupPro.setVisibility(state == STATE_ACTIVATING ? View.VISIBLE : View.GONE);
        // The contact lines appear only in the fail state and only if there is text. setMailAndTel
        // applies the same rule when the text changes.
        tvContact.setVisibility(state == STATE_FAIL && !TextUtils.isEmpty(tvContact.getText()) ? View.VISIBLE : View.GONE);
        switch (state) {
            case STATE_SUCCESS:
                tvMsg.setText(R.string.qr_activate_success);
                btnCommit.setText(R.string.qr_activate_open);
                break;
            case STATE_FAIL:
                // A nonzero messageCode on the result picks its specific message. Otherwise the
                // generic failure text is shown.
                tvMsg.setText(qr != null && qr.messageCode != 0 ? getString(qr.getMessageResId()) : getString(R.string.qr_activate_fail));
                btnCommit.setText(R.string.qr_activate_retry);
                break;
            default:
                tvMsg.setText(R.string.qr_activate_confirm);
                btnCommit.setText(R.string.qr_activate_commit);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (UITool.quickClick()) return;
        if (v.getId() == R.id.btn_qr_activate_cancel) {
            dismissAllowingStateLoss();
        } else if (v.getId() == R.id.btn_qr_activate_commit) {
            // In the success state the button opens the content: the code is marked as used and
            // handed on together with the book. A tap during activation does nothing, and confirm
            // or fail both start (or retry) activation.
            if (state == STATE_SUCCESS) {
                qr.codeUserUsed = true;
                EventBus.getDefault().post(new QRStuffEvent(qr, book));
            } else if (state != STATE_ACTIVATING) {
                activate();
            }
        }
    }

    private void activate() {
        if (qr == null) return;
        // Without a network the dialog stays in its current state and only a toast is shown.
        if (!RequestWorker.networkIsAvailable()) {
            mActivity.errToastNetwork();
            return;
        }
        setState(STATE_ACTIVATING);
        // The activation result is not returned here. It arrives later as a QRActivateEvent
        // handled by onActivateEvent.
        PersonalWorker.activate(qr.code, -1, -1, -1, -1, "", "", qr);
    }

    /**
     * 没有客服电话/邮箱时向服务器获取
     */
    private void requestCompanyInfo() {
        // The request is started on apiService. Its response is parsed on another apiService task,
        // because parsing needs the bookshelf database.
        VVPApplication.instance.apiService.execute(() -> {
            try {
                RequestWorker.getCompanyInfo(new VVPRequestCallback() {
                    @Override
                    public void onResponse(String response, Map<String, String> headers) {
                        VVPApplication.instance.apiService.execute(() -> {
                            BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
                            try {
                                // Entries 0 to 3 of the parsed array go into AppPreference in
                                // order. setMailAndTel later reads entries 2 and 3 as telephone
                                // and mail.
                                String[] info = ResponseWorker.parseGetCompanyInfo(dbmp, response, headers);
                                if (info != null) {
                                    AppPreference.putCompanyInfo(info[0], info[1], info[2], info[3]);
                                    // Runs on a background thread. The MAIN-mode subscriber below
                                    // updates the views on the UI thread.
                                    EventBus.getDefault().post(new SetMailTelEvent());
                                }
                            } catch (Exception e) {
                                LogTool.error(e);
                            } finally {
                                // The database opened above is closed in finally, so it is closed
                                // even when parsing throws.
                                BookshelfDBM.getInstance().closeDatabase();
                            }
                        });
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setMailAndTel(SetMailTelEvent event) {
        String[] info = AppPreference.getCompanyInfo();
        String tel = info[2];
        String mail = info[3];
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(tel)) builder.append(getString(R.string.sts_15006, tel));
        if (!TextUtils.isEmpty(mail)) {
            if (builder.length() > 0) builder.append('\n');
            builder.append(getString(R.string.sts_15007, mail));
        }
        tvContact.setText(builder.toString());
        tvContact.setVisibility(state == STATE_FAIL && builder.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivateEvent(QRActivateEvent event) {
        if (event.qrResult != null) qr = event.qrResult;
        book = event.book;
        if (event.success) {
            setState(STATE_SUCCESS);
        } else {
            setState(STATE_FAIL);
            // Company info is fetched only when no contact text is showing yet and a network is
            // available. Repeated failures therefore do not refetch once the lines are filled.
            if (TextUtils.isEmpty(tvContact.getText()) && RequestWorker.networkIsAvailable()) {
                requestCompanyInfo();
            }
        }
    }
}
