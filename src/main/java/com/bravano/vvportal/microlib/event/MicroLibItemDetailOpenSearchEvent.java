/*
 * Carries no data; receiving an instance of this type is itself the signal.
 */
package com.bravano.vvportal.microlib.event;

public class MicroLibItemDetailOpenSearchEvent {
    // 跳转微库search页面
}
