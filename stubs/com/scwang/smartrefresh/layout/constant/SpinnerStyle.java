// 代替 SmartRefreshLayout 1.x 的 com.scwang.smartrefresh.layout.constant.SpinnerStyle：刷新头随内容移动的方式。
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    // 刷新头跟着内容一起往下平移（默认）
    Translate,
    // 刷新头固定在内容后面，内容下移后露出
    FixedBehind
}
