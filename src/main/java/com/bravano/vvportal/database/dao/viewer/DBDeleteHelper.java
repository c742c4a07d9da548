/*
 * Deletes one id's rows from every viewer table, or empties them all, using two parallel arrays
 * where tableNames[i] is matched against the column named in colNames[i].
 */
package com.bravano.vvportal.database.dao.viewer;

import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;

public class DBDeleteHelper {

    private static String[] tableNames = new String[] {"download_info", "file_info", "book_link",
        "book_link_setting", "book_menu", "book_page_bgm", "book_info", "media_list", "bookmark",
        "epub_bookmark", "epub_read_record", "course_info", "course_menu", "course_read_record",
        "parser_encrypt_info", "question", "check_status", "answer", "member_answer",
        "transcode_info", "encrypt_media_info", "epubx_compute_record","course_template"};

    /**
     * This array must keep the same length and order as tableNames, because several tables store
     * the id under their own column name.
     */
    private static String[] colNames = new String[] {"download_book_id", "file_book_id", "link_book_id",
        "link_book_id", "menu_book_id", "bgm_id", "book_id", "media_book_id", "bookmark_book_id",
        "bookmark_book_id", "read_record_book_id", "course_id", "course_id", "course_id",
        "parser_book_id", "book_id", "book_id", "book_id", "book_id",
        "book_id" ,"book_id", "compute_record_book_id","course_id"};

    public static void delBookTableById(ViewerDBMP dbm, int id) {
        for (int i = 0; i < tableNames.length; i++) {
            // Every table is filtered by the same id, so book and course rows sharing that number
            // are both removed.
            dbm.delete(tableNames[i], colNames[i] + " =?", new String[]{String.valueOf(id)});
        }
    }

    public static void delAllBookTable(ViewerDBMP dbm) {
        for (String tableName : tableNames) {
            // The always-true 1=1 clause deletes every row.
            dbm.delete(tableName, "1=1", null);
        }
    }
}
