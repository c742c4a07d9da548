/*
 * Reads and replaces the locally stored list of global image advertisements in table app_ad.
 * update clears the table and inserts one row per AdvertisementBean, so the table always holds
 * exactly the last list written. query reads every row back with the same column mapping,
 * rebuilding the nested ImageUrlBean from the three image columns. The single shared instance
 * holds no data of its own; the caller supplies the BookshelfDBMP for each call.
 */
package com.bravano.vvportal.database.dao.bookshelf;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.datasource.bean.AppInfoBean;

import java.util.ArrayList;
import java.util.List;

public class AppAdDAO {
    /**
     * volatile so that a thread which sees a non-null instance also sees it fully constructed
     * under double-checked locking.
     */
    private static volatile AppAdDAO instance;

    private AppAdDAO() {
    }

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the second
     * check stops two racing threads from both creating one.
     */
    public static AppAdDAO getInstance() {
        if (instance == null) {
            synchronized (AppAdDAO.class) {
                if (instance == null) {
                    instance = new AppAdDAO();
                }
            }
        }
        return instance;
    }

    /**
     * 查询 全局图片广告
     */
    public List<AppInfoBean.AdvertisementBean> query(BookshelfDBMP dbmp) {
        List<AppInfoBean.AdvertisementBean> list = new ArrayList<>();
        // No selection, grouping or ordering, so every stored advertisement comes back in whatever
        // order the database returns rows.
        Cursor cursor = dbmp.query("app_ad", null, null, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The full-size, normal and pad image URLs are grouped into one nested bean before
                // building the advertisement.
                AppInfoBean.AdvertisementBean.ImageUrlBean bean = new AppInfoBean.AdvertisementBean.ImageUrlBean(
                        cursor.getString(cursor.getColumnIndex("image_url_full")),
                        cursor.getString(cursor.getColumnIndex("image_url")),
                        cursor.getString(cursor.getColumnIndex("image_url_pad"))
                );
                AppInfoBean.AdvertisementBean advertisementBean = new AppInfoBean.AdvertisementBean(
                        cursor.getString(cursor.getColumnIndex("link_url")),
                        bean,
                        cursor.getLong(cursor.getColumnIndex("duration")),
                        cursor.getInt(cursor.getColumnIndex("skip_status")),
                        cursor.getInt(cursor.getColumnIndex("link_status")),
                        cursor.getInt(cursor.getColumnIndex("logo_status")),
                        cursor.getString(cursor.getColumnIndex("logo_url")),
                        cursor.getInt(cursor.getColumnIndex("memo"))
                );

                list.add(advertisementBean);
            }
        }

        // Runs after the loop, so the cursor is closed whether or not any rows were read.
        dbmp.closeCursor(cursor);

        return list;
    }

    /**
     * 插入 更新 全局图片广告
     */
    public void update(BookshelfDBMP dbmp, List<AppInfoBean.AdvertisementBean> list) {
        // The where clause "1=1" matches every row, so the whole table is emptied first; passing
        // an empty list leaves no advertisements stored.
        dbmp.delete("app_ad", "1=1", null);

        // One ContentValues is reused for all rows and cleared each pass, so no value from the
        // previous bean carries into the next insert.
        ContentValues cv = new ContentValues();

        for (AppInfoBean.AdvertisementBean bean : list) {
            cv.clear();
            cv.put("link_url", bean.linkUrl);
            // bean.imageUrlBean must be non-null here, or this line throws before anything is
            // inserted for that bean.
            cv.put("image_url_full", bean.imageUrlBean.imageUrlFull);
            cv.put("image_url", bean.imageUrlBean.imageUrl);
            cv.put("image_url_pad", bean.imageUrlBean.imageUrlPad);
            cv.put("duration", bean.duration);
            cv.put("skip_status", bean.skipStatus);
            cv.put("link_status", bean.linkStatus);
            cv.put("logo_status", bean.logoStatus);
            cv.put("logo_url", bean.logoUrl);
            cv.put("memo", bean.memo);

            dbmp.insert("app_ad", null, cv);
        }
    }
}
