/*
 * Holds one purchase record for period goods: the constructor copies the buy, period, group-buy
 * and price values into fields. It also turns the comma-separated lesson id text into lessonIdList
 * once. isPart and isWhole then read wholeStatus to tell which kind of purchase it was.
 */
package com.bravano.vvportal.goods.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PeriodGoodsBuyRecord implements Serializable {

    /**
     * This is the only final field, so it keeps the value it was constructed with.
     */
    public final boolean authorized;

    public long buyTime;
    public long startTime;
    public long endTime;

    public int wholeStatus;
    public double buyPrice;

    public int buyAppId;

    public int buyTeamBuyStatus;

    public int buyTeamStatus;
    public double buyTeamBuyPrice;
    public int buyTeamBuyTimes;
    public int buyTeamBuyTotal;
    public long buyTeamBuyEnd;
    public int buyTeamBuyId;
    public int buyTeamBuyCnt;


    public String lessonIdStr;

    /**
     * This is filled once from lessonIdStr in the constructor, so a later assignment to
     * lessonIdStr leaves this list unchanged.
     */
    public List<String> lessonIdList;

    public PeriodGoodsBuyRecord(long buyTime, long startTime, long endTime, int wholeStatus, String lessonIdStr, boolean authorized,
                                int buyTeamBuyStatus, int buyTeamStatus, double buyTeamBuyPrice, int buyTeamBuyTimes,
                                int buyTeamBuyTotal, long buyTeamBuyEnd, int buyTeamBuyId, int buyTeamBuyCnt, double buyPrice, int buyAppId) {
        this.buyPrice = buyPrice;
        this.buyAppId = buyAppId;
        this.buyTeamBuyStatus = buyTeamBuyStatus;
        this.buyTeamStatus = buyTeamStatus;
        this.buyTeamBuyPrice = buyTeamBuyPrice;
        this.buyTeamBuyTimes = buyTeamBuyTimes;
        this.buyTeamBuyTotal = buyTeamBuyTotal;
        this.buyTeamBuyEnd = buyTeamBuyEnd;
        this.buyTeamBuyId = buyTeamBuyId;
        this.buyTeamBuyCnt = buyTeamBuyCnt;
        this.authorized = authorized;
        this.buyTime = buyTime;
        this.startTime = startTime;
        this.endTime = endTime;
        this.wholeStatus = wholeStatus;
        this.lessonIdStr = lessonIdStr;
        this.lessonIdList = initLessonIdList(lessonIdStr);
    }

    /**
     * Null or empty input gives a new empty ArrayList. Otherwise it returns a fixed-size list
     * backed by the split array, which rejects add and remove. For example, "12,34" gives
     * ["12","34"], and "12,,34" keeps an empty middle entry.
     */
    public static List<String> initLessonIdList(String lessonIdStr) {
        List<String> l = null;
        if (!TextUtils.isEmpty(lessonIdStr))
            l = Arrays.asList(lessonIdStr.split(","));

        return l == null ? new ArrayList<String>() : l;
    }

    /**
     * A wholeStatus of 2 means part, 1 means whole, and any other value makes both checks false.
     */
    public boolean isPart() {
        return wholeStatus == 2;
    }

    public boolean isWhole() {
        return wholeStatus == 1;
    }
}
