/*
 * Personal page selection callbacks, plus switches to the purchase, classroom and message
 * sections.
 */
package com.bravano.vvportal.interfaces;

public interface StorePagePersonalSelectedListener {
    void onPersonalPageNotSelected();

    void onPersonalPageSelected();

    void switchToPurchase();

    void switchToClassroom();

    void switchToMsg();
}
