/*
 * Callback contract receiving a response string with the parameters it was sent with, or a
 * failure.
 */
package com.bravano.vvportal.network;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;

public interface VVPRequestCallback {
    void onResponse(String s, Map<String, String> params);

    void onError(Throwable throwable) throws UnsupportedEncodingException, JSONException;
}
