// 代替 AndPermission 库的 com.yanzhenjie.permission.Rationale：用户曾拒绝过权限时，先向用户说明理由，同意后调 executor.execute() 继续申请。
package com.yanzhenjie.permission;

import android.content.Context;

import java.util.List;

public interface Rationale {

    void showRationale(Context context, List<String> permissions, RequestExecutor executor);
}
