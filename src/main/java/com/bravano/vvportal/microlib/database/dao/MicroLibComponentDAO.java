/*
 * Reads and writes component rows in a library database through a MicroLibDBMP handle that the
 * caller always supplies. This class never opens or closes the database itself. getComponentList
 * maps one channel's rows into MicroLibComponent objects, highest group_order first.
 * insertComponentData walks the components of every channel inside one transaction. For each
 * component, it updates the row with the same component_id if one exists and inserts a new row
 * otherwise.
 */
package com.bravano.vvportal.microlib.database.dao;

import android.content.ContentValues;

import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.microlib.bean.MicroLibComponent;
import com.bravano.vvportal.microlib.database.MicroLibDAO;
import com.bravano.vvportal.microlib.database.MicroLibDBMP;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

public class MicroLibComponentDAO {

    private MicroLibComponentDAO() {
    }

    private static volatile MicroLibComponentDAO instance;

    public static MicroLibComponentDAO getInstance() {
        if (instance == null)
            synchronized (MicroLibComponentDAO.class) {
                if (instance == null) {
                    instance = new MicroLibComponentDAO();
                }
            }
        return instance;
    }

    /**
     * Returns an empty list, never null, when the cursor is null or no row matches. The cursor is
     * closed through the handle after the loop.
     */
    public List<MicroLibComponent> getComponentList(MicroLibDBMP microLibDBMP, int channelId) {
        List<MicroLibComponent> list = new ArrayList<>();
        Cursor c = microLibDBMP.query("component", null,
                "channel_id =?",
                new String[]{String.valueOf(channelId)}, null, null,
                "group_order DESC ");
        if (c != null) {
            while (c.moveToNext()) {
                int componentId = c.getInt(c.getColumnIndex("component_id"));
                int componentType = c.getInt(c.getColumnIndex("component_type"));
                int searchType = c.getInt(c.getColumnIndex("search_type"));
                String componentIdentify = c.getString(c.getColumnIndex("component_identify"));
                String componentName = c.getString(c.getColumnIndex("component_name"));
                String componentComment = c.getString(c.getColumnIndex("component_comment"));
                String componentPlaceHolder = c.getString(c.getColumnIndex("component_place_holder"));
                String searchScope = c.getString(c.getColumnIndex("search_scope"));
                String searchConfig = c.getString(c.getColumnIndex("search_config"));
                long createTime = c.getInt(c.getColumnIndex("create_time"));
                long updateTime = c.getInt(c.getColumnIndex("update_time"));
                int libraryId = c.getInt(c.getColumnIndex("library_id"));
                int companyId = c.getInt(c.getColumnIndex("company_id"));
                int groupId = c.getInt(c.getColumnIndex("group_id"));
                int groupOrder = c.getInt(c.getColumnIndex("group_order"));
                String nameStr = c.getString(c.getColumnIndex("adv_name_str"));
                String contentStr = c.getString(c.getColumnIndex("adv_content_str"));
                String descStr = c.getString(c.getColumnIndex("adv_desc_str"));
                String tagStr = c.getString(c.getColumnIndex("adv_tag_str"));
                String channelCoverUrl = c.getString(c.getColumnIndex("channel_cover_url"));
                // The constructor takes the four adv strings in the order name, desc, content,
                // tag, which differs from the order they are read above. Keep that argument order
                // when adding fields.
                list.add(new MicroLibComponent(componentId, componentIdentify, componentName,
                        componentComment, componentPlaceHolder, componentType, searchType, searchScope,
                        searchConfig, createTime, updateTime, libraryId, companyId,
                        channelId, groupId, groupOrder, channelCoverUrl,
                        nameStr, descStr, contentStr, tagStr));
            }
            microLibDBMP.closeCursor(c);
        }
        return list;
    }

    /**
     * Empty lists are skipped. One ContentValues is reused for every component, which is why
     * getComponentValues clears it first.
     */
    private void putComponentList(MicroLibDBMP microLibDBMP, List<MicroLibComponent> list) {
        if (!list.isEmpty()) {
            MicroLibComponent component;
            ContentValues cv = new ContentValues();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                component = list.get(i);
                getComponentValues(cv, component);
                // Existence is decided by component_id alone. A component that moves to another
                // channel or group therefore overwrites its old row instead of adding a second
                // one.
                if (MicroLibDAO.getInstance().exist(microLibDBMP, "component", "component_id", String.valueOf(component.componentId))) {
                    microLibDBMP.update("component", cv, "component_id =?", new String[]{String.valueOf(component.componentId)});
                } else {
                    microLibDBMP.insert("component", "component_id", cv);
                }
            }
        }
    }

    private void getComponentValues(ContentValues cv, MicroLibComponent component) {
        // Clearing drops values left over from the previous component. Every key below is written
        // each time, so the clear matters only once the set of keys changes.
        cv.clear();
        cv.put("component_id", component.componentId);
        cv.put("component_identify", component.componentIdentify);
        cv.put("component_name", component.componentName);
        cv.put("component_comment", component.componentComment);
        cv.put("component_place_holder", component.componentPlaceHolder);
        cv.put("component_type", component.componentType);
        cv.put("search_type", component.searchType);
        cv.put("search_scope", component.searchScope);
        cv.put("search_config", component.searchConfig);
        cv.put("create_time", component.createTime);
        cv.put("update_time", component.updateTime);
        cv.put("library_id", component.libraryId);
        cv.put("company_id", component.companyId);
        cv.put("channel_id", component.channelId);
        cv.put("group_id", component.groupId);
        cv.put("group_order", component.groupOrder);
        cv.put("channel_cover_url", component.channelCoverUrl);
        cv.put("adv_name_str", component.nameStr);
        cv.put("adv_desc_str", component.descStr);
        cv.put("adv_content_str", component.contentStr);
        cv.put("adv_tag_str", component.tagStr);
    }

    /**
     * All inserts and updates for every channel run inside one transaction on the handle that is
     * passed in.
     */
    public void insertComponentData(MicroLibDBMP microLibDBMP, List<Channel> channelList) {
        try {
            microLibDBMP.transactionBegin();
            for (Channel channel : channelList) {
                putComponentList(microLibDBMP, channel.componentList);
            }
            // This line is reached only if no exception escaped the loop. When one does,
            // transactionEnd runs in the finally without this call, so the batch is not marked
            // successful and the exception still propagates.
            microLibDBMP.transactionSuccessful();
        } finally {
            microLibDBMP.transactionEnd();
        }
    }
}
