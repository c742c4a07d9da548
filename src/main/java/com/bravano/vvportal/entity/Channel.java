/*
 * Holds one portal channel's display settings, layout sizes and content lists (series, categories,
 * micro-library groups and components) as public mutable fields, all filled by one positional
 * constructor. Equality and hashing use only ten fields: id, type, showType, order, showInClient,
 * location, name, identifier, seriesIdStr and seriesList. Layout, colour, count and other list
 * fields do not affect them. compareTo orders channels by order, highest first, and small
 * predicates turn the type and picturePosition codes into booleans.
 */
package com.bravano.vvportal.entity;

import com.bravano.vvportal.microlib.bean.MicroLibComponent;
import com.bravano.vvportal.microlib.bean.MicroLibGroup;

import java.io.Serializable;
import java.util.List;

/**
 * Comparable is raw, so compareTo takes Object and casts it; comparing against anything that is
 * not a Channel throws ClassCastException.
 */
public class Channel implements Serializable, Comparable {
    public int id;

    public int type;

    public int order;

    public int companyId;

    public int modelPhone;
    public int modelPC;
    public int colorPhone;
    public String logoPhone;
    public int topSplitPhone;
    public int topSplitPad;
    public int topSplitPadLand;
    public int insideSplitPhone;
    public int insideSplitPad;
    public int insideSplitPadLand;

    public String name;
    public String identifier;

    public int showType;
    public int showStyle;
    public int showInClient;
    public int topSplit;
    public int pageLineCount;

    /**
     * Not assigned by the constructor, so it stays null until set directly.
     */
    public String microLibBookIdf;

    public int appId;
    public int location;

    public String seriesIdStr;

    public int viewCount;
    public int viewCountStatus;

    public String secondName;

    public String appIdentifier;
    public String companyIdentifier;

    public int inPage;

    public List<Category> categoryList;
    public List<Series> seriesList;
    public List<String> seriesChannelCovers;

    public int picturePosition;

    public MicroLibPageExtend microLibPageExtend;

    public List<MicroLibGroup> groupList;

    public List<MicroLibComponent> componentList;

    /**
     * Also not set by the constructor; it starts null and must be assigned from outside.
     */
    public Channel categoryChannel;

    /**
     * Stores the given list and extend references as they are, without copying, so later changes
     * the caller makes to those lists show through this channel.
     */
    public Channel(int id, int companyId, String companyIdentifier, String appIdentifier, int type, String name, int showType,
                   int showInClient, int order, String seriesIdStr, String identifier, int pageLineCount,
                   int topSplitPhone, int topSplitPad, int topSplitPadLand,
                   int insideSplitPhone, int insideSplitPad, int insideSplitPadLand,
                   String secondName, int viewCount, int viewCountStatus, int showStyle, List<Series> seriesList,
                   List<Category> categoryList, int inPage, int topSplit, int modelPC,
                   int modelPhone, int colorPhone, String logoPhone, List<MicroLibGroup> groupList,
                   List<MicroLibComponent> componentList,
                   int appId, int location, List<String> seriesChannelCovers, MicroLibPageExtend microLibPageExtend, int picturePosition) {
        this.picturePosition = picturePosition;
        this.microLibPageExtend = microLibPageExtend;
        this.id = id;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.appIdentifier = appIdentifier;
        this.type = type;
        this.name = name;
        this.showType = showType;
        this.showInClient = showInClient;
        this.order = order;
        this.seriesIdStr = seriesIdStr;
        this.identifier = identifier;
        this.pageLineCount = pageLineCount;
        this.topSplitPhone = topSplitPhone;
        this.topSplitPad = topSplitPad;
        this.topSplitPadLand = topSplitPadLand;
        this.insideSplitPhone = insideSplitPhone;
        this.insideSplitPad = insideSplitPad;
        this.insideSplitPadLand = insideSplitPadLand;

        this.secondName = secondName;
        this.viewCount = viewCount;
        this.viewCountStatus = viewCountStatus;
        this.showStyle = showStyle;
        this.seriesList = seriesList;
        this.categoryList = categoryList;
        this.inPage = inPage;
        this.topSplit = topSplit;
        this.modelPC = modelPC;
        this.modelPhone = modelPhone;
        this.colorPhone = colorPhone;
        this.logoPhone = logoPhone;
        this.groupList = groupList;
        this.componentList = componentList;
        this.appId = appId;
        this.location = location;
        this.seriesChannelCovers = seriesChannelCovers;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Channel channel = (Channel) o;

        // Primitive fields are checked first for a cheap early exit. The strings then use
        // null-aware equals, and seriesList relies on List.equals, which compares elements
        // pairwise in order.
        if (id != channel.id) return false;
        if (type != channel.type) return false;
        if (showType != channel.showType) return false;
        if (order != channel.order) return false;
        if (showInClient != channel.showInClient) return false;
        if (location != channel.location) return false;
        if (name != null ? !name.equals(channel.name) : channel.name != null) return false;
        if (identifier != null ? !identifier.equals(channel.identifier) : channel.identifier != null)
            return false;
        if (seriesIdStr != null ? !seriesIdStr.equals(channel.seriesIdStr) : channel.seriesIdStr != null)
            return false;
        return seriesList != null ? seriesList.equals(channel.seriesList) : channel.seriesList == null;

    }

    @Override
    public int hashCode() {
        // Mixes exactly the fields equals compares, with the usual 31 multiplier, so equal
        // channels hash alike; any field added to equals must be added here too. For example, id 5
        // and type 1 give 31*5+1 = 156 before name is mixed in.
        int result = id;
        result = 31 * result + type;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + showType;
        result = 31 * result + order;
        result = 31 * result + showInClient;
        result = 31 * result + (identifier != null ? identifier.hashCode() : 0);
        result = 31 * result + (seriesIdStr != null ? seriesIdStr.hashCode() : 0);
        result = 31 * result + location;
        result = 31 * result + (seriesList != null ? seriesList.hashCode() : 0);
        return result;
    }

    @Override
    public int compareTo(Object another) {
        Channel channel = (Channel) another;
        // Negated difference gives descending order: this.order 3 against 7 yields -(3-7) = 4, so
        // the higher order sorts first. Orders far apart with opposite signs can overflow the
        // subtraction.
        return -(this.order - channel.order);
    }

    @Override
    public String toString() {
        // Only id, type, order and the two micro-library lists are printed.
        return "Channel{" +
                "id=" + id +
                ", type=" + type +
                ", order=" + order +
                ", groupList=" + groupList +
                ", componentList=" + componentList +
                '}';
    }

    /**
     * A type code of 1 marks the big banner; every other code returns false.
     */
    public boolean isBannerBig() {
        return type == 1;
    }

    /**
     * picturePosition codes 0 to 4 map to ppDef, ppLeft, ppRight, ppBig and ppText in turn; any
     * other value makes all five false.
     */
    public boolean ppDef() {
        return picturePosition == 0;
    }

    public boolean ppLeft() {
        return picturePosition == 1;
    }

    public boolean ppRight() {
        return picturePosition == 2;
    }

    public boolean ppBig() {
        return picturePosition == 3;
    }

    public boolean ppText() {
        return picturePosition == 4;
    }
}
