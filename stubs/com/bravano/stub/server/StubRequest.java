// 一次请求里替身各区要用的部分：应用 token、用户、请求所到的主机（文件地址指回替身自己）、请求头、原始参数和上传的文件。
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
    /** 上传的文件：表单字段名（PUT 为 content）-> 内容 */
    public final Map<String, byte[]> files;

    StubRequest(Map<String, String> params, Map<String, String> headers) {
        this(params, headers, Collections.emptyMap());
    }

    StubRequest(Map<String, String> params, Map<String, String> headers, Map<String, byte[]> files) {
        this.params = params;
        this.headers = headers;
        this.files = files;
        this.token = params.get("X-TK");
        this.host = headers.get("host");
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
