/*
 * Carries one public, mutable success flag given at construction.
 */
package com.bravano.vvportal.event;

public class CheckoutEvent {

    public boolean success;

    public CheckoutEvent(boolean success) {
        this.success = success;
    }
}
