/*
 * Carries the picked province string and the type of picker that posted it.
 */
package com.bravano.vvportal.fragment.dialog;

public class ProvincePickedEvent {

    public ProvincePickedEvent(String data, int type) {
        this.data = data;
        this.type = type;
    }

    public String data;
    public int type;
}
