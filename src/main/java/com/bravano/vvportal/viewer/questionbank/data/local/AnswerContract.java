/*
 * Defines the SQLite table of answer options, one row per option of a question in a book, holding
 * its text, a correctness flag and a display order. createTable creates the table, then an index
 * on (question_id, book_id), the key AnswerDAO queries by. Correct gives the integer codes for the
 * correctness column.
 */
package com.bravano.vvportal.viewer.questionbank.data.local;

import android.database.sqlite.SQLiteDatabase;

public class AnswerContract {
    private AnswerContract() {

    }

    /**
     * CREATE TABLE has no IF NOT EXISTS, so execSQL throws SQLException if the table is already
     * there. Call this once, on a database that does not yet have it. The index is named "tbl_" +
     * "answer" + "_qid_bid", giving tbl_answer_qid_bid.
     */
    public static void createTable(SQLiteDatabase database) {
        String sqlCreateAnswerTable = "CREATE TABLE " + Schema.TABLE_NAME + "(" +
                Schema.QUESTION_ID + " INTEGER DEFAULT 0," +
                Schema.BOOK_ID + " INTEGER DEFAULT 0," +
                Schema.ANSWER_CONTENT + " TEXT DEFAULT ''," +
                Schema.ANSWER_CORRECT + " INTEGER DEFAULT 0," +
                Schema.ANSWER_ORDER + " INTEGER DEFAULT 0" +
                ")";

        database.execSQL(sqlCreateAnswerTable);

        String sqlAnswerIndex = "CREATE INDEX tbl_" + Schema.TABLE_NAME
                + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "("
                + Schema.QUESTION_ID + "," + Schema.BOOK_ID + ")";

        database.execSQL(sqlAnswerIndex);
    }

    public static abstract class Schema {
        public static final String TABLE_NAME = "answer";

        public static final String QUESTION_ID = "question_id";
        public static final String BOOK_ID = "book_id";
        public static final String ANSWER_CONTENT = "answer_content";
        public static final String ANSWER_CORRECT = "answer_correct";
        public static final String ANSWER_ORDER = "answer_order";

        public static final String INDEX_NAME = "_qid_bid";

    }

    /**
     * Codes for answer_correct. AnswerDAO treats only 1 as correct, so any other stored value
     * reads as wrong.
     */
    public static abstract class Correct {
        public static final int ERROR = 0;
        public static final int CORRECT = 1;
    }
}
