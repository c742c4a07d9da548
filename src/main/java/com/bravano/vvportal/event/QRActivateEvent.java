/*
 * Reports a success flag together with a QRResult and a Book, and all three are final and fixed by
 * the constructor.
 */
package com.bravano.vvportal.event;

import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.QRResult;

public class QRActivateEvent {

    public final boolean success;
    public final QRResult qrResult;
    public final Book book;

    public QRActivateEvent(boolean success, QRResult qrResult, Book book) {
        this.success = success;
        this.qrResult = qrResult;
        this.book = book;
    }
}
