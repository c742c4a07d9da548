/*
 * Stores the baby profile of the logged-in member in table baby_info, keyed by the member id from
 * VVPApplication.instance.member. update replaces that member's row; query rebuilds a BabyInfo
 * from it, attaching the birth growth record from GrowthRecordDAO and restoring the rare-disease
 * data through the bean's serialize and deserialize pair. Both methods read the member's id
 * directly, so a logged-in member is required.
 */
package com.bravano.vvportal.database.dao.bookshelf;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.baby.bean.BabyInfo;
import com.bravano.vvportal.baby.bean.GrowthRecord;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;

public class BabyInfoDAO {
    private static volatile BabyInfoDAO instance;

    private BabyInfoDAO() {
    }

    public static BabyInfoDAO getInstance() {
        if (instance == null) {
            synchronized (BabyInfoDAO.class) {
                if (instance == null) {
                    instance = new BabyInfoDAO();
                }
            }
        }
        return instance;
    }

    /**
     * 插入 更新 宝宝信息
     */
    public void update(BookshelfDBMP dbmp, BabyInfo bean) {
        // The row is keyed by the current member's id rather than by any field of the bean, so
        // each member keeps at most one profile through this method.
        dbmp.delete("baby_info", "baby_uid =?", new String[]{String.valueOf(VVPApplication.instance.member.id)});

        ContentValues cv = new ContentValues();
        cv.put("baby_uid", VVPApplication.instance.member.id);
        cv.put("baby_stage", bean.stage);
        cv.put("baby_due_date", bean.dueDate);
        cv.put("baby_ges_week", bean.gestationWeeks);
        cv.put("baby_sex", bean.sex);
        cv.put("baby_birthday", bean.birthday);
        cv.put("baby_nickname", bean.nickName);
        cv.put("baby_blood_type", bean.bloodType);
        // Rare-disease data is stored as a single string; query reverses it with
        // deserializeRareDisease, so the two formats must match.
        cv.put("baby_rare_disease", bean.serializeRareDisease());
        dbmp.insert("baby_info", null, cv);
    }

    /**
     * 查询 宝宝信息
     */
    public BabyInfo query(BookshelfDBMP dbmp) {
        Cursor cursor = dbmp.query("baby_info", null, "baby_uid =?", new String[]{String.valueOf(VVPApplication.instance.member.id)}, null, null, null);

        BabyInfo babyInfo = null;

        if (cursor != null && cursor.moveToNext()) {
            // The birth growth record is looked up only when a profile row exists, using the same
            // dbmp.
            GrowthRecord birth = GrowthRecordDAO.getInstance().queryBornBR(dbmp);
            // The rare-disease argument is passed as null and filled in just below from the stored
            // string.
            babyInfo = new BabyInfo(VVPApplication.instance.member.id,
                    cursor.getInt(cursor.getColumnIndex("baby_stage")),
                    cursor.getLong(cursor.getColumnIndex("baby_due_date")),
                    cursor.getInt(cursor.getColumnIndex("baby_ges_week")),
                    cursor.getInt(cursor.getColumnIndex("baby_sex")),
                    cursor.getLong(cursor.getColumnIndex("baby_birthday")),
                    cursor.getString(cursor.getColumnIndex("baby_nickname")),
                    cursor.getString(cursor.getColumnIndex("baby_blood_type")),
                    null,
                    birth);
            //反序列化
            babyInfo.deserializeRareDisease(cursor.getString(cursor.getColumnIndex("baby_rare_disease")));
        }

        dbmp.closeCursor(cursor);

        // Returns null when the current member has no stored profile.
        return babyInfo;
    }
}
