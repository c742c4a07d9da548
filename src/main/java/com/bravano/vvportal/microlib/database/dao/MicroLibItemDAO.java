/*
 * Stores library items in micro_lib_item and reads them back as a member's favorites or history,
 * each item completed with its mix config and mix content rows. The public list and put methods
 * open the library's database from MicroLibDBMSet with the value DemoTool.getSearchData gives for
 * libraryId and the identifier. They do their work and close it in finally, and the Async variant
 * does the same on the RxJava io scheduler. Reads join micro_lib_fav or item_history to
 * micro_lib_item on item and library and return items newest first. Writes upsert each item by
 * item_id and then replace its mix rows through MicroLibItemMixConfigDAO and
 * MicroLibItemMixContentDAO.
 */
package com.bravano.vvportal.microlib.database.dao;

import android.content.ContentValues;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.bean.MicroLibItem;
import com.bravano.vvportal.microlib.database.MicroLibDAO;
import com.bravano.vvportal.microlib.database.MicroLibDBM;
import com.bravano.vvportal.microlib.database.MicroLibDBMP;
import com.bravano.vvportal.microlib.database.MicroLibDBMSet;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

public class MicroLibItemDAO {
    private volatile static MicroLibItemDAO instance;

    private MicroLibItemDAO() {
    }

    public static MicroLibItemDAO getInstance() {
        if (instance == null) {
            synchronized (MicroLibItemDAO.class) {
                if (instance == null) {
                    instance = new MicroLibItemDAO();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null if the query throws, since entityList starts as null. Otherwise it returns a
     * list, empty when the member has no favorites in this library.
     */
    public List<MicroLibItem> getFavItemList(int libraryId, String wxaIdf, int userId) {
        List<MicroLibItem> entityList = null;
        MicroLibDBM microLibDBM = MicroLibDBMSet.getInstance().getDBM(libraryId);
        MicroLibDBMP dbmp = microLibDBM.openDatabase(DemoTool.getSearchData(libraryId, wxaIdf));
        try {
            entityList = getMicroLibItemListByFav(dbmp, libraryId, userId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            microLibDBM.closeDatabase();
        }
        return entityList;
    }

    /**
     * Unlike getFavItemList, the list starts empty, so a failed query returns an empty list rather
     * than null.
     */
    public List<MicroLibItem> getHistoryItemList(int libraryId, String wxaIdf, int userId) {
        List<MicroLibItem> itemList = new ArrayList<>();
        MicroLibDBM microLibDBM = MicroLibDBMSet.getInstance().getDBM(libraryId);
        MicroLibDBMP dbmp = microLibDBM.openDatabase(DemoTool.getSearchData(libraryId, wxaIdf));
        try {
            itemList = getMicroLibItemListByHistory(dbmp, libraryId, userId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            microLibDBM.closeDatabase();
        }
        return itemList;
    }

    private List<MicroLibItem> getMicroLibItemListByHistory(MicroLibDBMP dbmp, int libraryId, int userId) {
        List<MicroLibItem> itemList = new ArrayList<>();

        // Both item_id and library_id must match, so a history row only joins the item of its own
        // library. DESC on add_time puts the most recent history entry first.
        Cursor c = dbmp.rawQuery(
                  "SELECT i.* FROM item_history AS f"
                + " JOIN micro_lib_item AS i ON"
                + " i.item_id =  f.item_id"
                + " AND  i.library_id =  f.library_id"
                + " WHERE f.member_id =?"
                + " AND  f.library_id =?"
                + " ORDER BY  f.add_time DESC ",
                new String[]{String.valueOf(userId), String.valueOf(libraryId)});

        if (c != null) {
            while (c.moveToNext()) {
                int itemId = c.getInt(c.getColumnIndex("item_id"));
                String itemIdf = c.getString(c.getColumnIndex("item_identify"));
                int itemNumber = c.getInt(c.getColumnIndex("item_number"));
                String itemName = c.getString(c.getColumnIndex("item_name"));
                String itemDes = c.getString(c.getColumnIndex("item_desc"));
                int itemLibraryId = c.getInt(c.getColumnIndex("library_id"));
                int subId = c.getInt(c.getColumnIndex("sub_id"));
                int itemOnline = c.getInt(c.getColumnIndex("item_online"));
                int itemDeleted = c.getInt(c.getColumnIndex("item_deleted"));
                long createTime = c.getLong(c.getColumnIndex("create_time"));
                long updateTime = c.getLong(c.getColumnIndex("update_time"));
                int companyId = c.getInt(c.getColumnIndex("company_id"));
                int groupId = c.getInt(c.getColumnIndex("group_id"));
                int itemType = c.getInt(c.getColumnIndex("rel_type"));
                int itemOrder = c.getInt(c.getColumnIndex("rel_order"));
                String signIdf = c.getString(c.getColumnIndex("sign_idf"));

                MicroLibItem item = new MicroLibItem(itemId, itemIdf, itemNumber, itemName, itemDes,
                        itemLibraryId, subId, itemOnline, itemDeleted, createTime, updateTime, companyId, groupId,
                        itemType, itemOrder, 1, null, signIdf);

                // Mix data is filled per item by two more queries on the same open database while
                // this cursor is still open. Each query call sets the item's mix fields from what
                // it finds.
                MicroLibItemMixConfigDAO.getInstance().query(dbmp, item);
                MicroLibItemMixContentDAO.getInstance().query(dbmp, item);
                itemList.add(item);
            }
        }
        // The cursor is passed to closeCursor after the loop, including when it is null.
        dbmp.closeCursor(c);

        return itemList;
    }

    /**
     * Same row mapping as the history query, but driven by micro_lib_fav, so items come back in
     * the order they were favorited, newest first.
     */
    private List<MicroLibItem> getMicroLibItemListByFav(MicroLibDBMP dbmp, int libraryId, int userId) {
        List<MicroLibItem> itemList = new ArrayList<>();

        Cursor c = dbmp.rawQuery(
                  "SELECT i.* FROM micro_lib_fav AS f"
                + " JOIN micro_lib_item AS i ON"
                + " i.item_id =  f.item_id"
                + " AND  i.library_id =  f.library_id"
                + " WHERE f.member_id =?"
                + " AND  f.library_id =?"
                + " ORDER BY  f.add_time DESC ",
                new String[]{String.valueOf(userId), String.valueOf(libraryId)});

        if (c != null) {
            while (c.moveToNext()) {
                int itemId = c.getInt(c.getColumnIndex("item_id"));
                String itemIdf = c.getString(c.getColumnIndex("item_identify"));
                int itemNumber = c.getInt(c.getColumnIndex("item_number"));
                String itemName = c.getString(c.getColumnIndex("item_name"));
                String itemDes = c.getString(c.getColumnIndex("item_desc"));
                int itemLibraryId = c.getInt(c.getColumnIndex("library_id"));
                int subId = c.getInt(c.getColumnIndex("sub_id"));
                int itemOnline = c.getInt(c.getColumnIndex("item_online"));
                int itemDeleted = c.getInt(c.getColumnIndex("item_deleted"));
                long createTime = c.getLong(c.getColumnIndex("create_time"));
                long updateTime = c.getLong(c.getColumnIndex("update_time"));
                int companyId = c.getInt(c.getColumnIndex("company_id"));
                int groupId = c.getInt(c.getColumnIndex("group_id"));
                int itemType = c.getInt(c.getColumnIndex("rel_type"));
                int itemOrder = c.getInt(c.getColumnIndex("rel_order"));
                String signIdf = c.getString(c.getColumnIndex("sign_idf"));

                MicroLibItem item = new MicroLibItem(itemId, itemIdf, itemNumber, itemName, itemDes,
                        itemLibraryId, subId, itemOnline, itemDeleted, createTime, updateTime, companyId, groupId,
                        itemType, itemOrder, 1, null, signIdf);

                MicroLibItemMixConfigDAO.getInstance().query(dbmp, item);
                MicroLibItemMixContentDAO.getInstance().query(dbmp, item);
                itemList.add(item);
            }
        }
        dbmp.closeCursor(c);

        return itemList;
    }

    public List<MicroLibItem> getGroupItemList(MicroLibDBMP dbmp, int groupId) {
        return null;
    }

    /**
     * Returns at once. Any exception outside putMicroLibItemList's own catch is passed to
     * LogTool::error.
     */
    public void putMicroLibItemListAsync(int libraryId, String libraryIdf, List<MicroLibItem> itemList) {
        Completable.create(emitter -> putMicroLibItemList(libraryId, libraryIdf, itemList))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {

                }, LogTool::error);
    }

    /**
     * Write errors are printed and swallowed, and the database is closed in finally. No
     * transaction is opened around the item writes.
     */
    public void putMicroLibItemList(int libraryId, String libraryIdf, List<MicroLibItem> itemList) {
        MicroLibDBM microLibDBM = MicroLibDBMSet.getInstance().getDBM(libraryId);
        MicroLibDBMP dbmp = microLibDBM.openDatabase(DemoTool.getSearchData(libraryId, libraryIdf));
        try {
            insertMicroLibItemList(dbmp, itemList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            microLibDBM.closeDatabase();
        }
    }

    /**
     * A null or empty list is a no-op, so the caller opens and closes the database with no writes.
     */
    private void insertMicroLibItemList(MicroLibDBMP dbmp, List<MicroLibItem> itemList) {
        if (itemList == null)
            return;
        if (itemList.isEmpty())
            return;
        ContentValues cv = new ContentValues();

        int itemSize = itemList.size();
        // One ContentValues is reused. setMicroLibItemValues clears it at the start of each pass.
        for (int j = 0; j < itemSize; j++) {
            MicroLibItem each = itemList.get(j);
            setMicroLibItemValues(cv, each);
            // Upsert keyed by item_id alone within this library's database: an existing row is
            // updated, a missing one is inserted.
            boolean exists = MicroLibDAO.getInstance().exist(dbmp, "micro_lib_item",
                    "item_id", String.valueOf(each.id));
            if (exists)
                dbmp.update("micro_lib_item", cv, "item_id =?", new String[]{String.valueOf(each.id)});
            else
                dbmp.insert("micro_lib_item", "item_id", cv);
            // Mix rows are rewritten for every item, including ones whose main row was only
            // updated.
            updateItemMixData(dbmp, each);
        }
    }

    private void updateItemMixData(MicroLibDBMP dbmp, MicroLibItem each) {
        MicroLibItemMixConfigDAO.getInstance().update(dbmp, each);
        MicroLibItemMixContentDAO.getInstance().update(dbmp, each);
    }

    private void setMicroLibItemValues(ContentValues cv, MicroLibItem each) {
        cv.clear();
        cv.put("item_id", each.id);
        cv.put("item_identify", each.identify);
        cv.put("item_number", each.number);
        cv.put("item_name", each.name);
        cv.put("item_desc", each.desc);
        cv.put("library_id", each.libraryId);
        cv.put("sub_id", each.subId);
        cv.put("item_online", each.online);
        cv.put("item_deleted", each.deleted);
        cv.put("create_time", each.createTime);
        cv.put("update_time", each.updateTime);
        // A value of -1 leaves the field out of the write, so an update keeps the stored
        // company_id, group_id, rel_type or rel_order. For example, an item with groupId -1
        // updating a row whose group_id is 5 leaves 5.
        if (each.companyId != -1)
            cv.put("company_id", each.companyId);
        if (each.groupId != -1)
            cv.put("group_id", each.groupId);
        if (each.relType != -1)
            cv.put("rel_type", each.relType);
        if (each.relOrder != -1)
            cv.put("rel_order", each.relOrder);
        // sign_idf is written unconditionally, so a null signIdf stores null on both insert and
        // update.
        cv.put("sign_idf", each.signIdf);
    }
}
