/*
 * Room entity for the wake_sleep table, adding an int openOrClose to the StaCommon fields; the
 * parent constructor takes userType last.
 */
package com.bravano.vvportal.statistic.datasource;

import androidx.room.Entity;

@Entity(tableName = "wake_sleep")
public class StaWakeSleep extends StaCommon {
    public int openOrClose;

    public StaWakeSleep(String openAppId, int userId, int userType, String oldVerName, long actTime, int openOrClose) {
        super(openAppId, userId, oldVerName, actTime, userType);
        this.openOrClose = openOrClose;
    }
}
