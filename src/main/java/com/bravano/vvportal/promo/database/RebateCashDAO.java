/*
 * Stores and loads a user's RebateCash totals in the rebate_cash table, through the BookshelfDBMP
 * passed to each call. update replaces the user's row by deleting and then inserting, and get
 * reads it back, returning zero totals when no row exists. The class holds no state and is reached
 * through a lazily created singleton.
 */
package com.bravano.vvportal.promo.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.promo.model.RebateCash;

public class RebateCashDAO {

    /**
     * volatile lets the double-checked null test in getInstance see a fully built instance without
     * locking on every call.
     */
    private static volatile RebateCashDAO instance;

    private RebateCashDAO() {
    }

    public static RebateCashDAO getInstance() {
        if(instance == null) {
            synchronized (RebateCashDAO.class) {
                if(instance == null) {
                    instance = new RebateCashDAO();
                }
            }
        }
        return instance;
    }

    public void update(BookshelfDBMP dbmp, RebateCash rebateCash, int userId) {
        // Deleting first means repeated updates leave a single row per user, as long as rows are
        // only written here.
        dbmp.delete(RebateCashContract.Schema.TABLE_NAME, RebateCashContract.Schema.USER_ID + " =?", new String[]{String.valueOf(userId)});
        ContentValues cv = new ContentValues();
        cv.put(RebateCashContract.Schema.THIS_MONTH, rebateCash.thisMonthRebate);
        cv.put(RebateCashContract.Schema.CASH_TOTAL, rebateCash.cashTotal);
        cv.put(RebateCashContract.Schema.REBATE_TOTAL, rebateCash.rebateTotal);
        cv.put(RebateCashContract.Schema.REMAINDER, rebateCash.remainder);
        cv.put(RebateCashContract.Schema.USER_ID, userId);
        dbmp.insert(RebateCashContract.Schema.TABLE_NAME, RebateCashContract.Schema.USER_ID, cv);
    }

    /**
     * Only the first matching row is read.
     */
    public RebateCash get(BookshelfDBMP dbmp, int userId) {
        Cursor c = dbmp.query(RebateCashContract.Schema.TABLE_NAME, null, RebateCashContract.Schema.USER_ID + " =?", new String[]{String.valueOf(userId)}, null, null, null);

        RebateCash rebateCash = null;

        if(c != null && c.moveToNext()) {
            double cashTotal = c.getDouble(c.getColumnIndex(RebateCashContract.Schema.CASH_TOTAL));
            double rebateTotal = c.getDouble(c.getColumnIndex(RebateCashContract.Schema.REBATE_TOTAL));
            double remainder = c.getDouble(c.getColumnIndex(RebateCashContract.Schema.REMAINDER));
            double thisMonthRebate = c.getDouble(c.getColumnIndex(RebateCashContract.Schema.THIS_MONTH));

            // The constructor takes remainder, rebate total, cash total and this-month rebate in
            // that order, which differs from the order the columns are read above.
            rebateCash = new RebateCash(remainder, rebateTotal, cashTotal, thisMonthRebate);
        }

        dbmp.closeCursor(c);

        // No row, or a null cursor, gives all-zero totals, so callers never receive null.
        if(rebateCash == null) {
            rebateCash = new RebateCash(0, 0, 0, 0);
        }

        return rebateCash;
    }
}
