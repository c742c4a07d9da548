// 代替 BaseRecyclerViewAdapterHelper 的 com.chad.library.adapter.base.entity.IExpandable：可展开的树形列表节点。
package com.chad.library.adapter.base.entity;

import java.util.List;

public interface IExpandable<T> {

    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    int getLevel();
}
