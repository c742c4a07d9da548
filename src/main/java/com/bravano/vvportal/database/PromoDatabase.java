/*
 * Holds a single process-wide Room database, promo.db, with the PromoData and DistributorData
 * entities, created lazily by getInstance and exposing one DAO for each.
 */
package com.bravano.vvportal.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bravano.vvportal.promo.datasource.DistributorData;
import com.bravano.vvportal.promo.datasource.DistributorDataDao;
import com.bravano.vvportal.promo.datasource.PromoData;
import com.bravano.vvportal.promo.datasource.PromoDataDao;

@Database(entities = {PromoData.class, DistributorData.class}, version = 1)
public abstract class PromoDatabase extends RoomDatabase {

    private static final String DB_NAME = "promo.db";

    // volatile so the unlocked first check in getInstance sees a fully built database.
    private static volatile PromoDatabase instance;

    public static PromoDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (PromoDatabase.class) {
                if (instance == null) {
                    // Built from the application context, so the singleton keeps no Activity
                    // alive; allowMainThreadQueries lets DAO calls run on the UI thread without
                    // throwing.
                    instance = Room.databaseBuilder(context.getApplicationContext(), PromoDatabase.class, DB_NAME)
                            // 扫码结果在界面流程中直接读写
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract PromoDataDao getPromoDao();

    public abstract DistributorDataDao getDistributorDao();
}
