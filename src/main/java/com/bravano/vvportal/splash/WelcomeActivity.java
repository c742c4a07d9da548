/*
 * Splash screen that waits for the base activity's start-up work and then opens the main screen at
 * most once. handleInitFinish either opens it directly or, when a member is logged in and baby
 * info needs loading, starts BabyInfoWorker and waits for a BabyInfoInitEvent; a failed load shows
 * the baby-info dialog, and closing that dialog also opens the main screen. The database,
 * web-column and recharge hooks are left empty.
 */
package com.bravano.vvportal.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.baby.BabyInfoWorker;
import com.bravano.vvportal.baby.event.BabyInfoInitEvent;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.util.UITool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 启动页：VVPTokenActivity 完成 token、用户、应用信息的初始化后调用 handleInitFinish，
 * 亲子版需要先读取宝贝信息（没有时先填写），然后按应用类型进入书城、书套或微书房
 */
public class WelcomeActivity extends VVPTokenActivity {

    /**
     * Set just before the main activity starts; the init callback, the baby event and the dialog
     * close all check it, so only the first of them opens the main screen.
     */
    private boolean mainOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate may already have finished the activity; the layout is skipped then.
        if (isFinishing()) return;

        setContentView(R.layout.activity_welcome);
        UITool.setWelBg((ImageView) findViewById(R.id.iv_welcome_bg));
    }

    @Override
    protected void initContainerId() {
        fullContainerId = R.id.container_welcome_full;
        fullContainerIdTop = R.id.container_welcome_full;
    }

    @Override
    protected void shouldRegisterEventBus() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void shouldUnRegisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void openDB() {
    }

    @Override
    protected void closeDB() {
    }

    @Override
    protected void showWebUrlFrag(Channel channel, Series series, boolean isWebUrl) {
        // 启动页不显示网页栏目
    }

    @Override
    public void showRechargeDialog() {
        // 启动页不充值
    }

    /**
     * 初始化完成（应用信息获取成功或失败）
     */
    public void handleInitFinish() {
        if (mainOpened || isFinishing()) return;

        // Baby info is only loaded for a logged-in member; the answer comes back later as a
        // BabyInfoInitEvent handled in onBabyInit.
        if (VVPApplication.instance.member != null && VVPApplication.instance.shouldInitBabyInfo()) {
            BabyInfoWorker.initBabyInfo(false);
        } else {
            openMainActivity();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyInit(BabyInfoInitEvent event) {
        // 服务器上还没有宝贝信息：先填写（同登录后），保存后进入主页
        if (event.success) openMainActivity();
        else showBabyInitDialog(true);
    }

    @Override
    public void closeBabyInitDialog() {
        // Runs after the dialog shown on a failed load is closed, whether or not it was filled in.
        super.closeBabyInitDialog();
        openMainActivity();
    }

    private void openMainActivity() {
        if (mainOpened || isFinishing()) return;
        // Set before startActivity so any call that comes back in returns early.
        mainOpened = true;

        Intent intent = new Intent();
        VVPApplication.instance.setIntentClass(intent);

        // 外部扫码启动时，把二维码内容交给主页处理
        Uri data = getIntent().getData();
        if (data != null) {
            intent.setData(data);
            intent.putExtra("START_FROM_QR", true);
        }

        startActivity(intent);
        finish();
        // Zero animations, so the switch from splash to main screen has no transition.
        overridePendingTransition(0, 0);
    }
}
