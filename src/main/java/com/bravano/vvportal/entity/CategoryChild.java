/*
 * Describes one child category under a parent id, with counts, order, a highlight flag and app,
 * company and channel identifiers. equals and hashCode compare only id, parentId, name, count,
 * openCount and order.
 */
package com.bravano.vvportal.entity;

import java.io.Serializable;

public class CategoryChild implements Serializable {
    public int id;
    public int appId;
    public String appIdentifier;
    public int companyId;
    public String companyIdentifier;
    public int parentId;
    public String name;
    public int count;
    public int openCount;
    public int order;
    /**
     * Not set by the constructor, so it starts false. It is outside equals and hashCode, so
     * toggling it changes neither equality nor hash.
     */
    public boolean highlight;
    public final int channelId;

    /**
     * Parameters take order before openCount, the reverse of the field declarations, so callers
     * must pass them in this signature order.
     */
    public CategoryChild(int id, int appId, String appIdentifier, int companyId, String companyIdentifier, int parentId, String name, int count, int order, int openCount, int channelId) {
        this.id = id;
        this.appId = appId;
        this.appIdentifier = appIdentifier;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.parentId = parentId;
        this.name = name;
        this.count = count;
        this.openCount = openCount;
        this.order = order;
        this.channelId = channelId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CategoryChild f = (CategoryChild) o;
        if (this.id != f.id)
            return false;
        if (this.parentId != f.parentId)
            return false;
        if (this.count != f.count)
            return false;
        if (this.openCount != f.openCount)
            return false;
        if (this.order != f.order)
            return false;
        // Two null names count as equal; a null and a non-null name do not.
        return name != null ? name.equals(f.name) : f.name == null;

    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + parentId;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + count;
        result = 31 * result + openCount;
        result = 31 * result + order;
        return result;
    }
}
