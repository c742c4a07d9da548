/*
 * Event carrying one integer status passed in at construction.
 */
package com.bravano.vvportal.login.event;

public class RegisterCodeResponseEvent {
    public int status;

    public RegisterCodeResponseEvent(int status) {
        this.status = status;

    }
}
