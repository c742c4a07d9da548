/*
 * Event carrying the number of points added, fixed at construction.
 */
package com.bravano.vvportal.point;

public class PointIncreaseEvent {

    /**
     * 增加的积分
     */
    public final int point;

    public PointIncreaseEvent( int point ) {
        this.point = point;
    }

}
