// 代替 SmartRefreshLayout 1.x 的 com.scwang.smartrefresh.layout.listener.OnRefreshListener：下拉刷新开始时回调。
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public interface OnRefreshListener {

    /**
     * The library's callback takes RefreshLayout, not SmartRefreshLayout.
     */
    void onRefresh(SmartRefreshLayout refreshLayout);
}
