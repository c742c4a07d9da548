/*
 * Checked exception that carries only a message string, with no cause or extra fields.
 */
package com.bravano.vvportal.exception;

public class FontException extends Exception {
    public FontException(String msg) {
        super(msg);
    }
}
