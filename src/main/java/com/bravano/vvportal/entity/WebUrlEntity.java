/*
 * Describes one web entry linked to a series, with its service link, display text, ordering, show
 * flags for read, praise, comment, share and time, publish window, background music and an
 * optional linked Book or Lesson. Instances sort in ascending order through compareTo, and static
 * and instance helpers classify the type code. The long constructor fills every field except book
 * and lesson.
 */
package com.bravano.vvportal.entity;

import com.bravano.vvportal.multimedia.course.Lesson;

import java.io.Serializable;

public class WebUrlEntity implements Serializable, Comparable<WebUrlEntity> {
    public int id;//唯一id
    public int seriesId;//专辑ID
    public int serviceId;//服务ID
    public String title;//标题
    public String summary;//摘要
    public int order;//排序值
    public int serviceType; //服务类型
    /**
     * The helpers below test these codes: 1 counts as a service entry and 2 as an external URL,
     * and other values match neither.
     */
    public int type;//游览类型
    public int itemType;//区别是多课时还是单课时
    public int extend;//扩展属性
    public String accessUrl;//访问地址
    public String imgUrl;//预览图
    /**
     * Not set by the constructor, so both this and lesson stay null until assigned elsewhere.
     */
    public Book book;//关联图书信息
    public Lesson lesson;//关联单课信息
    public boolean praise;//是否点赞
    public String from;
    public int praiseCount;//点赞数量
    public long createTime;//文章发布时间
    public int bookId;//文章关联图书ID
    public String bgmUrl;//背景音乐
    public String bgmName;//背景音乐名
    public String bgmTime;//背景音乐总时间
    public int showRead;//是否显示文章阅读数
    public int showSource;//是否显示文章来源
    public int showTime;//是否显示文章发布时间
    public int readCount;//文章阅读数量
    public int commentCount;//评论数量
    public int shareCount;//分享数量
    public String journalImgUrl;//期刊图片
    public long startTime;//文章上架时间
    public String startTimeStr;//文章上架时间 字符串
    public long endTime;//文章下架时间
    public String endTimeStr;//文章下架时间 字符串
    public int showTitle;//是否显示标题
    public int showPraise;//是否显示点赞数
    public int showComment;//是否显示评论数
    public int showShare;//是否显示分享数
    public int imagePosition;//文章图片位置 总共4个值 （0：顶部 1：左边 2：右边 3：文章没有图片）


    /**
     * The constant ordinals 0 to 3 line up with the imagePosition codes listed above, so
     * reordering these constants would break that correspondence.
     */
    public enum ImagePosition {
        TOP,
        LEFT,
        RIGHT,
        TEXT;
    }

    @Override
    public int compareTo(WebUrlEntity webUrlEntity) {
        // Returns the order difference, so a smaller order sorts first: orders 3 and 5 give -2.
        // Entries with equal order compare as 0 and keep their relative order under a stable sort
        // such as Collections.sort.
        return order - webUrlEntity.order;
    }

    /**
     * The static forms let callers classify a raw type code without building an instance, and they
     * test the same values as the instance methods below.
     */
    public static boolean isNewsTypeExternalUrl(int type) {
        return type == 2;
    }

    public static boolean isNewsTypeService(int type) {
        return type == 1;
    }

    public boolean isNewsTypeService() {
        return type == 1;
    }

    public boolean isNewsTypeExternalUrl() {
        return type == 2;
    }

    /**
     * Arguments are positional, and their order differs from the field order: serviceType comes
     * before serviceId, and imagePosition before commentCount. Check each position when adding or
     * moving a parameter.
     */
    public WebUrlEntity(int id, int seriesId, String title, String summary,
                        int order, int serviceType, int serviceId, int type,
                        int itemType, int extend, String accessUrl, String imgUrl,
                        boolean praise, String from, int praiseCount, long startTime,
                        String startTimeStr, long endTime, String endTimeStr, int showTitle, int showPraise,
                        int showComment, int showShare, int imagePosition,
                        int commentCount, int shareCount, String journalImgUrl,
                        long createTime, int bookId, String bgmUrl,
                        String bgmName, String bgmTime, int showRead, int showTime, int showSource, int readCount) {
        this.showRead = showRead;
        this.showTime = showTime;
        this.showSource = showSource;
        this.readCount = readCount;
        this.bgmName = bgmName;
        this.bgmTime = bgmTime;
        this.bgmUrl = bgmUrl;
        this.bookId = bookId;
        this.createTime = createTime;
        this.praiseCount = praiseCount;
        this.from = from;
        this.id = id;
        this.seriesId = seriesId;
        this.title = title;
        this.summary = summary;
        this.order = order;
        this.serviceType = serviceType;
        this.serviceId = serviceId;
        this.type = type;
        this.itemType = itemType;
        this.extend = extend;
        this.accessUrl = accessUrl;
        this.imgUrl = imgUrl;
        this.praise = praise;
        this.startTime = startTime;
        this.startTimeStr = startTimeStr;
        this.endTime = endTime;
        this.endTimeStr = endTimeStr;
        this.showTitle = showTitle;
        this.showPraise = showPraise;
        this.showComment = showComment;
        this.showShare = showShare;
        this.imagePosition = imagePosition;
        this.commentCount = commentCount;
        this.shareCount = shareCount;
        this.journalImgUrl = journalImgUrl;
    }
}
