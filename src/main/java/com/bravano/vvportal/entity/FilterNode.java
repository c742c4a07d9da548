/*
 * A year/month filter entry whose type code says whether it stands for all years, one year or one
 * month. Nodes are equal when type, year and month all match, and they sort newest first by year
 * and then by month. The enable flag is separate state that is left out of equality and ordering.
 */
package com.bravano.vvportal.entity;

import java.io.Serializable;
import java.util.Objects;

public class FilterNode implements Serializable, Comparable<FilterNode> {
    /**
     * Integer.MAX_VALUE as a year makes the all-years node sort ahead of every real year under the
     * descending compareTo.
     */
    public static final int ALL_YEAR = Integer.MAX_VALUE;

    public abstract static class NodeType {
        public static final int ALL = 0;
        public static final int YEAR = 1;
        public static final int MONTH = 2;
    }

    public int nodeType;

    public int nodeYear;

    public int nodeMonth;

    public FilterNode(int nodeType, int nodeYear, int nodeMonth) {
        this.nodeType = nodeType;
        this.nodeYear = nodeYear;
        this.nodeMonth = nodeMonth;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FilterNode that = (FilterNode) o;

        if (nodeMonth != that.nodeMonth) return false;
        if (nodeType != that.nodeType) return false;
        return nodeYear == that.nodeYear;

    }

    @Override
    public int hashCode() {
        return Objects.hash(nodeMonth, nodeType, nodeYear);
    }

    @Override
    public int compareTo(FilterNode another) {
        int anotherYear = another.nodeYear;
        if (nodeYear != anotherYear) {
            // Descending by year: 2021 against 2020 gives -(1) = -1, so 2021 comes first. Equal
            // years fall through to month, also descending. nodeType is not compared, so nodes
            // differing only in type compare as 0.
            return -(nodeYear - anotherYear);
        } else {
            int anotherMonth = another.nodeMonth;
            return -(nodeMonth - anotherMonth);
        }
    }

    /**
     * enable is outside the constructor, equals and hashCode, so toggling it never changes a
     * node's identity.
     */
    public boolean enable;
}
