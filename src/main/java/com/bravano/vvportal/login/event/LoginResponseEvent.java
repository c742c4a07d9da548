/*
 * Carries an integer result; account and pass stay null until assigned separately.
 */
package com.bravano.vvportal.login.event;

public class LoginResponseEvent {
    public int result;
    public String account;
    public String pass;

    public LoginResponseEvent(int result) {
        this.result = result;
    }
}
