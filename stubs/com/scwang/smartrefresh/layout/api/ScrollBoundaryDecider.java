// 代替 SmartRefreshLayout 1.x 的 com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider：由调用方决定内容是否已到边界、可否下拉刷新/上拉加载。
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface ScrollBoundaryDecider {

    boolean canRefresh(View content);

    boolean canLoadMore(View content);
}
