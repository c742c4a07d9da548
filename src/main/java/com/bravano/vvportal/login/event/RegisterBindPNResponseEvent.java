/*
 * Carries an integer result and an isBindPhone flag, both set by the constructor in that argument
 * order.
 */
package com.bravano.vvportal.login.event;

public class RegisterBindPNResponseEvent {
    public boolean isBindPhone;
    public int result;

    public RegisterBindPNResponseEvent(int result, boolean isBindPhone) {
        this.result = result;
        this.isBindPhone = isBindPhone;
    }

}
