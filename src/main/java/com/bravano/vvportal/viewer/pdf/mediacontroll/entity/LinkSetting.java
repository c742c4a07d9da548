/*
 * Holds one set of link display options as a plain mutable bean: a book id, a type, a display
 * value, border and fill colors as strings, border and fill opacities and a blink value. Every
 * field is set by the constructor and can be changed later through its setter, with no check of
 * ranges or nulls, and Serializable lets the object pass through Java serialization.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.entity;

import java.io.Serializable;

public class LinkSetting implements Serializable {
    private int linkBookId;

    /**
     * Marked deprecated, yet the constructor still takes it and getLinkType and setLinkType still
     * read and write it, so dropping the field changes the constructor signature that callers use.
     */
    @Deprecated
    private int linkType;

    private int linkDisplay;
    private String linkBorderColor;
    private String linkFillColor;
    private int linkBorderOpacity;
    private int linkFillOpacity;
    private int linkBlink;

    /**
     * Arguments are stored as given; the color strings may be null and no opacity range is
     * enforced.
     */
    public LinkSetting(int linkBookId, int linkType, int linkDisplay, String linkBorderColor, String linkFillColor, int linkBorderOpacity, int linkFillOpacity, int linkBlink) {
        this.linkBookId = linkBookId;
        this.linkType = linkType;
        this.linkDisplay = linkDisplay;
        this.linkBorderColor = linkBorderColor;
        this.linkFillColor = linkFillColor;
        this.linkBorderOpacity = linkBorderOpacity;
        this.linkFillOpacity = linkFillOpacity;
        this.linkBlink = linkBlink;
    }

    public int getLinkBookId() {
        return linkBookId;
    }

    public void setLinkBookId(int linkBookId) {
        this.linkBookId = linkBookId;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public int getLinkDisplay() {
        return linkDisplay;
    }

    public void setLinkDisplay(int linkDisplay) {
        this.linkDisplay = linkDisplay;
    }

    public String getLinkBorderColor() {
        return linkBorderColor;
    }

    public void setLinkBorderColor(String linkBorderColor) {
        this.linkBorderColor = linkBorderColor;
    }

    public String getLinkFillColor() {
        return linkFillColor;
    }

    public void setLinkFillColor(String linkFillColor) {
        this.linkFillColor = linkFillColor;
    }

    public int getLinkBorderOpacity() {
        return linkBorderOpacity;
    }

    public void setLinkBorderOpacity(int linkBorderOpacity) {
        this.linkBorderOpacity = linkBorderOpacity;
    }

    public int getLinkFillOpacity() {
        return linkFillOpacity;
    }

    public void setLinkFillOpacity(int linkFillOpacity) {
        this.linkFillOpacity = linkFillOpacity;
    }

    public int getLinkBlink() {
        return linkBlink;
    }

    public void setLinkBlink(int linkBlink) {
        this.linkBlink = linkBlink;
    }
}
