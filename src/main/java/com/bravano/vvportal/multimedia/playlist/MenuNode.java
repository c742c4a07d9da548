/*
 * Holds one node of a menu tree: an id, a depth level and a parent id, plus parent and children
 * links that callers fill in. Its expanded flag is read both by the ancestor walk in
 * isParentExpand and by the adapter library through IExpandable.
 */
package com.bravano.vvportal.multimedia.playlist;

import com.chad.library.adapter.base.entity.IExpandable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MenuNode implements Serializable, IExpandable {
    //1=folder;2=lesson
    public static abstract class NodeType {

        public static final int FOLDER_NODE = 1;

        public static final int LESSON_NODE = 2;
    }
    public int id;

    public int level;

    public int parentId;

    /**
     * Nodes start expanded unless the four-argument constructor passes false.
     */
    public boolean isExpand = true;

    public MenuNode parent;

    public ArrayList<MenuNode> children = new ArrayList<>();

    public MenuNode(int id, int level, int parentId) {
        this.id = id;
        this.level = level;
        this.parentId = parentId;
    }

    public MenuNode(int id, int level, int parentId, boolean isExpand) {
        this(id, level, parentId);
        this.isExpand = isExpand;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public MenuNode getRoot() {
        if (isRoot()) return this;
        else return parent.getRoot();
    }

    /**
     * Walks up the ancestors: a root gives false, a level-0 parent decides by its own flag, and
     * any collapsed ancestor in between gives false. For example, if A (level 1, expanded) sits
     * under a collapsed level-0 root, a child of A gets false.
     */
    public boolean isParentExpand() {
        if (parent == null) return false;
        if (parent.level == 0) return parent.isExpand;
        if (!parent.isExpand) return false;
        return parent.isParentExpand();

    }

    public boolean isLeaf() {
        return children.size() == 0;
    }

    @Override
    public boolean isExpanded() {
        return isExpand;
    }

    @Override
    public void setExpanded(boolean expanded) {
        isExpand = expanded;
    }

    @Override
    public List getSubItems() {
        return children;
    }

    @Override
    public int getLevel() {
        return level;
    }

    /**
     * Sets the same flag as setExpanded.
     */
    public void setExpand(boolean expand) {
        isExpand = expand;
    }

}
