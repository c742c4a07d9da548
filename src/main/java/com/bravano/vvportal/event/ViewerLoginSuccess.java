/*
 * Has no fields, so its type carries all of its meaning.
 */
package com.bravano.vvportal.event;

public class ViewerLoginSuccess {

    public ViewerLoginSuccess() {
        super();
    }
}
