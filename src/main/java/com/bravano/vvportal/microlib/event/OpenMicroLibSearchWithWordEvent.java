/*
 * Carries the search word in a final field set at construction.
 */
package com.bravano.vvportal.microlib.event;

// 跳转搜索页面的event
public class OpenMicroLibSearchWithWordEvent {
    public final String word;

    public OpenMicroLibSearchWithWordEvent(String word) {
        this.word = word;
    }
}
