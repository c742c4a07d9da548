/*
 * Checked exception with a constructor that takes no message and one that takes a message, and
 * nothing more.
 */
package com.bravano.vvportal.exception;

public class NullException extends Exception {
    public NullException() {
        super();
    }

    public NullException(String msg) {
        super(msg);
    }
}
