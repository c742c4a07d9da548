/*
 * Holds one distributor and promotion id pair, stored as a row of distributor_data under the
 * composite key of appId and baseUrl; valid() reports whether both ids are present and
 * constructPromoData() joins them into one string.
 */
package com.bravano.vvportal.promo.datasource;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

import com.bravano.vvportal.constants.Const;

import java.io.Serializable;

@Entity(tableName = "distributor_data", primaryKeys = {"appId", "baseUrl"})
public class DistributorData implements Serializable {
    @ColumnInfo(name = "appId")
    @NonNull
    public int appId;

    @ColumnInfo(name = "baseUrl")
    @NonNull
    public String baseUrl;

    @ColumnInfo(name = "distributorId")
    public String distributorId;

    @ColumnInfo(name = "promotionId")
    public String promotionId;

    // Sets the key to the fixed default appId and Const.BASE_URL and leaves both ids null, so
    // valid() stays false until they are assigned.
    public DistributorData() {
        this.appId = 1557048431;
        this.baseUrl = Const.BASE_URL;
    }

    public DistributorData(int appId, String baseUrl, String distributorId, String promotionId) {
        this.appId = appId;
        this.baseUrl = baseUrl;
        this.distributorId = distributorId;
        this.promotionId = promotionId;
    }

    public boolean valid(){
        if(TextUtils.isEmpty(distributorId) || TextUtils.isEmpty(promotionId)){
            return false;
        }else{
            return true;
        }
    }

    // Joins the ids with "//", for example "D1" and "P9" give "D1//P9"; a null id is appended as
    // the text "null", which valid() rules out.
    public String constructPromoData() {
        StringBuilder sb = new StringBuilder();
        sb.append(distributorId).append("//");
        sb.append(promotionId);
        return sb.toString();
    }
}
