/*
 * Volley string request that carries its own form parameters.
 */
package com.bravano.vvportal.network;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class VVPRequestString extends StringRequest {

    private Map<String, String> mParams;

    public VVPRequestString(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Map<String, String> mParams) {
        super(method, url, listener, errorListener);
        if (mParams != null) {
            this.mParams = mParams;
        }
    }

    /**
     * Volley builds the request body from this map; when the constructor got null the field stays
     * null and no form body is sent.
     */
    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

}
