/*
 * Runs the app once against an in-process stub API server and prints what its main page shows, so
 * a data file can be checked by eye. The data file name comes from the vvportal.data system
 * property and is resolved in the same directory as the stub server's default store. The app is
 * launched through Ui, given three seconds of real time while the main looper runs, and then the
 * visible view tree is walked for text and book covers. The finally block closes the pages and
 * waits for the app's pools before the server is stopped.
 */
package com.bravano.vvportal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.stub.server.StubApiServer;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.network.StubApi;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * 启动应用看一看（不在测试套件里，名字不以 Test 结尾）：在进程内启动接口服务器替身，数据文件由 -Dvvportal.data 选
 * （stubs/com/bravano/stub/server/ 下，默认 store.json），从启动图标进入，打印主页显示的文字。
 * mvn -q test -Dtest=StartApp -Dvvportal.data=set.json
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

    @Test
    public void start() throws Exception {
        String data = System.getProperty("vvportal.data", "store.json");
        // The name is taken relative to the directory of DEFAULT_STORE, so only a file name, not a
        // path, is expected.
        StubApiServer server = StubApi.start(new File(StubApiServer.DEFAULT_STORE.getParentFile(), data));
        try {
            Activity main = Ui.launch();
            // The wait has no real condition: it ends three seconds of wall time later, while
            // idleUntil keeps advancing the looper clock, so its 20 second limit is never reached.
            long end = System.currentTimeMillis() + 3000;
            Ui.idleUntil("the main page's data", () -> System.currentTimeMillis() > end);
            // A LinkedHashSet keeps the order in which texts are first seen and drops repeats,
            // such as the same title on two rows.
            Set<String> texts = new LinkedHashSet<>();
            collect(main.getWindow().getDecorView(), texts);
            System.out.println(data + ": app type " + VVPApplication.instance.appInfo.appType
                    + (VVPApplication.instance.appInfo.isBabyApp() ? " (baby)" : "") + ", " + main.getClass().getSimpleName()
                    + " shows " + texts);
        } finally {
            Ui.close();
            StubApi.stop(server);
        }
    }

    private static void collect(View v, Set<String> texts) {
        // A hidden view ends the walk for its whole subtree, because isShown is false for every
        // descendant of a hidden view.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        // Views tagged under book_set_goods_obj with a Book are reported by the book's name with a
        // prefix, so covers that carry no text still appear in the output.
        if (v.getTag(R.id.book_set_goods_obj) instanceof Book) texts.add("封面:" + ((Book) v.getTag(R.id.book_set_goods_obj)).name);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
