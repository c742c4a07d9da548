/*
 * Carries a base URL, a parameter map and optional file parts into the request framework through
 * the IRequest getters. NetworkTool builds these for both its POST and GET helpers, and
 * NetworkUtil reads the URL, parameters, files and encoder from it.
 */
package com.bravano.vvportal.network;

import com.bravano.vvportal.network.framework.FilePair;
import com.bravano.vvportal.network.framework.IEncrypt;
import com.bravano.vvportal.network.framework.IRequest;

import java.util.Map;

public class VVPRequest implements IRequest {
    private String baseUrl;
    private Map<String, String> params;
    private Map<String, FilePair> filePairMap;
    private Map<String, String> headers;
    private IEncrypt encrypt;

    public VVPRequest(String baseUrl, Map<String, String> params) {
        this.baseUrl = baseUrl;
        this.params = params;
    }

    /**
     * A non-empty filePairMap makes NetworkUtil.postOKHttp send a multipart body instead of a
     * URL-encoded form.
     */
    public VVPRequest(String baseUrl, Map<String, String> params, Map<String, FilePair> filePairMap) {
        this.baseUrl = baseUrl;
        this.params = params;
        this.filePairMap = filePairMap;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Maps are stored by reference, so later changes by the caller show up in the request.
     */
    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setFilePairMap(Map<String, FilePair> filePairMap) {
        this.filePairMap = filePairMap;
    }

    @Override
    public String getMethod() {
        //此处写死了，如果有其它类型的方法需要新建一个Request
        return "POST";
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public IEncrypt getEncrypt() {
        return encrypt;
    }

    @Override
    public Map<String, String> getParam() {
        return params;
    }

    @Override
    public Map<String, FilePair> getFilePairMap() {
        return filePairMap;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }


}
