/*
 * Serializable description of one search component, filled from a long positional constructor.
 * After storing every argument, the constructor parses searchConfig as JSON, copying the strings
 * of its conditionB array into conditionList. It then builds conditionBValueMap, mapping four
 * fixed keys to the name, description, content and tag strings. Both collections are created anew
 * on every construction.
 */
package com.bravano.vvportal.microlib.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微型图书馆检索组件信息
 */
public class MicroLibComponent implements Serializable {

    public int componentId;         //组件id
    public String componentIdentify;//组件识别码
    public String componentName;    //组件名称
    public String componentComment; //组件描述
    public String componentPlaceHolder;
    public int componentType;       //组件类型
    public int searchType;          //搜索类型
    public String searchScope;      //检索范围
    public String searchConfig;     //检索配置
    public long createTime;
    public long updateTime;
    public int libraryId;
    public int companyId;
    public int channelId;           //频道
    public int groupId;             //组件组
    public int groupOrder;          //组件组排序
    public String channelCoverUrl;  //频道图
    public ArrayList<String> conditionList;

    public String nameStr;
    public String descStr;
    public String contentStr;
    public String tagStr;
    public Map<String, String> conditionBValueMap;

    public MicroLibComponent(int componentId, String componentIdentify, String componentName,
                             String componentComment, String componentPlaceHolder, int componentType,
                             int searchType, String searchScope, String searchConfig,
                             long createTime, long updateTime, int libraryId, int companyId,
                             int channelId, int groupId, int groupOrder, String channelCoverUrl,
                             String nameStr, String descStr, String contentStr, String tagStr) {
        this.nameStr = nameStr;
        this.descStr = descStr;
        this.contentStr = contentStr;
        this.tagStr = tagStr;
        this.componentId = componentId;
        this.componentIdentify = componentIdentify;
        this.componentName = componentName;
        this.componentComment = componentComment;
        this.componentPlaceHolder = componentPlaceHolder;
        this.componentType = componentType;
        this.searchType = searchType;
        this.searchScope = searchScope;
        this.searchConfig = searchConfig;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.libraryId = libraryId;
        this.companyId = companyId;
        this.channelId = channelId;
        this.groupId = groupId;
        this.groupOrder = groupOrder;
        this.channelCoverUrl = channelCoverUrl;

        // Must run after the four text fields are assigned, because the map is filled from
        // nameStr, descStr, contentStr and tagStr.
        handleSearchConfig(searchConfig);
    }

    private void handleSearchConfig(String searchConfig) {
        // Created before parsing so conditionList is an empty list rather than null when
        // searchConfig cannot be parsed.
        conditionList = new ArrayList<>();

        try {
            // Malformed JSON throws here; the catch prints the trace and keeps whatever items were
            // already added.
            JSONObject obj = new JSONObject(searchConfig);

            // optJSONArray returns null when conditionB is absent or not an array, which leaves
            // the list empty.
            JSONArray arr = obj.optJSONArray("conditionB");
            if (arr != null) {
                int len = arr.length();
                for (int i = 0; i < len; i++) {
                    // Example: {"conditionB":["item_name","item_tag"]} yields conditionList
                    // [item_name, item_tag] in array order.
                    String item = arr.getString(i);
                    conditionList.add(item);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Built even when parsing failed; a value is null when the matching constructor string was
        // null.
        conditionBValueMap = new HashMap<>();

        conditionBValueMap.put("item_name", nameStr);
        conditionBValueMap.put("item_description", descStr);
        conditionBValueMap.put("content_text", contentStr);
        conditionBValueMap.put("item_tag", tagStr);
    }
}
