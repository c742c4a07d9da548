/*
 * Serializable item record with identity, library and group links, flags, timestamps, a favourite
 * marker and a list of extended content entries. It also holds optional intro, head and history
 * pairs of mix content and mix config. The spannable name and description and the search keyword
 * are left null by both constructors. The shorter constructor delegates to the full one, passing
 * null for all six mix values. getRichTextContent scans the content list for the first entry whose
 * extendType is RICH_TEXT.
 */
package com.bravano.vvportal.microlib.bean;

import android.text.SpannableStringBuilder;

import com.bravano.vvportal.util.CommonUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 期刊实体类
 */
public class MicroLibItem implements Serializable {

    public int id;                  //期刊id
    public String identify;         //期刊标识
    public int number;              //期刊期号
    public String name;             //期刊名称
    public String desc;             //期刊描述
    public int libraryId;           //图书馆id
    public int subId;               //子分类
    public int online;              //是否上线
    public int deleted;             //是否删除
    public long createTime;
    public long updateTime;
    public int companyId;
    public int groupId;             //期刊组id
    public int relType;             //关联类型
    public int relOrder;            //关联排序
    public int fav;                 //是否加入收藏
    public List<MicroLibItemContent> contentList; //期刊内容列表
    public SpannableStringBuilder nameSSB;
    public SpannableStringBuilder descSSB;
    public String searchKeyWord;
    public MixContent mixContentIntro;
    public MixConfig mixConfigIntro;
    public MixContent mixContentHead;
    public MixConfig mixConfigHead;
    public MixContent mixContentHistory;
    public MixConfig mixConfigHistory;
    public String signIdf;

    public MicroLibItem(int id, String identify, int number, String name, String desc,
                        int libraryId, int subId, int online, int deleted, long createTime,
                        long updateTime, int companyId, int groupId, int relType, int relOrder,
                        int fav, List<MicroLibItemContent> contentList, String signIdf) {
        // The six nulls fill intro, head and history in that order, each as content then config.
        this(id, identify, number, name, desc, libraryId, subId, online, deleted, createTime,
                updateTime, companyId, groupId, relType, relOrder, fav, contentList, null,
                null, null, null, null, null, signIdf);
    }

    public MicroLibItem(int id, String identify, int number, String name, String desc,
                        int libraryId, int subId, int online, int deleted, long createTime,
                        long updateTime, int companyId, int groupId, int relType, int relOrder,
                        int fav, List<MicroLibItemContent> contentList, MixContent mixContentIntro,
                        MixConfig mixConfigIntro, MixContent mixContentHead, MixConfig mixConfigHead,
                        MixContent mixContentHistory, MixConfig mixConfigHistory, String signIdf) {
        this.signIdf = signIdf;
        this.mixContentIntro = mixContentIntro;
        this.mixConfigIntro = mixConfigIntro;
        this.mixContentHead = mixContentHead;
        this.mixConfigHead = mixConfigHead;
        this.mixContentHistory = mixContentHistory;
        this.mixConfigHistory = mixConfigHistory;
        this.contentList = contentList;
        this.fav = fav;
        this.id = id;
        this.identify = identify;
        this.number = number;
        this.name = name;
        this.desc = desc;
        this.libraryId = libraryId;
        this.subId = subId;
        this.online = online;
        this.deleted = deleted;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.companyId = companyId;
        this.groupId = groupId;
        this.relType = relType;
        this.relOrder = relOrder;
    }

    public MicroLibItemContent getRichTextContent() {
        // If CommonUtil.listIsValid rejects the list, the method returns null, the same as when no
        // entry matches.
        if (CommonUtil.listIsValid(contentList)) {
            for (MicroLibItemContent content : contentList) {
                // Returns only the first match; with content types TEXT 1, RICH_TEXT 2 and
                // RICH_TEXT 2, the first type-2 entry is returned.
                if (content.extendType == MicroLibItemContent.ExtendFiled.RICH_TEXT) {
                    return content;
                }
            }
        }

        return null;
    }

    /**
     * Values for the fav field: 1 enabled, 0 disabled; being abstract, the holder cannot be
     * instantiated directly.
     */
    public static abstract class Fav {
        public static final int ENABLE = 1;
        public static final int DISABLE = 0;
    }
}
