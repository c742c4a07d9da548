/*
 * Models a book series as a Goods subtype, holding series-specific display and sale fields, its
 * book list with an Integer-to-Integer index map, and its attached web entries. Both constructors
 * pass the fixed value 2 to the Goods constructor. The full constructor forwards the shared goods
 * fields upward and stores the rest here. equals and hashCode read the same nineteen fields, taken
 * from both Goods and Series, so equal series hash alike; toString prints only a subset of the
 * Series fields.
 */
package com.bravano.vvportal.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Series extends Goods implements Serializable {

    public int type;
    public String thumb;
    public int sellStatus;
    public String url;
    public String channelCover;
    public String bookIdStr;
    /**
     * The full constructor starts this as a new empty list, and the no-argument constructor leaves
     * it null; neither constructor fills it from bookIdStr.
     */
    public ArrayList<String> bookIdList;
    public ArrayList<Book> bookList;
    public HashMap<Integer, Integer> bookIdIndexMap;
    //WEB地址
    public ArrayList<WebUrlEntity> webUrlEntities;
    public int addBookCount;
    public int seriesAppId;
    public String intro;
    public int seriesPageId;
    public int secondaryStatus;

    /**
     * Exact match only: a secondaryStatus of 16 gives true, and any other value, such as 17, gives
     * false.
     */
    public boolean isPersonalSeries() {
        return secondaryStatus == SecondaryStatus.IS_PERSONAL;
    }

    /**
     * Abstract and holding only a constant, so it serves as a namespace and cannot be instantiated
     * directly.
     */
    public static abstract class SecondaryStatus {
        // 个人丛书
        public static final int IS_PERSONAL = 16;
    }

    /**
     * Every Series field keeps its Java default, so references such as bookList, bookIdList and
     * webUrlEntities are null and the numbers are zero.
     */
    public Series() {
        super(-1, 2);
    }

    public Series(int id, String identifier, int companyId, String name,
                  String cover, int type, String companyIdentifier,
                  String thumb, int sellStatus, double curPrice, double oriPrice,
                  String url, String channelCover, String bookIdStr,
                  ArrayList<Book> bookList, int addBookCount, HashMap<Integer, Integer> bookIdIndexMap,
                  int dStatus, int dProgress, long addTime,
                  String intro, int seriesPageId, ArrayList<WebUrlEntity> webUrlEntities,
                  ArrayList<PeriodGoods> periodGoodsList, boolean isFree, String currencyUnit,
                  int seriesAppId,int secondaryStatus) {
        // Goods receives the shared identity, price, download and period fields, the fixed value 2
        // and an empty string; webUrlEntities, intro and the app and page ids are kept only in
        // this class.
        super(id, identifier, companyId, name, cover, companyIdentifier, curPrice, oriPrice, dStatus, dProgress, addTime, periodGoodsList, 2, isFree, currencyUnit,"");
        this.secondaryStatus = secondaryStatus;
        this.seriesAppId = seriesAppId;
        this.type = type;
        this.thumb = thumb;
        this.sellStatus = sellStatus;
        this.url = url;
        this.channelCover = channelCover;
        this.bookIdStr = bookIdStr;
        this.bookList = bookList;
        this.bookIdIndexMap = bookIdIndexMap;
        this.webUrlEntities =webUrlEntities;
        this.addBookCount = addBookCount;
        this.intro = intro;
        this.seriesPageId = seriesPageId;
        this.bookIdList = new ArrayList<>();
    }

    @Override
    public String toString() {
        // Inherited fields such as id and name are left out, and bookList prints through each
        // Book's own toString.
        return "Series{" +
                "type=" + type +
                ", thumb='" + thumb + '\'' +
                ", sellStatus=" + sellStatus +
                ", url='" + url + '\'' +
                ", channelCover='" + channelCover + '\'' +
                ", bookIdStr='" + bookIdStr + '\'' +
                ", bookList=" + bookList +
                ", addBookCount=" + addBookCount +
                ", bookIdIndexMap=" + bookIdIndexMap +
                '}';
    }

    /**
     * Requires the exact same runtime class, so a Series never equals a plain Goods or a subclass
     * instance. Prices go through Double.compare, which treats two NaN values as equal and 0.0 and
     * -0.0 as different, matching the bit-based hashing below. webUrlEntities, intro, seriesAppId,
     * seriesPageId, secondaryStatus and bookIdList are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Series series = (Series) o;

        if (id != series.id) return false;
        if (companyId != series.companyId) return false;
        if (type != series.type) return false;
        if (sellStatus != series.sellStatus) return false;
        if (Double.compare(series.curPrice, curPrice) != 0) return false;
        if (Double.compare(series.oriPrice, oriPrice) != 0) return false;
        if (addBookCount != series.addBookCount) return false;
        if (dStatus != series.dStatus) return false;
        if (dProgress != series.dProgress) return false;
        if (identifier != null ? !identifier.equals(series.identifier) : series.identifier != null)
            return false;
        if (name != null ? !name.equals(series.name) : series.name != null) return false;
        if (cover != null ? !cover.equals(series.cover) : series.cover != null) return false;
        if (thumb != null ? !thumb.equals(series.thumb) : series.thumb != null) return false;
        if (url != null ? !url.equals(series.url) : series.url != null) return false;
        if (channelCover != null ? !channelCover.equals(series.channelCover) : series.channelCover != null) return false;
        if (companyIdentifier != null ? !companyIdentifier.equals(series.companyIdentifier): series.companyIdentifier != null) return false;
        if (bookIdStr != null ? !bookIdStr.equals(series.bookIdStr) : series.bookIdStr != null)
            return false;
        if (bookList != null ? !bookList.equals(series.bookList) : series.bookList != null) return false;
        return bookIdIndexMap != null ? bookIdIndexMap.equals(series.bookIdIndexMap) : series.bookIdIndexMap == null;
    }

    @Override
    public int hashCode() {
        // Chains the same fields that equals compares with the usual multiply-by-31 step; bookList
        // and bookIdIndexMap hash by content, so changing them while the series is a hash key
        // changes its hash.
        int result = id;
        long temp;
        result = 31 * result + (identifier != null ? identifier.hashCode() : 0);
        result = 31 * result + companyId;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + type;
        result = 31 * result + (cover != null ? cover.hashCode() : 0);
        result = 31 * result + (thumb != null ? thumb.hashCode() : 0);
        result = 31 * result + sellStatus;
        // Each double is hashed through its 64-bit pattern by XOR-ing the high half into the low
        // half, the same formula Double.hashCode uses.
        temp = Double.doubleToLongBits(curPrice);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(oriPrice);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (channelCover != null ? channelCover.hashCode() : 0);
        result = 31 * result + (companyIdentifier != null ? companyIdentifier.hashCode() : 0);
        result = 31 * result + (bookIdStr != null ? bookIdStr.hashCode() : 0);
        result = 31 * result + (bookList != null ? bookList.hashCode() : 0);
        result = 31 * result + addBookCount;
        result = 31 * result + (bookIdIndexMap != null ? bookIdIndexMap.hashCode() : 0);
        result = 31 * result + dStatus;
        result = 31 * result + dProgress;
        return result;
    }
}
