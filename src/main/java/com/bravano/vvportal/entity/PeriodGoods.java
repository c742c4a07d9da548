/*
 * Holds one time-limited sale offer for an item, with two parallel sets of terms: whole-sale
 * fields (status, days, start, end, discount*) and part-sale fields (the part* fields). Methods
 * that take a saleMethod argument pick between the two sets. SaleMethod.WHOLE reads the whole
 * fields, and every other value reads the part fields. Integer code fields are compared against
 * the constants in the nested classes, and most fields default to -1 when not supplied. Equality
 * depends on id alone.
 */
package com.bravano.vvportal.entity;

import com.bravano.vvportal.goods.bean.PeriodGoodsBuyRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PeriodGoods implements Serializable{
    public static final long FOREVER_END_TIME = 9999999999L;

    /**
     * The only field equals compares, so two offers with the same id are equal whatever their
     * prices or dates.
     */
    public int id;
    public int itemId;
    public int itemType;
    public int status;
    public int days;
    public long start;
    public long end;
    /**
     * A -1 marks a value the caller did not supply. The short constructor leaves every such field
     * at -1, so each predicate below that compares one of them to 0, 1 or 2 returns false for that
     * object.
     */
    public long discountStart = -1;
    public long discountEnd = -1;
    public double discountPrice = -1;
    public double curPrice = -1;
    public double oriPrice = -1;
    public int isActive;
    public int payStatus = -1;
    public int charge = -1;
    public int discountStatus = -1;
    public String memo;
    public int source = -1;
    public int trialNo = -1;
    public int saleChannel = -1;
    public int salePartStatus = -1;
    public int saleWholeStatus = -1;
    public long updateTime = -1;
    public int partStatus = -1;
    public int partDays = -1;
    public long partStart = -1;
    public long partEnd = -1;
    public double partPrice = -1;
    public int partDiscountStatus = -1;
    public double partDiscountPrice = -1;
    public long partDiscountStart = -1;
    public long partDiscountEnd = -1;
    /**
     * This empty default survives only the short constructor. The long constructor overwrites it
     * with whatever list it is given.
     */
    public List<PeriodGoodsBuyRecord> pgbrList = new ArrayList<>();
    /**
     * These three private values are set only by the constructors and read only by toString within
     * this class.
     */
    private long buyTime;
    private long buyStartTime;
    private long buyEndTime;
    public boolean authorized;
    /**
     * No constructor assigns this set or authorized, so both start empty or false until a caller
     * fills them in.
     */
    public Set<String> authorizedLessonSet = new HashSet<>();
    @Deprecated
    public boolean enable;

    /**
     * Compared by isTeamBuyEnable against BuyTeamStatus codes. The short constructor leaves it at
     * -1, which reads as not in progress.
     */
    public int teamStatus = -1;

    public double teamPrice = -1;

    public int teamTimes = -1;//成团人数

    public int teamTotal = -1;//限制次数

    /**
     * Assigns every field except authorized and authorizedLessonSet. The argument order differs
     * from the field order, for example isActive comes before the discount values, so check
     * positions when adding parameters.
     */
    public PeriodGoods(int id, int itemId, int itemType, int status, int days, long start, long end, int isActive,
                       long discountStart, long discountEnd, double discountPrice, double curPrice, double oriPrice,
                       int payStatus, boolean enable, int charge, int discountStatus, String memo, int source,
                       int trialNo, int saleChannel, int salePartStatus, int saleWholeStatus, long updateTime,
                       int partStatus, int partDays, long partStart, long partEnd, double partPrice,
                       double partDiscountPrice, int partDiscountStatus,
                       long partDiscountStart, long partDiscountEnd,
                       List<PeriodGoodsBuyRecord> pgbrList,
                       long buyTime, long buyStartTime, long buyEndTime,
                       int teamStatus, double teamPrice, int teamTimes, int teamTotal) {

        this.teamStatus = teamStatus;
        this.teamPrice = teamPrice;
        this.teamTimes = teamTimes;
        this.teamTotal = teamTotal;
        this.buyTime = buyTime;
        this.buyStartTime = buyStartTime;
        this.buyEndTime = buyEndTime;
        this.charge = charge;
        this.discountStatus = discountStatus;
        this.memo = memo;
        this.source = source;
        this.trialNo = trialNo;
        this.saleChannel = saleChannel;
        this.salePartStatus = salePartStatus;
        this.saleWholeStatus = saleWholeStatus;
        this.updateTime = updateTime;
        this.partStatus = partStatus;
        this.partDays = partDays;
        this.partStart = partStart;
        this.partEnd = partEnd;
        this.partPrice = partPrice;
        this.partDiscountPrice = partDiscountPrice;
        this.partDiscountStatus = partDiscountStatus;
        this.partDiscountStart = partDiscountStart;
        this.partDiscountEnd = partDiscountEnd;
        this.pgbrList = pgbrList;

        this.enable = enable;
        this.id = id;
        this.itemId = itemId;
        this.itemType = itemType;
        this.status = status;
        this.days = days;
        this.start = start;
        this.end = end;
        this.isActive = isActive;
        this.discountStart = discountStart;
        this.discountEnd = discountEnd;
        this.discountPrice = discountPrice;
        this.curPrice = curPrice;
        this.oriPrice = oriPrice;
        this.payStatus = payStatus;
    }
    /**
     * Sets only the identity, timing and buy-time fields. Pricing, discount, part-sale, channel
     * and team fields stay at their declared defaults, mostly -1.
     */
    public PeriodGoods(int id, int itemId, int itemType, int status, int days, long start, long end, int isActive,
                       long buyTime, long buyStartTime, long buyEndTime) {

        this.id = id;
        this.itemId = itemId;
        this.itemType = itemType;
        this.status = status;
        this.days = days;
        this.start = start;
        this.end = end;
        this.isActive = isActive;

        this.buyTime = buyTime;
        this.buyStartTime = buyStartTime;
        this.buyEndTime = buyEndTime;

    }

    /**
     * Identity is the id alone, so any other field can differ between two equal objects.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PeriodGoods goods = (PeriodGoods) o;
        return id == goods.id;
    }

    /**
     * Codes held by status (whole sale) and partStatus (part sale). They are read by
     * periodGoodsForever, periodGoodsDays and periodGoodsRange.
     */
    public static abstract class Status {
        public static final int FOREVER = 0;
        public static final int BEGIN_FROM_PURCHASE = 1;
        public static final int PERIOD_TIME = 2;
    }

    public static abstract class Activate {
        public static final int NOT_ACTIVATE = 0;
        public static final int IS_ACTIVATE = 1;
    }

    public static abstract class Enable {
        //0表示disable
        public static final int DISABLE = 0;
        //1表示enable（默认）
        public static final int ENABLE = 1;
    }

    public static abstract class Source {
        //1表示订单
        public static final int GOODS = 1;
        //2表示二维码购买
        public static final int QR = 2;
        //3表示消息中心
        public static final int MSG = 3;
        //4表示购买授权
        public static final int AUTH = 4;
    }

    public static abstract class SaleChannel {
        //1表示订单
        public static final int DEF = 1;
        //2表示二维码购买
        public static final int QR = 2;
    }

    public static abstract class SaleByPart {
        //0表示disable
        public static final int DISABLE = 0;
        //1表示enable（默认）
        public static final int ENABLE = 1;
    }

    public static abstract class SaleByWhole {
        //0表示disable
        public static final int DISABLE = 0;
        //1表示enable（默认）
        public static final int ENABLE = 1;
    }

    /**
     * Values for the saleMethod argument of the accessors below. Only WHOLE is tested explicitly,
     * and anything else, PART included, takes the part-sale branch.
     */
    public static abstract class SaleMethod {
        public static final int WHOLE = 1;
        public static final int PART = 2;
    }

    public static abstract class IsDiscount {
        //0表示disable
        public static final int DIABLE = 0;
        //1表示enable（默认）
        public static final int ENABLE = 1;
    }

    public static abstract class NewType {
        public static final int FALSE = 0;
        public static final int TRUE = 1;
    }

    /**
     * Codes compared by Purchase against its buyTeamBuyStatus field.
     */
    public static abstract class BuyTeamBuyStatus {
        //0表示disable
        public static final int DISABLE = 0;
        //1表示enable（默认）
        public static final int ENABLE = 1;
    }

    /**
     * Codes compared against teamStatus here and against buyTeamStatus in Purchase.
     */
    public static abstract class BuyTeamStatus {
        //1表示成团中
        public static final int IN_PROGRESS = 1;
        //2表示结束成团
        public static final int OVER = 2;
    }

    //是否默认周期业务
    public boolean isDefaultPGForUser() {
        // Both codes must be 1. For example, saleChannel 2 (QR) with source 1 gives false, and an
        // object from the short constructor (both -1) also gives false.
        return saleChannel == SaleChannel.DEF && source == Source.GOODS;
    }

    public boolean isDefaultPGForUserOld() {
        // Reads only isActive, returning true when it is 0. That is the exact opposite of
        // isActive(), which needs 1.
        return isActive == Activate.NOT_ACTIVATE;
    }

    //是否可以整购
    public boolean isSaleWhole() {
        return saleWholeStatus == SaleByWhole.ENABLE;
    }

    //是否可以分购
    public boolean isSalePart() {
        return salePartStatus == SaleByPart.ENABLE;
    }

    //是否只能整购
    public boolean isOnlySaleWhole() {
        // With saleWholeStatus 1 and salePartStatus 0 this is true. With both at 1 only
        // isSaleAllType is true, and with both at -1 all four sale predicates are false.
        return isSaleWhole() && !isSalePart();
    }

    //是否只能分购
    public boolean isOnlySalePart() {
        return isSalePart() && !isSaleWhole();
    }

    public boolean isTeamBuyEnable() {
        // Compares against BuyTeamStatus.IN_PROGRESS, so it returns true only when teamStatus is
        // 1.
        return teamStatus == BuyTeamStatus.IN_PROGRESS;
    }

    //是否整购和分购都可以
    public boolean isSaleAllType() {
        return isSalePart() && isSaleWhole();
    }


    /**
     * For example, saleMethod 2 with partStatus 0 returns true even if status is 2, because only
     * the part field is consulted.
     */
    public boolean periodGoodsForever(int saleMethod) {
        if (saleMethod == SaleMethod.WHOLE) {
            return status == Status.FOREVER;
        } else {
            return partStatus == Status.FOREVER;
        }
    }

    public boolean periodGoodsDays(int saleMethod) {
        if (saleMethod == SaleMethod.WHOLE) {
            return status == Status.BEGIN_FROM_PURCHASE;
        } else {
            return partStatus == Status.BEGIN_FROM_PURCHASE;
        }
    }

    public long getStartTime(int saleMethod) {
        if (saleMethod == SaleMethod.WHOLE) {
            return start;
        } else {
            return partStart;
        }
    }

    /**
     * A saleMethod of 1 returns days. Any other value, such as 2 or an unexpected 0, returns
     * partDays.
     */
    public int getDays(int saleMethod) {
        if (saleMethod == SaleMethod.WHOLE) {
            return days;
        } else {
            return partDays;
        }
    }

    public long getEndTime(int saleMethod) {
        if (saleMethod == SaleMethod.WHOLE) {
            return end;
        } else {
            return partEnd;
        }
    }

    /**
     * True only when the chosen status field equals 2. The matching date range comes from
     * getStartTime and getEndTime with the same saleMethod.
     */
    public boolean periodGoodsRange(int saleMethod) {
        if (saleMethod == SaleMethod.WHOLE) {
            return status == Status.PERIOD_TIME;
        } else {
            return partStatus == Status.PERIOD_TIME;
        }
    }

    public boolean discountEnable() {
        return discountStatus == IsDiscount.ENABLE;
    }

    public boolean partDiscountEnable() {
        return partDiscountStatus == IsDiscount.ENABLE;
    }

    /**
     * Shares its name with the int field isActive. This method returns true only when that field
     * is 1.
     */
    public boolean isActive() {
        return isActive == Activate.IS_ACTIVATE;
    }

    @Override
    public String toString() {
        // Prints the deprecated enable flag and the private buy times, but leaves out the four
        // team* fields.
        return "PeriodGoods{" +
                "id=" + id +
                ", itemId=" + itemId +
                ", itemType=" + itemType +
                ", status=" + status +
                ", days=" + days +
                ", start=" + start +
                ", end=" + end +
                ", discountStart=" + discountStart +
                ", discountEnd=" + discountEnd +
                ", discountPrice=" + discountPrice +
                ", curPrice=" + curPrice +
                ", oriPrice=" + oriPrice +
                ", isActive=" + isActive +
                ", enable=" + enable +
                ", payStatus=" + payStatus +
                ", charge=" + charge +
                ", discountStatus=" + discountStatus +
                ", memo='" + memo + '\'' +
                ", source=" + source +
                ", trialNo=" + trialNo +
                ", saleChannel=" + saleChannel +
                ", salePartStatus=" + salePartStatus +
                ", saleWholeStatus=" + saleWholeStatus +
                ", updateTime=" + updateTime +
                ", partStatus=" + partStatus +
                ", partDays=" + partDays +
                ", partStart=" + partStart +
                ", partEnd=" + partEnd +
                ", partPrice=" + partPrice +
                ", partDiscountStatus=" + partDiscountStatus +
                ", partDiscountPrice=" + partDiscountPrice +
                ", partDiscountStart=" + partDiscountStart +
                ", partDiscountEnd=" + partDiscountEnd +
                ", pgbrList=" + pgbrList +
                ", buyTime=" + buyTime +
                ", buyStartTime=" + buyStartTime +
                ", buyEndTime=" + buyEndTime +
                ", authorized=" + authorized +
                ", authorizedLessonSet=" + authorizedLessonSet +
                '}';
    }
}
