/*
 * Holds one QRResult in a public, reassignable field.
 */
package com.bravano.vvportal.event;

import com.bravano.vvportal.entity.QRResult;

public class QRSpecEvent {

    public QRResult qrResult;

    public QRSpecEvent(QRResult qrResult) {
        this.qrResult = qrResult;
    }
}
