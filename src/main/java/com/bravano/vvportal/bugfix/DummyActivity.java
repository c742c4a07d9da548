/*
 * Activity that finishes as soon as it is created and turns off the transition animation, so it
 * never shows anything.
 */
package com.bravano.vvportal.bugfix;

import android.app.Activity;
import android.os.Bundle;

/**
 * 退出应用时启动的空页面：不显示任何内容，创建后立即关闭，使任务栈在退出后不再保留书城页面
 */
public class DummyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
        overridePendingTransition(0, 0);
    }
}
