/*
 * Holds one promotion record in promo_data under the appId and baseUrl key: the cID, cUID and dID
 * values and a start and end time, all as strings. valid() needs all five to be non-empty, and
 * constructPromoData() joins them.
 */
package com.bravano.vvportal.promo.datasource;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

import com.bravano.vvportal.constants.Const;

import java.io.Serializable;

/**
 * canvasser, distributor, promotion code
 */
@Entity(tableName = "promo_data", primaryKeys = {"appId", "baseUrl"})
public class PromoData implements Serializable {

    @ColumnInfo(name = "appId")
    @NonNull
    public int appId;

    @ColumnInfo(name = "baseUrl")
    @NonNull
    public String baseUrl;

    @ColumnInfo(name = "cID")
    public String cID;

    @ColumnInfo(name = "cUID")
    public String cUID;

    @ColumnInfo(name = "dID")
    public String dID;

    // The times are stored as plain text, and nothing here checks their format.
    @ColumnInfo(name = "startTime")
    public String startTime;

    @ColumnInfo(name = "endTime")
    public String endTime;

    // Sets the key to the fixed default appId and Const.BASE_URL with all five values null, so
    // valid() is false until each is filled.
    public PromoData() {
        this.appId = 1557048431;
        this.baseUrl = Const.BASE_URL;
    }

    public PromoData(int appId, String baseUrl
            , String cID, String cUID, String dID
            , String startTime, String endTime) {
        this.appId = appId;
        this.baseUrl = baseUrl;
        this.cID = cID;
        this.cUID = cUID;
        this.dID = dID;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public boolean valid(){
        if(TextUtils.isEmpty(cID) || TextUtils.isEmpty(cUID) || TextUtils.isEmpty(dID)
                || TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)){
            return false;
        }else{
            return true;
        }
    }

    // Joins the five values in order with "//", for example "A", "B", "C", "1" and "2" give
    // "A//B//C//1//2"; a null value appears as "null".
    public String constructPromoData() {
        StringBuilder sb = new StringBuilder();
        sb.append(cID).append("//");
        sb.append(cUID).append("//");
        sb.append(dID).append("//");
        sb.append(startTime).append("//");
        sb.append(endTime);
        return sb.toString();
    }
}
