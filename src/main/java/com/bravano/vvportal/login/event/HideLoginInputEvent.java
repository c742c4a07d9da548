/*
 * Field-less marker event; receivers tell it apart by its type alone.
 */
package com.bravano.vvportal.login.event;

public class HideLoginInputEvent {
}
