/*
 * Callback that receives a page's content width as a string.
 */
package com.bravano.vvportal.microlib.detail;

public interface MicroLibWebInterface {
    void getContentWidth(String width);
}
