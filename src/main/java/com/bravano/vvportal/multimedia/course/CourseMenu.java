/*
 * One entry in a course's menu tree, built on MenuNode, which receives the parent id, unit index,
 * node id and, in one constructor, the flat-expand flag. It also acts as a list item whose view
 * type is nodeType. rawNodeType holds the type given at construction, so the original kind can
 * still be queried if the public nodeType is reassigned. Type 1 means a folder and type 2 a
 * lesson. Equality and hashing use only courseId, the name, order, type, lessonId and lessonNo, so
 * the MenuNode fields, lesson, cover and flags do not affect them.
 */
package com.bravano.vvportal.multimedia.course;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.bravano.vvportal.multimedia.playlist.MenuNode;

import java.io.Serializable;

public class CourseMenu extends MenuNode implements Serializable, MultiItemEntity {
    public int courseId;

    // 原始节点类型 列表内的元素根据nodeType来显示
    public int rawNodeType;

    public int nodeType;
    public int nodeOrder;

    public int lessonId;
    public int lessonNo;

    public String menuNodeName;
    public String nodeCover;

    public Lesson lesson;

    // 层级索引
    public int unitIndex;

    // 三级展开模式时 每个大单元开始点的索引
    public int pageIndex;

    public boolean shouldShowTrial;

    public int freeType;

    // 是否三级项目平铺展开模式
    public boolean folderNormalStyle;

    // 当三级项目为平铺展开模式时 该值标识当前二级节点的所有子节点是否都未购买
    public boolean allChildLock;

    /**
     * This is the only constructor that passes folderNormalStyle to MenuNode and takes an explicit
     * rawNodeType.
     */
    public CourseMenu(int courseId, int nodeId, int parentId, String menuName, int unitIndex, int order, int type, int lessonId, int lessonNo, Lesson lesson, boolean folderNormalStyle, int rawNodeType, String nodeCover) {
        super(parentId, unitIndex, nodeId, folderNormalStyle);
        this.rawNodeType = rawNodeType;
        commonFieldsInit(courseId, menuName, order, type, lessonId, lessonNo, lesson, nodeCover);
    }

    public CourseMenu(int courseId, int nodeId, int parentId, String menuName, int unitIndex, int order, int type, int lessonId, int lessonNo, Lesson lesson, boolean folderNormalStyle, String nodeCover) {
        // Passes type as rawNodeType as well, so the raw and current types start out equal.
        this(courseId, nodeId, parentId, menuName, unitIndex, order, type, lessonId, lessonNo, lesson, folderNormalStyle, type, nodeCover);
    }

    /**
     * Uses MenuNode's three-argument constructor and never sets rawNodeType, so it stays 0 and
     * both isRawFolder and isRawLesson return false for entries built here.
     */
    public CourseMenu(int courseId, int nodeId, int parentId, String menuName, int unitIndex, int order, int type, int lessonId, int lessonNo, Lesson lesson, String nodeCover) {
        super(parentId, unitIndex, nodeId);
        commonFieldsInit(courseId, menuName, order, type, lessonId, lessonNo, lesson, nodeCover);
    }

    /**
     * Shared by the constructors. It sets the fields that equals and hashCode compare, plus the
     * lesson and cover, but not rawNodeType.
     */
    private void commonFieldsInit(int courseId, String menuName, int order, int type, int lessonId, int lessonNo, Lesson lesson, String nodeCover) {
        this.nodeCover = nodeCover;
        this.lessonNo = lessonNo;
        this.courseId = courseId;
        this.menuNodeName = menuName;
        this.nodeOrder = order;
        this.nodeType = type;
        this.lessonId = lessonId;
        this.lesson = lesson;
    }

    @Override
    public int hashCode() {
        // Combines exactly the fields that equals compares, using multiplier 31, so equal menus
        // always get equal hashes. A null name contributes 0.
        int result = courseId;
        result = 31 * result + (menuNodeName != null ? menuNodeName.hashCode() : 0);
        result = 31 * result + nodeOrder;
        result = 31 * result + nodeType;
        result = 31 * result + lessonId;
        result = 31 * result + lessonNo;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        CourseMenu that = (CourseMenu) obj;
        if (courseId != that.courseId) return false;
        if (nodeOrder != that.nodeOrder) return false;
        if (nodeType != that.nodeType) return false;
        if (lessonId != that.lessonId) return false;
        if (lessonNo != that.lessonNo) return false;
        return menuNodeName != null ? menuNodeName.equals(that.menuNodeName) : that.menuNodeName == null;
    }

    @Override
    public int getItemType() {
        // The adapter's view type follows the current nodeType, not rawNodeType.
        return nodeType;
    }

    public boolean isLesson() {
        return nodeType == 2;
    }

    public boolean isFolder() {
        return nodeType == 1;
    }

    public boolean isRawFolder() {
        return rawNodeType == 1;
    }

    public boolean isRawLesson() {
        return rawNodeType == 2;
    }
}
