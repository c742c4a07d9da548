/*
 * Serializable top level of the category tree: a kind with id, code, name, update time and order,
 * plus its second-level MicroLibCategory children, kept as the passed list reference.
 */
package com.bravano.vvportal.microlib.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 微型图书管数据结构 第一级分类
 */
public class MicroLibKind implements Serializable {
    public int id;          //分类id
    public String code;     //分类code
    public String name;     //分类名称
    public long updateTime; //更新时间
    public List<MicroLibCategory> children; //它的二级分类
    public int order;

    //构造函数
    public MicroLibKind(int id, String code, String name, long updateTime, List<MicroLibCategory> children, int order) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.updateTime = updateTime;
        this.children = children;
        this.order = order;
    }
}
