/*
 * Stores and reads a flat list of user/service tag triples in send_user_tag through a lazily
 * created singleton. add writes one row, query rebuilds every row into a SendUserTag, and del
 * empties the table. Nothing here checks for duplicates, so calling add twice with the same tag
 * writes two rows.
 */
package com.bravano.vvportal.database.dao.bookshelf;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.bean.SendUserTag;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;

import java.util.ArrayList;
import java.util.List;

public class SendUserTagDAO {
    private static volatile SendUserTagDAO instance;

    private SendUserTagDAO() {
    }

    public static SendUserTagDAO getInstance() {
        if (instance == null) {
            synchronized (SendUserTagDAO.class) {
                if (instance == null) {
                    instance = new SendUserTagDAO();
                }
            }
        }
        return instance;
    }

    public List<SendUserTag> query(BookshelfDBMP dbmp) {
        List<SendUserTag> list = new ArrayList<>();
        // Null columns and selection fetch every row with all columns; a null cursor yields an
        // empty list.
        Cursor cursor = dbmp.query("send_user_tag", null, null, null, null, null, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                int sutUserId = cursor.getInt(cursor.getColumnIndex("sut_user_id"));
                int sutServiceId = cursor.getInt(cursor.getColumnIndex("sut_service_id"));
                int sutServiceType = cursor.getInt(cursor.getColumnIndex("sut_service_type"));
                SendUserTag sendUserTag = new SendUserTag(sutUserId, sutServiceId, sutServiceType);
                list.add(sendUserTag);
            }
        }
        dbmp.closeCursor(cursor);
        return list;
    }

    public void del(BookshelfDBMP dbmp) {
        // The always-true selection deletes every row.
        dbmp.delete("send_user_tag", "1=1", null);
    }

    public void add(BookshelfDBMP dbmp, SendUserTag s) {
        ContentValues values = new ContentValues();
        values.put("sut_user_id", s.userId);
        values.put("sut_service_id", s.serviceId);
        values.put("sut_service_type", s.serviceType);
        // A null nullColumnHack is fine, since values always holds three columns.
        dbmp.insert("send_user_tag", null, values);
    }
}
