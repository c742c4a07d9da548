// 一次请求里替身各区要用的部分：应用 token、用户、请求所到的主机（文件地址指回替身自己）和原始参数。
package com.bravano.stub.server;

import java.util.Collections;
import java.util.Map;

public final class StubRequest {
    public final String token;
    public final int userId;
    /** 请求头 Host（127.0.0.1:端口），生成下载地址用 */
    public final String host;
    public final Map<String, String> params;
    /** 请求头（小写名），如 GET 文件时的 range */
    public final Map<String, String> headers;

    StubRequest(Map<String, String> params, Map<String, String> headers) {
        this(params, headers.get("host"), headers);
    }

    StubRequest(Map<String, String> params, String host) {
        this(params, host, Collections.<String, String>emptyMap());
    }

    private StubRequest(Map<String, String> params, String host, Map<String, String> headers) {
        this.params = params;
        this.headers = headers;
        this.token = params.get("X-TK");
        this.host = host;
        int uid;
        try {
            uid = Integer.parseInt(params.get("X-UID"));
        } catch (NumberFormatException e) {
            uid = 0;
        }
        this.userId = uid;
    }

    /**
     * 替身自己的地址：http://host
     */
    public String base() {
        return "http://" + host;
    }
}
