/*
 * Carries one card's position and its assembled front and back HTML from CardDataFragment to the
 * subscriber that displays that card.
 */
package com.bravano.vvportal.course.event;

public class CardContentReadyEvent {

    public final int position;
    // 正面/反面完整html，未启用的一面为null
    public final String front;
    public final String back;

    public CardContentReadyEvent(int position, String front, String back) {
        this.position = position;
        this.front = front;
        this.back = back;
    }
}
