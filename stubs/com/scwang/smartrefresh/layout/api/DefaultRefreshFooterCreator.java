// 代替 SmartRefreshLayout 1.x 的全局默认加载尾工厂（SmartRefreshLayout.setDefaultRefreshFooterCreator 的参数）。
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

public interface DefaultRefreshFooterCreator {

    /**
     * This returns ClassicsFooter here, whereas the library's creator returns any RefreshFooter.
     */
    ClassicsFooter createRefreshFooter(Context context, SmartRefreshLayout layout);
}
