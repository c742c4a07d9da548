/*
 * Stores and reads payment orders, period-goods pricing rows and purchase records in the bookshelf
 * database, using the BookshelfDBMP helper, and builds PeriodGoods and Purchase entities back from
 * them. Writes from server data flow through updateOrInsertPeriodGoodsList and
 * insertOrUpdateBuyRecordByPurchaseList. Both reuse one ContentValues, which each setter clears
 * before filling. Reads go from createPeriodGoodsByCursor into setPeriodGoodsPayStatus, which
 * attaches that member's buy records to each PeriodGoods. getPurchaseByMember joins buy records
 * with book or series data and groups them into PurchaseFolder lists. Many methods read the
 * current member from VVPApplication.instance.member.
 */
package com.bravano.vvportal.database.dao.bookshelf;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.alipay.PayUtil;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Goods;
import com.bravano.vvportal.entity.PayEntity;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.entity.Purchase;
import com.bravano.vvportal.entity.PurchaseFolder;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.exception.NullException;
import com.bravano.vvportal.goods.bean.PeriodGoodsBuyRecord;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state beyond the singleton. Each method receives the database helper it works on, plus
 * ViewerDBMP where viewer data is needed.
 */
public class PayDAO {

    /**
     * volatile makes the double-checked locking below work: another thread never sees a reference
     * to a partly constructed PayDAO.
     */
    private static volatile PayDAO instance;

    private PayDAO() {}

    public static PayDAO getInstance() {
        // The first check avoids taking the lock once the instance exists. The second check,
        // inside the lock, stops two threads that both passed the first check from creating two
        // instances.
        if (instance == null) {
            synchronized (PayDAO.class) {
                if (instance == null) {
                    instance = new PayDAO();
                }
            }
        }
        return instance;
    }


    /**
     * Returns true when the member has at least one alipay row whose pay_status is 3 or 0. It
     * first deletes the rows with status 1, so it changes the table as well as reading it.
     */
    public boolean hasErrorPayOrder(BookshelfDBMP dbm, int memberId) {
        // This delete has no member filter, so it removes status-1 rows for every member, not only
        // memberId.
        dbm.delete("alipay",
                "pay_status =?",
                new String[]{String.valueOf(1)});

        // Only the row count matters, so just the id column is fetched. A null cursor counts as
        // zero rows.
        Cursor cursor = dbm.query("alipay",
                new String[]{"id"},
                "member_id =? AND (pay_status =? OR pay_status =?)",
                new String[]{String.valueOf(memberId),
                        String.valueOf(3),
                        String.valueOf(0)}, null, null, null);

        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
        }
        dbm.closeCursor(cursor);

        return (count != 0);
    }

    /**
     * Writes one alipay row per order, keyed by item id, type, period-goods id, member and order
     * number. A PayEntity without periodGoods is stored with pay_order_period_goods_id 0.
     */
    public void insertPayOrder(BookshelfDBMP dbm, PayEntity pe) {
        int periodGoodsId = pe.periodGoods == null ? 0 : pe.periodGoods.id;

        String whereClause = "id =? AND "
                + "type =? AND "
                + "pay_order_period_goods_id =? AND "
                + "member_id =? AND "
                + "order_no =?";
        String[] whereArgs = new String[]{String.valueOf(pe.id), String.valueOf(pe.type), String.valueOf(periodGoodsId),
                                    String.valueOf(pe.memberId), pe.outTradeNo};
        // Deleting the matching row before the insert means that calling this twice for the same
        // order leaves one row, with the newer values, instead of two.
        dbm.delete("alipay", whereClause, whereArgs);

        ContentValues cv = new ContentValues();
        cv.put("id", pe.id);
        cv.put("identifier", pe.identifier);
        cv.put("type", pe.type);
        cv.put("company_id", pe.companyId);
        cv.put("company_identifier", pe.companyIdentifier);
        cv.put("member_id", pe.memberId);
        cv.put("pay_status", pe.payOrderStatus);
        cv.put("order_no", pe.outTradeNo);
        cv.put("time", pe.timeStamp);
        cv.put("name", pe.name);
        cv.put("price", pe.price);
        cv.put("pay_method", pe.payMethod);
        cv.put("pay_order_period_goods_id", periodGoodsId);

        dbm.insert("alipay", "id", cv);
    }

    /**
     * Unlike deletePayOrderByOrder, this does not filter on order_no. Every order for that member,
     * item, period goods and type is removed, whatever its order number.
     */
    public void deletePayOrderById(BookshelfDBMP dbm, int memberId, int id, int periodGoodsId, int type) {
        String whereClause = "member_id =? AND "
                + "id =? AND "
                + "pay_order_period_goods_id =? AND "
                + "type =?";
        String[] whereArgs = new String[]{String.valueOf(memberId), String.valueOf(id), String.valueOf(periodGoodsId), String.valueOf(type)};
        dbm.delete("alipay", whereClause, whereArgs);
    }

    /**
     * Maps a null periodGoods to 0, the same value insertPayOrder stores, so the delete matches
     * the row that insertPayOrder wrote.
     */
    public void deletePayOrderByItem(BookshelfDBMP dbm, PayEntity payEntity) {
        int periodGoodsId = payEntity.periodGoods == null ? 0 : payEntity.periodGoods.id;
        deletePayOrderByOrder(dbm, payEntity.memberId, payEntity.id, periodGoodsId, payEntity.type, payEntity.outTradeNo);
    }

    private void deletePayOrderByOrder(BookshelfDBMP dbm, int memberId, int id, int periodGoodsId, int type, String outTradeNo) {
        String whereClause = "member_id =? AND "
                + "id =? AND "
                + "pay_order_period_goods_id =? AND "
                + "type =? AND "
                + "order_no =?";
        String[] whereArgs = new String[]{String.valueOf(memberId), String.valueOf(id), String.valueOf(periodGoodsId), String.valueOf(type), outTradeNo};
        dbm.delete("alipay", whereClause, whereArgs);
    }

    /**
     * Removes all alipay rows of one member. deleteGuestDataWhenLogin uses it to drop the guest's
     * orders.
     */
    public void deletePayOrderByMember(BookshelfDBMP dbm, int memberId) {
        dbm.delete("alipay", "member_id =?", new String[]{String.valueOf(memberId)});
    }

    /**
     * Changes only pay_status, on the row that matches the full order key, including order_no. If
     * no row matches, nothing is written and no row is inserted.
     */
    public void updatePayOrder(BookshelfDBMP dbm, PayEntity payEntity, int status) {
        ContentValues cv = new ContentValues();
        cv.put("pay_status", status);

        int _periodGoodsId = payEntity.periodGoods == null ? 0 : payEntity.periodGoods.id;

        String whereClause = "member_id =? AND "
                + "id =? AND "
                + "pay_order_period_goods_id =? AND "
                + "type =? AND "
                + "order_no =?";
        String[] whereArgs = new String[]{String.valueOf(payEntity.memberId), String.valueOf(payEntity.id), String.valueOf(_periodGoodsId), String.valueOf(payEntity.type), payEntity.outTradeNo};
        dbm.update("alipay", cv, whereClause, whereArgs);
    }

    /**
     * Syncs the pricing periods of one item and the current member's buy records for each period.
     * Every PeriodGoods in pgList is expected to belong to the item of the first entry, because
     * only that item's rows are disabled first. An empty list does nothing.
     */
    public void updateOrInsertPeriodGoodsList(BookshelfDBMP dbm, List<PeriodGoods> pgList, Goods goods) {
        if (!pgList.isEmpty()) {
            PeriodGoods firstPeriod = pgList.get(0);
            ContentValues cv = new ContentValues();
            // Marks every stored period of the item as not enabled. Periods still present in
            // pgList get their own enable value back in the loop, so only periods missing from the
            // list stay at 0.
            cv.put("period_goods_enable", 0);
            dbm.update("period_goods", cv, "period_goods_item_id =? AND "
                    + "period_goods_item_type =?", new String[]{String.valueOf(firstPeriod.itemId), String.valueOf(firstPeriod.itemType)});

            // The same ContentValues is passed to both helpers. Each one clears it before filling
            // it, so values from one step never leak into the next.
            for (PeriodGoods pg : pgList) {
                insertOrUpdatePeriodsGoods(dbm, cv, pg);
                insertBuyRecordByPeriodList(dbm, cv, pg, goods);
            }
        }
    }

    /**
     * Replaces the current member's buy records for one period of the item. It deletes the rows
     * matching member, period id, pg.itemType and pg.itemId, then inserts one row per entry of
     * pg.pgbrList. It throws NullPointerException when no member is set.
     */
    @SuppressWarnings("OverlyLongMethod")
    private void insertBuyRecordByPeriodList(BookshelfDBMP dbm, ContentValues cv, PeriodGoods pg, Goods goods) {
        String where = "member_id =? AND buy_record_period_goods_id =? AND " +
                "type =? AND id =?";
        String[] whereArgs = new String[]{String.valueOf(VVPApplication.instance.member.id), String.valueOf(pg.id),
                String.valueOf(pg.itemType), String.valueOf(pg.itemId)};
        dbm.delete("buy_record", where, whereArgs);

        // Any goods that is not a Book is cast to Series. A Goods of another subclass would throw
        // ClassCastException here.
        int gType = (goods instanceof Book) ? ((Book) goods).type : ((Series) goods).type;
        for (PeriodGoodsBuyRecord dto : pg.pgbrList) {
            // goods.companyId fills both company_id and buy_company_id. The category name is
            // passed as an empty string, which setBuyRecordValues skips, so that column is left
            // unset.
            setBuyRecordValues(cv, goods.id, goods.identifier, goods.companyId, goods.companyIdentifier, goods.companyId, goods.itemType,
                    VVPApplication.instance.member.id, gType, dto.buyTime, dto.startTime, dto.endTime, goods.name, goods.curPrice,
                    goods.author, goods.cover, "", pg.id, dto.buyAppId, dto.lessonIdStr, dto.wholeStatus, dto.buyPrice,
                    dto.buyTeamBuyStatus, dto.buyTeamStatus, dto.buyTeamBuyPrice, dto.buyTeamBuyTimes, dto.buyTeamBuyTotal,
                    dto.buyTeamBuyEnd, dto.buyTeamBuyId, dto.buyTeamBuyCnt);
            dbm.insert("buy_record", "id", cv);
        }
    }

    /**
     * Upserts one period_goods row, keyed by period id, item id and item type. The ContentValues
     * is rebuilt from periodGoods first, so callers may pass one that still holds old data.
     */
    public void insertOrUpdatePeriodsGoods(BookshelfDBMP dbm, ContentValues cv, PeriodGoods periodGoods) {
        setPeriodsGoodsContentValues(cv, periodGoods);
        // An existence check followed by an update or insert keeps one row per key. It runs as two
        // separate statements, not one atomic operation.
        if (periodsIsExist(dbm, periodGoods.id, periodGoods.itemId, periodGoods.itemType)) {
            String where = "period_goods_id =? AND period_goods_item_id =? AND " +
                    "period_goods_item_type =?";
            String[] whereArgs = new String[]{String.valueOf(periodGoods.id), String.valueOf(periodGoods.itemId), String.valueOf(periodGoods.itemType)};
            dbm.update("period_goods", cv, where, whereArgs);
        }
        else {
            dbm.insert("period_goods", null, cv);
        }
    }

    /**
     * Reports whether a period_goods row exists for the period id, item id and item type. A null
     * cursor counts as not found.
     */
    private boolean periodsIsExist(BookshelfDBMP dbm, int dto_goods_id, int dto_item_id, int dto_item_type) {
        String where = "period_goods_id =? AND period_goods_item_id =? AND " +
                "period_goods_item_type =?";
        String[] whereArgs = new String[]{String.valueOf(dto_goods_id), String.valueOf(dto_item_id),
                String.valueOf(dto_item_type)};

        Cursor c = dbm.query("period_goods", new String[]{"period_goods_id"},
                where, whereArgs, null, null, null);
        boolean result = c != null && c.getCount() != 0;

        dbm.closeCursor(c);

        return result;
    }

    /**
     * Fills cv from a PeriodGoods. Optional numbers equal to -1, and an empty memo, are left out.
     * On update this keeps the column's stored value; on insert the column is left unset. For
     * example, curPrice -1 with oriPrice 30 writes only period_goods_ori_price.
     */
    @SuppressWarnings("OverlyLongMethod")
    private void setPeriodsGoodsContentValues(ContentValues cv, PeriodGoods pg) {
        // Clearing first is required because the same ContentValues is reused across rows. Without
        // it, a column skipped for this row would keep the previous row's value.
        cv.clear();
        cv.put("period_goods_id", pg.id);
        cv.put("period_goods_item_id", pg.itemId);
        cv.put("period_goods_item_type", pg.itemType);
        cv.put("period_goods_status", pg.status);
        cv.put("period_goods_start", pg.start);
        cv.put("period_goods_end", pg.end);
        cv.put("period_goods_is_active", pg.isActive);
        cv.put("period_goods_enable", pg.enable);
        cv.put("period_goods_days", pg.days);

        if (pg.curPrice != -1) cv.put("period_goods_cur_price", pg.curPrice);

        if (pg.oriPrice != -1) cv.put("period_goods_ori_price", pg.oriPrice);

        if (pg.discountStart != -1)
            cv.put("period_goods_discount_start", pg.discountStart);

        if (pg.discountEnd != -1)
            cv.put("period_goods_discount_end", pg.discountEnd);

        if (pg.discountPrice != -1)
            cv.put("period_goods_discount_price", pg.discountPrice);

        if (pg.charge != -1) cv.put("period_goods_charge", pg.charge);

        if (pg.discountStatus != -1)
            cv.put("period_goods_discount_status", pg.discountStatus);

        if (!TextUtils.isEmpty(pg.memo)) cv.put("period_goods_item_memo", pg.memo);

        if (pg.source != -1) cv.put("period_goods_item_source", pg.source);

        if (pg.trialNo != -1) cv.put("period_goods_item_trial", pg.trialNo);

        if (pg.saleChannel != -1) cv.put("period_goods_sale_channel", pg.saleChannel);

        if (pg.salePartStatus != -1) cv.put("period_sale_part_status", pg.salePartStatus);
        if (pg.saleWholeStatus != -1) cv.put("period_sale_whole_status", pg.saleWholeStatus);

        if (pg.updateTime != -1) cv.put("period_update_time", pg.updateTime);

        if (pg.partStatus != -1) cv.put("period_goods_part_status", pg.partStatus);
        if (pg.partDays != -1) cv.put("period_goods_part_days", pg.partDays);
        if (pg.partStart != -1) cv.put("period_goods_part_start", pg.partStart);
        if (pg.partEnd != -1) cv.put("period_goods_part_end", pg.partEnd);
        if (pg.partPrice != -1) cv.put("period_goods_part_price", pg.partPrice);
        if (pg.partDiscountStatus != -1) cv.put("period_goods_part_discount_status", pg.partDiscountStatus);
        if (pg.partDiscountStart != -1) cv.put("period_goods_part_discount_start", pg.partDiscountStart);
        if (pg.partDiscountEnd != -1) cv.put("period_goods_part_discount_end", pg.partDiscountEnd);
        if (pg.partDiscountPrice != -1) cv.put("period_goods_part_discount_price", pg.partDiscountPrice);

        if (pg.teamStatus != -1) cv.put("pg_team_buy_status", pg.teamStatus);
        if (pg.teamPrice != -1) cv.put("pg_team_buy_price", pg.teamPrice);
        if (pg.teamTimes != -1) cv.put("pg_team_buy_times", pg.teamTimes);
        if (pg.teamTotal != -1) cv.put("pg_team_buy_total", pg.teamTotal);
    }

    /**
     * Loads a PeriodGoods by period id alone. If several rows share that id, each is built and the
     * last one read wins. It returns null when no row matches.
     */
    private PeriodGoods getPeriodGoodsById(BookshelfDBMP dbm, int periodGoodsId) {
        PeriodGoods pg = null;
        Cursor c = dbm.query("period_goods", null, "period_goods_id =?",
                new String[]{String.valueOf(periodGoodsId)}, null, null, null);

        if (c != null) {
            while (c.moveToNext()) {
                pg = createPeriodGoodsByCursor(dbm, c);
            }
        }

        dbm.closeCursor(c);

        return pg;
    }

    /**
     * Builds every stored period of an item, in cursor order. Each row triggers one extra
     * buy_record query through createPeriodGoodsByCursor. The list is empty, not null, when
     * nothing matches.
     */
    ArrayList<PeriodGoods> getPeriodGoodsListByItem(BookshelfDBMP dbm, int itemId, int itemType) {
        ArrayList<PeriodGoods> pgList = new ArrayList<>();
        String where = "period_goods_item_id =? AND " +
                        "period_goods_item_type =?";

        String[] whereArgs = new String[]{String.valueOf(itemId), String.valueOf(itemType)};
        Cursor c = dbm.query("period_goods", null, where, whereArgs, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                PeriodGoods pg = createPeriodGoodsByCursor(dbm, c);
                pgList.add(pg);
            }
        }

        dbm.closeCursor(c);

        return pgList;
    }

    /**
     * Collects buy_record ids of the current member for one type, using three joined queries on
     * period_goods_status. Status 2 needs start_time before now and expiration_time after now.
     * Status 1 needs only expiration_time after now. Status 0 needs no time check. Results are
     * appended in that order.
     */
    private ArrayList<Integer> getAuthorizedItemIdList(BookshelfDBMP dbm, int type) {
        ArrayList<Integer> itemIdList = new ArrayList<>();
        // Times are compared in whole seconds, so the stored start_time and expiration_time are
        // read as epoch seconds.
        long now = System.currentTimeMillis() / 1000;
        //查询在有效运营中且没有到时间的已购在有效期的商品
        String sql = "SELECT br.id FROM "
                + "buy_record AS br" + " INNER JOIN "
                + "period_goods AS pg"
                + " ON " + "br.buy_record_period_goods_id" + " = " + "pg.period_goods_id"
                + " WHERE br.member_id =?" + " AND br.type =?"
                + " AND " + "pg.period_goods_status =?"
                + " AND " + "br.start_time <?"
                + " AND " + "br.expiration_time >?";
        // With member 5, type 2 and now 1700000000, the arguments are
        // "5","2","2","1700000000","1700000000". A row qualifies only when start_time < 1700000000
        // < expiration_time.
        String[] args = new String[]{String.valueOf(VVPApplication.instance.member.id), String.valueOf(type),
                String.valueOf(2), String.valueOf(now), String.valueOf(now)};
        Cursor c = dbm.rawQuery(sql, args);
        if (c != null) {
            while (c.moveToNext()) {
                int buyRecordId = c.getInt(c.getColumnIndex("id"));
                itemIdList.add(buyRecordId);
            }
        }
        dbm.closeCursor(c);

        //查询禁用的在有效期的购买过的商品
        sql = "SELECT br.id FROM "
                + "buy_record AS br" + " INNER JOIN "
                + "period_goods AS pg"
                + " ON " + "br.buy_record_period_goods_id" + " = " + "pg.period_goods_id"
                + " WHERE br.member_id =?" + " AND br.type =?"
                + " AND " + "pg.period_goods_status =?"
                + " AND " + "br.expiration_time >?";
        // The reused args array is rebuilt with four values to match the four placeholders of this
        // query.
        args = new String[]{String.valueOf(VVPApplication.instance.member.id), String.valueOf(type),
                String.valueOf(1), String.valueOf(now)};
        c = dbm.rawQuery(sql, args);
        if (c != null) {
            while (c.moveToNext()) {
                int buyRecordId = c.getInt(c.getColumnIndex("id"));
                itemIdList.add(buyRecordId);
            }
        }
        dbm.closeCursor(c);

        //查询下线的购买过的商品
        sql = "SELECT br.id FROM "
                + "buy_record AS br" + " INNER JOIN "
                + "period_goods AS pg"
                + " ON " + "br.buy_record_period_goods_id" + " = " + "pg.period_goods_id"
                + " WHERE br.member_id =?" + " AND br.type =?"
                + " AND " + "pg.period_goods_status =?";
        args = new String[]{String.valueOf(VVPApplication.instance.member.id), String.valueOf(type),
                String.valueOf(0)};
        c = dbm.rawQuery(sql, args);
        if (c != null) {
            while (c.moveToNext()) {
                int buyRecordId = c.getInt(c.getColumnIndex("id"));
                itemIdList.add(buyRecordId);
            }
        }
        dbm.closeCursor(c);

        // An id can appear more than once when several buy records for it match.
        // getAuthorizedSeriesBookIdStr later removes duplicate book ids.
        return itemIdList;
    }

    /**
     * 根据Cursor创建PeriodGoods
     */
    @SuppressWarnings("OverlyLongMethod")
    private PeriodGoods createPeriodGoodsByCursor(BookshelfDBMP dbm, Cursor c) {
        // Reads every period_goods column of the current row. An absent column would make
        // getColumnIndex return -1 and the getter fail.
        int id = c.getInt(c.getColumnIndex("period_goods_id"));
        int itemId = c.getInt(c.getColumnIndex("period_goods_item_id"));
        int itemType = c.getInt(c.getColumnIndex("period_goods_item_type"));
        int status = c.getInt(c.getColumnIndex("period_goods_status"));
        int days = c.getInt(c.getColumnIndex("period_goods_days"));
        long start = c.getLong(c.getColumnIndex("period_goods_start"));
        long end = c.getLong(c.getColumnIndex("period_goods_end"));
        int isActive = c.getInt(c.getColumnIndex("period_goods_is_active"));
        long discountStart = c.getLong(c.getColumnIndex("period_goods_discount_start"));
        long discountEnd = c.getLong(c.getColumnIndex("period_goods_discount_end"));
        double discountPrice = c.getDouble(c.getColumnIndex("period_goods_discount_price"));
        double curPrice = c.getDouble(c.getColumnIndex("period_goods_cur_price"));
        double oriPrice = c.getDouble(c.getColumnIndex("period_goods_ori_price"));
        boolean enable = c.getInt(c.getColumnIndex("period_goods_enable")) == 1;
        int charge = c.getInt(c.getColumnIndex("period_goods_charge"));
        int discountStatus = c.getInt(c.getColumnIndex("period_goods_discount_status"));
        String memo = c.getString(c.getColumnIndex("period_goods_item_memo"));
        int source = c.getInt(c.getColumnIndex("period_goods_item_source"));
        int trialNo = c.getInt(c.getColumnIndex("period_goods_item_trial"));
        int saleChannel = c.getInt(c.getColumnIndex("period_goods_sale_channel"));

        int salePartStatus = c.getInt(c.getColumnIndex("period_sale_part_status"));
        int saleWholeStatus = c.getInt(c.getColumnIndex("period_sale_whole_status"));
        long updateTime = c.getLong(c.getColumnIndex("period_update_time"));

        int partStatus = c.getInt(c.getColumnIndex("period_goods_part_status"));
        int partDays = c.getInt(c.getColumnIndex("period_goods_part_days"));
        long partStart = c.getLong(c.getColumnIndex("period_goods_part_start"));
        long partEnd = c.getLong(c.getColumnIndex("period_goods_part_end"));
        double partPrice = c.getDouble(c.getColumnIndex("period_goods_part_price"));
        int partDiscountStatus = c.getInt(c.getColumnIndex("period_goods_part_discount_status"));
        double partDiscountPrice = c.getDouble(c.getColumnIndex("period_goods_part_discount_price"));
        long partDiscountStart = c.getLong(c.getColumnIndex("period_goods_part_discount_start"));
        long partDiscountEnd = c.getLong(c.getColumnIndex("period_goods_part_discount_end"));

        int teamStatus = c.getInt(c.getColumnIndex("pg_team_buy_status"));
        double teamPrice = c.getDouble(c.getColumnIndex("pg_team_buy_price"));
        int teamTimes = c.getInt(c.getColumnIndex("pg_team_buy_times"));
        int teamTotal = c.getInt(c.getColumnIndex("pg_team_buy_total"));

        // The constants passed here, 1, null and the -1L values, fill constructor parameters that
        // have no stored column.
        PeriodGoods pg = new PeriodGoods(id, itemId, itemType, status, days, start, end, isActive, discountStart, discountEnd, discountPrice,
                curPrice, oriPrice, 1, enable, charge, discountStatus, memo, source, trialNo, saleChannel
                , salePartStatus, saleWholeStatus, updateTime, partStatus, partDays, partStart, partEnd
                , partPrice, partDiscountPrice, partDiscountStatus, partDiscountStart, partDiscountEnd
                , null, -1L, -1L, -1L, teamStatus, teamPrice, teamTimes, teamTotal);

        // Loads the buy records first, so payStatus and pgbrList are set before
        // PayUtil.setPeriodGoodAuthorized runs on the same object.
        setPeriodGoodsPayStatus(dbm, pg);

        PayUtil.setPeriodGoodAuthorized(pg);

        return pg;
    }

    /**
     * Attaches the current member's buy records for pg and sets pg.payStatus to 1 when there are
     * none and 2 when there is at least one. When no member is set, pg is left untouched and no
     * query runs.
     */
    public void setPeriodGoodsPayStatus(BookshelfDBMP dbm, PeriodGoods pg) {
        if (VVPApplication.instance.member != null) {
            String[] columns = new String[]{"time", "start_time"
                    , "expiration_time", "buy_lesson_id"
                    , "part_whole_status"
                    , "buy_team_buy_status", "buy_team_status"
                    , "buy_team_buy_price", "buy_team_buy_times"
                    , "buy_team_buy_total", "buy_team_buy_end"
                    , "buy_team_buy_id", "buy_team_buy_cnt"
                    , "item_buy_price"
                    , "buy_app_id"};
            // Only the columns named above are fetched, so any column read below must also be
            // listed in columns.
            Cursor cursor = dbm.query("buy_record", columns
                    , "buy_record_period_goods_id =? AND member_id =?"
                    , new String[]{String.valueOf(pg.id), String.valueOf(VVPApplication.instance.member.id)}, null, null, null);
            List<PeriodGoodsBuyRecord> list = new ArrayList<>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long time = cursor.getLong(cursor.getColumnIndex("time"));
                    long startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
                    long expirationTime = cursor.getLong(cursor.getColumnIndex("expiration_time"));
                    int wholeStatus = cursor.getInt(cursor.getColumnIndex("part_whole_status"));

                    String lessonIdStr = cursor.getString(cursor.getColumnIndex("buy_lesson_id"));

                    int buyTeamBuyStatus = cursor.getInt(cursor.getColumnIndex("buy_team_buy_status"));
                    int buyTeamStatus = cursor.getInt(cursor.getColumnIndex("buy_team_status"));
                    double buyTeamBuyPrice = cursor.getDouble(cursor.getColumnIndex("buy_team_buy_price"));
                    int buyTeamBuyTimes = cursor.getInt(cursor.getColumnIndex("buy_team_buy_times"));
                    int buyTeamBuyTotal = cursor.getInt(cursor.getColumnIndex("buy_team_buy_total"));
                    long buyTeamBuyEnd = cursor.getLong(cursor.getColumnIndex("buy_team_buy_end"));
                    int buyTeamBuyId = cursor.getInt(cursor.getColumnIndex("buy_team_buy_id"));
                    int buyTeamBuyCnt = cursor.getInt(cursor.getColumnIndex("buy_team_buy_cnt"));

                    double buyPrice = cursor.getDouble(cursor.getColumnIndex("item_buy_price"));
                    int buyAppId = cursor.getInt(cursor.getColumnIndex("buy_app_id"));
                    // Each record gets its own in-time flag from PayUtil, computed from its buy,
                    // start and end times and its team-buy end and statuses.
                    boolean isInBuyTime = PayUtil.getPeriodAuthorizedForPurchase(time, startTime, expirationTime, buyTeamBuyEnd, buyTeamStatus, buyTeamBuyStatus);
                    PeriodGoodsBuyRecord periodGoodsBuyRecord = new PeriodGoodsBuyRecord(time, startTime, expirationTime,
                            wholeStatus, lessonIdStr, isInBuyTime, buyTeamBuyStatus, buyTeamStatus, buyTeamBuyPrice,
                            buyTeamBuyTimes, buyTeamBuyTotal, buyTeamBuyEnd, buyTeamBuyId, buyTeamBuyCnt, buyPrice, buyAppId);
                    list.add(periodGoodsBuyRecord);
                }
            }
            // A null cursor leaves the list empty, which gives payStatus 1.
            pg.payStatus = list.isEmpty() ? 1 : 2;
            pg.pgbrList = list;
            dbm.closeCursor(cursor);
        }
    }

    /**
     * Returns 2 when the current member has a buy record for this period with part_whole_status 1,
     * otherwise 1. Records with any other part_whole_status do not count. It fails with
     * NullPointerException when no member is set.
     */
    public int getPeriodGoodsPayStatusById(BookshelfDBMP dbm, int periodGoodsId) {
        int result = 1;
        Cursor cursor = dbm.query("buy_record", new String[]{"buy_record_period_goods_id"},
                "buy_record_period_goods_id =? AND part_whole_status =? AND " +
                "member_id =?",
                new String[]{String.valueOf(periodGoodsId), String.valueOf(1), String.valueOf(VVPApplication.instance.member.id)}, null, null, null);

        boolean result_bool = cursor != null && cursor.getCount() != 0;
        if (result_bool) result = 2;

        dbm.closeCursor(cursor);
        return result;
    }

    /**
     * The always-true condition deletes every buy_record row for every member.
     */
    public void delBuyRecord(BookshelfDBMP dbm) {
        dbm.delete("buy_record", "1=1", null);
    }

    /**
     * Builds the current member's purchases for the app's company, grouped into folders. Records
     * whose goods cannot be loaded are dropped. With no member set, it returns an empty list.
     */
    public ArrayList<PurchaseFolder> getPurchaseByMember(BookshelfDBMP dbm, ViewerDBMP dbmp) throws NullException {
        ArrayList<Purchase> purchaseList = new ArrayList<>();

        if (VVPApplication.instance.member != null) {
            Cursor c = dbm.query("buy_record", null, "member_id =?" + " AND " +
                            "buy_company_id =?",
                    new String[]{String.valueOf(VVPApplication.instance.member.id), String.valueOf(VVPApplication.instance.appInfo.companyId)}, null, null, "time DESC ");

            //整理系列书,書
            ArrayList<String> bookIdList = getAuthorizedSeriesBookIdList(dbm);

            // bookIdList, the authorized series book ids, is computed once above and shared by
            // every row. This avoids repeating those queries for each purchase.
            if (c != null) {
                while (c.moveToNext()) {
                    Purchase purchase = createPurchaseByCursor(dbm, dbmp, c, bookIdList);
                    if (purchase != null)
                        purchaseList.add(purchase);
                }
            }

            dbm.closeCursor(c);
        }

        ArrayList<PurchaseFolder> pfList = new ArrayList<>();
        // Groups purchases by mIT with equals and hashCode, so purchases with equal mIT values end
        // up in the same folder.
        Map<Object, List<Purchase>> map = new HashMap<>();
        for (Purchase ph : purchaseList) {
            List<Purchase> pl = map.get(ph.mIT);
            if (pl == null) {
                pl = new ArrayList<>();
                map.put(ph.mIT, pl);
            }
            pl.add(ph);
        }
        // HashMap iteration order carries no meaning. Each group is sorted by Purchase's natural
        // order, and the folder takes the buyTime of that group's first element. The cast holds
        // because every group was created as an ArrayList.
        for (Map.Entry<Object, List<Purchase>> entry : map.entrySet()) {
            List<Purchase> pl = entry.getValue();
            Collections.sort(pl);
            Purchase ph = pl.get(0);
            pfList.add(new PurchaseFolder((ArrayList<Purchase>) pl, ph.buyTime));
        }
        // The final sort by PurchaseFolder's natural order fixes the folder order that the map
        // iteration left undefined.
        Collections.sort(pfList);

        return pfList;
    }

    /**
     * Turns one buy_record row into a Purchase. It returns null when the row's type is neither
     * book nor series, or when the goods lookup gives null.
     */
    @SuppressWarnings("OverlyLongMethod")
    private Purchase createPurchaseByCursor(BookshelfDBMP dbm, ViewerDBMP dbmp, Cursor c, ArrayList<String> bookIdList) throws NullException {
        int id = c.getInt(c.getColumnIndex("id"));
        String identifier = c.getString(c.getColumnIndex("identifier"));
        int companyId = c.getInt(c.getColumnIndex("company_id"));
        String companyIdentifier = c.getString(c.getColumnIndex("company_identifier"));
        int buyCompanyId = c.getInt(c.getColumnIndex("buy_company_id"));
        int type = c.getInt(c.getColumnIndex("type"));
        int memberId = c.getInt(c.getColumnIndex("member_id"));
        int goodsType = c.getInt(c.getColumnIndex("goods_type"));
        String name = c.getString(c.getColumnIndex("name"));
        double price = c.getDouble(c.getColumnIndex("price"));
        String author = c.getString(c.getColumnIndex("author"));
        String cover = c.getString(c.getColumnIndex("cover"));
        String categoryName = c.getString(c.getColumnIndex("category_name"));
        long buyTime = c.getLong(c.getColumnIndex("time"));
        long startTime = c.getLong(c.getColumnIndex("start_time"));
        long expirationTime = c.getLong(c.getColumnIndex("expiration_time"));
        int buyRecordPeriodGoodsId = c.getInt(c.getColumnIndex("buy_record_period_goods_id"));
        int buyAppId = c.getInt(c.getColumnIndex("buy_app_id"));

        String lessonIdStr = c.getString(c.getColumnIndex("buy_lesson_id"));
        int itemBuyPartWholeStatus = c.getInt(c.getColumnIndex("part_whole_status"));
        double itemBuyPrice = c.getDouble(c.getColumnIndex("item_buy_price"));

        int buyTeamBuyStatus = c.getInt(c.getColumnIndex("buy_team_buy_status"));
        int buyTeamStatus = c.getInt(c.getColumnIndex("buy_team_status"));
        double buyTeamBuyPrice = c.getDouble(c.getColumnIndex("buy_team_buy_price"));
        int buyTeamBuyTimes = c.getInt(c.getColumnIndex("buy_team_buy_times"));
        int buyTeamBuyTotal = c.getInt(c.getColumnIndex("buy_team_buy_total"));
        long buyTeamBuyEnd = c.getLong(c.getColumnIndex("buy_team_buy_end"));
        int buyTeamBuyId = c.getInt(c.getColumnIndex("buy_team_buy_id"));
        int buyTeamBuyCnt = c.getInt(c.getColumnIndex("buy_team_buy_cnt"));

        Goods goods;

        goods = getGoodsForBuyRecord(dbm, dbmp, id, type, bookIdList);
        // The download status is looked up before the null check, so it is computed even for rows
        // that are then dropped.
        int dStatus = getItemDownStatus(dbm, dbmp, id, type);
        if (goods != null) {
            goods.dStatus = dStatus;
        }
        else {
            return null;
        }

        // May be null when the record's period id has no period_goods row. The Purchase is still
        // built in that case.
        PeriodGoods pg = getPeriodGoodsById(dbm, buyRecordPeriodGoodsId);

        // Uses the same PayUtil check as setPeriodGoodsPayStatus, so a purchase and its period
        // record agree on whether the purchase is in its valid time.
        boolean isInBuyTime = PayUtil.getPeriodAuthorizedForPurchase(buyTime, startTime, expirationTime, buyTeamBuyEnd, buyTeamStatus, buyTeamBuyStatus);

        return new Purchase(id, identifier, companyId, companyIdentifier, buyCompanyId, type,
                memberId, goodsType, name, price, cover, author, categoryName, dStatus, goods, buyTime
                , startTime, expirationTime, pg, isInBuyTime, buyAppId, lessonIdStr, itemBuyPartWholeStatus
                , itemBuyPrice, buyTeamBuyStatus, buyTeamStatus, buyTeamBuyPrice, buyTeamBuyTimes
                , buyTeamBuyTotal, buyTeamBuyEnd, buyTeamBuyId, buyTeamBuyCnt);
    }

    /**
     * Books take dStatus from the viewer's download info. Every other type is treated as a series,
     * and its status is element 0 of the array calculateSeriesDownloadStatus returns.
     */
    private int getItemDownStatus(BookshelfDBMP dbm, ViewerDBMP dbmp, int id, int type) throws NullException {
        int status;
        if (ItemTypeHelper.isBook(type))
            status = ViewerWorker.getInstance().getBookDownloadInfo(dbmp, id).dStatus;
        else {
            Series series = BookStoreAndSetDAO.getInstance().getSeriesById(dbm, dbmp, id, false, false, null, true, -1);
            status = BookshelfDAO.getInstance().calculateSeriesDownloadStatus(series, -1)[0];
        }
        return status;
    }

    /**
     * Looks up the goods through BookStoreAndSetDAO, handing over the authorized series book ids.
     * Types that are neither book nor series give null, which makes the caller skip the record.
     */
    private Goods getGoodsForBuyRecord(BookshelfDBMP dbm, ViewerDBMP dbmp, int id, int type, ArrayList<String> bookIdList) throws NullException {
        if (ItemTypeHelper.isBook(type)) {
            return BookStoreAndSetDAO.getInstance().getMyBookById(dbm, dbmp, id, true, false, bookIdList, true, true);
        }
        else if (ItemTypeHelper.isSeries(type)) {
            return BookStoreAndSetDAO.getInstance().getSeriesById(dbm, dbmp, id, true, false, bookIdList, true, -1);
        }
        else {
            return null;
        }
    }

    /**
     * Feeds type-2 buy_record ids from getAuthorizedItemIdList into series lookups as series_id,
     * then splits the joined book ids into a list.
     */
    public ArrayList<String> getAuthorizedSeriesBookIdList(BookshelfDBMP dbm) {
        ArrayList<Integer> pgIdList = getAuthorizedItemIdList(dbm, 2);
        return getBookIdList(getAuthorizedSeriesBookIdStr(dbm, pgIdList));
    }

    /**
     * Splits on commas without trimming. "12,34" gives ["12","34"]; null or empty input gives an
     * empty list.
     */
    public ArrayList<String> getBookIdList(String books) {
        ArrayList<String> list = new ArrayList<String>();

        if (!TextUtils.isEmpty(books)) {
            Collections.addAll(list, books.split(","));
        }
        return list;
    }

    /**
     * Joins the distinct non-empty series_book_id values of the given series ids into one
     * comma-separated string, in first-seen order. For example, rows "7","7","9" give "7,9".
     */
    private String getAuthorizedSeriesBookIdStr(BookshelfDBMP dbm, ArrayList<Integer> pgIdList) {
        StringBuilder sb = new StringBuilder();
        ArrayList<String> list = new ArrayList<String>();
        for (Integer sId : pgIdList) {
            Cursor c = dbm.query("series", new String[]{"series_book_id"},
                    "series_id =?", new String[]{String.valueOf(sId)}, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    String bookId = c.getString(c.getColumnIndex("series_book_id"));
                    // list.contains makes this quadratic in the number of book ids, and it keeps
                    // each id from being appended twice.
                    if (!TextUtils.isEmpty(bookId) && !list.contains(bookId)) {
                        list.add(bookId);
                        sb.append(bookId).append(",");
                    }
                }
            }
            dbm.closeCursor(c);
        }
        // Removes the trailing comma left by the loop. The length check guards the empty case,
        // where there is no comma to remove.
        if (sb.length() != 0) sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Replaces the whole buy_record set of the current member with purchaseList. An empty list
     * leaves the member with no records. Each Purchase must have a non-null periodGoods, or the
     * loop throws NullPointerException.
     */
    public void insertOrUpdateBuyRecordByPurchaseList(BookshelfDBMP dbm, ArrayList<Purchase> purchaseList) {
        ContentValues cv = new ContentValues();
        String where = "member_id =?";
        String[] whereArgs = new String[]{String.valueOf(VVPApplication.instance.member.id)};
        // The delete runs before any insert, with no transaction around them, so an exception
        // partway through leaves only the rows inserted so far.
        dbm.delete("buy_record", where, whereArgs);
        for (Purchase dto : purchaseList) {
            int dtoId = dto.id;
            String dtoIdentifier = dto.identifier;
            int dtoCompanyId = dto.companyId;
            String dtoCompanyIdentifier = dto.companyIdentifier;
            int buyCompanyId = dto.buyCompanyId;
            int dtoType = dto.type;
            int dtoMemberId = dto.memberId;
            int dtoGoodsType = dto.goodsType;
            long dtoTime = dto.buyTime;
            long ptStartTime = dto.startTime;
            long ptEndTime = dto.endTime;
            String dtoName = dto.name;
            double dtoPrice = dto.price;
            String dtoAuthor = dto.author;
            String dtoCover = dto.cover;
            String dtoCategoryName = dto.categoryName;
            int buyRecordPeriodGoodsId = dto.periodGoods.id;
            int itemBuyAppId = dto.buyAppId;
            String lessonIdStr = dto.lessonIdStr;
            int itemBuyPartWholeStatus = dto.itemBuyPartWholeStatus;
            double itemBuyPrice = dto.itemBuyPrice;
            int buyTeamBuyStatus = dto.buyTeamBuyStatus;
            int buyTeamStatus = dto.buyTeamStatus;
            double buyTeamBuyPrice = dto.buyTeamBuyPrice;
            int buyTeamBuyTimes = dto.buyTeamBuyTimes;
            int buyTeamBuyTotal = dto.buyTeamBuyTotal;
            long buyTeamBuyEnd = dto.buyTeamBuyEnd;
            int buyTeamBuyId = dto.buyTeamBuyId;
            int buyTeamBuyCnt = dto.buyTeamBuyCnt;

            // Unlike insertBuyRecordByPeriodList, this path stores the purchase's own buyCompanyId
            // and category name.
            setBuyRecordValues(cv, dtoId, dtoIdentifier, dtoCompanyId, dtoCompanyIdentifier, buyCompanyId, dtoType,
                    dtoMemberId, dtoGoodsType, dtoTime, ptStartTime, ptEndTime, dtoName, dtoPrice,
                    dtoAuthor, dtoCover, dtoCategoryName, buyRecordPeriodGoodsId, itemBuyAppId, lessonIdStr,
                    itemBuyPartWholeStatus, itemBuyPrice, buyTeamBuyStatus, buyTeamStatus, buyTeamBuyPrice,
                    buyTeamBuyTimes, buyTeamBuyTotal, buyTeamBuyEnd, buyTeamBuyId, buyTeamBuyCnt);
            dbm.insert("buy_record", "id", cv);
        }
    }

    /**
     * Fills cv with one buy_record row. buyAppId and itemBuyPrice are omitted when -1, and
     * categoryName when empty, so those columns stay unset on insert. Team-buy fields and
     * lessonIdStr are always written.
     */
    @SuppressWarnings("OverlyLongMethod")
    private void setBuyRecordValues(ContentValues cv, int dtoId, String dtoIdentifier, int dtoCompanyId, String dtoCompanyIdentifier,
                                    int buyCompanyId, int dtoType, int dtoMemberId, int dtoGoodsType, long dtoTime,
                                    long ptStartTime, long ptEndTime, String dtoName, double dtoPrice, String dtoAuthor,
                                    String dtoCover, String dtoCategoryName, int buyRecordPeriodGoodsId,
                                    int buyAppId, String lessonIdStr, int itemBuyPartWholeStatus, double itemBuyPrice,
                                    int buyTeamBuyStatus, int buyTeamStatus, double buyTeamBuyPrice, int buyTeamBuyTimes,
                                    int buyTeamBuyTotal, long buyTeamBuyEnd, int buyTeamBuyId, int buyTeamBuyCnt) {
        // Clearing is required because the same ContentValues is reused for every inserted row.
        cv.clear();

        cv.put("buy_team_buy_status", buyTeamBuyStatus);
        cv.put("buy_team_status", buyTeamStatus);
        cv.put("buy_team_buy_price", buyTeamBuyPrice);
        cv.put("buy_team_buy_times", buyTeamBuyTimes);
        cv.put("buy_team_buy_total", buyTeamBuyTotal);
        cv.put("buy_team_buy_end", buyTeamBuyEnd);
        cv.put("buy_team_buy_id", buyTeamBuyId);
        cv.put("buy_team_buy_cnt", buyTeamBuyCnt);

        if (buyAppId != -1) {
            cv.put("buy_app_id", buyAppId);
        }
        cv.put("buy_lesson_id", lessonIdStr);
        cv.put("part_whole_status", itemBuyPartWholeStatus);
        if (itemBuyPrice != -1) {
            cv.put("item_buy_price", itemBuyPrice);
        }
        cv.put("id", dtoId);
        cv.put("identifier", dtoIdentifier);
        cv.put("company_id", dtoCompanyId);
        cv.put("company_identifier", dtoCompanyIdentifier);
        cv.put("buy_company_id", buyCompanyId);
        cv.put("type", dtoType);
        cv.put("member_id", dtoMemberId);
        cv.put("goods_type", dtoGoodsType);
        cv.put("name", dtoName);
        cv.put("price", dtoPrice);
        cv.put("author", dtoAuthor);
        cv.put("cover", dtoCover);
        if (!TextUtils.isEmpty(dtoCategoryName))
            cv.put("category_name", dtoCategoryName);
        cv.put("time", dtoTime);
        cv.put("start_time", ptStartTime);
        cv.put("expiration_time", ptEndTime);
        cv.put("buy_record_period_goods_id", buyRecordPeriodGoodsId);
    }

    /**
     * Moves a guest's collections to memberId, then deletes the guest's buy records and orders and
     * clears the guest's balance. Only the first member row with member_type 2 is used.
     */
    public void deleteGuestDataWhenLogin(BookshelfDBMP dbm, int memberId) {
        //已登录,将游客的数据删掉,member_type=2的时候是游客身份
        int guestId = -1;
        Cursor cursor = dbm.query("member", new String[]{"member_id"}, "member_type"
                + " =?", new String[]{String.valueOf(2)}, null, null, null);
        // With no guest row, guestId stays -1 and the guest block below is skipped.
        if (cursor != null && cursor.moveToNext()) {
            guestId = cursor.getInt(cursor.getColumnIndex("member_id"));
        }
        dbm.closeCursor(cursor);

        //删除个性化表的所有数据
        RelWebUrlSeriesDAO.getInstance().delPersonalRel(dbm);
        // The personalised-relation delete above runs in every case. The steps in this block run
        // only when a guest was found, and collections are passed over before the guest's other
        // data is removed.
        if (guestId != -1) {
            //将游客的收藏转给当前会员
            BookcaseDAO.getInstance().passCollectBetweenUser(dbm, guestId, memberId);

            //删除游客的购买记录
            dbm.delete("buy_record", "member_id =?", new String[]{String.valueOf(guestId)});
            //删除游客的订单
            deletePayOrderByMember(dbm, guestId);
            //清除游客的余额为0
            UserTokenDAO.getInstance().clearMemberYue(dbm, guestId);
        }
    }
}
