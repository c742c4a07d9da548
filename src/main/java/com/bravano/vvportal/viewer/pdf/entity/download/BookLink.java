/*
 * Models one link area on a book page: its id, book and page, an x/y/w/h rectangle, an icon code,
 * display and event types with their string values, font color and size for each, and an audio
 * order. Fields are private behind getters. Every field has a setter except linkImageShowIcon,
 * which only the constructors set. Setters store values without any check.
 */
package com.bravano.vvportal.viewer.pdf.entity.download;

public class BookLink {

    /**
     * 链接ID
     */
    private int linkId;

    /**
     * The book the link belongs to; the short constructor leaves it at 0.
     */
    private int linkBookId;
    /**
     * 链接位于页码
     */
    private int linkPage;

    /**
     * The rectangle is four separate ints with no checks, so zero or negative width and height are
     * stored as given. Their unit is not defined in this class.
     */
    private int linkPositionX;
    private int linkPositionY;
    private int linkPositionW;
    private int linkPositionH;

    /**
     * Read-only after construction: it has a getter but no setter.
     */
    private int linkImageShowIcon;

    /**
     * 链接显示类型
     */
    private int linkShowType;
    /**
     * 链接事件类型
     */
    private int linkEventType;

    /**
     * 显示text 或者 图片地址
     */
    private String linkShowValue;
    /**
     * 事件跳转地址(页码 或者 url)
     */
    private String linkEventValue;

    /**
     * Colors are kept as strings and not parsed here. The short constructor sets both to the empty
     * string.
     */
    private String linkShowFontColor;

    private int linkShowFontSize;

    private String linkEventFontColor;

    private int linkEventFontSize;

    /**
     * A plain int; nothing in this class sorts or ranks links by it.
     */
    private int linkAudioOrder;

    /**
     * Fills only the page and the display value. Ids, rectangle, icon, both type codes, both font
     * sizes and the audio order become 0, and the event value and both colors become "". For
     * example, new BookLink(5, "intro") yields linkPage 5, linkShowValue "intro" and
     * linkEventValue "".
     */
    public BookLink(int page, String showValue) {
        this(0, 0, page, 0, 0, 0, 0, 0, 0, 0, showValue, "", "", 0, "", 0, 0);
    }

    /**
     * Takes all 17 fields in declaration order and assigns each directly. No argument is checked,
     * so strings may be null.
     */
    public BookLink(int linkId, int linkBookId, int linkPage, int linkPositionX, int linkPositionY, int linkPositionW, int linkPositionH, int linkImageShowIcon, int linkShowType, int linkEventType, String linkShowValue, String linkEventValue, String linkShowFontColor, int linkShowFontSize, String linkEventFontColor, int linkEventFontSize, int linkAudioOrder) {
        this.linkId = linkId;
        this.linkBookId = linkBookId;
        this.linkPage = linkPage;
        this.linkPositionX = linkPositionX;
        this.linkPositionY = linkPositionY;
        this.linkPositionW = linkPositionW;
        this.linkPositionH = linkPositionH;
        this.linkImageShowIcon = linkImageShowIcon;
        this.linkShowType = linkShowType;
        this.linkEventType = linkEventType;
        this.linkShowValue = linkShowValue;
        this.linkEventValue = linkEventValue;
        this.linkShowFontColor = linkShowFontColor;
        this.linkShowFontSize = linkShowFontSize;
        this.linkEventFontColor = linkEventFontColor;
        this.linkEventFontSize = linkEventFontSize;
        this.linkAudioOrder = linkAudioOrder;
    }

    /**
     * Each getter and setter reads or writes its field directly, so a change made through a setter
     * is seen by every holder of the same instance.
     */
    public int getLinkId() {
        return linkId;
    }

    public void setLinkId(int linkId) {
        this.linkId = linkId;
    }

    public int getLinkBookId() {
        return linkBookId;
    }

    public void setLinkBookId(int linkBookId) {
        this.linkBookId = linkBookId;
    }

    public int getLinkPage() {
        return linkPage;
    }

    public void setLinkPage(int linkPage) {
        this.linkPage = linkPage;
    }

    public int getLinkPositionX() {
        return linkPositionX;
    }

    public void setLinkPositionX(int linkPositionX) {
        this.linkPositionX = linkPositionX;
    }

    public int getLinkPositionY() {
        return linkPositionY;
    }

    public void setLinkPositionY(int linkPositionY) {
        this.linkPositionY = linkPositionY;
    }

    public int getLinkPositionW() {
        return linkPositionW;
    }

    public void setLinkPositionW(int linkPositionW) {
        this.linkPositionW = linkPositionW;
    }

    public int getLinkPositionH() {
        return linkPositionH;
    }

    public void setLinkPositionH(int linkPositionH) {
        this.linkPositionH = linkPositionH;
    }

    public int getLinkImageShowIcon() {
        return linkImageShowIcon;
    }

    public int getLinkShowType() {
        return linkShowType;
    }

    public void setLinkShowType(int linkShowType) {
        this.linkShowType = linkShowType;
    }

    public int getLinkEventType() {
        return linkEventType;
    }

    public void setLinkEventType(int linkEventType) {
        this.linkEventType = linkEventType;
    }

    public String getLinkShowValue() {
        return linkShowValue;
    }

    public void setLinkShowValue(String linkShowValue) {
        this.linkShowValue = linkShowValue;
    }

    public String getLinkEventValue() {
        return linkEventValue;
    }

    public void setLinkEventValue(String linkEventValue) {
        this.linkEventValue = linkEventValue;
    }

    public String getLinkShowFontColor() {
        return linkShowFontColor;
    }

    public void setLinkShowFontColor(String linkShowFontColor) {
        this.linkShowFontColor = linkShowFontColor;
    }

    public int getLinkShowFontSize() {
        return linkShowFontSize;
    }

    public void setLinkShowFontSize(int linkShowFontSize) {
        this.linkShowFontSize = linkShowFontSize;
    }

    public String getLinkEventFontColor() {
        return linkEventFontColor;
    }

    public void setLinkEventFontColor(String linkEventFontColor) {
        this.linkEventFontColor = linkEventFontColor;
    }

    public int getLinkEventFontSize() {
        return linkEventFontSize;
    }

    public void setLinkEventFontSize(int linkEventFontSize) {
        this.linkEventFontSize = linkEventFontSize;
    }

    public int getLinkAudioOrder() {
        return linkAudioOrder;
    }

    public void setLinkAudioOrder(int linkAudioOrder) {
        this.linkAudioOrder = linkAudioOrder;
    }
}
