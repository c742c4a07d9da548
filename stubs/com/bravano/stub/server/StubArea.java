// 接口服务器替身的一块业务（下载、账号、支付……）：登记自己的接口，按数据文件和服务器状态回答，可另外提供 GET 下载的文件。
package com.bravano.stub.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

public abstract class StubArea {
    protected final StubStore store;

    protected StubArea(StubStore store) {
        this.store = store;
    }

    /**
     * 本区的接口：路径名（/data/ 之后）-> X-F 调用码（RequestParamWorker 的 II_*）
     */
    abstract void calls(Map<String, String> calls);

    /**
     * 回答本区的接口（不含 time）
     */
    abstract JSONObject answer(String call, JSONObject dt, StubRequest request) throws JSONException;

    /**
     * 该接口的应答不加密（应用直接读 JSON 的接口），即使请求要求加密
     */
    boolean plain(String call) {
        return false;
    }

    /**
     * GET 请求的文件（路径以 / 开头）；不是本区的返回 null
     */
    NanoHTTPD.Response file(String path, StubRequest request) {
        return null;
    }

    /**
     * /data/ 以外的上传（表单 POST、PUT，内容在 request.files）；不是本区的返回 null
     */
    NanoHTTPD.Response upload(String path, StubRequest request) {
        return null;
    }
}
