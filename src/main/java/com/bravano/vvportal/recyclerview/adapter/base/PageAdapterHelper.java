/*
 * Declares an empty public class with no fields or methods.
 */
package com.bravano.vvportal.recyclerview.adapter.base;

public class PageAdapterHelper {
}
