/*
 * Replaces and reads the kind and category tables in the database of one library. update clears
 * both tables inside one transaction and reinserts every kind, each followed by its category tree,
 * recursing through nested children. query reads the kinds in kind_order and rebuilds each tree
 * with recursive lookups on kind_id and parent_id, starting from parent 0. It then puts a
 * placeholder entry first in the children of every top-level category. Both methods get the
 * database from the library's MicroLibDBM, use the name from DemoTool.getSearchData, and close it
 * in finally.
 */
package com.bravano.vvportal.microlib.database.dao;

import android.content.ContentValues;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.microlib.bean.MicroLibCategory;
import com.bravano.vvportal.microlib.bean.MicroLibKind;
import com.bravano.vvportal.microlib.database.MicroLibDBM;
import com.bravano.vvportal.microlib.database.MicroLibDBMP;
import com.bravano.vvportal.microlib.database.MicroLibDBMSet;
import com.bravano.vvportal.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

public class MicroLibKindDAO {
    /**
     * Volatile with double-checked locking in getInstance, so a thread that reads the field
     * outside the lock sees a fully constructed object.
     */
    private volatile static MicroLibKindDAO instance;

    private MicroLibKindDAO() {

    }

    public static MicroLibKindDAO getInstance() {
        if (instance == null) {
            synchronized (MicroLibKindDAO.class) {
                if (instance == null) {
                    instance = new MicroLibKindDAO();
                }
            }
        }
        return instance;
    }

    /**
     * When CommonUtil.listIsValid rejects kinds, the method returns before the database is opened,
     * so the existing rows stay as they are.
     */
    public void update(int libraryId, String libUUID, List<MicroLibKind> kinds) {
        if (!CommonUtil.listIsValid(kinds)) {
            return;
        }
        MicroLibDBMSet dbmSet = MicroLibDBMSet.getInstance();
        MicroLibDBM dbm = dbmSet.getDBM(libraryId);
        String dbName = DemoTool.getSearchData(libraryId, libUUID);
        MicroLibDBMP mp = dbm.openDatabase(dbName);
        // One ContentValues is reused for every row. Each setter clears it first, so kind columns
        // do not leak into category rows.
        ContentValues cv = new ContentValues();

        try {
            // Both deletes and all inserts share this transaction. If an insert throws,
            // transactionSuccessful is skipped before transactionEnd runs in finally.
            mp.transactionBegin();
            mp.delete("micro_lib_kind", "1=1", null);
            mp.delete("micro_lib_category", "1=1", null);

            for (MicroLibKind k : kinds) {
                setKindsValues(cv, k);
                mp.insert("micro_lib_kind", "kind_id", cv);

                // The categories of each kind are written right after its kind row, so overwriting
                // cv here does not affect that row.
                insertCate(mp, cv, k.children);
            }
            mp.transactionSuccessful();
        } finally {
            mp.transactionEnd();
            dbm.closeDatabase();
        }
    }

    /**
     * Depth-first order: each category is inserted before its own children. For A with child B,
     * the rows go A, then B. The recursion only follows categories whose hasChild() is true.
     */
    private void insertCate(MicroLibDBMP mp, ContentValues cv, List<MicroLibCategory> list) {
        if (!CommonUtil.listIsValid(list)) {
            return;
        }
        for (MicroLibCategory c : list) {
            setCateValues(cv, c);
            mp.insert("micro_lib_category", "cate_id", cv);
            if (c.hasChild()) {
                insertCate(mp, cv, c.children);
            }
        }
    }

    private void setCateValues(ContentValues cv, MicroLibCategory c) {
        cv.clear();
        cv.put("cate_id", c.id);
        cv.put("parent_id", c.parentId);
        cv.put("kind_id", c.kindsId);
        cv.put("code", c.code);
        cv.put("name", c.name);
        cv.put("update_time", c.updateTime);
        cv.put("cate_order", c.order);
        cv.put("has_child", c.hasChild);
    }

    private void setKindsValues(ContentValues cv, MicroLibKind kl) {
        cv.clear();
        cv.put("kind_id", kl.id);
        cv.put("kind_code", kl.code);
        cv.put("kind_name", kl.name);
        cv.put("update_time", kl.updateTime);
        cv.put("kind_order", kl.order);
    }

    public ArrayList<MicroLibKind> query(int libraryId, String libUUID) {
        MicroLibDBMSet dbmSet = MicroLibDBMSet.getInstance();
        MicroLibDBM dbm = dbmSet.getDBM(libraryId);
        String dbName = DemoTool.getSearchData(libraryId, libUUID);
        MicroLibDBMP mp = dbm.openDatabase(dbName);
        ArrayList<MicroLibKind> kinds = new ArrayList<>();
        try {
            Cursor c = mp.query("micro_lib_kind", null, null, null, null, null, "kind_order");
            if (c != null) {
                while (c.moveToNext()) {
                    int id = c.getInt(c.getColumnIndex("kind_id"));
                    String name = c.getString(c.getColumnIndex("kind_name"));
                    String code = c.getString(c.getColumnIndex("kind_code"));
                    long updateTime = c.getLong(c.getColumnIndex("update_time"));
                    int order = c.getInt(c.getColumnIndex("kind_order"));
                    // Parent id 0 selects the top-level categories of this kind.
                    List<MicroLibCategory> children = queryChildren(mp, id, 0);

                    kinds.add(new MicroLibKind(id, code, name, updateTime, children, order));
                }
            }
            mp.closeCursor(c);
        } finally {
            dbm.closeDatabase();
        }

        // 给所有的分类添加”其他分类“
        for (MicroLibKind kind : kinds) {
            if (kind.children != null) {
                for (MicroLibCategory category : kind.children) {
                    if (category.children == null)
                        category.children = new ArrayList<>();
                    // The placeholder has id -1 and its parent set to the enclosing category and
                    // goes in at index 0, so it is listed first. Only the first level under each
                    // kind gets one.
                    category.children.add(0, new MicroLibCategory(-1, category.id, kind.id, "", "其他", 0, null, 0,0));
                }
            } else {
                // A null children list becomes an empty one, so callers can iterate without a null
                // check.
                kind.children = new ArrayList<>();
            }
        }
        return kinds;
    }

    private List<MicroLibCategory> queryChildren(MicroLibDBMP mp, int kindId, int parentId) {
        List<MicroLibCategory> children = new ArrayList<>();
        // Rows are limited to one kind and one parent and sorted by cate_order. For kind 3 and
        // parent 0 the arguments become "3" and "0".
        Cursor c = mp.query("micro_lib_category", null, "kind_id =? AND parent_id =?", new String[]{String.valueOf(kindId), String.valueOf(parentId)}, null, null, "cate_order");
        if (c != null) {
            while (c.moveToNext()) {
                int cateId = c.getInt(c.getColumnIndex("cate_id"));
                String cateCode = c.getString(c.getColumnIndex("code"));
                String cateName = c.getString(c.getColumnIndex("name"));
                long cateUpd = c.getLong(c.getColumnIndex("update_time"));
                int cateOrder = c.getInt(c.getColumnIndex("cate_order"));
                int hasChild = c.getInt(c.getColumnIndex("has_child"));

                // The method recurses only when has_child equals MicroLibCategory.HAS_CHILD;
                // otherwise it uses an empty list, so childLevel is never null. Each deeper level
                // opens its own cursor while the parent cursor is still open.
                List<MicroLibCategory> childLevel = hasChild == MicroLibCategory.HAS_CHILD ? queryChildren(mp, kindId, cateId) : new ArrayList<>();

                children.add(new MicroLibCategory(cateId, parentId, kindId, cateCode, cateName, cateUpd, childLevel, cateOrder, hasChild));
            }
        }
        mp.closeCursor(c);
        return children;
    }
}
