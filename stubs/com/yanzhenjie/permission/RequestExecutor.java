// 代替 AndPermission 库的 com.yanzhenjie.permission.RequestExecutor：说明理由后由调用方决定继续向系统申请权限。
package com.yanzhenjie.permission;

public interface RequestExecutor {

    /**
     * AndPermission's RequestExecutor also declares cancel(); this stub has only execute().
     */
    void execute();
}
