/*
 * Carries a final integer id and a final integer type, with no range checking.
 */
package com.bravano.vvportal.event;

public class ViewerPaySuccess {

    public final int id;
    public final int type;

    public ViewerPaySuccess(int id, int type) {
        this.id = id;
        this.type = type;
    }
}
