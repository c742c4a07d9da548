/*
 * Event carrying the picked label text, its tag value and the picker's type code.
 */
package com.bravano.vvportal.fragment.dialog;

public class BloodPickedEvent {
    public String data;
    public String srcTxt;
    public int type;

    public BloodPickedEvent(String data, String srcTxt, int type) {
        this.data = data;
        this.srcTxt = srcTxt;
        this.type = type;
    }
}
