package com.bravano.vvportal.kinds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bravano.stub.server.StubApiServer;
import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.baby.bean.BabyInfo;
import com.bravano.vvportal.browser.BrowserActivity;
import com.bravano.vvportal.database.dao.bookshelf.SendUserTagDAO;
import com.bravano.vvportal.database.dao.bookshelf.UserTokenDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.StubApi;
import com.bravano.vvportal.splash.WelcomeActivity;

import java.io.File;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * 亲子版：书城是亲子样式；已登录的用户在服务器上还没有宝贝信息时，启动时先填写（昵称不能为空），之后在“我的”里查看和修改；
 * 打开的服务网页攒满 10 条后作为用户标签一起上报
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BabyAppTest {
    static final int USER_ID = 800001;

    private StubApiServer server;

    @After
    public void tearDown() {
        Ui.close();
        StubApi.stop(server);
    }

    /**
     * 第一次启动（游客）后，用户登录过：账号留在应用的数据库里（登录由账号部分负责，这里照它的结果写入）
     */
    static void signIn() {
        Ui.launch();
        Ui.close();
        Member member = new Member(USER_ID, 1, 0, 0, 0, "u" + USER_ID, "t" + USER_ID, "小明妈妈", "13800000001",
                "13800000001", "", "", 0, 1, System.currentTimeMillis(), 0, "");
        try {
            UserTokenDAO.getInstance().updateMemberLogin(BookshelfDBM.getInstance().openDatabase(), member);
        } finally {
            BookshelfDBM.getInstance().closeDatabase();
        }
        VVPApplication.instance.member = member;
    }

    /**
     * 再从启动图标进入
     */
    static WelcomeActivity relaunch() {
        return Ui.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(VVPApplication.instance, WelcomeActivity.class));
    }

    /**
     * 登录过、已填过宝贝信息（出生三个月的女孩“豆豆”）的用户从启动图标进入书城
     */
    static BookStoreActivity startWithBaby() throws Exception {
        signIn();
        Calendar born = Calendar.getInstance();
        born.add(Calendar.MONTH, -3);
        RequestWorker.saveBabyInfo(new BabyInfo(USER_ID, BabyInfo.Stage.BORN, -1, 40, BabyInfo.Sex.GIRL,
                born.getTimeInMillis(), "豆豆", "", null, null)).blockingGet();
        BookStoreActivity store = Ui.follow(relaunch(), BookStoreActivity.class);
        Ui.awaitText(store, "豆豆");
        return store;
    }

    @Test
    public void signedInUserFillsInTheBabyAtStartAndChangesItOnThePersonalPage() throws Exception {
        server = StubApi.start(new File(StubApiServer.DEFAULT_STORE.getParentFile(), "baby.json"));
        signIn();
        WelcomeActivity welcome = relaunch();

        Tap.inDialog(welcome, "FRAG_BABY_INIT", R.id.btn_baby_init_commit);
        DialogFragment init = (DialogFragment) welcome.getSupportFragmentManager().findFragmentByTag("FRAG_BABY_INIT");
        Tap.click(init.getDialog().findViewById(R.id.group_baby_init_date));
        DatePicker picker = (DatePicker) Tap.inDialog(init.getChildFragmentManager(), "FRAG_BABY_INIT_DATE", R.id.date_picker);
        picker.updateDate(2026, 0, 15);
        Tap.click(Tap.inDialog(init.getChildFragmentManager(), "FRAG_BABY_INIT_DATE", R.id.tv_date_picker_title));

        Tap.click(init.getDialog().findViewById(R.id.btn_baby_init_commit));
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) init.getDialog().findViewById(R.id.et_baby_init_nickname)).setText("豆豆");
        Tap.click(init.getDialog().findViewById(R.id.btn_baby_init_commit));
        BookStoreActivity store = Ui.follow(welcome, BookStoreActivity.class);
        assertEquals("豆豆", VVPApplication.instance.babyInfo.nickName);

        ColorDrawable bg = (ColorDrawable) store.findViewById(R.id.stb_rec).getBackground();
        assertEquals(store.getColor(R.color.views_baby_bg), bg.getColor());

        // 推荐页的宝贝栏：能力测评系列（网页列表）
        Tap.click(store.findViewById(R.id.btn_baby_ability));
        Ui.awaitText(store, "能力测评");
        Ui.awaitText(store, "语言能力测评");
        store.onBackPressed();

        Tap.click(store.findViewById(R.id.btn_personal));
        TextView baby = store.findViewById(R.id.tv_personal_baby);
        assertEquals("豆豆", baby.getText().toString());
        Tap.click(baby);
        Ui.awaitText(store, "2026-01-15");

        Tap.click(store.findViewById(R.id.rl_baby_change_nickname));
        EditText name = (EditText) Tap.inDialog(store, "frag_baby_nick_name", R.id.et_modify_nick_name);
        name.setText("小豆豆");
        Tap.click(Tap.inDialog(store, "frag_baby_nick_name", R.id.btn_modify_nick_name_commit));
        Ui.idleUntil("the changed name", () -> "小豆豆".contentEquals(((TextView) store.findViewById(R.id.tv_baby_change_nickname)).getText()));
        assertEquals("小豆豆", VVPApplication.instance.babyInfo.nickName);
    }

    @Test
    public void tenOpenedAbilityPagesAreReportedAsUserTagsAtOnce() throws Exception {
        server = StubApi.start(new File(StubApiServer.DEFAULT_STORE.getParentFile(), "baby.json"));
        BookStoreActivity store = startWithBaby();
        Tap.click(store.findViewById(R.id.btn_baby_ability));
        for (int i = 1; i <= 10; i++) {
            Tap.clickText(store, "大运动测评");
            assertEquals(BrowserActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
            int kept = i < 10 ? i : 0;
            Ui.idleUntil(kept + " tags kept", () -> kept == savedTags());
        }
    }

    private static int savedTags() {
        try {
            return SendUserTagDAO.getInstance().query(BookshelfDBM.getInstance().openDatabase()).size();
        } finally {
            BookshelfDBM.getInstance().closeDatabase();
        }
    }
}
