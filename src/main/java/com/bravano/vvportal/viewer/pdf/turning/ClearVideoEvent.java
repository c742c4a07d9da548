/*
 * Empty class with no fields or methods; instances carry only their type.
 */
package com.bravano.vvportal.viewer.pdf.turning;

public class ClearVideoEvent {
}
