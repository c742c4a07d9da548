/*
 * Single callback for a click on a fragment's return control.
 */
package com.bravano.vvportal.interfaces;

public interface FragReturnClickListener {
    void fragmentReturnClick();
}
