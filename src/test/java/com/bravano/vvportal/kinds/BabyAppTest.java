/*
 * Robolectric tests of the baby edition, driven through the UI against baby.json. Static helpers
 * chain into startWithBaby: log in from the launcher, answer the baby-info dialog that appears,
 * and return to the recommend page; BabyGrowthRecordTest reuses it. The first test leaves the
 * dialog unanswered, restarts from the launcher, and then checks editing the baby on the personal
 * page, including a picker that survives activity recreation. The second counts rows in the
 * user-tag table while the same ability page is opened ten times.
 */
package com.bravano.vvportal.kinds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bravano.stub.server.StubApiServer;
import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.browser.BrowserActivity;
import com.bravano.vvportal.database.dao.bookshelf.SendUserTagDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.login.AccountUi;
import com.bravano.vvportal.network.StubApi;
import com.bravano.vvportal.splash.WelcomeActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 亲子版：书城是亲子样式；用户登录后服务器上还没有宝贝信息时先填写（昵称不能为空），之后在“我的”里查看和修改；
 * 打开的服务网页攒满 10 条后作为用户标签一起上报
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BabyAppTest {

    private StubApiServer server;

    @After
    public void tearDown() {
        Ui.close();
        StubApi.stop(server);
    }

    /**
     * 从启动图标进入，在“我的”里用现成的账号登录（服务器上还没有这个用户的宝贝信息）
     */
    static BookStoreActivity logIn() {
        // A launch into any activity other than the store fails here with ClassCastException.
        BookStoreActivity store = (BookStoreActivity) Ui.launch();
        Tap.click(store.findViewById(R.id.btn_personal));
        AccountUi.logIn(store, "13900000001", "123456");
        return store;
    }

    /**
     * 应用要求填写宝贝信息时：选已出生的生日
     */
    static void pickBirthday(FragmentActivity store) {
        // The date picker is a child of the FRAG_BABY_INIT fragment, so it is looked up through
        // that fragment's child manager, not the activity's.
        Tap.click(Tap.inDialog(store, "FRAG_BABY_INIT", R.id.group_baby_init_date));
        DialogFragment init = (DialogFragment) store.getSupportFragmentManager().findFragmentByTag("FRAG_BABY_INIT");
        DatePicker picker = (DatePicker) Tap.inDialog(init.getChildFragmentManager(), "FRAG_BABY_INIT_DATE", R.id.date_picker);
        // Months are zero-based: 0 is January, giving 2026-01-15 as shown later on the baby page.
        picker.updateDate(2026, 0, 15);
        // Tapping the picker's title confirms the date.
        Tap.click(Tap.inDialog(init.getChildFragmentManager(), "FRAG_BABY_INIT_DATE", R.id.tv_date_picker_title));
    }

    /**
     * 填上昵称保存，等填写框关闭
     */
    static void saveName(FragmentActivity store, String name) {
        ((EditText) Tap.inDialog(store, "FRAG_BABY_INIT", R.id.et_baby_init_nickname)).setText(name);
        Tap.click(Tap.inDialog(store, "FRAG_BABY_INIT", R.id.btn_baby_init_commit));
        // The info counts as saved once the dialog's fragment is removed from the manager.
        Ui.idleUntil("the baby info to be saved",
                () -> store.getSupportFragmentManager().findFragmentByTag("FRAG_BABY_INIT") == null);
    }

    /**
     * 登录、填好宝贝（“豆豆”）后回到推荐页
     */
    static BookStoreActivity startWithBaby() {
        BookStoreActivity store = logIn();
        pickBirthday(store);
        saveName(store, "豆豆");
        // After saving, the recommend tab is opened and its baby bar has to show the nickname.
        Tap.click(store.findViewById(R.id.btn_recommend));
        Ui.awaitText(store, "豆豆");
        return store;
    }

    @Test
    public void userFillsInTheBabyAfterLoggingInAndChangesItOnThePersonalPage() throws Exception {
        server = StubApi.start(new File(StubApiServer.DEFAULT_STORE.getParentFile(), "baby.json"));
        // Only waits for the commit button to show, proving the dialog appears after login;
        // nothing is filled in.
        Tap.inDialog(logIn(), "FRAG_BABY_INIT", R.id.btn_baby_init_commit);

        // 没填就退出了应用：下次从启动图标进入时先填写
        Ui.close();
        // A launcher intent into WelcomeActivity mimics starting the app from its icon.
        WelcomeActivity welcome = Ui.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(VVPApplication.instance, WelcomeActivity.class));
        pickBirthday(welcome);
        // Committing with a birthday but no nickname is refused with a toast.
        Tap.click(Tap.inDialog(welcome, "FRAG_BABY_INIT", R.id.btn_baby_init_commit));
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        saveName(welcome, "豆豆");
        // Saving leads from the welcome screen on to the store.
        BookStoreActivity store = Ui.follow(welcome, BookStoreActivity.class);
        assertEquals("豆豆", VVPApplication.instance.babyInfo.nickName);

        ColorDrawable bg = (ColorDrawable) store.findViewById(R.id.stb_rec).getBackground();
        // The recommend title bar takes the baby background color.
        assertEquals(store.getColor(R.color.views_baby_bg), bg.getColor());

        // 推荐页的宝贝栏：能力测评系列（网页列表）
        Tap.click(store.findViewById(R.id.btn_baby_ability));
        Ui.awaitText(store, "能力测评");
        Ui.awaitText(store, "语言能力测评");
        // Back leaves the ability list for the recommend page.
        store.onBackPressed();

        Tap.click(store.findViewById(R.id.btn_personal));
        TextView baby = store.findViewById(R.id.tv_personal_baby);
        assertEquals("豆豆", baby.getText().toString());
        Tap.click(baby);
        // The birthday chosen in pickBirthday shows here.
        Ui.awaitText(store, "2026-01-15");

        Tap.click(store.findViewById(R.id.rl_baby_change_nickname));
        EditText name = (EditText) Tap.inDialog(store, "frag_baby_nick_name", R.id.et_modify_nick_name);
        name.setText("小豆豆");
        Tap.click(Tap.inDialog(store, "frag_baby_nick_name", R.id.btn_modify_nick_name_commit));
        // The page text changes only after the save, so it is awaited rather than read at once.
        Ui.idleUntil("the changed name", () -> "小豆豆".contentEquals(((TextView) store.findViewById(R.id.tv_baby_change_nickname)).getText()));
        assertEquals("小豆豆", VVPApplication.instance.babyInfo.nickName);

        // 选了 B型 后页面重建（如转屏），再点完成：存的仍是 B 型
        Tap.click(store.findViewById(R.id.rl_baby_change_blood));
        // Picks the B型 row in the picker list.
        Tap.click(Ui.findText(Tap.inDialog(store, "frag_baby_blood", R.id.rv_province_picker), "B型"));
        // Kept so the wait below can tell the re-shown picker from the dialog of the destroyed
        // activity.
        Dialog before = ShadowDialog.getLatestDialog();
        store.recreate();
        Ui.idleUntil("the picker again", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        // recreate builds a new activity instance; it is reached through the new dialog's owner.
        FragmentActivity again = (FragmentActivity) ShadowDialog.getLatestDialog().getOwnerActivity();
        Tap.click(Tap.inDialog(again, "frag_baby_blood", R.id.tv_province_picker_title));
        TextView blood = again.findViewById(R.id.tv_baby_change_blood);
        Ui.idleUntil("the saved blood type", () -> blood.length() > 0);
        // The page shows "B型" while the stored value is "B".
        assertEquals("B型", blood.getText().toString());
        assertEquals("B", VVPApplication.instance.babyInfo.bloodType);
    }

    @Test
    public void tenOpenedAbilityPagesAreReportedAsUserTagsAtOnce() throws Exception {
        server = StubApi.start(new File(StubApiServer.DEFAULT_STORE.getParentFile(), "baby.json"));
        BookStoreActivity store = startWithBaby();
        Tap.click(store.findViewById(R.id.btn_baby_ability));
        // Each tap has to start BrowserActivity; getNextStartedActivity consumes that intent so
        // the next round sees its own.
        for (int i = 1; i <= 10; i++) {
            Tap.clickText(store, "大运动测评");
            assertEquals(BrowserActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
            // Tags pile up one per opened page until the tenth, when they are sent together and
            // the table empties: i=3 expects 3, i=10 expects 0.
            int kept = i < 10 ? i : 0;
            Ui.idleUntil(kept + " tags kept", () -> kept == savedTags());
        }
    }

    /**
     * Counts the stored tag rows, closing the database in finally.
     */
    private static int savedTags() {
        try {
            return SendUserTagDAO.getInstance().query(BookshelfDBM.getInstance().openDatabase()).size();
        } finally {
            BookshelfDBM.getInstance().closeDatabase();
        }
    }
}
