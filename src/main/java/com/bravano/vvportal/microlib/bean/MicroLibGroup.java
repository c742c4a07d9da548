/*
 * Serializable group record holding identity, library, online and deleted flags, timestamps,
 * filter type and parameter, several cover image URLs, ordering and channel fields, two intro
 * strings and the items in the group. The constructor only assigns each argument to its field. The
 * final parameter, list, is stored as itemList by reference, so later changes to the passed list
 * show through the group.
 */
package com.bravano.vvportal.microlib.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 期刊组实体类
 */
public class MicroLibGroup implements Serializable {

    public int groupId;         //组id
    public String groupIdentify;//组合标识
    public int libraryId;       //图书馆id
    public String groupName;    //组名称
    public String groupDescription;   //组合描述
    public int groupOnline;     //是否上线
    public int groupDeleted;    //是否删除
    public long createTime;
    public long updateTime;
    public int groupFilterType;
    public String groupParam;
    public String groupCoverUrl;    //组图主体
    public String groupCoverPadXUrl;    //平板横版封面
    public String groupCoverPadYUrl;    //平板竖版封面
    public int companyId;
    public int channelId;           //频道
    public int groupOrder;          //排序
    public String channelCoverUrl;  //频道图
    public List<MicroLibItem> itemList;
    public String intr1;
    public String intr2;

    /**
     * Twenty-one positional parameters with many adjacent ints and Strings, so a swapped argument
     * still compiles; match each by position, with intr1 and intr2 just before the item list at
     * the end.
     */
    public MicroLibGroup(int groupId, String groupIdentify, int libraryId, String groupName, String groupDescription, int groupOnline, int groupDeleted, long createTime, long updateTime, int groupFilterType, String groupParam, String groupCoverUrl, String groupCoverPadXUrl, String groupCoverPadYUrl, int companyId, int channelId, int groupOrder, String channelCoverUrl, String intr1, String intr2, List<MicroLibItem> list) {
        this.itemList = list;
        this.groupId = groupId;
        this.groupIdentify = groupIdentify;
        this.libraryId = libraryId;
        this.groupName = groupName;
        this.groupDescription = groupDescription;
        this.groupOnline = groupOnline;
        this.groupDeleted = groupDeleted;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.groupFilterType = groupFilterType;
        this.groupParam = groupParam;
        this.groupCoverUrl = groupCoverUrl;
        this.groupCoverPadXUrl = groupCoverPadXUrl;
        this.groupCoverPadYUrl = groupCoverPadYUrl;
        this.companyId = companyId;
        this.channelId = channelId;
        this.groupOrder = groupOrder;
        this.channelCoverUrl = channelCoverUrl;
        this.intr1 = intr1;
        this.intr2 = intr2;
    }

}
