/*
 * Defines and creates the parser_encrypt_info table, one integer value per book id and page
 * number, with an index on (parser_book_id, parser_page_no) for lookups by book or by book and
 * page.
 */
package com.bravano.vvportal.database.contract.viewer;

import android.database.sqlite.SQLiteDatabase;

public class ParserEncryptInfoContract {


    public abstract static class Schema {
        public final static String TABLE_NAME = "parser_encrypt_info";
        public final static String INDEX_NAME = "_pbi_ppn";
        public final static String PARSER_BOOK_ID = "parser_book_id";
        public final static String PARSER_PAGE_NO = "parser_page_no";
        public final static String PARSER_VALUE = "parser_value";
    }

    /**
     * Private, so the class is used only through its constants and createTable.
     */
    private ParserEncryptInfoContract() {

    }

    public static void createTable(SQLiteDatabase db) {
        final String TABLE_PARSER_ENCRYPT_INFO =
                "CREATE TABLE " + ParserEncryptInfoContract.Schema.TABLE_NAME + "("
                        + Schema.PARSER_BOOK_ID + " INTEGER DEFAULT 0,"
                        + Schema.PARSER_PAGE_NO + " INTEGER DEFAULT 0,"
                        + Schema.PARSER_VALUE + " INTEGER DEFAULT 0"
                        + ")";
        // No key or unique constraint is declared, so several rows for one book and page can
        // coexist.
        db.execSQL(TABLE_PARSER_ENCRYPT_INFO);

        db.execSQL("CREATE INDEX tbl_parser_encrypt_info" + Schema.INDEX_NAME +
                " ON " + Schema.TABLE_NAME +
                "(" + Schema.PARSER_BOOK_ID + "," + Schema.PARSER_PAGE_NO + ")"
        );
    }

}
