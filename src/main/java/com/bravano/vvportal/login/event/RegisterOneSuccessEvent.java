/*
 * Bundles a verify flag, an integer change type, an account string and a phone-bind flag, all set
 * by one constructor whose argument order differs from the field order.
 */
package com.bravano.vvportal.login.event;

public class RegisterOneSuccessEvent {
    public int registerChangeType;
    public boolean isVerify;
    public String account;
    public boolean isBindPhone;

    public RegisterOneSuccessEvent(boolean isVerify, int registerChangeType, String account, boolean isBindPhone) {
        this.isVerify = isVerify;
        this.registerChangeType = registerChangeType;
        this.account = account;
        this.isBindPhone = isBindPhone;
    }
}
