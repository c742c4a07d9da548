/*
 * Static routines that reshape CourseMenu trees for the playlist. They remove top-level exam
 * lessons and number units and pages, flatten nested raw folders, prune a tree down to unit tests,
 * test folder-only or locked subtrees, and link a flat node list into parent/child trees.
 * getRootNodes and filterVisibleNode read the parent links that prepareData sets, so prepareData
 * has to run first.
 */
package com.bravano.vvportal.multimedia.playlist;

import com.bravano.vvportal.multimedia.course.Course;
import com.bravano.vvportal.multimedia.course.CourseMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MenuNodeHelper {


    /**
     * Kept top-level entries get consecutive unitIndex values, with removed exams leaving no gap.
     * One pageIndex counter per unit runs depth-first over three levels: a unit with child A
     * (children A1, A2) and child B gives A=0, A1=1, A2=2, B=3. Nodes deeper than three levels
     * below the unit get no indices.
     */
    public static void handleMookCourseMenu(ArrayList<CourseMenu> mCacheMenus) {
        // An explicit iterator is used so entries can be removed while traversing.
        Iterator<CourseMenu> iterator = mCacheMenus.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            CourseMenu menu = iterator.next();
            if (menu.isLesson() && menu.lesson != null && menu.lesson.isExam()) {
                iterator.remove();
                continue;
            }
            menu.unitIndex = index++;
        }

        for (CourseMenu menu : mCacheMenus) {
            int pageIndex = 0;
            for (MenuNode _menu : menu.children) {
                CourseMenu _cm = (CourseMenu) _menu;
                _cm.unitIndex = menu.unitIndex;
                _cm.pageIndex = pageIndex++;
                for (MenuNode _m : _cm.children) {
                    CourseMenu m = (CourseMenu) _m;
                    m.unitIndex = menu.unitIndex;
                    m.pageIndex = pageIndex++;
                    for (MenuNode __m : m.children) {
                        CourseMenu _m2 = (CourseMenu) __m;
                        _m2.unitIndex = menu.unitIndex;
                        _m2.pageIndex = pageIndex++;
                    }
                }
            }
        }
    }


    /**
     * Same exam removal and unit numbering as the mook variant. Each kept unit is first flattened
     * by childFilterForCourseMenuContent, so pageIndex is then numbered over its direct children
     * only.
     */
    public static void handleCardCourseMenu(ArrayList<CourseMenu> mCacheMenus, boolean showLessonContent) {
        Iterator<CourseMenu> iterator = mCacheMenus.iterator();

        int index = 0;
        while (iterator.hasNext()) {
            CourseMenu menu = iterator.next();
            if (menu.isLesson() && menu.lesson != null && menu.lesson.isExam()) {
                iterator.remove();
                continue;
            }
            menu.unitIndex = index++;
            childFilterForCourseMenuContent(null, menu, showLessonContent);
        }

        for (CourseMenu menu : mCacheMenus) {
            int pageIndex = 0;
            for (MenuNode menuNode : menu.children) {
                CourseMenu _menu = ((CourseMenu) menuNode);
                _menu.unitIndex = menu.unitIndex;
                _menu.pageIndex = pageIndex++;
            }
        }
    }

    /**
     * A child that passes isLesson is handled by the first branch only. Raw folders below level 0
     * are removed and walked with cm as parentCM. Their raw lessons lose one level and are
     * appended to cm, which lifts them one step up. The i-- after each removal keeps the next
     * child from being skipped. Appended children are visited later by the caller's loop, because
     * that loop rereads the size on each pass.
     */
    public static void childFilterForCourseMenuContent(CourseMenu parentCM, CourseMenu cm, boolean showLessonContent) {
        for (int i = 0; i < cm.children.size(); i++) {
            CourseMenu child = (CourseMenu) cm.children.get(i);
            if (child.isLesson()) {
                if (!showLessonContent) {
                    cm.children.remove(i--);
                }
            } else if (child.isRawFolder()) {
                if (child.level != 0) {
                    cm.children.remove(i--);
                    childFilterForCourseMenuContent(cm, child, showLessonContent);
                }
            } else if (child.isRawLesson()) {
                // With a null parentCM, as in the top-level call, the level is still decremented
                // but the node stays where it is.
                if (cm.level != 0) {
                    child.level --;
                    if (parentCM != null) {
                        child.parent = parentCM;
                        parentCM.children.add(child);
                    }
                }
            }
        }
    }

    /**
     * Keeps lessons whose lesson is null or isExamInUnit. A non-lesson child is kept only when its
     * subtree keeps something, and its children list is replaced by the pruned list. This mutates
     * the input tree, while parent links are left as they were.
     */
    public static ArrayList<MenuNode> findOnlyUnitTestChildren(CourseMenu menu) {
        ArrayList<MenuNode> result = new ArrayList<>();
        for (MenuNode _childMenu : menu.children) {
            CourseMenu childMenu = (CourseMenu) _childMenu;
            if (childMenu.isLesson()) {
                if (childMenu.lesson == null || childMenu.lesson.isExamInUnit()) {
                    result.add(childMenu);
                }
            } else {
                ArrayList<MenuNode> childrenForThisChild = findOnlyUnitTestChildren(childMenu);
                if (!childrenForThisChild.isEmpty()) {
                    childMenu.children = childrenForThisChild;
                    result.add(childMenu);
                }
            }
        }
        return result;
    }

    /**
     * Returns true when every CourseMenu descendant is a folder, including when there are no
     * children. Nodes of other types are skipped.
     */
    public static boolean isOnlyFolder(CourseMenu menu) {
        boolean isAllFolder = true;
        for (MenuNode m : menu.children) {
            if (!(m instanceof CourseMenu)) {
                continue;
            }

            if (!((CourseMenu) m).isFolder()) {
                isAllFolder = false;
                break;
            } else {
                isAllFolder = isOnlyFolder((CourseMenu) m);
                if (!isAllFolder) break;
            }
        }
        return isAllFolder;
    }

    /**
     * A menu counts as locked unless some lesson under it has lessonNo at or below
     * lastAuthLessonNo. With lastAuthLessonNo 5, lessons 6 and 8 stay locked, while a lesson 3
     * anywhere in the subtree unlocks it. Empty folders count as locked, and entries with a null
     * lesson are ignored.
     */
    public static boolean isFullLock(CourseMenu menu, int lastAuthLessonNo) {
        if (menu.children.isEmpty()) return true;

        boolean isLock = true;
        for (MenuNode node : menu.children) {
            if (!(node instanceof CourseMenu)) {
                continue;
            }

            if (((CourseMenu) node).isFolder()) {
                isLock = isFullLock((CourseMenu) node, lastAuthLessonNo);
                if (isLock) continue;
                else break;
            } else {
                if (((CourseMenu) node).lesson == null) continue;
                if (((CourseMenu) node).lesson.lessonNo <= lastAuthLessonNo) {
                    isLock = false;
                    break;
                }
            }
        }
        return isLock;
    }

    public static <T extends MenuNode> ArrayList<MenuNode> getRootNodes(ArrayList<T> nodes) {
        ArrayList<MenuNode> filterList = new ArrayList<>();
        for (T choapNode : nodes) {
            if (choapNode.isRoot()) {
                filterList.add(choapNode);
            }
        }
        return filterList;
    }

    public static <T extends MenuNode> ArrayList<T> filterVisibleNode(ArrayList<T> nodes) {
        ArrayList<T> filterList = new ArrayList<>();
        for (T node : nodes) {
            // A node is visible when it is a root or when its whole ancestor chain is expanded, as
            // isParentExpand decides.
            if (node.isRoot() || node.isParentExpand()) {
                filterList.add(node);
            }
        }
        return filterList;
    }

    /**
     * Groups menus by level, keeping course order within each list. A null course or an empty menu
     * list gives an empty map.
     */
    public static Map<Integer, List<CourseMenu>> prepareCourseMenus(Course course) {
        Map<Integer, List<CourseMenu>> menuLevelMaps = new HashMap<>();
        if (course != null && course.mMenus != null && !course.mMenus.isEmpty()) {
            for (CourseMenu cm : course.mMenus) {
                List<CourseMenu> menuList = menuLevelMaps.get(cm.level);
                if (menuList == null) {
                    menuList = new ArrayList<>();
                    menuLevelMaps.put(cm.level, menuList);
                }
                menuList.add(cm);
            }
        }
        return menuLevelMaps;
    }

    /**
     * Compares every pair once in both directions, so parents may come before or after their
     * children in the list. For example, [B(id 2, parent 1), A(id 1)] adds B to A's children and
     * sets B.parent to A. Calling it twice appends the same children again. With duplicate ids, a
     * node is added under every match, and its parent ends up as the last match.
     */
    public static <T extends MenuNode> void prepareData(List<T> nodes) {
        int size = nodes.size();
        for (int i = 0; i < size; i++) {
            MenuNode mNodeI = nodes.get(i);
            for (int j = i + 1; j < size; j++) {
                MenuNode mNodeJ = nodes.get(j);
                if (mNodeI.parentId == mNodeJ.id) {
                    mNodeJ.children.add(mNodeI);
                    mNodeI.parent = mNodeJ;
                } else if (mNodeJ.parentId == mNodeI.id) {
                    mNodeI.children.add(mNodeJ);
                    mNodeJ.parent = mNodeI;
                }
            }
        }
    }

}
