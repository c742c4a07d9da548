/*
 * Keeps a per-member history of items in the item_history table of a library's own database. Each
 * public method looks up the library's database manager and opens it with a value derived from the
 * library id and dk. It then runs one private step and closes the database in a finally block.
 * Exceptions from that step are printed and swallowed, so callers get no error signal. add works
 * as an upsert: it checks for an existing row, then either inserts a new one or refreshes its
 * add_time.
 */
package com.bravano.vvportal.microlib.database.dao;

import android.content.ContentValues;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.microlib.bean.MicroLibItem;
import com.bravano.vvportal.microlib.database.MicroLibDBM;
import com.bravano.vvportal.microlib.database.MicroLibDBMP;
import com.bravano.vvportal.microlib.database.MicroLibDBMSet;

import net.sqlcipher.Cursor;

public class ItemHistoryDAO {

    private ItemHistoryDAO() {
    }

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ItemHistoryDAO instance;

    public static ItemHistoryDAO getInstance() {
        if (instance == null) {
            synchronized (ItemHistoryDAO.class) {
                if (instance == null) {
                    instance = new ItemHistoryDAO();
                }
            }
        }
        return instance;
    }

    public void clear(int libraryId, String dk, int memberId) {
        MicroLibDBM microLibDBM = MicroLibDBMSet.getInstance().getDBM(libraryId);
        MicroLibDBMP microLibDBMP = microLibDBM.openDatabase(DemoTool.getSearchData(libraryId, dk));
        try {
            clear(microLibDBMP, memberId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            microLibDBM.closeDatabase();
        }
    }

    private void clear(MicroLibDBMP microLibDBMP, int memberId) {
        // Removes every history row of this member from the opened library database and keeps the
        // rows of other members.
        microLibDBMP.delete("item_history", "member_id =?", new String[]{String.valueOf(memberId)});
    }

    public void add(MicroLibItem microLibItem, int libraryId, String dk, int memberId) {
        // The database manager is picked by the item's own libraryId, while the open value is
        // derived from the libraryId argument.
        MicroLibDBM microLibDBM = MicroLibDBMSet.getInstance().getDBM(microLibItem.libraryId);
        MicroLibDBMP microLibDBMP = microLibDBM.openDatabase(DemoTool.getSearchData(libraryId, dk));
        try {
            add(microLibDBMP, microLibItem, memberId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            microLibDBM.closeDatabase();
        }
    }

    private void add(MicroLibDBMP microLibDBMP, MicroLibItem microLibItem, int memberId) {
        ContentValues cv = new ContentValues();
        boolean hasHistory = historyExist(microLibDBMP, microLibItem.libraryId, microLibItem.id, memberId);
        if (!hasHistory) {
            cv.put("library_id", microLibItem.libraryId);
            cv.put("item_id", microLibItem.id);
            cv.put("company_id", 0);
            cv.put("member_id", memberId);
            // add_time is stored in milliseconds, and the update branch writes the same unit.
            cv.put("add_time", System.currentTimeMillis());

            microLibDBMP.insert("item_history", "item_id", cv);
        } else {
            String[] whereArgs = {String.valueOf(microLibItem.libraryId), String.valueOf(microLibItem.id), String.valueOf(memberId)};
            cv.put("add_time", System.currentTimeMillis());
            microLibDBMP.update("item_history", cv, "library_id =? AND item_id =? AND member_id =?", whereArgs);
        }
    }

    private boolean historyExist(MicroLibDBMP microLibDBMP, int libraryId, int itemId, int memberId) {
        Cursor cursor = null;
        boolean exist = false;
        try {
            cursor = microLibDBMP.query("item_history", null, "library_id =? AND item_id =? AND member_id =?", new String[]{
                    String.valueOf(libraryId), String.valueOf(itemId), String.valueOf(memberId)}, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                exist = true;
            }
        } finally {
            microLibDBMP.closeCursor(cursor);
        }
        return exist;
    }
}
