/*
 * Room entity for the first_wake_sleep table, adding one integer openOrClose column to the common
 * StaCommon fields.
 */
package com.bravano.vvportal.statistic.datasource;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

@Entity(tableName = "first_wake_sleep")
public class StaFirstWakeSleep extends StaCommon {
    @ColumnInfo(name = "openOrClose")
    public int openOrClose;

    public StaFirstWakeSleep(String openAppId, int userId, int userType, String oldVerName, long actTime, int openOrClose) {
        super(openAppId, userId, oldVerName, actTime, userType);
        this.openOrClose = openOrClose;
    }

}
