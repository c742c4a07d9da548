/*
 * Lazily created singleton that writes and reads channel rows in one library's encrypted database.
 * Each public entry point gets the library's cached MicroLibDBM from MicroLibDBMSet, opens it with
 * the value DemoTool.getSearchData returns for the library and identifier, and closes it in a
 * finally block. A save replaces the channel rows for a location and app id, then writes covers,
 * page extends, groups and components through helper DAOs sharing the same open MicroLibDBMP. A
 * read rebuilds each Channel from its row plus those side tables, then reorders or collapses the
 * list by channel type. Exceptions are printed, not rethrown.
 */
package com.bravano.vvportal.microlib.database;

import android.content.ContentValues;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.MicroLibPageExtend;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.microlib.bean.MicroLibComponent;
import com.bravano.vvportal.microlib.bean.MicroLibGroup;
import com.bravano.vvportal.microlib.database.dao.MicroLibComponentDAO;
import com.bravano.vvportal.microlib.database.dao.MicroLibGroupDAO;
import com.bravano.vvportal.microlib.database.dao.MicroLibPageExtendDAO;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

public class MicroLibDAO {

    /**
     * volatile so the double-checked lock in getInstance never hands out a partly constructed
     * instance to another thread.
     */
    private static volatile MicroLibDAO instance;

    private MicroLibDAO() {

    }

    public static MicroLibDAO getInstance() {
        if (null == instance) {
            synchronized (MicroLibDAO.class) {
                if (null == instance) {
                    instance = new MicroLibDAO();
                }
            }
        }
        return instance;
    }

    /**
     * 保存频道数据
     */
    public void insertChannelData(int libraryId, String identifier, List<Channel> channelList, int location, int coType) {
        MicroLibDBMSet dbmSet = MicroLibDBMSet.getInstance();
        MicroLibDBM dbm = dbmSet.getDBM(libraryId);
        // The pwd argument comes from DemoTool.getSearchData; closeDatabase in the finally block
        // runs whether or not the insert throws, so every open is paired with a close.
        MicroLibDBMP dbmp = dbm.openDatabase(DemoTool.getSearchData(libraryId, identifier));
        try {
            // Each sub-step commits its own transaction, so an exception in a later step leaves
            // earlier steps' rows in place; the exception is only printed.
            insertMyChannelList(dbmp, channelList, location, coType);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbm.closeDatabase();
        }
    }

    public List<Channel> getChannelData(int libraryId, String identifier, int location, boolean alwaysPublish) {
        List<Channel> channels = null;
        MicroLibDBMSet dbmSet = MicroLibDBMSet.getInstance();
        MicroLibDBM dbm = dbmSet.getDBM(libraryId);
        MicroLibDBMP dbmp = dbm.openDatabase(DemoTool.getSearchData(libraryId, identifier));
        try {
            // The app id filter is the fixed value 1557048431, not a parameter, so only rows saved
            // with that coType are returned here.
            channels = getChannelDataWithDBMP(dbmp, location, 1557048431, identifier, alwaysPublish);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbm.closeDatabase();
        }

        // channels is null only when an exception was thrown, so callers always get a list,
        // possibly empty.
        if (null == channels) {
            channels = new ArrayList<>();
        }

        return channels;
    }

    private void insertMyChannelList(MicroLibDBMP dbmp, List<Channel> channelList, int location, int coType) {
        // Rows are keyed by page location plus app id; deleting them first makes a repeated save
        // replace the set instead of duplicating it.
        String where = "channel_location =? AND channel_app_id =?";

        String[] whereArgs = {String.valueOf(location),String.valueOf(coType)};
        //删除数据
        dbmp.delete("channel", where, whereArgs);
        //插入数据
        if (channelList.size() > 0) {
            // One ContentValues is reused across the channel and cover steps to avoid an
            // allocation per row.
            ContentValues cv = new ContentValues();
            //插入Channel
            insertChannelData(dbmp, channelList, cv);
            //插入频道海报
            insertChannelCoverData(dbmp, channelList, cv);
            //插入微应用扩展信息
            insertMicroLibPageExtend(dbmp, channelList);
            //插入Group相关table
            MicroLibGroupDAO.getInstance().insertGroupData(dbmp, channelList);
            //插入Component相关table
            MicroLibComponentDAO.getInstance().insertComponentData(dbmp, channelList);
        }
    }

    /**
     * Only channels carrying a non-null microLibPageExtend are written; others leave any stored
     * extend untouched.
     */
    private void insertMicroLibPageExtend(MicroLibDBMP dbmp, List<Channel> channelList) {
        for (Channel channel : channelList) {
            if (channel.microLibPageExtend != null) {
                MicroLibPageExtendDAO.getInstance().updateWithDBMP(channel.microLibPageExtend, dbmp);
            }
        }
    }

    /**
     * 插入channel海报
     */
    private void insertChannelCoverData(MicroLibDBMP dbmp, List<Channel> channelList, ContentValues cv) {
        // Every channel's covers go in one transaction; transactionSuccessful is reached only when
        // the loop finishes, and transactionEnd runs either way.
        dbmp.transactionBegin();
        try {
            for (Channel channel : channelList) {
                cv = BookStoreAndSetDAO.getInstance().getChannelTableValues(cv, channel);
                //插频道海报
                putChannelCovers(dbmp, cv, channel.id, channel.seriesChannelCovers);
            }
            dbmp.transactionSuccessful();
        } finally {
            dbmp.transactionEnd();
        }
    }

    /**
     * Replaces a channel's covers: old rows are deleted, then each URL is stored with its list
     * index as cover_order. For covers [a, b] on channel 5 this writes (5, a, 0) and (5, b, 1). A
     * null covers list throws at covers.size().
     */
    private void putChannelCovers(MicroLibDBMP dbmp, ContentValues cv, int channelId, List<String> covers) {
        String channelWhere = "channel_id =?";
        String channelArg = String.valueOf(channelId);
        dbmp.delete("channel_cover", channelWhere, new String[]{channelArg});//先删数据库
        for (int i = 0; i < covers.size(); i++) {
            String url = covers.get(i);
            cv.clear();
            cv.put("channel_id", channelId);
            cv.put("series_channel_cover", url);
            cv.put("cover_order", i);
            dbmp.insert("channel_cover", "channel_id", cv);
        }
    }

    /**
     * Sorting by cover_order returns URLs in the same order putChannelCovers stored them; a null
     * cursor yields an empty list.
     */
    private ArrayList<String> getChannelCovers(MicroLibDBMP dbmp, int channelId) {
        ArrayList<String> list = new ArrayList<>();
        String selection = "channel_id =?";
        String[] selectionArgs = {String.valueOf(channelId)};
        Cursor c = dbmp.query(
                "channel_cover", new String[]{"series_channel_cover"}, selection, selectionArgs, null, null, "cover_order");
        if (c != null) {
            while (c.moveToNext()) {
                String url = c.getString(c.getColumnIndex("series_channel_cover"));
                list.add(url);
            }
        }
        dbmp.closeCursor(c);
        return list;
    }

    /**
     * 插入channel
     */
    private void insertChannelData(MicroLibDBMP dbmp, List<Channel> channelList, ContentValues cv) {
        // All channel rows are inserted in one transaction so a failure partway does not commit
        // only some of them.
        dbmp.transactionBegin();
        try {
            for (Channel channel : channelList) {
                cv = BookStoreAndSetDAO.getInstance().getChannelTableValues(cv, channel);
                dbmp.insert("channel", "channel_id", cv);
            }
            dbmp.transactionSuccessful();
        } finally {
            dbmp.transactionEnd();
        }
    }

    /**
     * Reads the named integer column from every row of the table, with no filter or ordering; an
     * empty table or null cursor gives an empty list.
     */
    public List<Integer> getIdList(MicroLibDBMP dbmp, String table, String field) {
        List<Integer> list = new ArrayList<>();
        Cursor c = dbmp.query(table, new String[]{field}, null, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex(field));
                list.add(id);
            }
        }
        dbmp.closeCursor(c);
        return list;
    }

    /**
     * field is concatenated into the selection and must be a column name; value is bound as an
     * argument. Returns true when at least one row matches.
     */
    public boolean exist(MicroLibDBMP dbmp, String table, String field, String value) {
        List<Integer> list = new ArrayList<>();
        String selection = field + " =?";
        String[] selectionArgs = {value};
        Cursor c = dbmp.query(table, new String[]{field}, selection, selectionArgs, null, null, null);
        boolean exist = false;
        if (c != null && c.getCount() != 0) {
            exist = true;
        }
        dbmp.closeCursor(c);
        return exist;
    }

    /**
     * Selects the location's rows for the given app id ordered by channel_order; a null cursor
     * still ends with an empty list rather than null.
     */
    private List<Channel> getChannelDataWithDBMP(MicroLibDBMP dbmp, int location, int coType, String microLibBookIdf, boolean alwaysPublish){
        List<Channel> list = null;
        String where = "channel_location =? AND channel_app_id =?";
        String[] whereArgs = {String.valueOf(location),String.valueOf(coType)};
        String orderBy = "channel_order";
        Cursor c = dbmp.query("channel", null,where, whereArgs
                ,null, null, orderBy);
        if (c != null) {
            list = getMyChannelList(dbmp, c, microLibBookIdf, alwaysPublish);
        }
        dbmp.closeCursor(c);
        if (null == list) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Builds one Channel per cursor row, then applies the type rules below. channelItems and
     * channelCategories start empty here; groups, components, covers and the page extend are
     * loaded per channel id.
     */
    private List<Channel> getMyChannelList(MicroLibDBMP dbmp, Cursor c, String microLibBookIdf, boolean alwaysPublish) {
        List<Channel> list = new ArrayList<>();

        Channel categoryChannel = null; //类型为97的频道

        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("channel_id"));
            String name = c.getString(c.getColumnIndex("channel_name"));
            //频道类型
            int type = c.getInt(c.getColumnIndex("channel_type"));
            //所属企业ID
            int companyId = c.getInt(c.getColumnIndex("channel_company"));
            //所属应用ID
            int appId = c.getInt(c.getColumnIndex("channel_app_id"));
            //所属应用
            String appIdentifier = c.getString(c.getColumnIndex("channel_app_identifier"));
            //所属企业
            String orgIdentifier = c.getString(c.getColumnIndex("channel_company_identifier"));

            int order = c.getInt(c.getColumnIndex("channel_order"));
            String seriesId = c.getString(c.getColumnIndex("channel_series_id"));
            //所在页码
            int location = c.getInt(c.getColumnIndex("channel_location"));
            //频道显示类型
            int showType = c.getInt(c.getColumnIndex("channel_show_type"));
            int show = c.getInt(c.getColumnIndex("channel_show_in_client"));
            String id_f = c.getString(c.getColumnIndex("channel_identifier"));
            int clientBookCount = c.getInt(c.getColumnIndex("channel_page_line_count"));

            //top_split_phone
            int split = c.getInt(c.getColumnIndex("channel_top_split_phone"));
            //top_split_pad
            int splitPad = c.getInt(c.getColumnIndex("channel_top_split_pad"));
            //top_split_pad_land
            int splitPadLand = c.getInt(c.getColumnIndex("channel_top_split_pad_land"));
            //二级栏目名称
            String channelSecondName = c.getString(c.getColumnIndex("channel_second_name"));
            int split2 = c.getInt(c.getColumnIndex("channel_inside_split_phone"));
            int split2Pad = c.getInt(c.getColumnIndex("channel_inside_split_pad"));
            int split2PadLand = c.getInt(c.getColumnIndex("channel_inside_split_pad_land"));

            int viewCount = c.getInt(c.getColumnIndex("view_count"));
            int viewCountStatus = c.getInt(c.getColumnIndex("view_count_status"));
            int showStyle = c.getInt(c.getColumnIndex("channel_show_style"));
            int inPage = c.getInt(c.getColumnIndex("in_page"));
            int topSplit = c.getInt(c.getColumnIndex("top_split"));
            int modePc = c.getInt(c.getColumnIndex("model_pc"));
            int modePhone = c.getInt(c.getColumnIndex("model_phone"));

            int colorNum = c.getInt(c.getColumnIndex("color_phone"));
            String imageLogo = c.getString(c.getColumnIndex("logo_phone"));

            int picturePosition = c.getInt(c.getColumnIndex("picture_position"));

            // Three queries run per row inside the cursor loop, so read cost grows with the number
            // of channels.
            List<MicroLibGroup> groupList = MicroLibGroupDAO.getInstance().getGroupList(dbmp, id);
            List<MicroLibComponent> components = MicroLibComponentDAO.getInstance().getComponentList(dbmp, id);
            ArrayList<String> seriesChannelCovers = getChannelCovers(dbmp, id);

            // Null results from the helper DAOs are replaced with empty lists so the Channel never
            // holds null collections.
            if(groupList == null) {
                groupList = new ArrayList<>();
            }

            if(components == null) {
                components = new ArrayList<>();
            }

            if(seriesChannelCovers == null) {
                seriesChannelCovers = new ArrayList<>();
            }

            ArrayList<Series> channelItems = new ArrayList<>();
            ArrayList<Category> channelCategories = new ArrayList<>();

            MicroLibPageExtend extend = MicroLibPageExtendDAO.getInstance().queryWithDBMP(id, dbmp);
            Channel channel = new Channel(id, companyId, orgIdentifier, appIdentifier, type, name, showType, show, order, seriesId, id_f, clientBookCount,
                    split,splitPad,splitPadLand,split2,split2Pad,split2PadLand, channelSecondName, viewCount,viewCountStatus,showStyle,
                    channelItems, channelCategories,inPage,topSplit,modePc,modePhone,colorNum,imageLogo,groupList, components,
                    appId, location, seriesChannelCovers, extend, picturePosition);
            channel.microLibBookIdf = microLibBookIdf;

            // A type 99 channel goes to the front and its type is rewritten to 9901 or 9902 by
            // alwaysPublish. Rows ordered [A(1), B(99), C(97)] become [B, A, C]; with several type
            // 99 rows the later one ends up first.
            if (channel.type == 99) {
                list.add(0, channel);

                if (alwaysPublish) {
                    channel.type = 9901;
                } else {
                    channel.type = 9902;
                }
            } else {
                list.add(channel);
                // When several type 97 rows exist, the last one read is the one kept.
                if (channel.type == 97) {
                    categoryChannel = channel;
                }
            }
        }

        // Without alwaysPublish, or with one channel, the list is returned as built and
        // categoryChannel stays unset. Otherwise only the first channel is kept and the type 97
        // channel is attached to it. [B, A, C] with alwaysPublish becomes [B] with
        // B.categoryChannel = C. With no type 99 row, the first channel by channel_order is the
        // one kept.
        if (!list.isEmpty()) {
            Channel first = list.get(0);
            if (!alwaysPublish || list.size() == 1) {
                return list;
            } else {
                list.clear();
                first.categoryChannel = categoryChannel;
                list.add(first);
                return list;
            }
        } else {
            return list;
        }
    }

}
