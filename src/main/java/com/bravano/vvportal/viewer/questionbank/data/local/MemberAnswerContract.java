/*
 * Defines the SQLite table of a member's answers to a question in a book. Each row holds the
 * answer text, correctness and checked flags, and a display order. createTable creates the table
 * and then an index named tbl_member_answer_qid_bid_mid over the question, book and member columns
 * used by MemberAnswerDAO. No code class is given for the two flags; MemberAnswerDAO compares both
 * with a literal 1.
 */
package com.bravano.vvportal.viewer.questionbank.data.local;

import android.database.sqlite.SQLiteDatabase;

public class MemberAnswerContract {
    private MemberAnswerContract() {

    }

    /**
     * CREATE TABLE has no IF NOT EXISTS, so execSQL throws if the table is already present; call
     * this once per database. answer_check and answer_correct default to 0, which the DAO reads as
     * false.
     */
    public static void createTable(SQLiteDatabase database) {
        String sqlCreateMemberAnswerTable = "CREATE TABLE " + Schema.TABLE_NAME + "(" +
                Schema.QUESTION_ID + " INTEGER DEFAULT 0," +
                Schema.BOOK_ID + " INTEGER DEFAULT 0," +
                Schema.ANSWER_CONTENT + " TEXT DEFAULT ''," +
                Schema.MEMBER_ID + " INTEGER DEFAULT 0," +
                Schema.ANSWER_CORRECT + " INTEGER DEFAULT 0," +
                Schema.ANSWER_CHECK + " INTEGER DEFAULT 0," +
                Schema.ANSWER_ORDER + " INTEGER DEFAULT 0" +
                ")";

        database.execSQL(sqlCreateMemberAnswerTable);

        String sqlMemberAnswerIndex = "CREATE INDEX tbl_" + Schema.TABLE_NAME
                + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "("
                + Schema.QUESTION_ID + "," + Schema.BOOK_ID + "," + Schema.MEMBER_ID + "," + Schema.QUESTION_ID + ")";

        database.execSQL(sqlMemberAnswerIndex);
    }

    public static abstract class Schema {
        public static final String TABLE_NAME = "member_answer";

        public static final String QUESTION_ID = "question_id";
        public static final String BOOK_ID = "book_id";
        public static final String ANSWER_CONTENT = "answer_content";
        public static final String MEMBER_ID = "member_id";
        public static final String ANSWER_CORRECT = "answer_correct";
        public static final String ANSWER_CHECK = "answer_check";
        public static final String ANSWER_ORDER = "answer_order";

        public static final String INDEX_NAME = "_qid_bid_mid";

    }
}
