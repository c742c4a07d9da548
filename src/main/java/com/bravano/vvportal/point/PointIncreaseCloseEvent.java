/*
 * Carries no data; subscribers can react only to its type.
 */
package com.bravano.vvportal.point;

public class PointIncreaseCloseEvent {

    public PointIncreaseCloseEvent() {

    }
}
