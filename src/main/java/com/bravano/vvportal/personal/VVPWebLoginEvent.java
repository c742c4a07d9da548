/*
 * Empty event posted when the point web page asks to log in.
 */
package com.bravano.vvportal.personal;

public class VVPWebLoginEvent {

    public VVPWebLoginEvent() {

    }

}
