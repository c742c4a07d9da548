/*
 * Event carrying only an integer change type, set at construction.
 */
package com.bravano.vvportal.login.event;

public class RegisterTwoSuccessEvent {

    public int registerChangeType;

    public RegisterTwoSuccessEvent(int registerChangeType) {
        this.registerChangeType = registerChangeType;
    }
}
