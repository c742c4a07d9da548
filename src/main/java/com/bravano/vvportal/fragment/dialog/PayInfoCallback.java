/*
 * Request callback for a PayFragment's pay info request: errors go back to the fragment through
 * payInfoError, and replies are parsed by ResponseWorker.parseRechargeCoin.
 */
package com.bravano.vvportal.fragment.dialog;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.network.VVPRequestCallback;

import java.util.Map;

class PayInfoCallback implements VVPRequestCallback {

    private final PayFragment fragment;

    PayInfoCallback(PayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(Throwable e) {
        fragment.payInfoError();
    }

    @Override
    public void onResponse(final String response, Map<String, String> headers) {
        // Parsing is moved onto the apiService executor instead of running on the thread that
        // delivers the callback.
        VVPApplication.instance.apiService.execute(() -> ResponseWorker.parseRechargeCoin(response));
    }
}
