/*
 * Holds one purchasable item: its ids, company, names, author, cover, prices, download status,
 * update time and its list of period goods. Two constructors exist: a minimal one for subclasses
 * and a full one for the normal case.
 */
package com.bravano.vvportal.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

public class Goods implements Serializable {
    public int id;
    public int itemType;
    public String identifier;
    public int companyId;
    public String companyIdentifier;
    public String name;
    public String shortName;
    public String author;
    public String cover;
    public double curPrice;
    public double oriPrice;
    public Set<String> authorizedLessons;
    public int dStatus;
    public int dProgress;
    public PeriodGoods defPG;
    public long updateTime;
    public boolean periodAuthorized;

    public ArrayList<PeriodGoods> periodGoodsList;

    /**
     * Sets only id and itemType; every other field keeps its default of null, 0 or false until a
     * subclass or caller fills it.
     */
    protected Goods(int id, int itemType) {
        this.id = id;
        this.itemType = itemType;
    }

    /**
     * Neither constructor assigns authorizedLessons or defPG, so both start null. periodGoodsList
     * is stored by reference, not copied.
     */
    public Goods(int id, String identifier, int companyId, String companyIdentifier,
                 String name, String cover,
                 double curPrice, double oriPrice, int dStatus, int dProgress, long updateTime,
                 ArrayList<PeriodGoods> periodGoodsList, int itemType, boolean periodAuthorized, String shortName, String author) {
        this.author = author;
        this.shortName = shortName;
        this.periodAuthorized = periodAuthorized;
        this.id = id;
        this.itemType = itemType;
        this.identifier = identifier;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.name = name;
        this.cover = cover;
        this.curPrice = curPrice;
        this.oriPrice = oriPrice;
        this.dStatus = dStatus;
        this.dProgress = dProgress;
        this.updateTime = updateTime;
        this.periodGoodsList = periodGoodsList;
    }
}
