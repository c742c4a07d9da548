/*
 * Immutable pair of an id and a type that serves as a grouping key and can be serialized; equals
 * and hashCode both use the two fields, so it can key hash-based collections.
 */
package com.bravano.vvportal.entity;

import java.io.Serializable;

/**
 * 已购记录的分组键：商品ID + 商品类型
 */
public class IdType implements Serializable {
    public final int id;
    public final int type;

    public IdType(int id, int type) {
        this.id = id;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IdType that = (IdType) o;
        return id == that.id && type == that.type;
    }

    @Override
    public int hashCode() {
        return 31 * id + type;
    }
}
