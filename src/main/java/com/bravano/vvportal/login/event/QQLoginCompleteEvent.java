/*
 * Wraps one untyped response object, fixed at construction by a final field.
 */
package com.bravano.vvportal.login.event;

public class QQLoginCompleteEvent {
    public final Object response;

    public QQLoginCompleteEvent(Object response) {
        this.response = response;
    }
}
