/*
 * Holds global network and statistics settings. The API host is read from a system property and
 * normalized to end in a slash.
 */
package com.bravano.vvportal.constants;

import com.bravano.vvportal.VVPApplication;

public final class Const {

    private Const() {}

    /**
     * 接口域名（主机:端口/路径，不含协议，以 / 结尾），启动时读取系统属性 vvportal.base_url
     */
    public static String BASE_URL = withSlash(System.getProperty("vvportal.base_url", "127.0.0.1:8686/"));

    public static final boolean isStageEnv = false;

    /**
     * 统计数据累计多少条后上传
     */
    public static int STATISTIC_INTERVAL_COUNT = 100;

    /**
     * 接口根地址（不以 / 结尾），协议随 requestSSL 切换
     */
    public static String getApiUrl() {
        return (VVPApplication.instance.requestSSL ? "https://" : "http://") + BASE_URL.substring(0, BASE_URL.length() - 1);
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
