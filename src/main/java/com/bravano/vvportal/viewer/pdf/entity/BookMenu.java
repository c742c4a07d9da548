/*
 * Serializable record of one book menu entry: its book id, level, target page, order and display
 * text, in public mutable fields that the constructor sets in that order.
 */
package com.bravano.vvportal.viewer.pdf.entity;

import java.io.Serializable;

public class BookMenu implements Serializable {

    //菜单所属书籍ID
    public int menuBookId;
    //菜单层级
    public int menuLevel;
    //菜单跳转页码
    public int menuPage;
    //菜单顺序
    public int menuOrder;
    //菜单显示文字
    public String menuValue;

    public BookMenu(int menuBookId, int menuLevel, int menuPage, int menuOrder, String menuValue) {
        this.menuBookId = menuBookId;
        this.menuLevel = menuLevel;
        this.menuPage = menuPage;
        this.menuOrder = menuOrder;
        this.menuValue = menuValue;
    }
}
