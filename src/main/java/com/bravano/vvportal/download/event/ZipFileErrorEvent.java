/*
 * Declares an empty event with no fields, so only its type carries meaning.
 */
package com.bravano.vvportal.download.event;

public class ZipFileErrorEvent {
}
