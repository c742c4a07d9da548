/*
 * Serializable node in a category tree: each category records its parent id, the id of the
 * top-level kind it belongs to and its own list of child categories. hasChild compares the stored
 * flag with HAS_CHILD, and isParentDef picks out the entry whose id is -1.
 */
package com.bravano.vvportal.microlib.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 微型图书管 搜索条件的分类
 */
public class MicroLibCategory implements Serializable {

    public static int HAS_CHILD = 1;   //存在下级
    public static int NO_CHILD = 0;    //无下级

    public int id;
    public int parentId;    //上级的id
    public int kindsId;     //所属大分类的id
    public String code;     //分类编码
    public String name;     //分类名
    public long updateTime; //更新时间
    public List<MicroLibCategory> children; //它下面的几级分类
    public int order;
    public int hasChild;    //是否存在下级

    //构造方法
    public MicroLibCategory(int id, int parentId, int kindsId, String code, String name, long updateTime, List<MicroLibCategory> children, int order, int hasChild) {
        this.hasChild = hasChild;
        this.id = id;
        this.parentId = parentId;
        this.kindsId = kindsId;
        this.code = code;
        this.name = name;
        this.updateTime = updateTime;
        this.children = children;
        this.order = order;
    }

    //是否存在下级
    public boolean hasChild() {
        // Any flag value other than 1 counts as having no child, not only NO_CHILD's value of 0.
        return hasChild == HAS_CHILD;
    }

    //是否默认的父级
    public boolean isParentDef() {
        return id == -1;
    }
}
