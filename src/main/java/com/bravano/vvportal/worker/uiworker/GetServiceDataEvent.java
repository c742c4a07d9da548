/*
 * Immutable event holding a service-data result: the response text, whether to toast, and the
 * member id.
 */
package com.bravano.vvportal.worker.uiworker;

public class GetServiceDataEvent {
    public final boolean success;
    public final String resp;
    public final boolean toast;
    public final int memberId;

    /**
     * Argument order differs from field order: toast and memberId come first.
     */
    public GetServiceDataEvent(boolean toast, int memberId, boolean success, String resp) {
        this.success = success;
        this.resp = resp;
        this.toast = toast;
        this.memberId = memberId;
    }

}
