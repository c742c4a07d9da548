/*
 * Reads and writes the growth_record table for the current member, keyed by
 * VVPApplication.instance.member.id, which must be set before any call. queryBornBR returns only
 * the newest record by gr_ct, query returns all of them newest first, and updateAll replaces the
 * member's whole set. update, insert and del work on a single record identified by gr_id. Each
 * method runs directly on the passed BookshelfDBMP, and the singleton holds no state.
 */
package com.bravano.vvportal.database.dao.bookshelf;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.baby.bean.GrowthRecord;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;

import java.util.ArrayList;
import java.util.List;

public class GrowthRecordDAO {

    private volatile static GrowthRecordDAO instance;
    private GrowthRecordDAO() {
    }
    public static GrowthRecordDAO getInstance() {
        if (instance == null) {
            synchronized (GrowthRecordDAO.class) {
                if (instance == null) {
                    instance = new GrowthRecordDAO();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the member has no rows. Otherwise it reads only the first row of the
     * gr_ct-descending cursor, which is the most recent record.
     */
    public GrowthRecord queryBornBR(BookshelfDBMP dbmp) {
        GrowthRecord gr = null;

        Cursor cursor = dbmp.query(
                "growth_record",
                null,
                "gr_user_id =?",
                new String[] {
                        String.valueOf(VVPApplication.instance.member.id)
                },
                null, null,
                "gr_ct DESC ");
        if (null != cursor && cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("gr_id"));
            double weight = cursor.getDouble(cursor.getColumnIndex("gr_weight"));
            double height = cursor.getDouble(cursor.getColumnIndex("gr_height"));
            double headSize = cursor.getDouble(cursor.getColumnIndex("gr_head_cir"));
            long ct = cursor.getLong(cursor.getColumnIndex("gr_ct"));
            // The user id comes from the current member rather than from the gr_user_id column,
            // which the query already matched.
            gr = new GrowthRecord(id, VVPApplication.instance.member.id, weight, height, headSize, ct);
        }

        dbmp.closeCursor(cursor);
        return gr;
    }

    public List<GrowthRecord> query(BookshelfDBMP dbmp) {
        List<GrowthRecord> list = new ArrayList<>();
        Cursor cursor = dbmp.query(
                "growth_record",
                null,
                "gr_user_id =?",
                new String[] {
                        String.valueOf(VVPApplication.instance.member.id)
                },
                null, null,
                "gr_ct DESC ");
        // Returns an empty list when the cursor is null or holds no rows. The rows are closed
        // here.
        GrowthRecord gr;
        if (null != cursor) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("gr_id"));
                double weight = cursor.getDouble(cursor.getColumnIndex("gr_weight"));
                double height = cursor.getDouble(cursor.getColumnIndex("gr_height"));
                double headSize = cursor.getDouble(cursor.getColumnIndex("gr_head_cir"));
                long ct = cursor.getLong(cursor.getColumnIndex("gr_ct"));
                gr = new GrowthRecord(id, VVPApplication.instance.member.id, weight, height, headSize, ct);
                list.add(gr);
            }
        }
        dbmp.closeCursor(cursor);
        return list;
    }

    /**
     * Deletes every row for the current member and then inserts the list, so an empty list leaves
     * the member with no records.
     */
    public void updateAll(BookshelfDBMP dbmp,List<GrowthRecord> list) {
        dbmp.delete(
                "growth_record",
                "gr_user_id =?",
                new String[] {
                        String.valueOf(VVPApplication.instance.member.id)});
        // A single ContentValues is reused, and clear() runs before each row so no field carries
        // over from the previous record.
        ContentValues values = new ContentValues();
        for (GrowthRecord gr : list) {
            values.clear();
            values.put("gr_id",                 gr.id);
            // Stamps each row with the current member's id and ignores gr.userId, unlike insert
            // below.
            values.put("gr_user_id",            VVPApplication.instance.member.id);
            values.put("gr_weight",             gr.weight);
            values.put("gr_height",             gr.height);
            values.put("gr_head_cir",           gr.headSize);
            values.put("gr_ct",                 gr.ct);
            dbmp.insert("growth_record", null, values);
        }
    }

    /**
     * Rewrites only the measurements and timestamp; gr_id and the owner stay as they are. Matching
     * on both member and gr_id limits the change to one record.
     */
    public void update(BookshelfDBMP dbmp,GrowthRecord gr) {

        String whereClause = "gr_user_id =? AND gr_id =?";
        String[] whereArgs = new String[] {String.valueOf(VVPApplication.instance.member.id), String.valueOf(gr.id)};

        ContentValues values = new ContentValues();
        values.put("gr_weight",             gr.weight);
        values.put("gr_height",             gr.height);
        values.put("gr_head_cir",           gr.headSize);
        values.put("gr_ct",                 gr.ct);
        dbmp.update("growth_record" ,values, whereClause ,whereArgs);
    }

    /**
     * Writes gr.userId as given instead of the current member's id, so the caller sets the owner.
     */
    public void insert(BookshelfDBMP dbmp,GrowthRecord gr) {
        ContentValues values = new ContentValues();
        values.put("gr_weight",             gr.weight);
        values.put("gr_height",             gr.height);
        values.put("gr_head_cir",           gr.headSize);
        values.put("gr_ct",                 gr.ct);
        values.put("gr_id",                 gr.id);
        values.put("gr_user_id",            gr.userId);

        dbmp.insert("growth_record",null,values);
    }

    /**
     * Matches on the current member as well as gr_id, so a record belonging to another user is
     * never removed.
     */
    public void del(BookshelfDBMP dbmp,GrowthRecord gr) {
        dbmp.delete("growth_record", "gr_user_id =? AND gr_id =?", new String[]{String.valueOf(VVPApplication.instance.member.id), String.valueOf(gr.id)});
    }
}
