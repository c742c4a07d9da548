/*
 * Immutable pairing of a payload with an integer item type, both fixed at construction; nothing
 * rejects a null payload.
 */
package com.bravano.vvportal.customview.stickyitemdecoration;

/**
 * 吸顶列表的条目：数据 + 条目类型
 */
public class StickyHeadEntity<T> {

    private final T data;
    private final int itemType;

    public StickyHeadEntity(T data, int itemType) {
        this.data = data;
        this.itemType = itemType;
    }

    public T getData() {
        return data;
    }

    public int getItemType() {
        return itemType;
    }
}
