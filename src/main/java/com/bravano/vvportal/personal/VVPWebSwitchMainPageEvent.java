/*
 * Empty event posted when the point web page asks for the main page.
 */
package com.bravano.vvportal.personal;

public class VVPWebSwitchMainPageEvent {

    public VVPWebSwitchMainPageEvent() {

    }
}
