// 代替 AndPermission 库的 com.yanzhenjie.permission.AndPermission：运行时权限请求的入口，
// with(...).runtime() 得到 PermissionRequest，走 Activity 自己的权限接口。
package com.yanzhenjie.permission;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public final class AndPermission {

    private final FragmentActivity mActivity;

    private AndPermission(FragmentActivity activity) {
        mActivity = activity;
    }

    public static AndPermission with(FragmentActivity activity) {
        return new AndPermission(activity);
    }

    public static AndPermission with(Fragment fragment) {
        return new AndPermission(fragment.requireActivity());
    }

    /**
     * Returns the request directly; in AndPermission, runtime() gives a RuntimeOption whose
     * permission(...) returns the request.
     */
    public PermissionRequest runtime() {
        return new PermissionRequest(mActivity);
    }
}
