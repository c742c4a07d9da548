/*
 * Describes one purchased item for a member: item metadata, buy and validity timestamps, the
 * linked PeriodGoods offer, the part or whole purchase status, the lessons bought and group-buy
 * state. The constructor copies its arguments and derives two values: lessonIdList, parsed from
 * lessonIdStr by PeriodGoodsBuyRecord, and mIT, built from id and type. equals and hashCode use
 * the same nine fields. compareTo sorts purchases newest first by buyTime.
 */
package com.bravano.vvportal.entity;

import com.bravano.vvportal.goods.bean.PeriodGoodsBuyRecord;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class Purchase implements Serializable,Comparable<Purchase> {

    /**
     * Built once from id and type in the constructor. Later changes to the public id or type
     * fields do not update it.
     */
    public final IdType mIT;
    public final double itemBuyPrice;
    public int id;
    public String identifier;
    public int companyId;
    public String companyIdentifier;
    public int buyCompanyId;
    public int type;
    public int memberId;
    public int goodsType;
    public String name;
    public double price;
    public String cover;
    public String author;
    public String categoryName;
    public int dStatus;
    public Goods goods;
    public long buyTime;
    public long startTime;
    public long endTime;
    public int buyAppId;
    public int itemBuyPartWholeStatus;
    public String lessonIdStr;
    /**
     * Filled only by the constructor from lessonIdStr. Reassigning lessonIdStr afterwards leaves
     * this list unchanged, while equals and hashCode read the string.
     */
    public List<String> lessonIdList;
    public PeriodGoods periodGoods;
    public boolean periodAuthorized;

    public int buyTeamBuyStatus;
    public int buyTeamStatus;
    public double buyTeamBuyPrice;
    public int buyTeamBuyTimes;
    public int buyTeamBuyTotal;
    public long buyTeamBuyEnd;
    public int buyTeamBuyId;
    public int buyTeamBuyCnt;

    public Purchase(int id, String identifier, int companyId, String companyIdentifier, int buyCompanyId, int type,
                    int memberId, int goodsType, String name, double price, String cover, String author,
                    String categoryName,
                    int dStatus, Goods goods, long buyTime, long startTime, long endTime, PeriodGoods periodGoods,
                    boolean periodAuthorized, int buyAppId,
                    String lessonIdStr, int itemBuyPartWholeStatus, double itemBuyPrice,
                    int buyTeamBuyStatus,int buyTeamStatus,double buyTeamBuyPrice,int buyTeamBuyTimes,int buyTeamBuyTotal,long buyTeamBuyEnd,int buyTeamBuyId,int buyTeamBuyCnt) {

        this.buyTeamBuyStatus = buyTeamBuyStatus;
        this.buyTeamStatus = buyTeamStatus;
        this.buyTeamBuyPrice = buyTeamBuyPrice;
        this.buyTeamBuyTimes = buyTeamBuyTimes;
        this.buyTeamBuyTotal = buyTeamBuyTotal;
        this.buyTeamBuyEnd = buyTeamBuyEnd;
        this.buyTeamBuyId = buyTeamBuyId;
        this.buyTeamBuyCnt = buyTeamBuyCnt;

        this.itemBuyPrice = itemBuyPrice;

        this.id = id;
        this.identifier = identifier;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.buyCompanyId = buyCompanyId;
        this.type = type;
        this.memberId = memberId;
        this.goodsType = goodsType;
        this.name = name;
        this.price = price;
        this.cover = cover;
        this.author = author;
        this.categoryName = categoryName;
        this.dStatus = dStatus;
        this.goods = goods;
        this.buyTime = buyTime;
        this.startTime = startTime;
        this.endTime = endTime;
        this.periodGoods = periodGoods;
        this.periodAuthorized = periodAuthorized;
        this.buyAppId = buyAppId;

        this.lessonIdStr = lessonIdStr;
        this.itemBuyPartWholeStatus = itemBuyPartWholeStatus;
        this.lessonIdList = PeriodGoodsBuyRecord.initLessonIdList(lessonIdStr);
        mIT = new IdType(id, type);

    }

    /**
     * True only when buyTeamBuyStatus is 1. The static overload below applies the same test to a
     * bare code.
     */
    public boolean isTeamBuy() {
        return buyTeamBuyStatus == PeriodGoods.BuyTeamBuyStatus.ENABLE;
    }

    /**
     * True only when buyTeamStatus is 2, meaning group forming has ended. A value of 1 or any
     * other code gives false.
     */
    public boolean isTeamBuyOver() {
        return buyTeamStatus == PeriodGoods.BuyTeamStatus.OVER;
    }

    public static boolean isTeamBuy(int status){
        return status == PeriodGoods.BuyTeamBuyStatus.ENABLE;
    }

    public static boolean isTeamBuyOver(int status){
        return status == PeriodGoods.BuyTeamStatus.OVER;
    }

    /**
     * Compares id, company, buyer company, type, the three timestamps, the part or whole status
     * and lessonIdStr. Price, name, goods, periodGoods and every team-buy field are ignored, so
     * two purchases differing only in those fields are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Purchase purchase = (Purchase) obj;
        return id == purchase.id &&
                companyId == purchase.companyId &&
                buyCompanyId == purchase.buyCompanyId &&
                type == purchase.type &&
                buyTime == purchase.buyTime &&
                startTime == purchase.startTime &&
                endTime == purchase.endTime &&
                itemBuyPartWholeStatus == purchase.itemBuyPartWholeStatus &&
                Objects.equals(lessonIdStr, purchase.lessonIdStr);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal purchases land in the same hash
        // bucket.
        return Objects.hash(id, companyId, buyCompanyId, type, buyTime, startTime, endTime, lessonIdStr, itemBuyPartWholeStatus);
    }

    @Override
    public int compareTo(Purchase o) {
        // Negating the comparison gives descending order. For buyTime 200 against 100,
        // Long.compare returns 1, negated to -1, so the 200 purchase sorts first. Only buyTime is
        // compared, so different purchases with the same buyTime compare as 0.
        return -Long.compare(buyTime, o.buyTime);
    }
}
