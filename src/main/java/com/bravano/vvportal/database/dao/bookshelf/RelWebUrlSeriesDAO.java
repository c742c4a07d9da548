/*
 * Keeps rel_web_url_series in step with a series' web URLs. delInsertRelation wipes the rows for
 * one series and app, then inserts one row per entity, refilling a single ContentValues through
 * setContentValues on each pass. delPersonalRel removes every row stamped with secondary status
 * 16, whatever its series or app.
 */
package com.bravano.vvportal.database.dao.bookshelf;

import android.content.ContentValues;

import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.entity.WebUrlEntity;

import java.util.List;

public class RelWebUrlSeriesDAO {
    private static volatile RelWebUrlSeriesDAO instance;

    private RelWebUrlSeriesDAO() {
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock makes sure only one instance is created.
     */
    public static RelWebUrlSeriesDAO getInstance() {
        if (instance == null) {
            synchronized (RelWebUrlSeriesDAO.class) {
                if (instance == null) {
                    instance = new RelWebUrlSeriesDAO();
                }
            }
        }
        return instance;
    }

    /**
     * An empty list leaves no rows for the series and app. The delete keys on the seriesId
     * argument, while each inserted row takes its series_id from the entity.
     */
    public void delInsertRelation(BookshelfDBMP dbmp, int seriesId, List<WebUrlEntity> list, int appId, int secondaryStatus) {
        dbmp.delete("rel_web_url_series",
                "series_id =? AND app_id =?", new String[]{String.valueOf(seriesId), String.valueOf(appId)});

        ContentValues values = new ContentValues();
        for (WebUrlEntity e : list) {
            setContentValues(values, e, appId, secondaryStatus);
            dbmp.insert("rel_web_url_series", "series_id", values);
        }
    }

    public void delPersonalRel(BookshelfDBMP dbmp) {
        // 16: personal series secondary status
        dbmp.delete("rel_web_url_series",
                "series_secondary_status =?", new String[]{String.valueOf(16)});
    }

    private void setContentValues(ContentValues contentValues, WebUrlEntity e, int appId, int secondaryStatus) {
        // Needed because the caller reuses one buffer for every row.
        contentValues.clear();
        contentValues.put("web_url_id", e.id);
        contentValues.put("series_id", e.seriesId);
        contentValues.put("service_id", e.serviceId);
        contentValues.put("service_type", e.serviceType);
        contentValues.put("web_order", e.order);
        contentValues.put("app_id", appId);
        contentValues.put("series_secondary_status", secondaryStatus);
    }
}
