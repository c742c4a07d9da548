// 代替 BaseRecyclerViewAdapterHelper 的 com.chad.library.adapter.base.entity.MultiItemEntity：多类型列表项，给出自己的条目类型。
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {

    int getItemType();
}
