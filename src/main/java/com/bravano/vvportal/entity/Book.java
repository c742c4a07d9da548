/*
 * A Book is a purchasable item whose integer type decides, through ItemTypeHelper, whether it
 * takes the open-book or the open-detail action. bookExpand and microLibBookExtend add the
 * card-course and trial checks. The full constructor hands the shared goods data to Goods, stores
 * the book-specific fields, and then derives filterNodeList from lessonList as a year and month
 * filter list. equals and hashCode cover the same sixteen id, price, page and download fields, so
 * changes to type, discounts, lessons or sales counts leave two books equal.
 */
package com.bravano.vvportal.entity;

import com.bravano.vvportal.database.model.BookExpand;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.multimedia.course.Lesson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Book extends Goods implements Serializable {

    public String intro;
    public int page;
    public int lastPageNo;
    public String simpleIntro;

    public String author;
    public String copyright;
    public int chargeType;

    public long discountStart;
    public long discountEnd;
    public double discountPrice;
    public int trialPage;
    public float lastSectionPercent;
    public int type;
    public int showDetail;
    public int columnIsOver;
    public int bookViewType;

    public BookExpand bookExpand;

    //专栏相关
    public int columnCount;
    public int baseSalesNum;
    public int salesNum;
    public List<Lesson> lessonList;
    public List<FilterNode> filterNodeList;

    public int columnShowAD;

    public long listLastUpdateTime;
    public String intro2;

    // 微库
    public MicroLibBookExtend microLibBookExtend;

    /**
     * True when ItemTypeHelper classes type as PDF, EPUB, media or micro-library; any other type
     * returns false here.
     */
    public boolean isOpenBookActionType() {
        return ItemTypeHelper.isPDF(type) || ItemTypeHelper.isEPub(type) || ItemTypeHelper.isMedia(type) || ItemTypeHelper.isMicroLib(type);
    }

    public boolean isOpenDetailActionType() {
        return isSpecialColumn() || isCourse();
    }

    /**
     * Alias of showDetail(); both read the same field.
     */
    public boolean shouldShowDetail() {
        return showDetail();
    }

    /**
     * Only the exact value ShowDetail.SHOW (1) gives true; HIDE (2), the default 0 and any other
     * number give false.
     */
    public boolean showDetail() {
        return showDetail == ShowDetail.SHOW;
    }

    public boolean isSpecialColumn() {
        return ItemTypeHelper.isSpecialColumn(type);
    }

    public boolean isCourse() {
        return ItemTypeHelper.isCourse(type);
    }

    /**
     * A card course is marked by bookExpand.bookKind == 2; a null bookExpand gives false rather
     * than throwing.
     */
    public boolean isCardCourse() {
        return bookExpand != null && (bookExpand.bookKind == 2);
    }

    /**
     * Returns 2 for card courses and 1 otherwise, matching the static overload so callers holding
     * only a BookExpand get the same value.
     */
    public int getTct() {
        return isCardCourse() ? 2 : 1;
    }

    public static int getTct(BookExpand bookExpand) {
        return isCardCourse(bookExpand) ? 2 : 1;
    }

    public static boolean isCardCourse(BookExpand bookExpand) {
        return bookExpand != null && (bookExpand.bookKind == 2);
    }

    public boolean isCoursePDF() {
        return ItemTypeHelper.isCoursePDF(type);
    }

    public boolean isMedia() {
        return ItemTypeHelper.isMedia(type);
    }

    // 微库
    public boolean isMicroLib() {
        return ItemTypeHelper.isMicroLib(type);
    }

    /**
     * True only when both the search limit and the item limit are zero; a null microLibBookExtend
     * returns false.
     */
    public boolean isMicroLibNoTrial() {
        return microLibBookExtend != null && microLibBookExtend.searchLimit == 0 && microLibBookExtend.itemLimit == 0;
    }

    /**
     * Constant holders for the columnIsOver, showDetail and columnShowAD int fields; abstract so
     * they cannot be instantiated directly.
     */
    public static abstract class ColumnIsOver {
        public static final int NO_MORE = 0;
        public static final int HAS_MORE = 1;
    }

    public static abstract class ShowDetail {
        public static final int SHOW = 1;
        public static final int HIDE = 2;
    }

    public static abstract class ShowAD {
        public static final int SHOW = 1;
        public static final int HIDE = 2;
    }

    /**
     * Passes -1 and 1 to Goods and never runs doFilterList, so lessonList and filterNodeList stay
     * null.
     */
    public Book() {
        super(-1, 1);
    }

    public Book(int id, String identifier, int companyId, String companyIdentifier, String name, String author, String copyright, int chargeType, String cover, double curPrice, double oriPrice, String intro, int page, int lastPageNo, int dStatus, int dProgress, long updateTime, long discountStart, long discountEnd, double discountPrice, int trialPage, int type, float lastSectionPercent, int bookViewType, ArrayList<PeriodGoods> containPeriod, boolean hasHistoryBuyInfo, String remark, String simpleIntro, List<Lesson> lessonList, int columnIsOver, int showDetail, int columnCount, int baseSalesNum, int salesNum, long listLastUpdateTime) {
        // The same author value goes to Goods and, below, to this class's own author field.
        super(id, identifier, companyId, companyIdentifier, name, cover, curPrice, oriPrice, dStatus, dProgress, updateTime, containPeriod, 1, hasHistoryBuyInfo, remark, author);

        this.listLastUpdateTime = listLastUpdateTime;
        this.baseSalesNum = baseSalesNum;
        this.salesNum = salesNum;
        this.columnCount = columnCount;
        this.showDetail = showDetail;
        this.columnIsOver = columnIsOver;
        this.simpleIntro = simpleIntro;
        this.lessonList = lessonList;
        this.author = author;
        this.copyright = copyright;
        this.chargeType = chargeType;
        this.intro = intro;
        this.page = page;
        this.lastPageNo = lastPageNo;

        this.discountStart = discountStart;
        this.discountEnd = discountEnd;
        this.discountPrice = discountPrice;

        this.lastSectionPercent = lastSectionPercent;

        this.type = type;
        this.trialPage = trialPage;
        this.bookViewType = bookViewType;
        // Must come after lessonList is assigned; with a null or empty list, filterNodeList stays
        // null.
        doFilterList();
    }

    /**
     * Builds nodes whose first argument is 0 for the all entry, 1 for each year and 2 for a year's
     * all-months entry and for each month, with Integer.MAX_VALUE in the unused year or month
     * slot. Lessons in 2020-03, 2020-05 and 2021-01 yield (0,MAX,MAX), (1,2020,MAX), (2,2020,MAX),
     * (2,2020,3), (2,2020,5), (1,2021,MAX) and (2,2021,1). There is no (2,2021,MAX) because 2021
     * has one month.
     */
    private void doFilterList() {
        if (lessonList == null || lessonList.isEmpty()) {
            return;
        }
        List<FilterNode> nodeList = new ArrayList<>();
        // Groups month values per year; repeated year and month pairs from several lessons
        // collapse into one entry.
        Map<Integer, Set<Integer>> yearMap = new HashMap<>();
        for (Lesson l : lessonList) {
            Set<Integer> monthSet = yearMap.get(l.year);
            if (monthSet == null) {
                monthSet = new HashSet<>();
                yearMap.put(l.year, monthSet);
            }
            monthSet.add(l.month);
        }

        Set<Integer> yearSet = yearMap.keySet();

        //全部
        nodeList.add(new FilterNode(0, Integer.MAX_VALUE, Integer.MAX_VALUE));

        // HashMap key order is unspecified, so the order in which nodes are added here does not
        // matter; the sort below fixes the final order.
        for (Integer year : yearSet) {
            nodeList.add(new FilterNode(1, year, Integer.MAX_VALUE));
            Set<Integer> monthValues = yearMap.get(year);

            //月为1个时不添加该年的全部月份节点
            if (monthValues != null) {
                if (monthValues.size() == 1) {
                    addMonth(nodeList, year, monthValues);
                } else {
                    nodeList.add(new FilterNode(2, year, Integer.MAX_VALUE));
                    addMonth(nodeList, year, monthValues);
                }
            }
        }
        // Final order comes from FilterNode's own compareTo. The all node added before the loop
        // guarantees the list is non-empty, so the get(0) that follows cannot fail.
        Collections.sort(nodeList);
        //默认显示列表第一个条目
        nodeList.get(0).enable = true;
        filterNodeList = nodeList;
    }

    private void addMonth(List<FilterNode> nodeList, Integer year, Set<Integer> monthValues) {
        for (Integer month : monthValues) {
            nodeList.add(new FilterNode(2, year, month));
        }
    }

    /**
     * Requires an exact class match, so a subclass instance never equals a Book.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Book b = (Book) o;
        if (this.id != b.id)
            return false;
        if (this.companyId != b.companyId)
            return false;
        if (this.chargeType != b.chargeType)
            return false;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // doubleToLongBits in hashCode.
        if (Double.compare(b.curPrice, curPrice) != 0)
            return false;
        if (Double.compare(b.oriPrice, oriPrice) != 0)
            return false;
        if (this.page != b.page)
            return false;
        if (this.lastPageNo != b.lastPageNo)
            return false;
        if (this.dStatus != b.dStatus)
            return false;
        if (this.dProgress != b.dProgress)
            return false;

        if (identifier != null ? !identifier.equals(b.identifier) : b.identifier != null)
            return false;
        if (companyIdentifier != null ? !companyIdentifier.equals(b.companyIdentifier) : b.companyIdentifier != null)
            return false;
        if (name != null ? !name.equals(b.name) : b.name != null)
            return false;
        if (author != null ? !author.equals(b.author) : b.author != null)
            return false;
        if (copyright != null ? !copyright.equals(b.copyright) : b.copyright != null)
            return false;
        if (cover != null ? !cover.equals(b.cover) : b.cover != null)
            return false;
        return intro != null ? intro.equals(b.intro) : b.intro == null;

    }

    /**
     * Mixes exactly the fields equals compares, using the 31 multiplier, so equal books hash
     * alike.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = id;
        result = 31 * result + (identifier != null ? identifier.hashCode() : 0);
        result = 31 * result + companyId;
        result = 31 * result + (companyIdentifier != null ? companyIdentifier.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (author != null ? author.hashCode() : 0);
        result = 31 * result + (copyright != null ? copyright.hashCode() : 0);
        result = 31 * result + chargeType;
        result = 31 * result + (cover != null ? cover.hashCode() : 0);
        // Folds the 64-bit price bits into an int by XOR of the high and low halves, as
        // Double.hashCode does.
        temp = Double.doubleToLongBits(curPrice);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(oriPrice);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (intro != null ? intro.hashCode() : 0);
        result = 31 * result + page;
        result = 31 * result + lastPageNo;
        result = 31 * result + dStatus;
        result = 31 * result + dProgress;
        return result;
    }

    /**
     * Prints only the id, so books that share an id look identical in logs.
     */
    @Override
    public String toString() {
        return "Book{" +
                "id=" + id +
                '}';
    }
}
