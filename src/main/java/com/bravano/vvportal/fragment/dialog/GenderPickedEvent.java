/*
 * Carries the chosen gender code and the picker type that requested it.
 */
package com.bravano.vvportal.fragment.dialog;

public class GenderPickedEvent {

    public GenderPickedEvent(int gender, int type) {
        this.gender = gender;
        this.type = type;
    }

    public int gender;
    public int type;
}
