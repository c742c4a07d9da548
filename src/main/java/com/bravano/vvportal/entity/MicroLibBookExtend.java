/*
 * Extra settings for one micro-library book: its kind, trial mode and limits, theme colour and
 * try-use window. The theme colour string is turned into an int once in the constructor through
 * UITool.getColorInt. Predicates map the kind, trialType and tryUseType codes onto named
 * constants.
 */
package com.bravano.vvportal.entity;

import com.bravano.vvportal.util.UITool;

import java.io.Serializable;

/**
 * 微库图书扩展entity
 */
public class MicroLibBookExtend implements Serializable {
    public int bookId;
    public int bookKind;

    public int trialType;
    public int searchLimit;
    public int itemLimit;

    public String themeColorStr;
    /**
     * Derived from themeColorStr only in the constructor; assigning themeColorStr later leaves
     * this value stale.
     */
    public int themeColor;

    //0-不限制，1-限制，2-指定区间
    public int tryUseType;
    //使用时长的上限（天）
    public int tryUseTime;
    //有效期范围-起始时间（时间戳，秒）
    public long tryUseStart;
    //有效期范围-结束时间（时间戳，秒）
    public long tryUseEnd;

    public MicroLibBookExtend(int bookId, int bookKind, int trialType, int searchLimit, int itemLimit, String themeColorStr, int tryUseType, int tryUseTime, long tryUseStart, long tryUseEnd) {
        this.bookId = bookId;
        this.bookKind = bookKind;
        this.trialType = trialType;
        this.searchLimit = searchLimit;
        this.itemLimit = itemLimit;
        this.themeColorStr = themeColorStr;
        this.themeColor = UITool.getColorInt(themeColorStr);
        this.tryUseType = tryUseType;
        this.tryUseTime = tryUseTime;
        this.tryUseStart = tryUseStart;
        this.tryUseEnd = tryUseEnd;
    }

    public boolean isLightDict() {
        return bookKind == BookKind.LIGHT_DICT;
    }

    /**
     * trialType 1 counts the trial by day and 2 by count; any other value makes both predicates
     * false.
     */
    public boolean trialByDay() {
        return trialType == TrialType.COUNT_BY_DAY;
    }

    public boolean trialByCount() {
        return trialType == TrialType.COUNT_BY_COUNT;
    }

    public abstract static class TrialType {
        public static final int COUNT_BY_DAY = 1;
        public static final int COUNT_BY_COUNT = 2;
    }

    public abstract static class BookKind {
        public static final int LIGHT_DICT = 1;
        public static final int STORY = 2;
        public static final int ARTICAL = 3;
    }

    /**
     * These read tryUseType, not trialType. Under RANGE the window is tryUseStart to tryUseEnd,
     * and under LIMIT tryUseTime caps the days.
     */
    public boolean trialByDayNoLimit() {
        return tryUseType == TrialUseType.NO_LIMIT;
    }

    public boolean trialByDayLimit() {
        return tryUseType == TrialUseType.LIMIT;
    }

    public boolean trialByDayRange() {
        return tryUseType == TrialUseType.RANGE;
    }

    public abstract static class TrialUseType {
        public static final int NO_LIMIT = 0;
        public static final int LIMIT = 1;
        public static final int RANGE = 2;
    }
}
