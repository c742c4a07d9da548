/*
 * Reads and writes library groups in micro_lib_group and links them to channels and items through
 * relation DAOs. Reading takes a MicroLibDBMP the caller has already opened and joins
 * rel_channel_group to find a channel's groups in order. It then builds a MicroLibGroup per row,
 * with its item list from MicroLibItemDAO. Writing upserts each group by group_id and then has
 * RelGroupItemDAO store that group's item links. insertGroupData does this for every channel
 * inside one transaction and also stores channel links through RelChannelGroupDAO, while putGroup
 * and putGroupAsync open and close the library's database themselves.
 */
package com.bravano.vvportal.microlib.database.dao;

import android.content.ContentValues;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.bean.MicroLibGroup;
import com.bravano.vvportal.microlib.bean.MicroLibItem;
import com.bravano.vvportal.microlib.database.MicroLibDAO;
import com.bravano.vvportal.microlib.database.MicroLibDBM;
import com.bravano.vvportal.microlib.database.MicroLibDBMP;
import com.bravano.vvportal.microlib.database.MicroLibDBMSet;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

public class MicroLibGroupDAO {
    private volatile static MicroLibGroupDAO instance;

    private MicroLibGroupDAO() {
    }

    public static MicroLibGroupDAO getInstance() {
        if (instance == null) {
            synchronized (MicroLibGroupDAO.class) {
                if (instance == null) {
                    instance = new MicroLibGroupDAO();
                }
            }
        }
        return instance;
    }

    /**
     * The caller owns dbmp and must keep it open for the whole call, since item lists are read
     * through it while the group cursor is still open. Returns an empty list when the cursor is
     * null or the channel has no groups.
     */
    public List<MicroLibGroup> getGroupList(MicroLibDBMP dbmp, int channelId) {
        List<MicroLibGroup> list = new ArrayList<>();

        // Rows come back ordered by the relation's group_order, but only g.* columns are selected,
        // so the group_order read below is the value stored on the group row.
        Cursor c = dbmp.rawQuery(
                  "SELECT g.* FROM micro_lib_group AS g "
                + " JOIN rel_channel_group AS r "
                + " ON  g.group_id =  r.group_id"
                + " WHERE r.channel_id =?"
                + " ORDER BY  r.group_order",
                new String[]{String.valueOf(channelId)});

        if (c != null) {
            while (c.moveToNext()) {
                int groupId = c.getInt(c.getColumnIndex("group_id"));
                String groupIdf = c.getString(c.getColumnIndex("group_identify"));
                int libraryId = c.getInt(c.getColumnIndex("library_id"));
                String groupName = c.getString(c.getColumnIndex("group_name"));
                String groupDes = c.getString(c.getColumnIndex("group_desc"));
                int groupOnline = c.getInt(c.getColumnIndex("group_online"));
                int groupDeleted = c.getInt(c.getColumnIndex("group_deleted"));
                long createTime = c.getLong(c.getColumnIndex("create_time"));
                long updateTime = c.getLong(c.getColumnIndex("update_time"));
                int groupFilterType = c.getInt(c.getColumnIndex("group_filter_type"));
                String groupParam = c.getString(c.getColumnIndex("group_param"));
                String groupCoverUrl = c.getString(c.getColumnIndex("group_cover_url"));
                String groupCoverPadXUrl = c.getString(c.getColumnIndex("group_cover_pad_x_url"));
                String groupCoverPadYUrl = c.getString(c.getColumnIndex("group_cover_pad_y_url"));
                String intr1 = c.getString(c.getColumnIndex("intr1"));
                String intr2 = c.getString(c.getColumnIndex("intr2"));
                int groupOrder = c.getInt(c.getColumnIndex("group_order"));
                int companyId = c.getInt(c.getColumnIndex("company_id"));
                String channelCoverUrl = c.getString(c.getColumnIndex("channel_cover_url"));

                // Runs one extra item query per group row, so a channel with 10 groups runs 10
                // nested queries.
                List<MicroLibItem> groupItemList = MicroLibItemDAO.getInstance().getGroupItemList(dbmp, groupId);
                // channelId comes from the argument, not from the row, so each group is tagged
                // with the channel it was looked up under.
                list.add(new MicroLibGroup(groupId, groupIdf, libraryId, groupName, groupDes, groupOnline,
                        groupDeleted, createTime, updateTime, groupFilterType, groupParam, groupCoverUrl,
                        groupCoverPadXUrl, groupCoverPadYUrl, companyId, channelId, groupOrder,
                        channelCoverUrl, intr1, intr2, groupItemList));
            }
        }
        dbmp.closeCursor(c);
        return list;
    }

    /**
     * All channels are written in one transaction. transactionSuccessful is reached only when
     * every group and relation write returns without throwing, and transactionEnd runs in either
     * case. Exceptions are not caught here and reach the caller.
     */
    public void insertGroupData(MicroLibDBMP dbmp, List<Channel> channelList) {
        try {
            dbmp.transactionBegin();
            for (Channel channel : channelList) {
                putGroupList(dbmp, channel.groupList);
                RelChannelGroupDAO.getInstance().putRelGroup(dbmp, channel);
            }
            dbmp.transactionSuccessful();
        } finally {
            dbmp.transactionEnd();
        }
    }

    public void putGroupAsync(int libraryId, String libraryIdf, List<MicroLibGroup> list) {
        // putGroup catches exceptions from the writes itself. Failures in getting or opening the
        // database happen outside that catch and reach LogTool::error.
        Completable.create(emitter -> putGroup(libraryId, libraryIdf, list))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {

                }, LogTool::error);
    }

    /**
     * Synchronous form. Write errors are printed, not rethrown, and the database is closed in
     * finally even if a write fails.
     */
    public void putGroup(int libraryId, String libraryIdf, List<MicroLibGroup> list) {
        MicroLibDBM microLibDBM = MicroLibDBMSet.getInstance().getDBM(libraryId);
        MicroLibDBMP dbmp = microLibDBM.openDatabase(DemoTool.getSearchData(libraryId, libraryIdf));
        try {
            putGroupList(dbmp, list);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            microLibDBM.closeDatabase();
        }
    }

    /**
     * Opens no transaction of its own. When called from insertGroupData, the caller's transaction
     * covers these writes.
     */
    private void putGroupList(MicroLibDBMP dbmp, List<MicroLibGroup> list) {
        if (list.isEmpty())
            return;
        // One ContentValues is reused for every group. getGroupValues clears it first so no column
        // carries over from the previous group.
        ContentValues cv = new ContentValues();

        int sizeGroup = list.size();
        for (int i = 0; i < sizeGroup; i++) {
            MicroLibGroup group = list.get(i);
            getGroupValues(cv, group);
            // Upsert by group_id: an existing row is updated in place, otherwise a new row is
            // inserted, so sending the same group twice leaves one row.
            boolean exists = MicroLibDAO.getInstance().exist(dbmp, "micro_lib_group",
                    "group_id", String.valueOf(group.groupId));
            if (exists) {
                dbmp.update("micro_lib_group" ,cv,
                        "group_id =?", new String[] {String.valueOf(group.groupId)});
            }
            else {
                dbmp.insert("micro_lib_group", "group_id", cv);
            }
            // Item links are stored for every group, whether its row was inserted or updated.
            RelGroupItemDAO.getInstance().putRelGroup(dbmp, group);
        }
    }

    private void getGroupValues(ContentValues cv, MicroLibGroup group) {
        cv.clear();
        cv.put("group_id", group.groupId);
        cv.put("group_identify", group.groupIdentify);
        cv.put("library_id", group.libraryId);
        cv.put("group_name", group.groupName);
        cv.put("group_desc", group.groupDescription);
        cv.put("group_online", group.groupOnline);
        cv.put("group_deleted", group.groupDeleted);
        cv.put("create_time", group.createTime);
        cv.put("update_time", group.updateTime);
        cv.put("group_filter_type", group.groupFilterType);
        cv.put("group_param", group.groupParam);
        cv.put("group_cover_url", group.groupCoverUrl);
        cv.put("group_cover_pad_x_url", group.groupCoverPadXUrl);
        cv.put("group_cover_pad_y_url", group.groupCoverPadYUrl);
        cv.put("company_id", group.companyId);
        cv.put("channel_id", group.channelId);
        cv.put("group_order", group.groupOrder);

        // intr1, intr2 and channel_cover_url are set only when non-null. An update then keeps the
        // stored value instead of clearing it, and an insert leaves the column to its table
        // default.
        if (group.intr1 != null) {
            cv.put("intr1", group.intr1);
        }

        if (group.intr2 != null) {
            cv.put("intr2", group.intr2);
        }

        if (group.channelCoverUrl != null) {
            cv.put("channel_cover_url", group.channelCoverUrl);
        }
    }

}
