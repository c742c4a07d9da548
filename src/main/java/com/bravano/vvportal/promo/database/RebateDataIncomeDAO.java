/*
 * Saves and loads the full RebateData records of a user's rebate income in the rebate_data_income
 * table, through the BookshelfDBMP passed in. update replaces the user's stored list with the
 * given one. get rebuilds the records newest first and prepares each for display with the caller's
 * formatters. The class keeps no state and is reached through a lazily created singleton.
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

public class RebateDataIncomeDAO {

    /**
     * volatile works with the double-checked test in getInstance, so a second thread never sees a
     * partly built DAO.
     */
    private static volatile RebateDataIncomeDAO instance;

    private RebateDataIncomeDAO() {
    }

    public static RebateDataIncomeDAO getInstance() {
        if(instance == null) {
            synchronized (RebateDataIncomeDAO.class) {
                if(instance == null) {
                    instance = new RebateDataIncomeDAO();
                }
            }
        }
        return instance;
    }

    public void update(BookshelfDBMP dbmp, List<RebateData> list, int userId) {
        // Deleting the user's rows first makes update a full replace: a list of three entries
        // writes three rows, and an empty list leaves none.
        dbmp.delete(RebateDataIncomeContract.Schema.TABLE_NAME, RebateDataIncomeContract.Schema.USER_ID + " =?", new String[]{String.valueOf(userId)});
        // Reused for every row; setCV clears it before filling it.
        ContentValues cv = new ContentValues();
        for (RebateData rebateData : list) {
            setCV(cv, rebateData, userId);
            dbmp.insert(RebateDataIncomeContract.Schema.TABLE_NAME, RebateDataIncomeContract.Schema.USER_ID, cv);
        }
    }

    /**
     * Maps each RebateData field to its column; buyName goes into buyer_name and rebatePrice into
     * price, and get reads them back into the matching constructor positions.
     */
    private void setCV(ContentValues cv, RebateData rd, int userId) {
        cv.clear();

        cv.put(RebateDataIncomeContract.Schema.USER_ID, userId);
        cv.put(RebateDataIncomeContract.Schema.ITEM_ID, rd.itemId);
        cv.put(RebateDataIncomeContract.Schema.ITEM_IDENTIFY, rd.itemIdentify);

        cv.put(RebateDataIncomeContract.Schema.ITEM_COMPANY_ID, rd.companyId);
        cv.put(RebateDataIncomeContract.Schema.ITEM_COMPANY_IDENTIFY, rd.companyIdentify);

        cv.put(RebateDataIncomeContract.Schema.ITEM_NAME, rd.itemName);
        cv.put(RebateDataIncomeContract.Schema.ITEM_COVER, rd.itemCover);

        cv.put(RebateDataIncomeContract.Schema.ITEM_TYPE, rd.itemType);
        cv.put(RebateDataIncomeContract.Schema.ITEM_BOOK_TYPE, rd.itemBookType);

        cv.put(RebateDataIncomeContract.Schema.ITEM_BUY_TIME, rd.buyTime);
        cv.put(RebateDataIncomeContract.Schema.BUYER_NAME, rd.buyName);
        cv.put(RebateDataIncomeContract.Schema.PRICE, rd.rebatePrice);
    }

    public List<RebateData> get(BookshelfDBMP dbmp, int userId, SimpleDateFormat sdf, SimpleDateFormat stf, DecimalFormat df4) {
        List<RebateData> list = new ArrayList<>();

        // Newest buy time first; rows with equal times come back in no fixed order.
        String orderBy = RebateDataIncomeContract.Schema.ITEM_BUY_TIME + " DESC ";
        Cursor c = dbmp.query(RebateDataIncomeContract.Schema.TABLE_NAME, null, RebateDataIncomeContract.Schema.USER_ID + " =?", new String[]{String.valueOf(userId)}, null, null, orderBy);

        if(c != null) {
            while(c.moveToNext()) {
                int itemId = c.getInt(c.getColumnIndex(RebateDataIncomeContract.Schema.ITEM_ID));
                String itemIdentify = c.getString(c.getColumnIndex(RebateDataIncomeContract.Schema.ITEM_IDENTIFY));
                int companyId = c.getInt(c.getColumnIndex(RebateDataIncomeContract.Schema.ITEM_COMPANY_ID));
                String companyIdentify = c.getString(c.getColumnIndex(RebateDataIncomeContract.Schema.ITEM_COMPANY_IDENTIFY));
                String itemName = c.getString(c.getColumnIndex(RebateDataIncomeContract.Schema.ITEM_NAME));
                String itemCover = c.getString(c.getColumnIndex(RebateDataIncomeContract.Schema.ITEM_COVER));
                int itemType = c.getInt(c.getColumnIndex(RebateDataIncomeContract.Schema.ITEM_TYPE));
                int itemBookType = c.getInt(c.getColumnIndex(RebateDataIncomeContract.Schema.ITEM_BOOK_TYPE));
                long itemBuyTime = c.getLong(c.getColumnIndex(RebateDataIncomeContract.Schema.ITEM_BUY_TIME));
                String buyerName = c.getString(c.getColumnIndex(RebateDataIncomeContract.Schema.BUYER_NAME));
                double price = c.getDouble(c.getColumnIndex(RebateDataIncomeContract.Schema.PRICE));

                // The arguments must follow the RebateData constructor order: ids and identify
                // strings, then name, cover, type, book type, buy time, buyer name and price.
                RebateData rd = new RebateData(itemId, itemIdentify, companyId, companyIdentify, itemName, itemCover, itemType, itemBookType, itemBuyTime, buyerName, price);
                rd.prepareDate(sdf, stf, df4);
                list.add(rd);
            }
        }

        // The list is returned empty, never null, when nothing matches.
        dbmp.closeCursor(c);

        return list;
    }
}
