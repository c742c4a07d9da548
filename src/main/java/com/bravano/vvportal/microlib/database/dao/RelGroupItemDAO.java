/*
 * Rewrites one group's item links in rel_group_item on a database handle that the caller opens and
 * closes. The class is a lazily created singleton.
 */
package com.bravano.vvportal.microlib.database.dao;

import android.content.ContentValues;

import com.bravano.vvportal.microlib.bean.MicroLibGroup;
import com.bravano.vvportal.microlib.bean.MicroLibItem;
import com.bravano.vvportal.microlib.database.MicroLibDBMP;
import com.bravano.vvportal.util.CommonUtil;

public class RelGroupItemDAO {
    private static volatile RelGroupItemDAO instance;

    private RelGroupItemDAO() {
    }

    public static RelGroupItemDAO getInstance() {
        if (instance == null) {
            synchronized (RelGroupItemDAO.class) {
                if (instance == null) {
                    instance = new RelGroupItemDAO();
                }
            }
        }
        return instance;
    }

    public void putRelGroup(MicroLibDBMP dbmp, MicroLibGroup group) {
        // When CommonUtil.listIsValid rejects the item list, nothing is deleted or inserted, so
        // the old links remain.
        if (CommonUtil.listIsValid(group.itemList)) {
            dbmp.delete("rel_group_item", "group_id =?", new String[]{String.valueOf(group.groupId)});
            // group_id stays in cv for every row. Each item overwrites ITEM_id and item_order,
            // with the order taken from the item's relOrder.
            ContentValues cv = new ContentValues();
            cv.put("group_id", group.groupId);
            for (MicroLibItem item : group.itemList) {
                cv.put("ITEM_id", item.id);
                cv.put("item_order", item.relOrder);
                dbmp.insert("rel_group_item", "group_id", cv);
            }
        }
    }
}
