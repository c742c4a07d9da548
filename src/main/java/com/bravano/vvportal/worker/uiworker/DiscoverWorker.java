/*
 * Declares an empty class with no fields or methods.
 */
package com.bravano.vvportal.worker.uiworker;

public class DiscoverWorker {
}
