/*
 * Request description that NetworkUtil reads for the URL, parameters, file parts and optional
 * IEncrypt.
 */
package com.bravano.vvportal.network.framework;

import java.util.Map;

public interface IRequest {

    String getMethod();

    String getBaseUrl();

    IEncrypt getEncrypt();

    Map<String, String> getParam();

    Map<String, FilePair> getFilePairMap();

    Map<String, String> getHeaders();
}
