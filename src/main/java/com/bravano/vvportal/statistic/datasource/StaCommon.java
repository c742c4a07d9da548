package com.bravano.vvportal.statistic.datasource;

import androidx.room.ColumnInfo;
import androidx.room.PrimaryKey;

public class StaCommon {

    /**
     * 0 marks an unsaved record; the insert SQL turns 0 into NULL so the database assigns the id.
     */
    @PrimaryKey(autoGenerate = true)
    public int _id;

    @ColumnInfo(name = "openAppId")
    public String openAppId;

    @ColumnInfo(name = "userId")
    public int userId;

    @ColumnInfo(name = "userType")
    public int userType;

    @ColumnInfo(name = "oldVerName")
    public String oldVerName;

    @ColumnInfo(name = "actTime")
    public long actTime;

    /**
     * Parameter order differs from the subclass constructors, which take userType before
     * oldVerName.
     */
    public StaCommon(String openAppId, int userId, String oldVerName, long actTime, int userType) {
        this.userType = userType;
        this.openAppId = openAppId;
        this.userId = userId;
        this.oldVerName = oldVerName;
        this.actTime = actTime;
    }
}
