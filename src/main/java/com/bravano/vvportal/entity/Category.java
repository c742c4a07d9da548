/*
 * Represents a category that holds a list of child categories and carries app, company and channel
 * identifiers plus display fields. equals and hashCode look only at id, name, count, order,
 * openCount and the child list. Two categories from different apps, companies or channels are
 * therefore equal when those values match.
 */
package com.bravano.vvportal.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable {

    public int id;
    /**
     * appId, appIdentifier and channelId are final and fixed by the constructor, unlike the other
     * public fields.
     */
    public final int appId;
    public final String appIdentifier;
    public int companyId;
    public String companyIdentifier;
    public String name;
    public int count;
    public ArrayList<CategoryChild> childList;
    public int order;
    public int openCount;
    public String cover;
    public final int channelId;

    public Category(int id, int appId, String appIdentifier, int companyId, String companyIdentifier, String name, int count, ArrayList<CategoryChild> childList, int order, int openCount, String cover, int channelId) {
        this.id = id;
        this.appId = appId;
        this.appIdentifier = appIdentifier;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.name = name;
        this.count = count;
        this.childList = childList;
        this.order = order;
        this.openCount = openCount;
        this.cover = cover;
        this.channelId = channelId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Category category = (Category) o;
        if (id != category.id)
            return false;
        if (this.count != category.count)
            return false;
        if (this.order != category.order)
            return false;
        if (this.openCount != category.openCount)
            return false;
        if (name != null ? !name.equals(category.name) : category.name != null)
            return false;
        // List equality compares children in order through CategoryChild.equals, so a reordered or
        // changed child makes the categories unequal; two null lists are equal.
        return childList != null ? childList.equals(category.childList) : category.childList == null;

    }

    @Override
    public int hashCode() {
        int result;
        result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + count;
        // The list's hashCode visits every child, so hashing a category costs time in proportion
        // to its number of children.
        result = 31 * result + (childList != null ? childList.hashCode() : 0);
        result = 31 * result + order;
        result = 31 * result + openCount;
        return result;
    }

}
