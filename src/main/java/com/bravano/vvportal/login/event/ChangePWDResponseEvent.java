/*
 * Event object carrying one integer status from a password-change response.
 */
package com.bravano.vvportal.login.event;

public class ChangePWDResponseEvent {
    public int status;

    public ChangePWDResponseEvent(int status) {
        this.status = status;
    }
}
