/*
 * Has no fields, so its type is the only information it conveys.
 */
package com.bravano.vvportal.event;

public class PersonalChildCloseEvent {
    public PersonalChildCloseEvent() {
        super();
    }
}
