/*
 * Holds one study record with target, content and sub-content identifiers as strings and a click
 * type in tct. It defines equals and hashCode over the same subset of fields.
 */
package com.bravano.vvportal.statistic.datasource;

import java.util.Objects;

// 学习记录
public class StaLessonStudy extends StaCommon {

    public int tct; // 点击类型
    public String targetCompanyId; // 目标所属机构（所在机构）
    public String targetType; // 目标类型
    public String targetId; // 目标id
    public String bookViewNo;
    public String ct; // 内容类型
    public String ci; // 内容id
    public String st; // 子内容类型
    public String sci; // 子内容id
    public String tid;
    /**
     * The constructor never sets lat, fat or til, so they stay null unless assigned directly.
     */
    public String lat;
    public String fat;
    public String til;

    /**
     * userType comes before oldVerName here but is passed last to StaCommon, and tct is the last
     * parameter.
     */
    public StaLessonStudy(String openAppId, int userId, int userType, String oldVerName, long actTime, String targetCompanyId, String targetType, String targetId, String bookViewNo, String ct, String ci, String st, String sci, String tid, int tct) {
        super(openAppId, userId, oldVerName, actTime, userType);
        this.tct = tct;
        this.targetCompanyId = targetCompanyId;
        this.targetType = targetType;
        this.targetId = targetId;
        this.bookViewNo = bookViewNo;
        this.ct = ct;
        this.ci = ci;
        this.st = st;
        this.sci = sci;
        this.tid = tid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means an instance of a subclass is never equal to a plain
        // StaLessonStudy.
        if (o == null || getClass() != o.getClass()) return false;
        StaLessonStudy that = (StaLessonStudy) o;
        // Only the target, content, bookViewNo, tid and actTime fields are compared. tct, lat,
        // fat, til, userId and the other StaCommon fields are ignored, so two records that differ
        // only in tct are equal.
        return Objects.equals(targetCompanyId, that.targetCompanyId) &&
                Objects.equals(targetType, that.targetType) &&
                Objects.equals(targetId, that.targetId) &&
                Objects.equals(bookViewNo, that.bookViewNo) &&
                Objects.equals(ct, that.ct) &&
                Objects.equals(ci, that.ci) &&
                Objects.equals(st, that.st) &&
                Objects.equals(sci, that.sci) &&
                Objects.equals(actTime, that.actTime) &&
                Objects.equals(tid, that.tid);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal records hash alike. A field
        // added to one method has to be added to the other.
        return Objects.hash(targetCompanyId, targetType, targetId, bookViewNo, ct, ci, st, sci, tid, actTime);
    }
}
