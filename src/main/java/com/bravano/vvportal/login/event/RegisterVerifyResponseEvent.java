/*
 * Event carrying one integer status passed in at construction.
 */
package com.bravano.vvportal.login.event;

public class RegisterVerifyResponseEvent {
    public int status;

    public RegisterVerifyResponseEvent(int status) {
        this.status = status;
    }

}
