/*
 * Serializable table-of-contents entry holding book id, order, section, display text, anchor and
 * nesting level.
 */
package com.bravano.vvportal.epubx.activity.entity;

import java.io.Serializable;

public class EpubMenu implements Serializable {
    public int menuBookId;
    public int menuOrder;
    public int menuSection;
    public String menuValue;
    public String menuAnchor;
    public int menuLevel;

    /**
     * The first three parameters are ints in a row and the last is another int, so a swapped
     * argument still compiles.
     */
    public EpubMenu(int menuBookId, int menuOrder, int menuSection, String menuValue, String menuAnchor, int menuLevel) {
        this.menuBookId = menuBookId;
        this.menuOrder = menuOrder;
        this.menuSection = menuSection;
        this.menuValue = menuValue;
        this.menuAnchor = menuAnchor;
        this.menuLevel = menuLevel;
    }
}
