/*
 * Checked exception that stores only the message passed to its constructor.
 */
package com.bravano.vvportal.exception;

public class MultimediaException extends Exception {
    public MultimediaException(String msg) {
        super(msg);
    }
}
