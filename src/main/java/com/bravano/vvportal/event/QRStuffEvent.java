/*
 * Pairs a QRResult with a Book in two public fields that stay reassignable after construction.
 */
package com.bravano.vvportal.event;

import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.QRResult;

public class QRStuffEvent {

    public QRResult qrResult;
    public Book book;

    public QRStuffEvent(QRResult qrResult, Book book) {
        this.qrResult = qrResult;
        this.book = book;
    }
}
