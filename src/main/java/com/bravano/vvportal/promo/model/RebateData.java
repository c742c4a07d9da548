/*
 * Describes one rebate income or one withdrawal record and turns its raw time and amount into list
 * display strings. The full constructor fills the item and buyer fields for income. The
 * two-argument constructor sets only time and amount, leaving the other fields null or zero.
 * prepareDate must run before the record is wrapped in a PromoEntry or bound to PromoHolder, since
 * both read the strings it derives.
 */
package com.bravano.vvportal.promo.model;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 一条返利（收入）或提现记录
 */
public class RebateData implements Serializable {
    public int itemId;
    public String itemIdentify;
    public int companyId;
    public String companyIdentify;
    public String itemName;
    public String itemCover;
    public int itemType;
    public int itemBookType;
    // 秒
    public long buyTime;
    public String buyName;
    public double rebatePrice;

    // 列表显示用：所属月份、时间、金额
    public String monthStr;
    public String timeStr;
    public String priceStr;

    public RebateData(int itemId, String itemIdentify, int companyId, String companyIdentify, String itemName, String itemCover,
                      int itemType, int itemBookType, long buyTime, String buyName, double rebatePrice) {
        this.itemId = itemId;
        this.itemIdentify = itemIdentify;
        this.companyId = companyId;
        this.companyIdentify = companyIdentify;
        this.itemName = itemName;
        this.itemCover = itemCover;
        this.itemType = itemType;
        this.itemBookType = itemBookType;
        this.buyTime = buyTime;
        this.buyName = buyName;
        this.rebatePrice = rebatePrice;
    }

    /**
     * 提现记录
     */
    public RebateData(long cashTime, double cashAmount) {
        this.buyTime = cashTime;
        this.rebatePrice = cashAmount;
    }

    public void prepareDate(SimpleDateFormat sdf, SimpleDateFormat stf, DecimalFormat df4) {
        // buyTime holds seconds while Date expects milliseconds, so it is multiplied by 1000.
        Date date = new Date(buyTime * 1000L);
        // The caller supplies the formatters, so one set can be shared across a whole list.
        // SimpleDateFormat is not thread-safe, so shared instances must be used from one thread at
        // a time.
        monthStr = sdf.format(date);
        timeStr = stf.format(date);
        priceStr = df4.format(rebatePrice);
    }
}
