/*
 * Holds a study record built on StaCommon. Most target fields are strings, and equality and
 * hashing use only five fields.
 */
package com.bravano.vvportal.statistic.datasource;

import java.util.Objects;

public class StaViewerStudy extends StaCommon {


    public int tct;

    public String targetCompanyId;

    public String targetType;

    public String targetId;

    public String bookViewNo;

    public String tid;

    public String til;

    /**
     * fat and lat, like til, are not set by the constructor and stay null until assigned.
     */
    public String fat;

    public String lat;

    public StaViewerStudy(String openAppId, int userId, int userType, String oldVerName, long actTime,
                          String targetCompanyId, String targetType, String targetId, String bookViewNo,
                          String tid, int tct) {
        super(openAppId, userId, oldVerName, actTime, userType);
        this.tct = tct;
        this.targetCompanyId = targetCompanyId;
        this.targetType = targetType;
        this.targetId = targetId;
        this.bookViewNo = bookViewNo;
        this.tid = tid;
    }

    /**
     * Two records are equal when targetCompanyId, targetType, targetId, actTime and bookViewNo all
     * match, with nulls equal to each other. tid, tct and user fields are ignored. getClass
     * excludes subclasses.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StaViewerStudy that = (StaViewerStudy) o;
        return !(!Objects.equals(targetCompanyId, that.targetCompanyId) ||
                !Objects.equals(targetType, that.targetType) ||
                !Objects.equals(targetId, that.targetId) ||
                !Objects.equals(actTime, that.actTime) ||
                !Objects.equals(bookViewNo, that.bookViewNo)
        );
    }

    /**
     * Hashes the same five fields that equals compares, so equal objects always get the same hash
     * code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(targetCompanyId, targetType, targetId, bookViewNo, actTime);
    }
}
