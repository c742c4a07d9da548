/*
 * Keeps search keywords per library in micro_lib_keyword. Rows with member id -1 are read and
 * replaced as hot words; rows with a real member id are that member's search history. Each public
 * method except reduceSearchRecord gets the library's MicroLibDBM from MicroLibDBMSet and opens
 * the file named by DemoTool.getSearchData. It then does its work and closes the database in
 * finally, printing and swallowing any exception. Reads return at most 30 rows, and each read also
 * trims the logged-in member's history.
 */
package com.bravano.vvportal.microlib.database.dao;

import android.content.ContentValues;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.microlib.bean.MicroLibKeyword;
import com.bravano.vvportal.microlib.database.MicroLibDBM;
import com.bravano.vvportal.microlib.database.MicroLibDBMP;
import com.bravano.vvportal.microlib.database.MicroLibDBMSet;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

public class MicroLibKeyWordDAO {

    /**
     * Lazily created singleton; volatile makes the double-checked locking in getInstance see a
     * fully built object.
     */
    private volatile static MicroLibKeyWordDAO instance;

    private MicroLibKeyWordDAO() {

    }

    public static MicroLibKeyWordDAO getInstance() {
        if (instance == null) {
            synchronized (MicroLibKeyWordDAO.class) {
                if (instance == null) {
                    instance = new MicroLibKeyWordDAO();
                }
            }
        }
        return instance;
    }

    /**
     * 获取本地热词
     */
    public List<MicroLibKeyword> getKeyWordData(int libraryId, String libUUID, int memberId) {
        // The database file is chosen per library from libraryId and libUUID, so the same ids must
        // be used for writing and reading.
        MicroLibDBMSet dbmSet = MicroLibDBMSet.getInstance();
        // 获得dbm模块
        MicroLibDBM dbm = dbmSet.getDBM(libraryId);
        String dbName = DemoTool.getSearchData(libraryId, libUUID);
        MicroLibDBMP mp = dbm.openDatabase(dbName);
        List<MicroLibKeyword> keyWordList = null;
        try {
            keyWordList = getKeywordList(mp, libraryId, memberId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbm.closeDatabase();
        }
        // A failed read leaves keyWordList null, so callers get an empty list and never null.
        return keyWordList == null ? new ArrayList<>() : keyWordList;
    }

    /**
     * Replaces the library's hot words (member id -1) with hotWordList. There is no transaction,
     * so an exception part-way leaves the rows inserted so far.
     */
    public void insertHotWordList(List<MicroLibKeyword> hotWordList, int libraryId, String libUUID) {
        MicroLibDBMSet dbmSet = MicroLibDBMSet.getInstance();
        MicroLibDBM dbm = dbmSet.getDBM(libraryId);
        String dbName = DemoTool.getSearchData(libraryId, libUUID);
        MicroLibDBMP mp = dbm.openDatabase(dbName);
        try {
            insertKeywordList(mp, hotWordList, libraryId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbm.closeDatabase();
        }
    }

    /**
     * 保存搜索结果记录
     *
     * @param keywordList List
     */
    public synchronized void insertKeyword(List<MicroLibKeyword> keywordList, int libraryId, String libUUID) {
        MicroLibDBMSet dbmSet = MicroLibDBMSet.getInstance();
        MicroLibDBM dbm = dbmSet.getDBM(libraryId);
        String dbName = DemoTool.getSearchData(libraryId, libUUID);
        MicroLibDBMP mp = dbm.openDatabase(dbName);
        try {
            // Upserts each keyword. It first updates the row matching library, word and member,
            // then inserts when the update count is not exactly 1. For example, a word not yet
            // stored gives count 0 and is inserted; a word stored once gives count 1 and is only
            // updated.
            if (!keywordList.isEmpty()) {
                ContentValues cv = new ContentValues();
                int size = keywordList.size();
                int n = 0;
                // param[0] is the method's libraryId, while the values written use each element's
                // own libraryId. The two must agree for a later update to find the row.
                String[] param = new String[3];
                param[0] = String.valueOf(libraryId);
                param[1] = "";
                param[2] = "";
                while (n < size) {
                    MicroLibKeyword element = keywordList.get(n);
                    // getKeywordValues clears and refills the shared cv. The update therefore also
                    // rewrites keyword_id and every other column with the element's values.
                    cv = getKeywordValues(cv, element);
                    param[1] = element.word;
                    param[2] = String.valueOf(element.memberId);
                    int count = mp.update("micro_lib_keyword", cv, "library_id =? AND word =? AND member_id =?", param);
                    if (count != 1) {
                        mp.insert("micro_lib_keyword", "keyword_id", cv);
                    }
                    n++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbm.closeDatabase();
        }
    }

    /**
     * Deletes every member -1 row for the library, then inserts each element as given. The
     * elements' own memberId values are what get stored.
     */
    private void insertKeywordList(MicroLibDBMP mp, List<MicroLibKeyword> keywordList, int libraryId) {
        // 删除本地所有热词
        mp.delete("micro_lib_keyword", "library_id =? AND member_id =?", new String[]{String.valueOf(libraryId), String.valueOf(-1)});
        if (!keywordList.isEmpty()) {
            ContentValues cv = new ContentValues();
            int size = keywordList.size();
            int n = 0;
            while (n < size) {
                MicroLibKeyword element = keywordList.get(n);
                cv = getKeywordValues(cv, element);
                mp.insert("micro_lib_keyword", "keyword_id", cv);
                n++;
            }
        }
    }

    /**
     * Clears the passed ContentValues, fills all eight keyword columns and returns the same
     * object, so callers can reuse one instance per loop.
     */
    private ContentValues getKeywordValues(ContentValues cv, MicroLibKeyword keyword) {
        // 清掉上一次的数据
        cv.clear();
        // 填入数据
        cv.put("keyword_id", keyword.id);
        cv.put("word", keyword.word);
        cv.put("member_id", keyword.memberId);
        cv.put("search_count", keyword.searchCount);
        cv.put("upd_time", keyword.updTime);
        cv.put("library_id", keyword.libraryId);
        cv.put("company_id", keyword.companyId);
        cv.put("hot_index", keyword.hotIndex);
        return cv;
    }

    /**
     * 获取本地热词
     */
    private List<MicroLibKeyword> getKeywordList(MicroLibDBMP mp, int libraryId, int memberId) {
        List<MicroLibKeyword> microLibKeywordList = new ArrayList<>();
        // 获取本地热词的order by时
        String orderField = memberId == -1 ? "hot_index DESC " : "upd_time DESC ";
        // The last argument caps the result at 30 rows.
        Cursor c = mp.query(
                "micro_lib_keyword",
                null,
                "library_id =? AND member_id =?",
                new String[]{String.valueOf(libraryId), String.valueOf(memberId)},
                null,
                null,
                orderField,
                String.valueOf(30));
        if (c != null) {
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("keyword_id"));
                String word = c.getString(c.getColumnIndex("word"));
                int column_lib_id = c.getInt(c.getColumnIndex("library_id"));
                int column_company_id = c.getInt(c.getColumnIndex("company_id"));
                int searchCount = c.getInt(c.getColumnIndex("search_count"));
                long updTime = c.getLong(c.getColumnIndex("upd_time"));
                int hotIndex = c.getInt(c.getColumnIndex("hot_index"));
                // memberId is taken from the argument rather than the column; the where clause
                // makes them equal for every row read.
                microLibKeywordList.add(new MicroLibKeyword(id, word, searchCount, updTime, column_lib_id, column_company_id, memberId, hotIndex));
            }
        }
        mp.closeCursor(c);
        // Trimming runs after the cursor is closed and on every read, including hot-word reads.
        reduceSearchRecord(mp);
        return microLibKeywordList;
    }

    /**
     * 为用户搜索的记录保留最近的30条
     *
     * @param mp DBMP
     */
    public void reduceSearchRecord(MicroLibDBMP mp) {
        // Runs only when the application has a logged-in member. It deletes that member's rows
        // whose word is not among the member's 30 most recent by upd_time. The subquery has no
        // library filter, so the 30 are counted across all libraries in this database file.
        // Example: a member with 32 distinct words loses the 2 oldest.
        if (VVPApplication.instance.member != null) {
            String memberId = String.valueOf(VVPApplication.instance.member.id);
            String sql = "DELETE FROM micro_lib_keyword" +
                    " WHERE member_id =? " +
                    " AND word not in ( SELECT word FROM micro_lib_keyword" +
                    " WHERE member_id =? " +
                    " ORDER BY upd_time DESC LIMIT " +30+
                    ")";
            mp.exeSQL(sql, new String[]{memberId, memberId});
        }
    }
}
