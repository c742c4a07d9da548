/*
 * Rewrites one channel's group links in rel_channel_group on a database handle that the caller
 * opens and closes. The class is a lazily created singleton.
 */
package com.bravano.vvportal.microlib.database.dao;

import android.content.ContentValues;

import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.microlib.bean.MicroLibGroup;
import com.bravano.vvportal.microlib.database.MicroLibDBMP;

public class RelChannelGroupDAO {
    private static volatile RelChannelGroupDAO instance;

    private RelChannelGroupDAO() {
    }

    public static RelChannelGroupDAO getInstance() {
        if (instance == null) {
            synchronized (RelChannelGroupDAO.class) {
                if (instance == null) {
                    instance = new RelChannelGroupDAO();
                }
            }
        }
        return instance;
    }

    public void putRelGroup(MicroLibDBMP dbmp, Channel channel) {
        // Only a non-null, non-empty group list triggers the rewrite. Otherwise the existing links
        // are left as they are.
        if (channel.groupList != null && !channel.groupList.isEmpty()) {
            dbmp.delete("rel_channel_group", "channel_id =?", new String[]{String.valueOf(channel.id)});
            // channel_id and company_id are put once and stay in cv. Each pass overwrites only
            // group_id and group_order before inserting.
            ContentValues cv = new ContentValues();
            cv.put("channel_id", channel.id);
            cv.put("company_id", channel.companyId);
            for (MicroLibGroup group : channel.groupList) {
                cv.put("group_id", group.groupId);
                cv.put("group_order", group.groupOrder);
                dbmp.insert("rel_channel_group", "channel_id", cv);
            }
        }
    }
}
