/*
 * Carries one payment order through checkout. It holds the order itself (ids, goods, price,
 * status, timestamps), gateway request fields such as partner, sign, nonce, prepay id and package,
 * and a parallel set of string parameters with the p_ prefix. It also carries promotion, wallet,
 * original-price and group-buy details. Every field comes from one positional constructor, and
 * only two predicates read the type and payMethod codes.
 */
package com.bravano.vvportal.entity;

import java.io.Serializable;

public class PayEntity implements Serializable {
    public int id;
    public String identifier;
    public int type;
    public int companyId;
    public String companyIdentifier;
    public int memberId;
    public PeriodGoods periodGoods;
    public String name;
    public String author;
    public String categoryName;
    public String cover;
    public int goodsType;
    public int payOrderStatus;
    /**
     * price is a primitive double and never null, unlike oriPrice and walletPrice below.
     */
    public double price;
    public String outTradeNo;
    public long timeStamp;
    public int payWay;
    public long startTime;
    public long endTime;


    /**
     * The gateway fields are stored exactly as passed; nothing here builds or checks the signature
     * in signStr.
     */
    public String service;
    public String body;
    public String subject;
    public String partnerId;
    public String sellerId;
    public String charset;
    public String itBPay;
    public String signType;
    public String nonceStr;
    public String packageStr;
    public String paymentType;
    public String signStr;
    public String notifyUrl;
    public String prepayId;
    /**
     * payMethod is the field isWX reads; payWay is a separate code that no method here uses.
     */
    public int payMethod;

    /**
     * The p_ fields are Strings even where the matching order fields are ints or longs, and no
     * conversion links the two groups, so callers must keep them consistent.
     */
    public String paramStr;
    public String p_userId;
    public String p_companyId;
    public String p_itemType;
    public String p_itemId;
    public String p_itemPeriodId;
    public String p_token;
    public String p_appId;
    public String p_cId;
    public String p_dId;
    public String p_startTime;
    public String p_endTime;
    public String p_distributorId;
    //推广人id（分销码）
    public String p_promotionId;
    /**
     * These are boxed Doubles and may be null; using a null one in arithmetic unboxes it and
     * throws NullPointerException.
     */
    public Double oriPrice;
    public Double walletPrice;

    //参加团购的商品串（多本商品组成的多本教辅包）
    public String lessonIdStr;
    public int partWholeStatus;
    public boolean teamBuy;

    /**
     * Many adjacent String parameters share one type, so swapping two arguments compiles silently.
     * The order also differs from the field order; for example, partnerId precedes signStr,
     * subject, body and service.
     */
    public PayEntity(int id, String identifier, int type, int companyId,
                     String companyIdentifier, int memberId,
                     PeriodGoods periodGoods, String name, String author, String categoryName,
                     String cover, int goodsType, int payOrderStatus,
                     double price, String outTradeNo, long timeStamp, long startTime, long endTime, int payMethod,
                     String partnerId, String signStr, String subject, String body, String service,
                     String charset, String signType, String notifyUrl, String paymentType, String sellerId,
                     String itBPay, String nonceStr, String prepayId, String packageStr, String paramStr, int payWay,
                     String p_userId, String p_companyId, String p_itemType, String p_itemId, String p_itemPeriodId, String p_token,
                     String p_appId, String p_cId, String p_dId, String p_startTime, String p_endTime, String p_distributorId,
                     String p_promotionId, Double oriPrice, Double walletPrice, String lessonIdStr, int partWholeStatus, boolean teamBuy) {
        this.teamBuy = teamBuy;
        this.lessonIdStr = lessonIdStr;
        this.partWholeStatus = partWholeStatus;
        this.oriPrice = oriPrice;
        this.walletPrice = walletPrice;
        this.p_userId = p_userId;
        this.p_companyId = p_companyId;
        this.p_itemType = p_itemType;
        this.p_itemId = p_itemId;
        this.p_itemPeriodId = p_itemPeriodId;
        this.p_token = p_token;
        this.p_appId = p_appId;
        this.p_cId = p_cId;
        this.p_dId = p_dId;
        this.p_startTime = p_startTime;
        this.p_endTime = p_endTime;
        this.p_distributorId = p_distributorId;
        this.p_promotionId = p_promotionId;
        this.payWay = payWay;
        this.paramStr = paramStr;
        this.startTime = startTime;
        this.endTime = endTime;
        this.body = body;
        this.subject = subject;
        this.id = id;
        this.identifier = identifier;
        this.type = type;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.memberId = memberId;
        this.payOrderStatus = payOrderStatus;
        this.price = price;
        this.outTradeNo = outTradeNo;
        this.timeStamp = timeStamp;
        this.name = name;
        this.payMethod = payMethod;
        this.periodGoods = periodGoods;
        this.author = author;
        this.categoryName = categoryName;
        this.cover = cover;
        this.goodsType = goodsType;
        this.partnerId = partnerId;
        this.nonceStr = nonceStr;
        this.signStr = signStr;
        this.service = service;
        this.charset = charset;
        this.signType = signType;
        this.notifyUrl = notifyUrl;
        this.paymentType = paymentType;
        this.sellerId = sellerId;
        this.itBPay = itBPay;
        this.prepayId = prepayId;
        this.packageStr = packageStr;
    }

    /**
     * A type code of 99 marks a recharge rather than a goods purchase.
     */
    public boolean isRecharge() {
        return type == 99;
    }

    /**
     * Only payMethod 1 returns true; the payWay field is not consulted.
     */
    public boolean isWX() {
        return payMethod == 1;
    }
}
