/*
 * Saves and loads a user's list of RebateData entries in the rebate_data_checkout table, keeping
 * only the buy time and rebate price. update swaps the whole stored list for the given one. get
 * returns the rows newest first, each prepared for display with the formatters the caller passes
 * in. Access is through a stateless, lazily created singleton.
 */
package com.bravano.vvportal.promo.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.promo.model.RebateData;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RebateDataCheckoutDAO {

    private static volatile RebateDataCheckoutDAO instance;

    private RebateDataCheckoutDAO() {
    }

    public static RebateDataCheckoutDAO getInstance() {
        if(instance == null) {
            synchronized (RebateDataCheckoutDAO.class) {
                if(instance == null) {
                    instance = new RebateDataCheckoutDAO();
                }
            }
        }
        return instance;
    }

    public void update(BookshelfDBMP dbmp, List<RebateData> list, int userId) {
        // Every existing row for the user is removed before inserting, so an empty list leaves the
        // user with no rows.
        dbmp.delete(RebateDataCheckoutContract.Schema.TABLE_NAME, RebateDataCheckoutContract.Schema.USER_ID + " =?", new String[]{String.valueOf(userId)});
        // One ContentValues is reused for all rows; setCV clears it first so no value carries over
        // from the previous row.
        ContentValues cv = new ContentValues();
        for (RebateData rebateData : list) {
            setCV(cv, rebateData, userId);
            dbmp.insert(RebateDataCheckoutContract.Schema.TABLE_NAME, RebateDataCheckoutContract.Schema.USER_ID, cv);
        }
    }

    private void setCV(ContentValues cv, RebateData rd, int userId) {
        cv.clear();

        cv.put(RebateDataCheckoutContract.Schema.USER_ID, userId);
        cv.put(RebateDataCheckoutContract.Schema.ITEM_BUY_TIME, rd.buyTime);
        cv.put(RebateDataCheckoutContract.Schema.PRICE, rd.rebatePrice);
    }

    public List<RebateData> get(BookshelfDBMP dbmp, int userId, SimpleDateFormat sdf, SimpleDateFormat stf, DecimalFormat df4) {
        List<RebateData> list = new ArrayList<>();

        // Sorts by buy time descending, so the latest entry comes first in the list.
        String orderBy = RebateDataCheckoutContract.Schema.ITEM_BUY_TIME + " DESC ";
        Cursor c = dbmp.query(RebateDataCheckoutContract.Schema.TABLE_NAME, null, RebateDataCheckoutContract.Schema.USER_ID + " =?", new String[]{String.valueOf(userId)}, null, null, orderBy);

        if(c != null) {
            while(c.moveToNext()) {
                long itemBuyTime = c.getLong(c.getColumnIndex(RebateDataCheckoutContract.Schema.ITEM_BUY_TIME));
                double price = c.getDouble(c.getColumnIndex(RebateDataCheckoutContract.Schema.PRICE));
                RebateData rd = new RebateData(itemBuyTime, price);
                // RebateData built here has only its time and price set before prepareDate
                // receives the caller's formatters.
                rd.prepareDate(sdf, stf, df4);
                list.add(rd);
            }
        }

        dbmp.closeCursor(c);

        // The list is empty rather than null when the user has no rows or the cursor is null.
        return list;
    }
}
