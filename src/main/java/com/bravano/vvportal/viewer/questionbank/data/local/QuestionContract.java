/*
 * Defines the SQLite table listing a book's questions, each with its type. createTable creates the
 * table and an index on (question_id, book_id, question_type). Type holds the integer codes stored
 * in question_type.
 */
package com.bravano.vvportal.viewer.questionbank.data.local;

import android.database.sqlite.SQLiteDatabase;

public class QuestionContract {
    private QuestionContract() {

    }

    /**
     * Throws through execSQL if the table already exists, since IF NOT EXISTS is absent, so call
     * this once per database. The index name builds to tbl_question_qid_bid_qty.
     */
    public static void createTable(SQLiteDatabase database) {
        String sqlCreateQuestionTable = "CREATE TABLE " + Schema.TABLE_NAME + "(" +
                Schema.QUESTION_ID + " INTEGER DEFAULT 0," +
                Schema.BOOK_ID + " INTEGER DEFAULT 0," +
                Schema.QUESTION_TYPE + " INTEGER DEFAULT 0" +
                ")";

        database.execSQL(sqlCreateQuestionTable);

        String sqlQuestionIndex = "CREATE INDEX tbl_" + Schema.TABLE_NAME
                + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "("
                + Schema.QUESTION_ID + "," + Schema.BOOK_ID + "," + Schema.QUESTION_TYPE + ")";

        database.execSQL(sqlQuestionIndex);
    }

    public static abstract class Schema {
        public static final String TABLE_NAME = "question";

        public static final String QUESTION_ID = "question_id";
        public static final String BOOK_ID = "book_id";
        public static final String QUESTION_TYPE = "question_type";

        public static final String INDEX_NAME = "_qid_bid_qty";
    }

    /**
     * Codes stored in question_type. The type is passed to PDFPresenter.checkQuestionResult when
     * grading.
     */
    public static abstract class Type {
        public static final int SINGLE = 1;
        public static final int MULTIPLE = 2;
        public static final int TRUE_FALSE = 3;
        public static final int BLANK = 4;
    }
}
