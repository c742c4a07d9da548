/*
 * Holds one click record: the common fields handed to StaCommon, an int click type in tct, and
 * target, content, sub-content and catalog identifiers, all kept as strings that may be null.
 */
package com.bravano.vvportal.statistic.datasource;

// 点击记录
public class StaLessonClick extends StaCommon {
    public int tct; // 点击类型
    public String targetCompanyId; // 目标所属机构（所在机构）
    public String targetType; // 目标类型
    public String targetId; // 目标id
    public String contentType; // 内容类型
    public String contentId; // 内容id
    public String subContentType; // 子内容类型
    public String subContentId; // 子内容id
    public String catalogId; // 分类id

    /**
     * tct is the last parameter although it is the first field, and userType goes to StaCommon
     * last. The lesson_click reader builds objects in exactly this argument order.
     */
    public StaLessonClick(String openAppId, int userId, int userType, String oldVerName, long actTime, String targetCompanyId, String targetType, String targetId, String contentType, String contentId, String subContentType, String subContentId, String catalogId, int tct) {
        super(openAppId, userId, oldVerName, actTime, userType);
        this.tct = tct;
        this.targetCompanyId = targetCompanyId;
        this.targetType = targetType;
        this.targetId = targetId;
        this.contentType = contentType;
        this.contentId = contentId;
        this.subContentType = subContentType;
        this.subContentId = subContentId;
        this.catalogId = catalogId;
    }
}
