// 代替 AndPermission 库的 com.yanzhenjie.permission.Action：权限已授予（onGranted）或被拒绝（onDenied）时的回调。
package com.yanzhenjie.permission;

import java.util.List;

public interface Action {

    void onAction(List<String> permissions);
}
