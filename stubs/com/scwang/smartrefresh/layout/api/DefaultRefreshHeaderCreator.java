// 代替 SmartRefreshLayout 1.x 的全局默认刷新头工厂（SmartRefreshLayout.setDefaultRefreshHeaderCreator 的参数）。
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

public interface DefaultRefreshHeaderCreator {

    /**
     * This returns ClassicsHeader here, whereas the library's creator returns any RefreshHeader.
     */
    ClassicsHeader createRefreshHeader(Context context, SmartRefreshLayout layout);
}
