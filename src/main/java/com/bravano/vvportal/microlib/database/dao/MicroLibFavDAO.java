/*
 * Keeps a member's favorite marks for library items in the micro_lib_fav table of a per-library
 * database obtained from MicroLibDBMSet. Each public call opens that database with the value
 * DemoTool.getSearchData returns for the company id and wxaIdf, does one check, insert or delete,
 * and closes it in a finally block. The lookup runs on the calling thread. Insert and delete run
 * on the RxJava io scheduler and return at once. A MicroLibFavEvent is posted on the default
 * EventBus after a delete and after an insert that added a row, carrying true for added and false
 * for removed.
 */
package com.bravano.vvportal.microlib.database.dao;

import android.content.ContentValues;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.bean.MicroLibItem;
import com.bravano.vvportal.microlib.database.MicroLibDBM;
import com.bravano.vvportal.microlib.database.MicroLibDBMP;
import com.bravano.vvportal.microlib.database.MicroLibDBMSet;
import com.bravano.vvportal.microlib.event.MicroLibFavEvent;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import net.sqlcipher.Cursor;

import org.greenrobot.eventbus.EventBus;

public class MicroLibFavDAO {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private volatile static MicroLibFavDAO instance;

    private MicroLibFavDAO() {
    }

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static MicroLibFavDAO getInstance() {
        if (instance == null) {
            synchronized (MicroLibFavDAO.class) {
                if (instance == null) {
                    instance = new MicroLibFavDAO();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when a row matches all three of library, item and member. A failure while
     * querying is printed and yields false, and the database is closed in either case.
     */
    public boolean getItemFav(int libraryId, int itemId, int memberId, int companyId, String wxaIdf) {
        boolean hasFaved = false;
        MicroLibDBM microLibDBM = MicroLibDBMSet.getInstance().getDBM(libraryId);
        MicroLibDBMP dbmp = microLibDBM.openDatabase(DemoTool.getSearchData(companyId, wxaIdf));
        try {
            hasFaved = favExist(dbmp, libraryId, itemId, memberId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            microLibDBM.closeDatabase();
        }
        return hasFaved;
    }

    public void delItemFav(MicroLibItem item, int companyId, String wxaIdf, int memberId) {
        // Fire-and-forget: exceptions from the delete are printed inside the lambda, so the caller
        // gets no result or error back.
        Completable.create(emitter -> {
            MicroLibDBM microLibDBM = MicroLibDBMSet.getInstance().getDBM(item.libraryId);
            MicroLibDBMP dbmp = microLibDBM.openDatabase(DemoTool.getSearchData(companyId, wxaIdf));
            try {
                delItemFav(dbmp, item, memberId);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                microLibDBM.closeDatabase();
            }
        }).subscribeOn(Schedulers.io())
                .subscribe();

    }

    public void insertItemFav(MicroLibItem item, int companyId, String wxaIdf, int memberId) {
        Completable.create(emitter -> {
            MicroLibDBM microLibDBM = MicroLibDBMSet.getInstance().getDBM(item.libraryId);
            MicroLibDBMP dbmp = microLibDBM.openDatabase(DemoTool.getSearchData(companyId, wxaIdf));
            try {
                insertItemFav(dbmp, item, memberId);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                microLibDBM.closeDatabase();
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(() -> {

                }, LogTool::error);
    }

    /**
     * Synchronized on the singleton so it cannot interleave with insertItemFav. The event is
     * posted whether or not a row actually matched the delete.
     */
    private synchronized void delItemFav(MicroLibDBMP dbmp, MicroLibItem item, int memberId) {
        dbmp.delete("micro_lib_fav", "library_id =? AND "
                        + "item_id =? AND " + "member_id =?",
                new String[]{String.valueOf(item.libraryId), String.valueOf(item.id), String.valueOf(memberId)});
        // 发送删除成功消息
        EventBus.getDefault().post(new MicroLibFavEvent(item.libraryId, item.id, memberId, false));
    }

    /**
     * The check and the insert happen under the same lock, so two concurrent requests for the same
     * item add only one row. If the favorite already exists, nothing is written and no event is
     * posted.
     */
    private synchronized void insertItemFav(MicroLibDBMP dbmp, MicroLibItem item, int memberId) {
        ContentValues cv = new ContentValues();

        if (!favExist(dbmp, item.libraryId, item.id, memberId)) {
            insertFav(cv, dbmp, item.libraryId, item.id, memberId);

            // 发送插入成功消息
            EventBus.getDefault().post(new MicroLibFavEvent(item.libraryId, item.id, memberId, true));
        }
    }

    private void insertFav(ContentValues cv, MicroLibDBMP dbmp, int libraryId, int itemId, int memberId) {
        cv.clear();
        cv.put("library_id", libraryId);
        cv.put("item_id", itemId);
        cv.put("company_id", 0);
        cv.put("member_id", memberId);
        // add_time in epoch milliseconds is what MicroLibItemDAO sorts on to list favorites newest
        // first.
        cv.put("add_time", System.currentTimeMillis());
        dbmp.insert("micro_lib_fav", "item_id", cv);
    }

    private boolean favExist(MicroLibDBMP dbmp, int libraryId, int itemId, int memberId) {
        boolean exist;
        Cursor c = dbmp.query(
                "micro_lib_fav",
                null,
                "library_id =? AND "
                        + "item_id =? AND "
                        + "member_id =?",
                new String[]{String.valueOf(libraryId), String.valueOf(itemId), String.valueOf(memberId)},
                null,
                null,
                null);
        // A null cursor counts as not existing. The cursor is handed to closeCursor before
        // returning.
        exist = (c != null && c.getCount() != 0);
        dbmp.closeCursor(c);
        return exist;
    }

}
