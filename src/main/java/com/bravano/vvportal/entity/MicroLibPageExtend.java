/*
 * Colour and background settings for a micro-library page tied to a channel, page and app id. The
 * constructor stores the raw strings and codes and then converts four colour strings to ints.
 * Predicates read the navigation-colour and background-type codes.
 */
package com.bravano.vvportal.entity;

import com.bravano.vvportal.util.UITool;

import java.io.Serializable;

/**
 * 微库页面扩展entity
 */
public class MicroLibPageExtend implements Serializable {
    public String themeColorStr;
    public int themeColor;

    public String colorPhoneStr;
    public int colorPhone;

    public String logo;
    public int navColor;

    public int bgType;
    public String bgColorStr;
    public int bgColor;

    public String historyColorStr;
    public int historyColor;

    public int channelId;
    public int pageId;
    public int channelAppId;

    public MicroLibPageExtend(String themeColorStr, String colorPhoneStr, String logo, int navColor, int bgType, String bgColorStr, String historyColorStr, int channelId, int pageId, int channelAppId) {
        this.logo = logo;
        this.navColor = navColor;

        this.bgType = bgType;

        this.themeColorStr = themeColorStr;
        this.colorPhoneStr = colorPhoneStr;
        this.bgColorStr = bgColorStr;
        this.historyColorStr = historyColorStr;
        this.channelId = channelId;
        this.pageId = pageId;
        this.channelAppId = channelAppId;

        // initial has an empty body. prepareColor must run after the string fields are assigned,
        // because it reads them.
        initial();

        prepareColor();
    }

    private void initial() {
    }

    /**
     * Only the four string colours are parsed; navColor is an int code taken as given, not a
     * colour value.
     */
    private void prepareColor() {
        this.themeColor = UITool.getColorInt(themeColorStr);
        this.colorPhone = UITool.getColorInt(colorPhoneStr);
        this.bgColor = UITool.getColorInt(bgColorStr);
        this.historyColor = UITool.getColorInt(historyColorStr);
    }

    /**
     * navColor 2 means dark; 1 and any other value return false.
     */
    public boolean isDarkNav() {
        return navColor == NavColor.DARK;
    }

    public boolean isImgBg() {
        // bgType 2 means an image background; 1 and unknown codes return false.
        return bgType == BG_TYPE.IMG;
    }

    public abstract static class NavColor {
        public static final int LIGHT = 1;
        public static final int DARK = 2;
    }

    public abstract static class BG_TYPE {
        public static final int COLOR = 1;
        public static final int IMG = 2;
    }

}
