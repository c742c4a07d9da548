/*
 * Has no fields, so the type alone is the whole message.
 */
package com.bravano.vvportal.event;

public class ClassroomRegSuccessEvent {
    public ClassroomRegSuccessEvent(){
        super();
    }
}
