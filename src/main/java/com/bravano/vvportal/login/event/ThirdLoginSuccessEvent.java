/*
 * Event carrying one boolean flag, isBindPN, set at construction.
 */
package com.bravano.vvportal.login.event;

public class ThirdLoginSuccessEvent {
    public boolean isBindPN;

    public ThirdLoginSuccessEvent(boolean isBindPN) {
        this.isBindPN = isBindPN;
    }
}
