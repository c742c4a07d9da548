/*
 * Keeps one member's per-page "checked" flag for a book in the check_status table, using a
 * caller-supplied ViewerDBMP. queryBookQuestionCheckStatus loads every flag of a book and member
 * into a page-number map. changeBookQuestionCheckStatus writes one flag as an upsert: it calls
 * pageCheckStatusExist first and then either updates or inserts. Access goes through a
 * double-checked-locking singleton that holds no other state.
 */
package com.bravano.vvportal.viewer.questionbank.data.local;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.viewer.questionbank.data.local.CheckStatusContract.Check;
import com.bravano.vvportal.viewer.questionbank.data.local.CheckStatusContract.Schema;

import java.util.HashMap;

public class CheckStatusDAO {
    private static volatile CheckStatusDAO instance;

    public static CheckStatusDAO getInstance() {
        if (instance == null) {
            synchronized (CheckStatusDAO.class) {
                if (instance == null) {
                    instance = new CheckStatusDAO();
                }
            }
        }
        return instance;
    }

    private CheckStatusDAO() {

    }

    /**
     * Pages without a row are absent from the map, not false, so callers must handle a null
     * lookup. If a page has several rows, the one read last overwrites the others, and no ordering
     * is requested.
     */
    public HashMap<Integer, Boolean> queryBookQuestionCheckStatus(ViewerDBMP dbmp, int bId, int mId) {
        HashMap<Integer, Boolean> checkStatus = new HashMap<>();

        String selection = Schema.BOOK_ID + " =? AND " + Schema.MEMBER_ID + " =?";

        Cursor cursor = dbmp.query(Schema.TABLE_NAME,
                new String[]{
                        Schema.PAGE_NO,
                        Schema.PAGE_CHECK},
                selection,
                new String[]{
                        String.valueOf(bId),
                        String.valueOf(mId)},
                null,
                null,
                null
        );

        if (cursor != null) {
            while (cursor.moveToNext()) {
                int noIndex = cursor.getColumnIndex(Schema.PAGE_NO);
                int checkIndex = cursor.getColumnIndex(Schema.PAGE_CHECK);

                int pageNo = cursor.getInt(noIndex);
                // Only 1 counts as checked; any other stored value reads as unchecked.
                boolean checked = cursor.getInt(checkIndex) == Check.CHECKED;

                checkStatus.put(pageNo, checked);
            }
        }

        dbmp.closeCursor(cursor);

        return checkStatus;
    }

    /**
     * Example: with bId 5, page 3, member 9 and true, and no row yet, a row (5, 3, 9, 1) is
     * inserted. A later call with false finds that row and only sets page_check to 0.
     */
    public void changeBookQuestionCheckStatus(ViewerDBMP dbmp, int bId, int pageNo, int mId, boolean isTurnChecked) {
        ContentValues cv = new ContentValues();
        // Until the insert branch runs, cv holds only the flag, so an update touches only
        // page_check.
        cv.put(Schema.PAGE_CHECK, isTurnChecked ? Check.CHECKED : Check.UNCHECKED);

        String whereClause = Schema.BOOK_ID + " =? AND " + Schema.PAGE_NO + " =? AND " + Schema.MEMBER_ID + " =?";
        String[] whereArgs = new String[]{
                String.valueOf(bId),
                String.valueOf(pageNo),
                String.valueOf(mId)
        };

        if (pageCheckStatusExist(dbmp, bId, pageNo, mId)) {
            dbmp.update(Schema.TABLE_NAME, cv, whereClause, whereArgs);
        } else {
            // The ids go in as text; the INTEGER column affinity converts numeric text to integers
            // on insert.
            cv.put(Schema.BOOK_ID, String.valueOf(bId));
            cv.put(Schema.MEMBER_ID, String.valueOf(mId));
            cv.put(Schema.PAGE_NO, String.valueOf(pageNo));

            dbmp.insert(Schema.TABLE_NAME, null, cv);
        }
    }

    /**
     * Returns true when at least one row matches the three keys. A null cursor counts as no row.
     */
    public boolean pageCheckStatusExist(ViewerDBMP dbmp, int bId, int pageNo, int mId) {
        boolean exist = false;

        String whereClause = Schema.BOOK_ID + " =? AND " + Schema.PAGE_NO + " =? AND " + Schema.MEMBER_ID + " =?";
        String[] whereArgs = new String[]{
                String.valueOf(bId),
                String.valueOf(pageNo),
                String.valueOf(mId)
        };


        Cursor cursor = dbmp.query(Schema.TABLE_NAME,
                new String[]{
                        Schema.PAGE_NO},
                whereClause,
                whereArgs,
                null,
                null,
                null
        );

        if (cursor != null && cursor.getCount() != 0) {
            exist = true;
        }

        dbmp.closeCursor(cursor);

        return exist;
    }
}
