/*
 * Shows a classroom's details and lets the user join it; the data argument is the URL of the
 * classroom info request. When the view is created it registers on EventBus and fetches the info
 * on an io thread, and the result comes back to the main thread as a ClassroomInfoEvent that fills
 * the UI. Pressing join as a guest opens the login dialog: a LoginNotifyEvent then re-fetches the
 * join state, and a LoginCancelEvent restores the button. Joining posts a ClassroomRegEvent.
 * Success pops this fragment and broadcasts ClassroomRegSuccessEvent.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.course.ClassroomInfo;
import com.bravano.vvportal.course.event.ClassroomInfoEvent;
import com.bravano.vvportal.course.event.ClassroomRegEvent;
import com.bravano.vvportal.event.ClassroomRegSuccessEvent;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.login.event.LoginCancelEvent;
import com.bravano.vvportal.multimedia.event.LoginNotifyEvent;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.network.framework.NetworkTool;
import com.bravano.vvportal.util.UITool;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 扫码加入班级：显示班级信息，登录后加入
 */
public class CourseClassroomRegFragment extends VVPBaseFragment implements View.OnClickListener {

    /**
     * Argument key for the info URL passed to newInstance.
     */
    private static final String KEY_DATA = "1";

    private VVPTokenActivity mActivity;
    private String data;
    private ClassroomInfo classroomInfo;

    private View progress;
    private TextView tvName;
    private TextView tvTeacher;
    private TextView tvCount;
    private TextView tvComment;
    private TextView tvErr;
    private EditText etStudentNumber;
    private TextView btnJoin;

    private CompositeDisposable compositeDisposable;

    public static CourseClassroomRegFragment newInstance(String data) {
        Bundle args = new Bundle();
        args.putString(KEY_DATA, data);
        CourseClassroomRegFragment fragment = new CourseClassroomRegFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host activity must be a VVPTokenActivity, because the cast fails for any other host.
        mActivity = (VVPTokenActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            data = getArguments().getString(KEY_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_classroom_reg, container, false);
        progress = view.findViewById(R.id.pb_classroom_reg);
        tvName = view.findViewById(R.id.tv_classroom_reg_name);
        tvTeacher = view.findViewById(R.id.tv_classroom_reg_teacher);
        tvCount = view.findViewById(R.id.tv_classroom_reg_count);
        tvComment = view.findViewById(R.id.tv_classroom_reg_comment);
        tvErr = view.findViewById(R.id.tv_classroom_reg_err);
        etStudentNumber = view.findViewById(R.id.et_classroom_reg_student_number);
        btnJoin = view.findViewById(R.id.btn_classroom_reg_join);

        view.findViewById(R.id.btn_classroom_reg_return).setOnClickListener(this);
        btnJoin.setOnClickListener(this);
        // Returning true swallows every touch, so taps do not fall through to views beneath this
        // overlay.
        view.setOnTouchListener((v, event) -> true);

        // A new CompositeDisposable is created for each view and cleared in onDestroyView, so a
        // pending request cannot deliver after the view is gone.
        compositeDisposable = new CompositeDisposable();
        EventBus.getDefault().register(this);

        getClassroomInfo();
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        compositeDisposable.clear();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Ignores a click that follows the previous one too quickly, as judged by UITool.
        if (UITool.quickClick()) return;

        int id = v.getId();
        if (id == R.id.btn_classroom_reg_return) {
            close();
        } else if (id == R.id.btn_classroom_reg_join) {
            if (VVPApplication.instance.member.isGuest()) {
                // The button stays disabled while the login dialog is up. It is re-enabled either
                // by loginCancel or, after login, by the fresh info fetch.
                btnJoin.setEnabled(false);
                mActivity.showLoginDialog();
            } else {
                joinClassroom();
            }
        }
    }

    /* 二维码地址即班级信息接口，带上用户id取加入状态 */
    private void getClassroomInfo() {
        // Without a network, the error text is shown and join stays disabled, with no retry until
        // a login event triggers another fetch.
        if (!RequestWorker.networkIsAvailable()) {
            mActivity.errToastNetwork();
            showErr(getString(R.string.classroom_reg_err_network));
            return;
        }

        progress.setVisibility(View.VISIBLE);
        btnJoin.setEnabled(false);
        // The user id is appended with whichever separator keeps the query valid. Data ending in
        // "?c=5" becomes "?c=5&user_id=12", while data with no "?" gets "?user_id=12".
        String url = data + (data.contains("?") ? "&" : "?") + "user_id=" + VVPApplication.instance.member.id;
        compositeDisposable.add(NetworkTool.getRx(url, null)
                .subscribeOn(Schedulers.io())
                .subscribe((s, throwable) -> {
                    ClassroomInfo info = null;
                    try {
                        if (s != null) info = ResponseWorker.parseClassInfo(s);
                    } catch (Exception e) {
                        LogTool.error(e);
                    }
                    // Posting through EventBus moves the result onto the main thread, where the
                    // subscriber below touches the views.
                    EventBus.getDefault().post(new ClassroomInfoEvent(info));
                }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClassroomInfoGet(ClassroomInfoEvent event) {
        progress.setVisibility(View.GONE);
        classroomInfo = event.info;

        if (classroomInfo == null) {
            mActivity.errToastNetwork();
            showErr(getString(R.string.classroom_reg_err_network));
        } else if (classroomInfo.isErr() || classroomInfo.errCode != 0) {
            showErr(getString(classroomInfo.errCode == -2 ? R.string.classroom_reg_err_no_class : R.string.classroom_reg_err_id));
        } else {
            tvErr.setVisibility(View.GONE);
            tvName.setText(classroomInfo.classroomName);
            tvCount.setText(getString(R.string.classroom_reg_count, classroomInfo.studentCount));
            tvComment.setText(classroomInfo.classroomComment);
            // The teacher line is hidden when no name came back, rather than showing the format
            // string with an empty name.
            if (TextUtils.isEmpty(classroomInfo.teacherName)) {
                tvTeacher.setVisibility(View.GONE);
            } else {
                tvTeacher.setVisibility(View.VISIBLE);
                tvTeacher.setText(getString(R.string.classroom_reg_teacher, classroomInfo.teacherName));
            }
            setJoinBtn();
        }
    }

    /**
     * Requires classroomInfo to be non-null. An already joined user gets a disabled button and no
     * student-number field.
     */
    private void setJoinBtn() {
        if (classroomInfo.isJoin()) {
            btnJoin.setEnabled(false);
            btnJoin.setText(R.string.classroom_reg_joined);
            etStudentNumber.setVisibility(View.GONE);
        } else {
            btnJoin.setEnabled(true);
            btnJoin.setText(R.string.classroom_reg_join);
            etStudentNumber.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every error path also disables join, so a failed fetch cannot lead to a join attempt.
     */
    private void showErr(String err) {
        tvErr.setText(err);
        tvErr.setVisibility(View.VISIBLE);
        btnJoin.setEnabled(false);
    }

    /* 登录后刷新当前用户的加入状态 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyLogin(LoginNotifyEvent event) {
        // Fetching again after login brings back this user's join state, because the URL carries
        // the now-current member id.
        getClassroomInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginCancel(LoginCancelEvent event) {
        // This re-enables the button disabled at guest click, but only when valid info is loaded.
        // Otherwise the error state, with join disabled, stays.
        if (classroomInfo != null && !classroomInfo.isErr()) setJoinBtn();
    }

    private void joinClassroom() {
        // Join is possible only after info has loaded, because the group id comes from it.
        if (classroomInfo == null) return;
        if (!RequestWorker.networkIsAvailable()) {
            mActivity.errToastNetwork();
            return;
        }

        btnJoin.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
        // The trimmed student number may be empty. It is sent as is, with no check here.
        String studentNumber = etStudentNumber.getText().toString().trim();
        try {
            // If joinGroup throws while building the request, the catch below posts status 0, so
            // the progress bar is still hidden and the button re-enabled.
            compositeDisposable.add(RequestWorker.joinGroup(String.valueOf(classroomInfo.groupId),
                    String.valueOf(VVPApplication.instance.member.id), studentNumber)
                    .subscribeOn(Schedulers.io())
                    .subscribe((pair, throwable) -> {
                        // Status defaults to 0, which means failure, whenever the response is
                        // missing or cannot be parsed.
                        int status = 0;
                        if (pair != null) {
                            try {
                                status = ResponseWorker.parseJoinGroup(pair.first);
                            } catch (Exception e) {
                                LogTool.error(e);
                            }
                        }
                        EventBus.getDefault().post(new ClassroomRegEvent(status));
                    }));
        } catch (Exception e) {
            LogTool.error(e);
            EventBus.getDefault().post(new ClassroomRegEvent(0));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJoinSuccess(ClassroomRegEvent event) {
        progress.setVisibility(View.GONE);
        if (event.status == 1) {
            mActivity.showToast(R.string.classroom_reg_success);
            // The fragment is popped before the success event goes out, so subscribers react after
            // this screen has closed.
            close();
            EventBus.getDefault().post(new ClassroomRegSuccessEvent());
        } else {
            mActivity.showToast(R.string.classroom_reg_fail);
            // On failure, join becomes available again so the user can retry.
            btnJoin.setEnabled(true);
        }
    }

    private void close() {
        FragmentManager fm = getFragmentManager();
        // getFragmentManager is null once the fragment is detached, in which case closing does
        // nothing.
        if (fm != null) fm.popBackStackImmediate();
    }
}
