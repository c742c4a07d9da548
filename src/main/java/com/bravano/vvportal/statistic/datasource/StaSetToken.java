/*
 * Entity for the set_token table: the values passed up to the StaCommon constructor, plus the int
 * ntk, which is set here.
 */
package com.bravano.vvportal.statistic.datasource;

import androidx.room.Entity;

@Entity(tableName = "set_token")
public class StaSetToken extends StaCommon {

    /*
    根据消息token操作用户的“是否需要提示消息”
     */
    public int ntk;

    public StaSetToken(String openAppId, int userId, String oldVerName, long actTime, int userType,
                       int ntk) {
        super(openAppId, userId, oldVerName, actTime, userType);
        this.ntk = ntk;
    }
}
