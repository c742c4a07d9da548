/*
 * Carries no data; receiving an instance of this type is itself the signal.
 */
package com.bravano.vvportal.microlib.search;

public class ResetResultPageEvent {
}
