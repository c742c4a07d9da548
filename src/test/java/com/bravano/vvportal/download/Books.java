package com.bravano.vvportal.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bravano.stub.server.StubApiServer;
import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.loading.ViewerLoadingActivity;
import com.bravano.vvportal.network.StubApi;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.PDFMediaService;

import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * 测试用：下载、书架、阅读器的测试共用的启动条件
 */
public final class Books {

    private Books() {}

    /**
     * 启动替身服务器；设备连着 WiFi（移动网络下应用不下载书）；宿主按绑定意图交出 PDF 阅读器的媒体服务
     */
    public static StubApiServer start() throws IOException {
        StubApiServer server = StubApi.start();
        VVPApplication app = VVPApplication.instance;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent bind = new Intent(app, PDFMediaService.class);
        PDFMediaService service = Robolectric.buildService(PDFMediaService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, PDFMediaService.class), service.onBind(bind));
        return server;
    }

    /**
     * 书城底栏的“发现”页上点一本书：书城的 PDF 书直接打开（加载页下载，可以阅读时打开阅读器）
     */
    public static ViewerLoadingActivity clickBookInStore(Activity main, String name) {
        Ui.click(main.findViewById(R.id.btn_discover));
        Ui.clickText(main, name);
        return Ui.follow(main, ViewerLoadingActivity.class);
    }
}
