// 代替 AndPermission 库 runtime() 返回的请求对象：permission(...).rationale(...).onGranted(...).onDenied(...).start()。
// 已授予的权限立即回调 onGranted；否则（必要时先说明理由）经 PermissionFragment 向系统申请，按结果回调 onGranted/onDenied。
package com.yanzhenjie.permission;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionRequest implements RequestExecutor {

    private final FragmentActivity mActivity;
    private String[] mPermissions = new String[0];
    private Rationale mRationale;
    private Action mGranted;
    private Action mDenied;

    PermissionRequest(FragmentActivity activity) {
        mActivity = activity;
    }

    public PermissionRequest permission(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public PermissionRequest rationale(Rationale rationale) {
        mRationale = rationale;
        return this;
    }

    public PermissionRequest onGranted(Action granted) {
        mGranted = granted;
        return this;
    }

    public PermissionRequest onDenied(Action denied) {
        mDenied = denied;
        return this;
    }

    public void start() {
        // An empty permission() list gives no denied entries, so onGranted runs at once with an
        // empty list.
        List<String> denied = getDenied();
        if (denied.isEmpty()) {
            onResult();
            return;
        }
        if (mRationale != null) {
            for (String permission : denied) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                    mRationale.showRationale(mActivity, denied, this);
                    return;
                }
            }
        }
        execute();
    }

    @Override
    public void execute() {
        // The permissions are checked again here because a permission may have been granted while
        // the rationale was shown.
        List<String> denied = getDenied();
        if (denied.isEmpty()) {
            onResult();
        } else {
            // Only the permissions that are still denied are requested; onResult checks every
            // permission again instead of reading grantResults.
            PermissionFragment.request(mActivity, denied, this);
        }
    }

    /**
     * 系统答复后（或无需申请时）按当前授予情况回调
     */
    void onResult() {
        List<String> denied = getDenied();
        if (denied.isEmpty()) {
            if (mGranted != null) {
                mGranted.onAction(Arrays.asList(mPermissions));
            }
        } else if (mDenied != null) {
            mDenied.onAction(denied);
        }
    }

    private List<String> getDenied() {
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
