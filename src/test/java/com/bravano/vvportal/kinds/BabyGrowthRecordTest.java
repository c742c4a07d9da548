/*
 * Robolectric test of the baby growth record page, reached through BabyAppTest.startWithBaby, so
 * the baby's birthday is 2026-01-15. add opens the record form, fills height and weight, saves and
 * waits for the form to close; item finds a row by its shown height text. The test checks that an
 * empty save is refused, then adds, edits and deletes records and checks the month age of a record
 * taken in the birth month.
 */
package com.bravano.vvportal.kinds;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.stub.server.StubApiServer;
import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.network.StubApi;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * 亲子版的成长记录：从推荐页的宝贝栏进入，添加两条、修改一条、删除一条，都保存在服务器上
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BabyGrowthRecordTest {

    private StubApiServer server;

    @After
    public void tearDown() {
        Ui.close();
        StubApi.stop(server);
    }

    /**
     * The form's fields exist only while it is open, so their presence marks it opening and their
     * absence marks it closing.
     */
    private static void add(BookStoreActivity store, String height, String weight) {
        Tap.click(store.findViewById(R.id.btn_baby_gr_add));
        Ui.idleUntil("the record form", () -> store.findViewById(R.id.et_baby_gr_add_height) != null);
        ((EditText) store.findViewById(R.id.et_baby_gr_add_height)).setText(height);
        ((EditText) store.findViewById(R.id.et_baby_gr_add_weight)).setText(weight);
        Tap.click(store.findViewById(R.id.btn_baby_gr_add_save));
        Ui.idleUntil("the form to close", () -> store.findViewById(R.id.et_baby_gr_add_height) == null);
    }

    /**
     * Searches only the rows the RecyclerView currently holds as children; a record scrolled out
     * of view is not found, and the AssertionError names the height.
     */
    private static View item(RecyclerView rv, String height) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (Ui.findText(rv.getChildAt(i), height) != null) return rv.getChildAt(i);
        }
        throw new AssertionError("no record " + height);
    }

    @Test
    public void addTwoRecordsEditOneDeleteOne() throws Exception {
        server = StubApi.start(new File(StubApiServer.DEFAULT_STORE.getParentFile(), "baby.json"));
        BookStoreActivity store = BabyAppTest.startWithBaby();
        Tap.click(store.findViewById(R.id.btn_baby_growth));
        Ui.awaitText(store, "成长记录");

        Tap.click(store.findViewById(R.id.btn_baby_gr_add));
        // Saving an empty form shows a toast and leaves the form open, so it is closed with its
        // own button.
        Tap.click(store.findViewById(R.id.btn_baby_gr_add_save));
        assertEquals("请至少填写一项", ShadowToast.getTextOfLatestToast());
        Tap.click(store.findViewById(R.id.btn_baby_gr_add_close));

        add(store, "60.5", "6.2");
        add(store, "62", "6.8");
        RecyclerView rv = store.findViewById(R.id.rv_baby_gr);
        Ui.idleUntil("two records", () -> rv.getChildCount() == 2);
        // Heights show with one decimal: "62" becomes "62.0cm".
        Ui.awaitText(store, "62.0cm");

        // Tapping a record reopens the form filled with its values, and saving updates that record
        // instead of adding one.
        Tap.click(Ui.awaitText(store, "60.5cm"));
        EditText height = store.findViewById(R.id.et_baby_gr_add_height);
        assertEquals("60.5", height.getText().toString());
        height.setText("61");
        Tap.click(store.findViewById(R.id.btn_baby_gr_add_save));
        Ui.awaitText(store, "61.0cm");

        // Deletes the edited record, leaving only 62.0cm.
        Tap.click(item(rv, "61.0cm").findViewById(R.id.btn_gr_holder_delete));
        Ui.idleUntil("one record", () -> rv.getChildCount() == 1);
        assertEquals("62.0cm", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_gr_holder_height_data)).getText().toString());

        // 补一条出生当月量的（生日 2026-01-15，记录日选 2026-01-20）：月龄是 0个月
        Tap.click(store.findViewById(R.id.btn_baby_gr_add));
        Ui.idleUntil("the record form", () -> store.findViewById(R.id.tv_baby_gr_add_date) != null);
        Tap.click(store.findViewById(R.id.tv_baby_gr_add_date));
        // The date dialog is a child of the growth record fragment, so it is found through that
        // fragment's child manager.
        FragmentManager fm = store.getSupportFragmentManager().findFragmentByTag("FRAG_BABY_GROWTH_RECORD").getChildFragmentManager();
        ((DatePicker) Tap.inDialog(fm, "FRAG_BABY_GR_DATE", R.id.date_picker)).updateDate(2026, 0, 20);
        Tap.click(Tap.inDialog(fm, "FRAG_BABY_GR_DATE", R.id.tv_date_picker_title));
        ((EditText) store.findViewById(R.id.et_baby_gr_add_height)).setText("50");
        // Only a height is given, which meets the at-least-one-field rule.
        Tap.click(store.findViewById(R.id.btn_baby_gr_add_save));
        Ui.awaitText(store, "50.0cm");
        // A record dated 2026-01-20 is five days after the birthday, still inside month zero, so
        // the row shows 0个月.
        assertEquals("0个月", ((TextView) item(rv, "50.0cm").findViewById(R.id.tv_gr_holder_month)).getText().toString());
    }
}
