// AndPermission 替代品内部用的无界面 Fragment：在宿主 Activity 上经 requestPermissions 向系统申请，
// 收到 onRequestPermissionsResult 后交回 PermissionRequest 并移除自己。
package com.yanzhenjie.permission;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

public class PermissionFragment extends Fragment {

    private static final int REQUEST_CODE = 1;

    private PermissionRequest mRequest;

    static void request(FragmentActivity activity, List<String> permissions, PermissionRequest request) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.mRequest = request;
        // commitNow attaches the fragment at once, because requestPermissions on the next line
        // throws IllegalStateException if the fragment is not yet attached.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNowAllowingStateLoss();
        fragment.requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        // Activity 重建后的实例没有请求对象，不再回调
        if (requestCode == REQUEST_CODE && mRequest != null) {
            mRequest.onResult();
        }
    }
}
